/*
 * Exercises Player's public calls against a StubSiteServer with LiveRoutes registered, made fresh
 * for each test and released and stopped in tearDown. Listeners are dynamic proxies from recorder
 * that log every call as a string in events and keep the latest arguments per method in lastArgs.
 * Tests poll with waitFor, await or count, each of which runs the main looper. The LiveRoom for
 * the joined number pushes incoming events through toAll and chat, and sent parses the JSON this
 * player sent it, so a test checks both callbacks and outgoing messages.
 */
package com.gensee.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.routine.UserInfo;
import com.gensee.service.IBaseExtension;
import com.gensee.service.IRedEnvelopes;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.stub.LiveRoom;
import com.gensee.stub.LiveRoutes;
import com.gensee.stub.StubSiteServer;
import com.gensee.view.GSVoteView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Player's jobs through its public calls, against the stub site and the stand-in room. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because listener calls can come from threads other than the test's; iterating
     * still needs the list's lock, which find and count take.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Keyed by method name, so a later call overwrites earlier arguments; a call without arguments
     * is stored as an empty array.
     */
    private final Map<String, Object[]> lastArgs = new ConcurrentHashMap<>();
    private StubSiteServer server;
    private LiveRoutes routes;
    private Player player;

    @Before
    public void setUp() throws Exception {
        server = StubSiteServer.start();
        routes = LiveRoutes.register(server);
        player = new Player();
    }

    @After
    public void tearDown() {
        player.release();
        server.stop();
    }

    /** A listener of the given type that records each call as "name [args]". */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // equals, hashCode and toString are answered here so a proxy behaves in collections:
        // identity, always 0, and the word recorder. Every other method returns null, so only
        // listener methods returning void or a reference type can be recorded; a primitive return
        // would fail on unboxing.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : "recorder";
            }
            // A call without arguments is logged with the word null, for example init null.
            events.add(m.getName() + " " + Arrays.deepToString(args));
            lastArgs.put(m.getName(), args == null ? new Object[0] : args);
            return null;
        });
    }

    /** Waits, running the main looper, until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 500 rounds of idling the main looper with 20 ms sleeps, about ten seconds of real
        // time; the failure message lists every event so far.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out: " + events, condition.getAsBoolean());
    }

    /** Waits until an event starting with prefix arrives; returns the first such event. */
    private String await(String prefix) throws Exception {
        // find runs once more for the result; since events only grows until a test clears it, both
        // calls return the same first match.
        waitFor(() -> find(prefix) != null);
        return find(prefix);
    }

    private String find(String prefix) {
        // Iterating a synchronized list without its lock could throw
        // ConcurrentModificationException if a listener adds an event meanwhile.
        synchronized (events) {
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    return e;
                }
            }
        }
        return null;
    }

    private LiveRoom join(String number, String joinPwd) throws Exception {
        InitParam p = new InitParam();
        p.setDomain(server.getDomain());
        p.setNumber(number);
        p.setNickName("me");
        p.setJoinPwd(joinPwd);
        player.join(context, p, recorder(OnPlayListener.class));
        // Only number 10001 maps to live10001; any other number is taken to be live10002.
        return LiveRoom.get(number.equals("10001") ? "live10001" : "live10002");
    }

    @Test
    public void joinLogsInAndJoinsTheRoom() throws Exception {
        LiveRoom room = join("10001", "");
        assertEquals("onJoin [6]", await("onJoin"));
        room.sync();
        assertEquals("onSubject [Live demo]", await("onSubject"));
        assertEquals("onRewordEnable [true, true]", await("onRewordEnable"));
        assertEquals("onHongbaoEnable [true]", await("onHongbaoEnable"));
        assertEquals("onPlayerType [RTMP]", await("onPlayerType"));
        await("onIdcList");
        await("onLiveInfo");
        assertEquals("me", player.getSelfInfo().getName());
        assertEquals("idc-bj", player.getCurIdc());
        assertTrue(room.getSent().get(0).contains("\"type\":\"join\""));
    }

    @Test
    public void loginErrorsReachOnErr() throws Exception {
        join("10002", "wrong");
        assertEquals("onErr [" + LiveRoutes.RC_PASSWORD + "]", await("onErr"));
        // Cleared so await finds the second onErr, not the first; with the server stopped, login
        // fails and reports -1.
        events.clear();
        server.stop();
        join("10001", "");
        assertEquals("onErr [-1]", await("onErr"));
    }

    /**
     * Joins the open room and also waits for the local QA database file, so tests start after that
     * setup is done.
     */
    private LiveRoom joined() throws Exception {
        LiveRoom room = join("10001", "");
        assertEquals("onJoin [6]", await("onJoin"));
        room.sync();
        waitFor(() -> context.getDatabasePath("gs_qa_live10001.db").exists());
        return room;
    }

    private int count(String prefix) throws Exception {
        // Drains the main looper first so callbacks already posted are counted.
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        synchronized (events) {
            for (String e : events) {
                n += e.startsWith(prefix) ? 1 : 0;
            }
        }
        return n;
    }

    /** What this user sent to the room, of one type. */
    private List<JSONObject> sent(LiveRoom room, String type) throws Exception {
        // sync first so messages just sent are in getSent; list order follows sending, so get(0)
        // is the first message of that type.
        room.sync();
        List<JSONObject> list = new ArrayList<>();
        for (String s : room.getSent()) {
            JSONObject json = new JSONObject(s);
            if (json.getString("type").equals(type)) {
                list.add(json);
            }
        }
        return list;
    }

    /**
     * After leave, and separately after release, a publish from the room reaches no listener;
     * release also reports no onLeave.
     */
    @Test
    public void leaveAndRelease() throws Exception {
        LiveRoom room = joined();
        player.leave();
        assertEquals("onLeave [0]", await("onLeave"));
        room.publish(true);
        room.sync();
        assertEquals(0, count("onPublish"));

        player = new Player();
        room = joined();
        events.clear();
        player.release();
        room.publish(false);
        room.sync();
        assertEquals(0, count("onPublish"));
        assertEquals(0, count("onLeave"));
    }

    @Test
    public void chat() throws Exception {
        player.setOnChatListener(recorder(OnChatListener.class));
        LiveRoom room = joined();
        await("onStuPriChat [true]");
        assertTrue(player.chatToPublic(new ChatMsg("hello", "hello", 0, "m1"), null));
        room.chat(new UserInfo(7, "other", 16, -1), "hi all", 0, "o1", "", "");
        assertTrue(await("onChatWithPublic").contains("id=o1"));
        // Only the message from user 7 raises onChatWithPublic, though m1 was sent to the room.
        assertEquals(1, count("onChatWithPublic"));
        assertEquals("m1", sent(room, "chat").get(0).getString("id"));
        // An empty message is refused; a private message to user id 0 is refused, while one to
        // user 7 goes out with toId 7.
        assertFalse(player.chatToPublic(new ChatMsg("", "", 0, "m2"), null));
        assertFalse(player.chatToPersion(new ChatMsg("psst", "psst", 0, "p1"), null));
        assertTrue(player.chatToPersion(new ChatMsg("psst", "psst", 7, "p1"), null));
        assertEquals(7, sent(room, "chat").get(1).getInt("toId"));
        room.chat(new UserInfo(7, "other", 16, -1), "just you", 1001, null, "", "");
        assertTrue(await("onChatWithPerson").contains("just you"));
        // Polled because the filter may not be ready right after joining; the seven-letter word
        // becomes seven asterisks.
        waitFor(() -> player.textFilter("a badword here").equals("a ******* here"));
        room.toAll(l -> l.onMute(true));
        // Disabling chat for the room arrives as onRoomMute [true], apart from the user's own
        // onMute.
        room.toAll(l -> l.onChatEnable(false));
        await("onMute [true]");
        await("onRoomMute [true]");
    }

    /**
     * Room 10002 is a group class: of five incoming chats only two reach the listener, the first
     * being the one addressed to g1.
     */
    @Test
    public void groupClassFiltersAndDoubleTeacherSwitch() throws Exception {
        player.setOnChatListener(recorder(OnChatListener.class));
        LiveRoom room = join("10002", "888888");
        assertEquals("onJoin [6]", await("onJoin"));
        room.sync();
        UserInfo g2 = new UserInfo(8, "g2 user", 16, -1);
        g2.setGroupId("g2");
        UserInfo g1 = new UserInfo(9, "g1 user", 16, -1);
        g1.setGroupId("g1");
        UserInfo host = new UserInfo(10, "host", UserInfo.ROLE_HOST, -1);
        room.chat(g2, "to g2", 0, null, "", "g2");
        room.chat(g2, "from g2", 0, null, "", "");
        room.chat(g1, "other class", 0, null, "live99", "");
        room.chat(g1, "to g1", 0, null, "", "g1");
        room.chat(host, "from host", 0, null, "", "");
        room.sync();
        assertEquals(2, count("onChatWithPublic"));
        assertTrue(find("onChatWithPublic").contains("to g1"));

        assertTrue(player.chatToPublic(new ChatMsg("hi", "hi", 0, "m1"), null));
        // Own messages carry subclass live10002 and group code g1, matching the group whose
        // messages pass.
        JSONObject mine = sent(room, "chat").get(0);
        assertEquals("live10002", mine.getString("subClass"));
        assertEquals("g1", mine.getString("groupCode"));
        assertEquals("onPlayerType [RTMP]", await("onPlayerType"));

        events.clear();
        // After onDoubleTeacherStatusChange(0) the subject becomes Group class, mute is lifted,
        // and own messages carry an empty subClass.
        room.toAll(l -> l.onDoubleTeacherStatusChange(0));
        assertEquals("onSubject [Group class]", await("onSubject"));
        await("onMute [false]");
        await("onDoubleTeacherStatusChange [0]");
        assertTrue(player.chatToPublic(new ChatMsg("hi", "hi", 0, "m2"), null));
        assertEquals("", sent(room, "chat").get(1).getString("subClass"));
    }

    /**
     * A question before joining is refused; after joining, sameQuestion needs a non-empty id.
     */
    @Test
    public void questions() throws Exception {
        player.setOnQaListener(recorder(OnQaListener.class));
        assertFalse(player.question("q0", "before join"));
        LiveRoom room = joined();
        assertTrue(player.question("q1", "why?"));
        assertTrue(player.sameQuestion("q9", null));
        assertFalse(player.sameQuestion("", null));
        room.toAll(l -> l.onQa("q1", "why?", "me", "a1", "because", "host", 1, 2, 1001, false));
        assertTrue(await("onQa").startsWith("onQa [q1, why?, me, a1, because"));
        assertEquals(1, count("onQa"));
        // Two more onQa for q1, differing in the last flag, both reach the listener, making three
        // in all.
        room.toAll(l -> l.onQa("q1", "why?", "me", "", "", "", 1, 0, 1001, true));
        room.toAll(l -> l.onQa("q1", "why?", "me", "", "", "", 1, 0, 1001, false));
        room.sync();
        assertEquals(3, count("onQa"));
        assertEquals("why?", sent(room, "question").get(0).getString("text"));
        assertEquals("q9", sent(room, "sameQuestion").get(0).getString("id"));
        // Turning off Q&A for the room arrives at the QA listener as onRoomMute [true].
        room.toAll(l -> l.onQaEnable(false));
        await("onRoomMute [true]");
    }

    @Test
    public void vote() throws Exception {
        player.setOnVoteListener(recorder(OnVoteListener.class));
        LiveRoom room = joined();
        // force is filled in by String.format; two questions, with two answers and one answer.
        String json = "{\"id\":\"v1\",\"force\":%s,\"questions\":[{\"answers\":[{},{}]},{\"answers\":[{}]}]}";
        room.toAll(l -> l.onVotePublish(new VotePlayerGroup(new JSONObject())));
        await("onVotePublish");
        VotePlayerGroup forced = new VotePlayerGroup(new JSONObject(String.format(json, true)));
        // A forced vote with only question 0 answered gives result 1, and an unforced vote with
        // nothing chosen gives result 2; neither sends anything. Once question 1 is answered too,
        // the vote goes out carrying confId and siteId.
        forced.setSelected(0, 1, true);
        player.voteSubmit(forced);
        assertEquals("onVoteSubmitRet [1]", await("onVoteSubmitRet"));
        events.clear();
        player.voteSubmit(new VotePlayerGroup(new JSONObject(String.format(json, false))));
        assertEquals("onVoteSubmitRet [2]", await("onVoteSubmitRet"));
        assertTrue(sent(room, "vote").isEmpty());
        forced.setSelected(1, 0, true);
        player.voteSubmit(forced);
        JSONObject group = new JSONObject(sent(room, "vote").get(0).getString("group"));
        assertEquals("live10001", group.getString("confId"));
        assertEquals("1", group.getString("siteId"));
        room.toAll(l -> l.onVotePublishResult(new VotePlayerGroup(new JSONObject())));
        await("onVotePublishResult");
    }

    @Test
    public void invitationsAndMedia() throws Exception {
        LiveRoom room = joined();
        // Agreeing to audio and refusing video sends one invite with per-media agree flags and a
        // closeMedia of type 2, and puts the user on the rostrum.
        player.agreeInviteAck(3, InviteMediaType.AGREE, InviteMediaType.REFUSE, null);
        assertEquals("{\"audio\":{\"agree\":true,\"permission\":true},\"video\":{\"agree\":false}}",
                sent(room, "invite").get(0).getString("info"));
        assertEquals(2, sent(room, "closeMedia").get(0).getInt("mediaType"));
        assertTrue(player.isOnRostrum());
        // These two acks send closeMedia of types 3 then 2; the second, with audio null and video
        // NO_PERMISSION, sends info for video only, agreed but without permission.
        player.agreeInviteAck(3, InviteMediaType.NO_PERMISSION, InviteMediaType.NO_PERMISSION, null);
        player.agreeInviteAck(2, null, InviteMediaType.NO_PERMISSION, null);
        assertEquals(3, sent(room, "closeMedia").get(1).getInt("mediaType"));
        assertEquals(2, sent(room, "closeMedia").get(2).getInt("mediaType"));
        assertEquals("{\"video\":{\"agree\":true,\"permission\":false}}", sent(room, "invite").get(2).getString("info"));
        assertTrue(player.refuseInviteAck(1, null));
        assertFalse(sent(room, "invite").get(3).getBoolean("agree"));
        assertTrue(player.inviteAck(1, true, null));

        assertTrue(player.openMic(context, true, null));
        assertEquals("onMicNotify [1]", await("onMicNotify"));
        // BooleanSupplier cannot throw checked exceptions, so sent's exception is rethrown
        // unchecked.
        waitFor(() -> {
            try {
                return !sent(room, "audio").isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(player.openMic(context, false, null));
        // Opening the camera is refused here and reported as onCameraNotify [3].
        assertFalse(player.openCamera(context, true, null));
        assertEquals("onCameraNotify [3]", await("onCameraNotify"));
        player.audioSet(true);
        player.videoSet(false);
        assertTrue(sent(room, "closeAudio").get(0).getBoolean("close"));
        assertFalse(sent(room, "closeVideo").get(0).getBoolean("close"));
    }

    @Test
    public void rollcallHandRenameRateCdnAndIdc() throws Exception {
        // The CDN list is set before joining so login reports it through onCdnEnable, with cdnA as
        // the current line.
        LiveRoom.get("live10001").setCdnList("cdnA", "cdnB");
        LiveRoom room = joined();
        assertEquals("onCdnEnable [cdnA, [cdnA, cdnB]]", await("onCdnEnable"));
        assertTrue(player.rollCallAck(true, null));
        assertTrue(player.handUp(true, null));
        assertTrue(player.isAsker());
        assertTrue(sent(room, "rollcall").get(0).getBoolean("accept"));

        assertFalse(player.reName("", null));
        assertTrue(player.reName("Bob", null));
        room.sync();
        assertEquals("Bob", player.getSelfInfo().getName());

        // RATE_NORMAL is refused, RATE_LOW accepted once and refused on a second request.
        assertFalse(player.switchRate(VideoRate.RATE_NORMAL, null));
        assertTrue(player.switchRate(VideoRate.RATE_LOW, null));
        assertFalse(player.switchRate(VideoRate.RATE_LOW, null));

        // An empty name, the current line cdnA and a name not in the list are refused; cdnB
        // succeeds and becomes current.
        assertFalse(player.setCdnLine("", null));
        assertFalse(player.setCdnLine("cdnA", null));
        assertFalse(player.setCdnLine("cdnX", null));
        assertTrue(player.setCdnLine("cdnB", null));
        assertEquals("cdnB", player.getCurrentCDNName());

        events.clear();
        // Choosing a node by hand rejoins, so onJoin arrives again.
        assertTrue(player.setIdcId("idc-sh", null));
        assertEquals("onJoin [6]", await("onJoin"));
        assertEquals("idc-sh", player.getCurIdc());
    }

    /** Buffering a sixth second within 30 s while live moves to the next preferred node. */
    private void bufferUntilSwitch(LiveRoom room) throws Exception {
        room.toAll(l -> l.onCaching(true));
        room.sync();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // a switch goes back and forth between the main looper and the room's thread
        for (int i = 0; i < 8; i++) {
            room.sync();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void automaticNodeSwitching() throws Exception {
        LiveRoom room = joined();
        room.publish(true);
        room.sync();
        room.setIdcDown("idc-sh", true);
        bufferUntilSwitch(room);
        // idc-sh is down, so the switch goes on to the next preferred node; idc-hk is overseas.
        assertEquals("idc-bj", player.getCurIdc());
        assertEquals(1, count("onAutoSwitchIdcSuccess"));
        assertEquals(0, count("onJoin [9]"));
        room.setIdcDown("idc-sh", false);
        bufferUntilSwitch(room);
        assertEquals("idc-sh", player.getCurIdc());
        bufferUntilSwitch(room);
        assertEquals(3, count("onAutoSwitchIdcSuccess"));
        assertEquals(0, count("onPlayerType [HLS]"));
        // The fourth switch within five minutes goes to HLS.
        bufferUntilSwitch(room);
        await("onPlayerType [HLS]");
        assertEquals(4, count("onAutoSwitchIdcSuccess"));
        // On HLS, four recent switches stop any further switching.
        String idc = player.getCurIdc();
        bufferUntilSwitch(room);
        assertEquals(idc, player.getCurIdc());
        assertEquals(4, count("onAutoSwitchIdcSuccess"));
    }

    @Test
    public void bufferingTimeoutAndLogOnlyConfig() throws Exception {
        // netconfig is part of the server's data, so raising waitingNumber to 100 changes the
        // config the next login gets.
        JSONObject config = server.getData().getJSONObject("live").getJSONObject("netconfig");
        config.put("waitingNumber", 100);
        LiveRoom room = joined();
        room.publish(true);
        room.toAll(l -> l.onCaching(true));
        room.sync();
        // At waitingNumber 100, 14 s of buffering keeps idc-bj and 16 s moves to idc-sh; at 5,
        // bufferUntilSwitch's 6 s is enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals("idc-bj", player.getCurIdc());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        room.sync();
        assertEquals("idc-sh", player.getCurIdc());

        // With "host:Log" the site asks only for the log: buffering switches nothing.
        player.release();
        // netSelection names the site's host, the domain's part before the colon, with :Log
        // appended; a new Player is built because the old one was released.
        config.put("waitingNumber", 5).put("netSelection", new JSONArray().put(server.getDomain().split(":")[0] + ":Log"));
        player = new Player();
        events.clear();
        room = joined();
        room.publish(true);
        bufferUntilSwitch(room);
        assertEquals("idc-bj", player.getCurIdc());
    }

    @Test
    public void aConfigWithoutWaitingOrALoginWithoutNodesStillJoins() throws Exception {
        JSONObject config = server.getData().getJSONObject("live").getJSONObject("netconfig");
        // The first join has no waitingNumber; the second restores it but gives the first room an
        // empty idcs list; joined asserts both still reach onJoin.
        config.remove("waitingNumber");
        joined();
        player.release();
        config.put("waitingNumber", 5);
        server.getData().getJSONObject("live").getJSONArray("rooms").getJSONObject(0).put("idcs", new JSONArray());
        player = new Player();
        events.clear();
        joined();
    }

    @Test
    public void rewardOrdersAtTheSite() throws Exception {
        // Refused before joining. After joining, onGotoPay gets a non-null argument; with the
        // server stopped, reward still returns true but onGotoPay gets null.
        assertFalse(player.reward(new Reward(100, "thanks")));
        joined();
        assertTrue(player.reward(new Reward(100, "thanks")));
        await("onGotoPay");
        assertNotNull(lastArgs.get("onGotoPay")[0]);
        events.clear();
        server.stop();
        assertTrue(player.reward(new Reward(100, "thanks")));
        assertEquals("onGotoPay [null]", await("onGotoPay"));
    }

    @Test
    public void extensionsRedPacketsAndLogRequests() throws Exception {
        // The extension registered before joining gets init on join; the red-envelope listener
        // registered later gets init at once, making two.
        player.registerExtension(recorder(IBaseExtension.class));
        LiveRoom room = joined();
        await("init");
        player.registerRedEnvelop(recorder(IRedEnvelopes.class));
        assertEquals(2, count("init"));
        // The extendedMessage tags are stripped and only the JSON inside reaches notify.
        room.toAll(l -> l.onMedalPraise("<extendedMessage>{\"medal\":1}</extendedMessage>"));
        assertEquals("notify [{\"medal\":1}]", await("notify"));
        events.clear();
        // Of these two red-bag tips only one reaches notify, as a RewardResult.
        room.toAll(l -> l.onRedBagTip(new RewardResult(json("{\"msgType\":\"hongbao\",\"step\":\"grab\"}"))));
        room.toAll(l -> l.onRedBagTip(new RewardResult(json("{\"msgType\":\"reward\"}"))));
        await("onRedBagTip");
        assertTrue(lastArgs.get("notify")[0] instanceof RewardResult);
        assertEquals(1, count("notify"));

        // A log request naming another user is ignored; the one naming this user's nickname posts
        // exactly one report containing GetLog.
        room.toAll(l -> l.onGetLog(1, "somebody else"));
        room.toAll(l -> l.onGetLog(1, "me"));
        waitFor(() -> routes.getReports().size() == 1);
        assertTrue(routes.getReports().get(0).contains("GetLog"));
    }

    /**
     * Wraps the checked exception so JSON can be built inside lambdas.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Test
    public void voteViewShowsAndSubmits() throws Exception {
        // The view's children are used by index: 0 subject, 1 result text, 2 answer group, 3
        // submit button, 4 hint.
        GSVoteView view = new GSVoteView(context, null);
        player.setGSVoteView(view);
        LiveRoom room = joined();
        String vote = "{\"id\":\"v1\",\"subject\":\"Lunch\",\"questions\":[{\"subject\":\"Where?\","
                + "\"answers\":[{\"text\":\"Here\"},{\"text\":\"There\",\"total\":3}]}]}";
        room.toAll(l -> l.onVotePublish(new VotePlayerGroup(json(vote))));
        room.sync();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lunch", ((TextView) view.getChildAt(0)).getText().toString());
        // Submitting with no answer chosen shows a hint; after the second answer is checked, the
        // sent group marks a selection.
        view.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Choose an answer", ((TextView) view.getChildAt(4)).getText().toString());
        ((RadioButton) ((ViewGroup) view.getChildAt(2)).getChildAt(1)).setChecked(true);
        view.getChildAt(3).performClick();
        assertTrue(sent(room, "vote").get(0).getString("group").contains("\"selected\":true"));
        room.toAll(l -> l.onVotePublishResult(new VotePlayerGroup(json(vote))));
        room.sync();
        shadowOf(Looper.getMainLooper()).idle();
        // The published result shows each answer's total from the JSON, here There: 3.
        assertTrue(((TextView) view.getChildAt(1)).getText().toString().contains("There: 3"));
    }
}
