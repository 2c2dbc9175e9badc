/*
 * Exercises the interactive parts of the joined live screen: chat, danmaku, Q&A, votes and cards,
 * rollcall, lottery, reward, withdrawn content, word filtering and room mode changes. setUp builds
 * LiveActivity fully against a StubSiteServer on a connected WiFi network and waits until the
 * player has the user's own info. Each test then has the LiveRoom push events through chat or
 * toAll, calls settle so they reach the screen, and checks views found by resource name. What the
 * screen sends is read back as the last entry of room.getSent(), often parsed as JSON.
 */
package com.gensee.fastsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.RewardResult;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.qa.impl.QaImpl;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.master.flame.danmaku.controller.IDanmakuView;
import com.gensee.master.flame.danmaku.model.BaseDanmaku;
import com.gensee.routine.UserInfo;
import com.gensee.stub.LiveRoom;
import com.gensee.stub.LiveRoutes;
import com.gensee.stub.StubSiteServer;
import com.gensee.vote.VotePlayerGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The live screen's interactions, from the live start, with the other side played by the stand-in room. */
@RunWith(RobolectricTestRunner.class)
public class LiveInteractTest {
    /**
     * One vote with one question and two answers; the result and card tests derive variants by
     * string replacement, so they depend on the exact substrings "force" and "text":"Here" in it.
     */
    private static final String VOTE = "{\"id\":\"v1\",\"subject\":\"Lunch\",\"force\":false,\"questions\":[{\"id\":\"q1\","
            + "\"subject\":\"Where?\",\"answers\":[{\"id\":\"a1\",\"text\":\"Here\"},{\"id\":\"a2\",\"text\":\"There\"}]}]}";
    /**
     * The other participant, user id 2002, who sends chats and questions; the Q&A calls pass the
     * same id as asker.
     */
    private final UserInfo bob = new UserInfo(2002, "Bob", 0, 0);
    private StubSiteServer server;
    private ActivityController<LiveActivity> controller;
    private LiveActivity activity;
    private LiveRoom room;

    @Before
    public void setUp() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server = StubSiteServer.start();
        LiveRoutes.register(server);
        InitParam p = new InitParam();
        p.setDomain(server.getDomain());
        p.setNumber("10001");
        p.setNickName("me");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("GS_INIT_PARAM", p);
        // setup runs the whole lifecycle to visible, but the join completes asynchronously, so the
        // wait polls until the player knows its own user, and settle flushes what the room sent
        // meanwhile.
        controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        activity = controller.get();
        room = LiveRoom.get("live10001");
        waitFor(() -> null != PlayerLive.getIns().getPlayer().getSelfInfo());
        settle();
    }

    @After
    public void tearDown() {
        // The reward test destroys the activity itself, so only one still alive is wound down.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * At most 500 rounds of idle and a 20 ms sleep, about 10 s; it does not sync the room and
     * asserts without a final idle.
     */
    private void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets what the room sent so far reach the screen. */
    private void settle() throws Exception {
        // sync waits for the room's queued calls to be delivered, then the idle runs the UI work
        // they posted.
        room.sync();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(String id) {
        return activity.findViewById(ResManager.getId(id));
    }

    private void click(String id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The newest message the screen sent; with nothing sent the index is -1 and get throws.
     */
    private String lastSent() {
        List<String> sent = room.getSent();
        return sent.get(sent.size() - 1);
    }

    private List<BaseDanmaku> danmaku(String id) {
        return ((IDanmakuView) view(id)).getDanmakusOnScreen();
    }

    /**
     * Returns the index-th CompoundButton among the panel's touchables in their order; && skips
     * n++ for other views, so only CompoundButtons are counted. Throws when the panel has fewer.
     */
    private CompoundButton answer(String panel, int index) {
        View root = view(panel);
        int n = 0;
        for (View v : root.getTouchables()) {
            if (v instanceof CompoundButton && n++ == index) {
                return (CompoundButton) v;
            }
        }
        throw new AssertionError("no answer " + index);
    }

    private long selfId() {
        return PlayerLive.getIns().getPlayer().getSelfInfo().getUserId();
    }

    @Test
    public void publicChat() throws Exception {
        // The emoticon grid's first item is the smile, so the sent chat holds "[smile] hi";
        // sending clears the input.
        activity.onClick(view("lyTab2"));
        click("gs_input_emotion_btn");
        AdapterView<?> emotions = view("gs_input_emotion_gv");
        emotions.performItemClick(null, 0, 0);
        EditText input = view("gs_input_et");
        input.append(" hi");
        click("gs_input_send_btn");
        assertTrue(lastSent().contains("\"type\":\"chat\"") && lastSent().contains("[smile] hi"));
        assertEquals("", input.getText().toString());

        // An empty input sends nothing and shows a toast instead.
        int sent = room.getSent().size();
        click("gs_input_send_btn");
        assertEquals(sent, room.getSent().size());
        assertEquals("Type a message first", ShadowToast.getTextOfLatestToast());

        // The input dialog is a second send path and closes after sending.
        activity.showInputDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResManager.getId("gs_dialog_input_et"))).setText("from dialog");
        dialog.findViewById(ResManager.getId("gs_dialog_send_btn")).performClick();
        assertTrue(lastSent().contains("from dialog"));
        assertFalse(dialog.isShowing());

        // The public chat joins the list, now three items with the two own messages first; the
        // private one, addressed to selfId, shows in the top tip instead.
        room.chat(bob, "hello all", 0, null, "", "");
        room.chat(bob, "psst", (int) selfId(), null, "", "");
        settle();
        ListView list = view("gs_chat_lv");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("hello all", ((ChatMsg) list.getAdapter().getItem(2)).getContent());
        assertEquals("psst", ((TextView) view("gs_top_tip_tv")).getText().toString());
        assertEquals(View.VISIBLE, view("msg_top_tip_rel").getVisibility());

        // Once muted, the send button is disabled and the dialog refuses with a toast, sending
        // nothing.
        room.toAll(l -> l.onMute(true));
        settle();
        assertFalse(view("gs_input_send_btn").isEnabled());
        activity.showInputDialog();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResManager.getId("gs_dialog_input_et"))).setText("muted");
        dialog.findViewById(ResManager.getId("gs_dialog_send_btn")).performClick();
        assertEquals("Chat is closed", ShadowToast.getTextOfLatestToast());
        assertFalse(lastSent().contains("muted"));
    }

    @Test
    public void danmaku() throws Exception {
        // The pop button turns the danmaku layer on; incoming chats then fly across it.
        click("gs_pop_danmaku");
        room.chat(bob, "flying", 0, null, "", "");
        settle();
        List<BaseDanmaku> items = danmaku("gs_danmukuView");
        assertEquals("flying", items.get(0).text.toString());

        // Stopping the activity pauses the danmaku view and restarting resumes it.
        controller.pause().stop();
        assertTrue(((IDanmakuView) view("gs_danmukuView")).isPaused());
        controller.restart().resume();
        assertFalse(((IDanmakuView) view("gs_danmukuView")).isPaused());

        // A second click hides the layer, and later chats are not added to it.
        click("gs_pop_danmaku");
        assertEquals(View.GONE, view("gs_ly_danmakuView").getVisibility());
        room.chat(bob, "unseen", 0, null, "", "");
        settle();
        assertTrue(danmaku("gs_danmukuView").isEmpty());
    }

    @Test
    public void qa() throws Exception {
        // Selecting chat and then Q&A hides the chat pane; the shared input then sends a question
        // whose JSON carries the text and an id.
        activity.onClick(view("lyTab2"));
        activity.onClick(view("lyTab3"));
        assertEquals(View.GONE, view("chat_ly").getVisibility());
        ((EditText) view("gs_input_et")).setText("Why?");
        click("gs_input_send_btn");
        JSONObject question = new JSONObject(lastSent());
        assertEquals("Why?", question.getString("text"));
        String id = question.getString("id");
        // The answer comes back under that id with selfId as asker and is the only Q&A item.
        room.toAll(l -> l.onQa(id, "Why?", "me", "a1", "Because", "Host", 1, 2, selfId(), false));
        settle();
        ListView list = view("gs_qa_lv");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Because", ((QaImpl.QaItem) list.getAdapter().getItem(0)).answer);

        // Closing Q&A disables sending and says so in a toast.
        room.toAll(l -> l.onQaEnable(false));
        settle();
        assertFalse(view("gs_input_send_btn").isEnabled());
        assertEquals("Q&A is closed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vote() throws Exception {
        VotePlayerGroup group = new VotePlayerGroup(new JSONObject(VOTE));
        room.toAll(l -> l.onVotePublish(group));
        settle();
        assertEquals(View.VISIBLE, view("vote_ly").getVisibility());
        assertEquals("Lunch", ((TextView) view("gs_vote_title_tv")).getText().toString());
        // Submitting with nothing checked shows an error; answer index 1 is the second choice.
        click("gs_vote_submit_btn");
        assertEquals("Choose an answer", ((TextView) view("gs_vote_error_tv")).getText().toString());
        answer("vote_ly", 1).setChecked(true);
        click("gs_vote_submit_btn");
        // The vote answer is sent as a JSON string inside the message, hence the escaped quotes
        // around selected.
        assertTrue(lastSent().contains("\"type\":\"vote\"") && lastSent().contains("\\\"selected\\\":true"));

        // The result gives the first answer a total of 3; the panel then lists counts and hides
        // submit.
        String result = VOTE.replace("\"text\":\"Here\"", "\"text\":\"Here\",\"total\":3");
        VotePlayerGroup done = new VotePlayerGroup(new JSONObject(result));
        room.toAll(l -> l.onVotePublishResult(done));
        settle();
        TextView first = (TextView) ((ViewGroup) view("gs_vote_content_ll")).getChildAt(0);
        assertTrue(first.getText().toString().contains("Here: 3"));
        assertEquals(View.GONE, view("gs_vote_submit_btn").getVisibility());
    }

    @Test
    public void card() throws Exception {
        // The card flag shows the vote in the card panel, not the vote panel; folding leaves the
        // expand tab, and submitting closes both.
        String card = VOTE.replace("\"force\"", "\"card\":true,\"force\"");
        VotePlayerGroup group = new VotePlayerGroup(new JSONObject(card));
        room.toAll(l -> l.onVotePublish(group));
        settle();
        assertEquals(View.VISIBLE, view("card_ly").getVisibility());
        assertEquals(View.GONE, view("vote_ly").getVisibility());
        click("gs_card_fold_btn");
        assertEquals(View.VISIBLE, view("card_expand_tv").getVisibility());
        click("card_expand_tv");
        answer("card_ly", 0).setChecked(true);
        click("gs_card_submit_btn");
        assertTrue(lastSent().contains("\"type\":\"vote\"") && lastSent().contains("\\\"selected\\\":true"));
        assertEquals(View.GONE, view("card_ly").getVisibility());
        assertEquals(View.GONE, view("card_expand_tv").getVisibility());
    }

    @Test
    public void rollcall() throws Exception {
        // A 30-second rollcall counts down on the main looper: 2 s of idling takes 30 to 28.
        room.toAll(l -> l.onRollcall(30));
        settle();
        TextView time = view("gs_rollcall_time_tv");
        assertEquals("Rollcall: 30 s left", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Rollcall: 28 s left", time.getText().toString());
        click("gs_rollcall_sign_btn");
        assertTrue(lastSent().contains("\"type\":\"rollcall\"") && lastSent().contains("\"accept\":true"));
        assertEquals(View.GONE, view("rollcall_ly").getVisibility());
    }

    @Test
    public void lottery() throws Exception {
        // Lottery state 1 shows the running title; state 2 shows the result with the winner's
        // name.
        room.toAll(l -> l.onLottery(1, ""));
        settle();
        assertEquals(View.VISIBLE, view("lottery_ly").getVisibility());
        assertEquals("Lottery in progress", ((TextView) view("gs_lottery_title_tv")).getText().toString());
        room.toAll(l -> l.onLottery(2, "Bob"));
        settle();
        assertEquals("Lottery result", ((TextView) view("gs_lottery_title_tv")).getText().toString());
        assertEquals("Bob", ((TextView) view("gs_lottery_info_tv")).getText().toString());
    }

    @Test
    public void reward() throws Exception {
        // The second amount button starts an order with the site, and the order line ends up
        // saying it is not paid.
        click("imgReward");
        assertEquals(View.VISIBLE, view("gs_reward_root_view").getVisibility());
        ((ViewGroup) view("gs_reward_amount_ll")).getChildAt(1).performClick();
        TextView order = view("gs_reward_order_tv");
        waitFor(() -> order.getText().toString().contains("not paid"));

        // Tips of 2000 and 500: the larger one's sender comes first and with the bigger text size.
        RewardResult bobs = new RewardResult(new JSONObject("{\"msgType\":\"reward\",\"name\":\"Bob\",\"amount\":2000}"));
        RewardResult anns = new RewardResult(new JSONObject("{\"msgType\":\"reward\",\"name\":\"Ann\",\"amount\":500}"));
        room.toAll(l -> l.onRedBagTip(bobs));
        room.toAll(l -> l.onRedBagTip(anns));
        settle();
        List<BaseDanmaku> tips = danmaku("gs_reward_danmukuView");
        assertTrue(tips.get(0).text.toString().startsWith("Bob"));
        assertTrue(tips.get(0).textSize > tips.get(1).textSize);
        // Destroying the activity empties the reward danmaku.
        controller.pause().stop().destroy();
        assertTrue(danmaku("gs_reward_danmukuView").isEmpty());
    }

    /** Taken back: a censored chat message and a cancelled question leave their lists; a failed order says so. */
    @Test
    public void takenBackAndFailed() throws Exception {
        // The chat carries message id m1 so the censor call can name it; question q9 is sent again
        // with the last flag true, which removes it.
        room.chat(bob, "bad", 0, "m1", "", "");
        room.toAll(l -> l.onQa("q9", "Hm?", "Bob", "", "", "", 1, 0, 2002, false));
        settle();
        room.toAll(l -> l.onChatcensor("msg", "m1"));
        room.toAll(l -> l.onQa("q9", "Hm?", "Bob", "", "", "", 1, 0, 2002, true));
        settle();
        assertEquals(0, ((ListView) view("gs_chat_lv")).getAdapter().getCount());
        assertEquals(0, ((ListView) view("gs_qa_lv")).getAdapter().getCount());

        // With the server stopped, a new reward order cannot be placed and the order line reports
        // failure.
        server.stop();
        activity.onRewardBtnOnclick();
        ((ViewGroup) view("gs_reward_amount_ll")).getChildAt(0).performClick();
        waitFor(() -> ((TextView) view("gs_reward_order_tv")).getText().toString().equals("The order failed"));
    }

    @Test
    public void sensitiveWordsAreMaskedInBothInputs() throws Exception {
        // The filter words arrive after the join, so the test waits until textFilter masks
        // "badword"; both inputs then send seven stars for its seven letters.
        waitFor(() -> !"badword".equals(PlayerLive.getIns().getPlayer().textFilter("badword")));
        activity.onClick(view("lyTab2"));
        ((EditText) view("gs_input_et")).setText("that badword again");
        click("gs_input_send_btn");
        assertEquals("that ******* again", new JSONObject(lastSent()).getString("text"));
        activity.showInputDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResManager.getId("gs_dialog_input_et"))).setText("badword");
        dialog.findViewById(ResManager.getId("gs_dialog_send_btn")).performClick();
        assertEquals("*******", new JSONObject(lastSent()).getString("text"));
    }

    /** The rich text a sender made, emoticon and line break, shows as such at the others. */
    @Test
    public void receivedRichTextShowsItsImageAndBreak() throws Exception {
        // Sends an own message with the smile and a line break, then replays its text and rich
        // text as coming from the other user.
        activity.onClick(view("lyTab2"));
        click("gs_input_emotion_btn");
        ((AdapterView<?>) view("gs_input_emotion_gv")).performItemClick(null, 0, 0);
        ((EditText) view("gs_input_et")).append("first\nsecond");
        click("gs_input_send_btn");
        JSONObject sent = new JSONObject(lastSent());
        room.chat(bob, sent.getString("text"), sent.getString("richText"), 0, null, "", "");
        settle();
        ListView list = view("gs_chat_lv");
        // Item 1 is the replayed message, after the own one at 0; its view keeps the line break
        // and one image span.
        Spanned text = (Spanned) ((TextView) list.getAdapter().getView(1, null, list)).getText();
        assertTrue(text.toString().contains("first\nsecond"));
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
    }

    @Test
    public void roomModeSwitchEmptiesChatAndQa() throws Exception {
        room.chat(bob, "before", 0, null, "", "");
        room.toAll(l -> l.onQa("q8", "Old?", "Bob", "", "", "", 1, 0, 2002, false));
        settle();
        ListView chat = view("gs_chat_lv");
        ListView qa = view("gs_qa_lv");
        // The product is 1 only when each list holds exactly one entry; after the mode change the
        // sum must be 0, so both are empty.
        assertEquals(1, chat.getAdapter().getCount() * qa.getAdapter().getCount());
        room.toAll(l -> l.onDoubleTeacherStatusChange(1));
        settle();
        assertEquals(0, chat.getAdapter().getCount() + qa.getAdapter().getCount());
    }
}
