/*
 * Runs RedEnvelopes against an in-process stub HTTP server and checks each job by the callback it
 * produces. setUp starts the server, registers the red-packet routes and a "/bad" route that
 * serves the badBody field, and builds a logged-in host; tearDown stops the server, so every test
 * starts with no packets. A proxy records each callback into a blocking queue, and await() takes
 * entries in arrival order, so a test must consume callbacks in the order its jobs produce them.
 * Later tests cover push notifications, calls made before init, a stopped server, malformed
 * replies, and a grab heard by a joined Player.
 */
package com.gensee.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gensee.callback.IHongbaoCallBack;
import com.gensee.entity.InitParam;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.RewardResult;
import com.gensee.hongbao.GrabInfo;
import com.gensee.hongbao.HongbaoInfo;
import com.gensee.hongbao.UserGrabInfo;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.stub.HongbaoRoutes;
import com.gensee.stub.LiveRoutes;
import com.gensee.stub.StubSiteServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** RedEnvelopes' jobs against the stub red-packet API, then its parsing and error branches. */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopesTest {
    /**
     * Each entry is one callback: slot 0 is the method name and the later slots are its arguments.
     * A blocking queue lets await wait, with a timeout, for replies that arrive after the job
     * method has returned.
     */
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
    /**
     * One proxy stands in for every IHongbaoCallBack method, so no hand-written callback class is
     * needed. All users built by user() share it, so their replies land in the same queue.
     */
    private final IHongbaoCallBack callback = (IHongbaoCallBack) Proxy.newProxyInstance(
            IHongbaoCallBack.class.getClassLoader(), new Class[]{IHongbaoCallBack.class}, (proxy, m, args) -> {
                // Works only for callback methods with at least one argument, since Proxy passes
                // null args for a method with none.
                Object[] call = new Object[args.length + 1];
                call[0] = m.getName();
                // Shifts the arguments up one slot, so onHongbaoCreate(0, "h1") is stored as
                // {"onHongbaoCreate", 0, "h1"}, the shape the assertArrayEquals checks expect.
                System.arraycopy(args, 0, call, 1, args.length);
                calls.add(call);
                return null;
            });
    private StubSiteServer server;
    private RedEnvelopes host;
    /**
     * Read by the "/bad" route on each request, so a test can change the reply between calls.
     */
    private String badBody;

    @Before
    public void setUp() throws Exception {
        server = StubSiteServer.start();
        HongbaoRoutes.register(server);
        // The lambda reads badBody when a request arrives, not when the route is registered.
        server.route("/bad", p -> badBody);
        // The host is user 1, "Host"; later tests expect these values as the creator of packets.
        host = user(1, "Host", HongbaoRoutes.PATH);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The redPacketApi URL joins the stub's domain with path, so passing "/bad" sends every job of
     * this user to the badBody route.
     */
    private RedEnvelopes user(long userId, String name, String path) throws Exception {
        RedEnvelopes red = new RedEnvelopes(callback);
        red.init(new LoginResEntity(new JSONObject().put("siteId", 5).put("userId", userId).put("nickName", name)
                .put("servicetype", "0").put("webcastId", "w1").put("albServer", "alb 1")
                .put("redPacketApi", "http://" + server.getDomain() + path)));
        return red;
    }

    /** The next callback, which must be {@code name}; its arguments follow the name. */
    private Object[] await(String name) throws InterruptedException {
        // Waits up to ten seconds; a null result means no callback came, and the assertion message
        // names the one expected.
        Object[] call = calls.poll(10, TimeUnit.SECONDS);
        assertNotNull("no " + name, call);
        assertEquals(name, call[0]);
        return call;
    }

    /**
     * Creates with no time limit and no comment, and checks that the callback reports rc 0 and
     * repeats the id that the create call returned.
     */
    private String create(RedEnvelopes red, int money, int count) throws Exception {
        String id = red.createRandomHongbao(money, count, 0, false, null);
        assertArrayEquals(new Object[]{"onHongbaoCreate", 0, id}, await("onHongbaoCreate"));
        return id;
    }

    /**
     * The grab callback carries rc, packet id and amount grabbed, in that order; the amount is
     * returned for further checks.
     */
    private int grab(RedEnvelopes red, String id, int rc) throws Exception {
        red.grabHongbao(id);
        Object[] call = await("onHongbaoGrabHongbao");
        assertEquals(rc, call[1]);
        assertEquals(id, call[2]);
        return (Integer) call[3];
    }

    private HongbaoInfo[] list() throws Exception {
        host.queryHongbaoList();
        return (HongbaoInfo[]) await("onHongbaoQueryHongbaoList")[1];
    }

    @Test
    public void queryBalance() throws Exception {
        // The stub reports success and a balance of 100000.
        host.queryBalance();
        assertArrayEquals(new Object[]{"onHongbaoQueryBalance", true, 100000}, await("onHongbaoQueryBalance"));
    }

    @Test
    public void createRandomHongbao() throws Exception {
        String id = host.createRandomHongbao(300, 3, 10, true, "for all");
        assertTrue(id, id.endsWith("51"));
        assertArrayEquals(new Object[]{"onHongbaoCreate", 0, id}, await("onHongbaoCreate"));
        // more than the conference holds: the server's rc, no id
        host.createRandomHongbao(100000, 3, 0, false, null);
        // A refused create still yields exactly one callback, carrying the server's rc and an
        // empty id.
        assertArrayEquals(new Object[]{"onHongbaoCreate", HongbaoRoutes.RC_BALANCE, ""}, await("onHongbaoCreate"));
        HongbaoInfo[] infos = list();
        // Only the first create is listed; the refused one left nothing on the server.
        assertEquals(1, infos.length);
        // The true flag of the first create shows up as type 1, and its 10 as the time limit.
        assertEquals(1, infos[0].getType());
        assertEquals(10, infos[0].getTimeLimit());
    }

    @Test
    public void createHongbaoForSomeBody() throws Exception {
        String id = host.createHongbaoForSomeBody(50, 0, 7, "Bob B", "yours");
        assertArrayEquals(new Object[]{"onHongbaoCreate", 0, id}, await("onHongbaoCreate"));
        // Keeps the two creates at least two milliseconds apart.
        Thread.sleep(2);
        host.createHongbaoForSomeBody(60, 30, 7, "Bob B", null);
        await("onHongbaoCreate");
        HongbaoInfo[] infos = list();
        // The list keeps creation order: infos[0] is the first create (comment "yours", no time
        // limit), reported as type 3; infos[1], with a 30 limit, as type 2.
        assertEquals(3, infos[0].getType());
        assertEquals(2, infos[1].getType());
        assertEquals(30, infos[1].getTimeLimit());
        assertEquals(7, infos[0].getToUser());
        assertEquals("Bob B", infos[0].getToUserName());
        assertEquals("yours", infos[0].getComment());
        // A packet for one person is listed with a count of 1.
        assertEquals(1, infos[0].getCount());
    }

    @Test
    public void grabHongbao() throws Exception {
        String id = create(host, 300, 3);
        assertTrue(grab(user(11, "U11", HongbaoRoutes.PATH), id, 0) >= 1);
        // A new RedEnvelopes for the same user id is refused with RC_GRABBED and amount 0, so
        // duplicates are detected by user id, not by instance.
        assertEquals(0, grab(user(11, "U11", HongbaoRoutes.PATH), id, HongbaoRoutes.RC_GRABBED));
    }

    @Test
    public void queryHongbaoGrabList() throws Exception {
        String id = create(host, 300, 2);
        int first = grab(user(11, "Ann", HongbaoRoutes.PATH), id, 0);
        grab(user(12, "Ben", HongbaoRoutes.PATH), id, 0);
        host.queryHongbaoGrabList(id);
        Object[] call = await("onHongbaoQueryHongbaoGrabList");
        assertEquals(id, call[1]);
        GrabInfo[] infos = (GrabInfo[]) call[2];
        assertEquals(2, infos.length);
        // Entries follow grab order, and the first entry's money matches what Ann's grab reported.
        assertEquals(11, infos[0].getUserId());
        assertEquals("Ann", infos[0].getUserName());
        assertEquals(first, infos[0].getMoney());
        // Grab times are in seconds, hence the division of the millisecond clock.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - infos[1].getGrabTime()) < 10);
        host.queryHongbaoGrabList("none");
        // An unknown id still gets a callback, repeating the id with a null list.
        assertArrayEquals(new Object[]{"onHongbaoQueryHongbaoGrabList", "none", null}, await("onHongbaoQueryHongbaoGrabList"));
    }

    @Test
    public void queryHongbaoList() throws Exception {
        // Empty at the start because each test has its own fresh server.
        assertEquals(0, list().length);
        String id = host.createRandomHongbao(300, 3, 0, false, "hi");
        await("onHongbaoCreate");
        grab(user(11, "Ann", HongbaoRoutes.PATH), id, 0);
        HongbaoInfo info = list()[0];
        assertEquals(id, info.getHongbaoId());
        assertEquals(1, info.getUserId());
        assertEquals("Host", info.getUserName());
        assertEquals("hi", info.getComment());
        assertEquals(0, info.getType());
        assertEquals(300, info.getMoneySum());
        assertEquals(3, info.getCount());
        // One grab of three leaves a left count of 2.
        assertEquals(2, info.getLeftCount());
        assertEquals(0, info.getState());
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - info.getCreatetime()) < 10);
    }

    @Test
    public void querySelfGrabList() throws Exception {
        String id = create(host, 100, 1);
        RedEnvelopes ann = user(11, "Ann", HongbaoRoutes.PATH);
        grab(ann, id, 0);
        ann.querySelfGrabList();
        UserGrabInfo[] infos = (UserGrabInfo[]) await("onHongbaoQuerySelfGrabList")[1];
        assertEquals(1, infos.length);
        assertEquals(id, infos[0].getHongbaoId());
        assertEquals(100, infos[0].getMoney());
        // The user fields of a self-grab entry name the packet's creator (1, Host), not the
        // grabber.
        assertEquals(1, infos[0].getUserId());
        assertEquals("Host", infos[0].getUserName());
        // Ann took the whole single-share packet, and the entry is marked best.
        assertTrue(infos[0].isBest());
    }

    @Test
    public void notifyCreateAndGrab() throws Exception {
        // org.json accepts these unquoted keys and values, which keeps the message strings short.
        host.notify(new RewardResult(new JSONObject("{msgType:hongbao,step:create,id:h1,comment:hi,userId:3,name:Sue,"
                + "hongbaoType:2,duration:30,receiverId:7,receiver:Bob,time:1700000000}")));
        HongbaoInfo info = (HongbaoInfo) await("onHongbaoComingNotify")[1];
        assertEquals("h1", info.getHongbaoId());
        assertEquals(3, info.getUserId());
        assertEquals("Sue", info.getUserName());
        assertEquals(2, info.getType());
        assertEquals(30, info.getTimeLimit());
        assertEquals(7, info.getToUser());
        assertEquals("Bob", info.getToUserName());
        assertEquals(1700000000, info.getCreatetime());
        // A step other than create or grab gives no callback; the next await would otherwise fail
        // on the wrong name.
        host.notify(new RewardResult(new JSONObject("{msgType:hongbao,step:other,id:h1}")));
        host.notify(new RewardResult(new JSONObject("{msgType:hongbao,step:grab,id:h1,userId:7,name:Bob,hongbaoType:2,"
                + "amount:40,time:1700000005}")));
        Object[] call = await("onHongbaoGrabbedNotify");
        assertEquals("h1", call[1]);
        // The last argument of the grabbed notification is the packet type from hongbaoType.
        assertEquals(2, call[3]);
        GrabInfo grab = (GrabInfo) call[2];
        assertEquals(7, grab.getUserId());
        assertEquals("Bob", grab.getUserName());
        assertEquals(40, grab.getMoney());
        assertEquals(1700000005, grab.getGrabTime());
        // A null callback with a message lacking msgType must return without throwing for the test
        // to pass.
        new RedEnvelopes(null).notify(new RewardResult(new JSONObject("{step:create}")));
    }

    @Test
    public void beforeInitNothingIsSent() throws Exception {
        // Never initialised, so the jobs below have no login data to send with.
        RedEnvelopes red = new RedEnvelopes(callback);
        // Before init, a create returns an empty id instead of a generated one.
        assertEquals("", red.createRandomHongbao(300, 3, 0, false, null));
        assertEquals("", red.createHongbaoForSomeBody(50, 0, 7, "Bob", null));
        red.queryBalance();
        red.grabHongbao("h1");
        red.queryHongbaoGrabList("h1");
        red.queryHongbaoList();
        red.querySelfGrabList();
        // Half a second with no callback shows that none of the jobs above reported anything.
        assertNull(calls.poll(500, TimeUnit.MILLISECONDS));
        // The host's list confirms that nothing reached the server either.
        assertEquals(0, list().length);
    }

    @Test
    public void serverDownReportsFailures() throws Exception {
        // Stopping the server first makes every request below fail.
        server.stop();
        host.queryBalance();
        assertArrayEquals(new Object[]{"onHongbaoQueryBalance", false, 0}, await("onHongbaoQueryBalance"));
        // The id is still returned at once even though the request fails; the callback then
        // reports rc -1 and an empty id.
        assertFalse(host.createRandomHongbao(300, 3, 0, false, null).isEmpty());
        assertArrayEquals(new Object[]{"onHongbaoCreate", -1, ""}, await("onHongbaoCreate"));
        host.createHongbaoForSomeBody(50, 0, 7, "Bob", null);
        assertArrayEquals(new Object[]{"onHongbaoCreate", -1, ""}, await("onHongbaoCreate"));
        host.grabHongbao("h1");
        assertArrayEquals(new Object[]{"onHongbaoGrabHongbao", -1, "h1", 0}, await("onHongbaoGrabHongbao"));
        host.queryHongbaoGrabList("h1");
        assertArrayEquals(new Object[]{"onHongbaoQueryHongbaoGrabList", "h1", null}, await("onHongbaoQueryHongbaoGrabList"));
        // A failed list query reports a null array.
        assertNull(list());
        host.querySelfGrabList();
        assertArrayEquals(new Object[]{"onHongbaoQuerySelfGrabList", null}, await("onHongbaoQuerySelfGrabList"));
    }

    @Test
    public void repliesAreParsedSafely() throws Exception {
        RedEnvelopes red = user(1, "Host", "/bad");
        badBody = "not json";
        // A body that is not JSON produces the same failure values as a stopped server.
        red.queryBalance();
        assertArrayEquals(new Object[]{"onHongbaoQueryBalance", false, 0}, await("onHongbaoQueryBalance"));
        red.createRandomHongbao(1, 1, 0, false, null);
        assertArrayEquals(new Object[]{"onHongbaoCreate", -1, ""}, await("onHongbaoCreate"));
        red.grabHongbao("h1");
        assertArrayEquals(new Object[]{"onHongbaoGrabHongbao", -1, "h1", 0}, await("onHongbaoGrabHongbao"));
        red.querySelfGrabList();
        assertArrayEquals(new Object[]{"onHongbaoQuerySelfGrabList", null}, await("onHongbaoQuerySelfGrabList"));
        // an rc with no response: the rc is kept, nothing else is read
        badBody = "{\"rc\":0}";
        red.queryBalance();
        assertArrayEquals(new Object[]{"onHongbaoQueryBalance", true, 0}, await("onHongbaoQueryBalance"));
        // entries that are not objects leave null slots
        badBody = "{\"rc\":0,\"response\":[1,{\"id\":\"h2\",\"hongbaoid\":\"h2\",\"amount\":5}]}";
        // The same body serves three queries: it carries both "id" and "hongbaoid", so each parser
        // finds its id field, and "amount" becomes the grab money of 5.
        red.queryHongbaoList();
        HongbaoInfo[] infos = (HongbaoInfo[]) await("onHongbaoQueryHongbaoList")[1];
        assertNull(infos[0]);
        assertEquals("h2", infos[1].getHongbaoId());
        red.queryHongbaoGrabList("h2");
        GrabInfo[] grabs = (GrabInfo[]) await("onHongbaoQueryHongbaoGrabList")[2];
        assertNull(grabs[0]);
        assertEquals(5, grabs[1].getMoney());
        red.querySelfGrabList();
        UserGrabInfo[] own = (UserGrabInfo[]) await("onHongbaoQuerySelfGrabList")[1];
        assertNull(own[0]);
        assertEquals("h2", own[1].getHongbaoId());
    }

    @Test
    public void grabIsHeardByAnotherPlayer() throws Exception {
        // Adds the live routes to the same server so the player can join.
        LiveRoutes.register(server);
        CountDownLatch joined = new CountDownLatch(1);
        Player player = new Player();
        // The player's red-packet handler uses the shared callback, so notifications it hears land
        // in the queue.
        player.registerRedEnvelop(new RedEnvelopes(callback));
        InitParam p = new InitParam();
        p.setDomain(server.getDomain());
        p.setNumber("10001");
        player.join(RuntimeEnvironment.getApplication(), p, (OnPlayListener) Proxy.newProxyInstance(
                OnPlayListener.class.getClassLoader(), new Class[]{OnPlayListener.class}, (proxy, m, args) -> {
                    if (m.getName().equals("onJoin")) {
                        joined.countDown();
                    }
                    return null;
                }));
        // Runs the main looper up to 500 times with a 20 ms pause, about ten seconds, until onJoin
        // arrives.
        for (int i = 0; i < 500 && joined.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Bob has no callback, so his own create and grab replies never enter the queue; only the
        // player's notifications do.
        RedEnvelopes bob = new RedEnvelopes(null);
        bob.init(new LoginResEntity(new JSONObject().put("siteId", 1).put("userId", 7).put("nickName", "Bob")
                .put("servicetype", "0").put("webcastId", "live10001").put("albServer", "alb 1")
                .put("redPacketApi", "http://" + server.getDomain() + HongbaoRoutes.PATH)));
        String id = bob.createRandomHongbao(100, 2, 0, false, null);
        assertEquals(id, ((HongbaoInfo) await("onHongbaoComingNotify")[1]).getHongbaoId());
        bob.grabHongbao(id);
        Object[] call = await("onHongbaoGrabbedNotify");
        assertEquals(id, call[1]);
        assertEquals(7, ((GrabInfo) call[2]).getUserId());
        // Releases the player after the checks.
        player.release();
    }
}
