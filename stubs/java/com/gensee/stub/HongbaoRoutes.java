/*
 * Stand-in for the maker's red-packet web API: a small working replacement served by StubSiteServer
 * under PATH (a login's red-packet API base is "http://" + getDomain() + PATH). State lives in
 * memory: each conference (siteid + confid) starts with the balance "hongbaoBalance" of
 * stubs/site.json, and every packet created there is paid from it. Replies are
 * {"rc":int,"response":...}; rc 0 is success, the others are the RC_ codes below. A create and a
 * grab also reach the members of the conference's open LiveRoom as the room's red-packet notice.
 */
package com.gensee.stub;

import com.gensee.entity.RewardResult;
import com.gensee.player.NativePlayer.OnNativeListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

public class HongbaoRoutes {

    public static final String PATH = "/hongbao";

    public static final int RC_PARAM = 1;
    public static final int RC_BALANCE = 2;
    public static final int RC_NO_PACKET = 3;
    public static final int RC_GRABBED = 4;
    public static final int RC_EMPTY = 5;
    public static final int RC_NOT_YOURS = 6;
    public static final int RC_EXISTS = 7;

    private final int startBalance;
    private final Map<String, Integer> balances = new HashMap<>();
    private final Map<String, Packet> packets = new LinkedHashMap<>();
    private final Random random = new Random();

    /** A packet as the list shows it, its conference, and its grabs in order. */
    private static class Packet {
        final String conf;
        final JSONObject info;
        final List<JSONObject> grabs = new ArrayList<>();

        Packet(String conf, JSONObject info) {
            this.conf = conf;
            this.info = info;
        }

        /** Index of the largest grab (the first one on a tie), -1 when none. */
        int best() {
            int best = -1;
            for (int i = 0; i < grabs.size(); i++) {
                if (best < 0 || grabs.get(i).optInt("amount") > grabs.get(best).optInt("amount")) {
                    best = i;
                }
            }
            return best;
        }
    }

    private HongbaoRoutes(int startBalance) {
        this.startBalance = startBalance;
    }

    /** Serves each call, one request at a time; a missing or malformed number answers RC_PARAM. */
    public static void register(StubSiteServer server) {
        HongbaoRoutes api = new HongbaoRoutes(server.getData().optInt("hongbaoBalance"));
        for (String name : new String[] {"getConfBalance", "createHongbao", "grabHongbao", "getHongbaoGrabLog",
                "getHongbaoList", "getUserGrabLog"}) {
            server.route(PATH + "/" + name, new StubSiteServer.Route() {
                @Override
                public String handle(Map<String, String> params) throws Exception {
                    synchronized (api) {
                        try {
                            return api.call(name, params);
                        } catch (IllegalArgumentException e) {
                            return reply(RC_PARAM, null);
                        }
                    }
                }
            });
        }
    }

    private String call(String name, Map<String, String> params) throws Exception {
        switch (name) {
            case "createHongbao":
                return create(params);
            case "grabHongbao":
                return grab(params);
            case "getHongbaoGrabLog":
                return grabLog(params.get("hongbaoid"));
            case "getHongbaoList":
                return list(conf(params));
            case "getUserGrabLog":
                return userGrabLog(conf(params), number(params, "userid"));
            default:
                return reply(0, new JSONObject().put("balance", balance(conf(params))));
        }
    }

    private String create(Map<String, String> params) throws Exception {
        String id = params.get("id");
        int sum = (int) number(params, "sum");
        int count = (int) number(params, "count");
        int type = (int) number(params, "type");
        // every grabber gets at least 1; a packet for one person has one grabber
        if (id == null || id.isEmpty() || count < 1 || sum < count || type < 0 || type > 3 || (type >= 2 && count != 1)) {
            return reply(RC_PARAM, null);
        }
        if (packets.containsKey(id)) {
            return reply(RC_EXISTS, null);
        }
        String conf = conf(params);
        int balance = balance(conf);
        if (sum > balance) {
            return reply(RC_BALANCE, null);
        }
        balances.put(conf, balance - sum);
        JSONObject info = new JSONObject()
                .put("id", id)
                .put("userid", number(params, "userid"))
                .put("username", text(params, "username"))
                .put("type", type)
                .put("touserid", type >= 2 ? number(params, "touserid") : 0)
                .put("tousername", text(params, "tousername"))
                .put("sum", sum)
                .put("count", count)
                .put("countleft", count)
                .put("balance", sum)
                .put("timelimit", (int) number(params, "timelimit"))
                .put("ctime", now())
                .put("state", 0)
                .put("comment", text(params, "comment"));
        packets.put(id, new Packet(conf, info));
        tell(conf, new JSONObject().put("step", "create").put("id", id).put("comment", info.getString("comment"))
                .put("userId", info.getLong("userid")).put("name", info.getString("username")).put("hongbaoType", type)
                .put("duration", info.getInt("timelimit")).put("receiverId", info.getLong("touserid"))
                .put("receiver", info.getString("tousername")).put("time", info.getInt("ctime")));
        return reply(0, new JSONObject().put("id", id));
    }

    private String grab(Map<String, String> params) throws Exception {
        Packet packet = packets.get(params.get("hongbaoid"));
        if (packet == null) {
            return reply(RC_NO_PACKET, null);
        }
        JSONObject info = packet.info;
        long userId = number(params, "userid");
        if (info.getInt("type") >= 2 && info.getLong("touserid") != userId) {
            return reply(RC_NOT_YOURS, null);
        }
        for (JSONObject grab : packet.grabs) {
            if (grab.getLong("userid") == userId) {
                return reply(RC_GRABBED, null);
            }
        }
        int countLeft = info.getInt("countleft");
        int left = info.getInt("balance");
        if (countLeft == 0 || left == 0) {
            return reply(RC_EMPTY, null);
        }
        // random up to twice the mean share, leaving at least 1 for each later grabber; the last takes the rest
        int amount = countLeft == 1 ? left : 1 + random.nextInt(Math.min(2 * left / countLeft, left - countLeft + 1));
        info.put("countleft", countLeft - 1).put("balance", left - amount).put("state", countLeft == 1 ? 1 : 0);
        packet.grabs.add(new JSONObject()
                .put("userid", userId)
                .put("username", text(params, "username"))
                .put("amount", amount)
                .put("time", now()));
        tell(packet.conf, new JSONObject().put("step", "grab").put("id", info.getString("id")).put("userId", userId)
                .put("name", text(params, "username")).put("hongbaoType", info.getInt("type")).put("amount", amount)
                .put("time", now()));
        return reply(0, new JSONObject().put("hongbaoid", info.getString("id")).put("amount", amount));
    }

    private String grabLog(String hongbaoId) throws Exception {
        Packet packet = packets.get(hongbaoId);
        if (packet == null) {
            return reply(RC_NO_PACKET, null);
        }
        JSONArray array = new JSONArray();
        int best = packet.best();
        for (int i = 0; i < packet.grabs.size(); i++) {
            array.put(packet.grabs.get(i).put("best", i == best));
        }
        return reply(0, array);
    }

    private String list(String conf) throws Exception {
        JSONArray array = new JSONArray();
        for (Packet packet : packets.values()) {
            if (packet.conf.equals(conf)) {
                array.put(packet.info);
            }
        }
        return reply(0, array);
    }

    private String userGrabLog(String conf, long userId) throws Exception {
        JSONArray array = new JSONArray();
        for (Packet packet : packets.values()) {
            int best = packet.best();
            for (int i = 0; packet.conf.equals(conf) && i < packet.grabs.size(); i++) {
                JSONObject grab = packet.grabs.get(i);
                if (grab.getLong("userid") == userId) {
                    array.put(new JSONObject()
                            .put("hongbaoid", packet.info.getString("id"))
                            .put("amount", grab.getInt("amount"))
                            .put("time", grab.getInt("time"))
                            .put("best", i == best)
                            .put("suserid", packet.info.getLong("userid"))
                            .put("susername", packet.info.getString("username")));
                }
            }
        }
        return reply(0, array);
    }

    /** The conference's live room, when one is open, sends the red-packet notice to its members. */
    private static void tell(String conf, JSONObject notice) throws Exception {
        LiveRoom room = LiveRoom.get(conf.substring(conf.indexOf(':') + 1));
        final RewardResult result = new RewardResult(notice.put("msgType", "hongbao"));
        if (room != null) {
            room.toAll(new Consumer<OnNativeListener>() {
                @Override
                public void accept(OnNativeListener l) {
                    l.onRedBagTip(result);
                }
            });
        }
    }

    private int balance(String conf) {
        Integer balance = balances.get(conf);
        return balance == null ? startBalance : balance;
    }

    private static String conf(Map<String, String> params) {
        return text(params, "siteid") + ":" + text(params, "confid");
    }

    private static long number(Map<String, String> params, String key) {
        return Long.parseLong(text(params, key));
    }

    private static String text(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static String reply(int rc, Object response) throws Exception {
        JSONObject reply = new JSONObject().put("rc", rc);
        if (response != null) {
            reply.put("response", response);
        }
        return reply.toString();
    }
}
