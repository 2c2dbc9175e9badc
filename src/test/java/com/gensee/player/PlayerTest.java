package com.gensee.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.gensee.entity.InitParam;
import com.gensee.stub.LiveRoom;
import com.gensee.stub.LiveRoutes;
import com.gensee.stub.StubSiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Player's jobs through its public calls, against the stub site and the stand-in room. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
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
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : "recorder";
            }
            events.add(m.getName() + " " + Arrays.deepToString(args));
            return null;
        });
    }

    /** Waits, running the main looper, until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out: " + events, condition.getAsBoolean());
    }

    /** Waits until an event starting with prefix arrives; returns the first such event. */
    private String await(String prefix) throws Exception {
        waitFor(() -> find(prefix) != null);
        return find(prefix);
    }

    private String find(String prefix) {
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
        waitFor(() -> context.getDatabasePath("gs_qa_live10001.db").exists());
        assertTrue(context.getDatabasePath("gs_chat_live10001.db").exists());
    }

    @Test
    public void loginErrorsReachOnErr() throws Exception {
        join("99999", "");
        assertEquals("onErr [" + LiveRoutes.RC_NO_WEBCAST + "]", await("onErr"));
        events.clear();
        join("10002", "wrong");
        assertEquals("onErr [" + LiveRoutes.RC_PASSWORD + "]", await("onErr"));
        events.clear();
        server.stop();
        join("10001", "");
        assertEquals("onErr [-1]", await("onErr"));
    }
}
