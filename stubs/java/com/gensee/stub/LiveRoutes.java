/*
 * Stand-in for the site's live routes, on the stub site server: live login, the net config, the
 * sensitive-word list, the log report and the reward order. Rooms come from the "live" key of
 * stubs/site.json; each room entry is the login answer itself plus the stub's own keys (number,
 * joinPwd, idcs, words), and a URL given as a path is served by this site. Registering opens an
 * empty LiveRoom for each webcast. The reward order is a billing stand-in: orders are made and
 * never paid.
 */
package com.gensee.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class LiveRoutes {
    /** Login answers: no webcast has this number; the join password is wrong. */
    public static final int RC_NO_WEBCAST = -103;
    public static final int RC_PASSWORD = -104;

    private static final String[] URL_KEYS = {"payNotifyUrl", "redPacketApi"};
    private final String site;
    private final JSONObject live;
    private final AtomicLong ids = new AtomicLong(1000);
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private LiveRoutes(String site, JSONObject live) {
        this.site = site;
        this.live = live;
    }

    public static LiveRoutes register(StubSiteServer server) throws Exception {
        final LiveRoutes routes = new LiveRoutes("http://" + server.getDomain(), server.getData().optJSONObject("live"));
        JSONArray rooms = routes.live.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.getJSONObject(i);
            List<String> idcs = new ArrayList<>();
            for (int j = 0; j < room.getJSONArray("idcs").length(); j++) {
                idcs.add(room.getJSONArray("idcs").getString(j));
            }
            LiveRoom.open(room.getString("webcastId"), idcs);
        }
        for (String name : new String[] {"login", "netconfig", "words", "logreport", "reward"}) {
            server.route("/live/" + name, new StubSiteServer.Route() {
                @Override
                public String handle(Map<String, String> params) throws Exception {
                    return routes.answer(name, params);
                }
            });
        }
        return routes;
    }

    /** The log reports received, one JSON object of the request's parameters each. */
    public List<String> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    private String answer(String name, Map<String, String> params) throws Exception {
        switch (name) {
            case "login":
                return login(params);
            case "netconfig":
                return live.getJSONObject("netconfig").toString().replace("{host}", new URL(site).getHost());
            case "words":
                JSONArray words = room(params.get("number")).getJSONArray("words");
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < words.length(); i++) {
                    text.append(words.getString(i)).append('\n');
                }
                return text.toString();
            case "logreport":
                reports.add(new JSONObject(params).toString());
                return "{\"rc\":0}";
            default:
                String orderId = "order" + ids.incrementAndGet();
                return new JSONObject().put("rc", 0).put("response", new JSONObject().put("orderId", orderId)
                        .put("payUrl", site + "/live/pay?orderId=" + orderId).put("paid", false)).toString();
        }
    }

    private JSONObject room(String number) throws Exception {
        JSONArray rooms = live.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getString("number").equals(number)) {
                return rooms.getJSONObject(i);
            }
        }
        return null;
    }

    private String login(Map<String, String> params) throws Exception {
        JSONObject room = room(params.get("number"));
        if (room == null) {
            return new JSONObject().put("rc", RC_NO_WEBCAST).toString();
        }
        String joinPwd = params.get("joinPwd") == null ? "" : params.get("joinPwd");
        if (!room.getString("joinPwd").equals(joinPwd)) {
            return new JSONObject().put("rc", RC_PASSWORD).toString();
        }
        JSONObject entity = new JSONObject(room.toString());
        entity.remove("number");
        entity.remove("joinPwd");
        entity.remove("words");
        JSONArray pings = new JSONArray();
        JSONArray idcs = (JSONArray) entity.remove("idcs");
        for (int i = 0; i < idcs.length(); i++) {
            pings.put(new JSONObject().put("idcId", idcs.getString(i)));
        }
        entity.put("pingArray", pings);
        for (String key : URL_KEYS) {
            if (entity.has(key)) {
                entity.put(key, site + entity.getString(key));
            }
        }
        entity.put("userId", ids.incrementAndGet());
        entity.put("nickName", params.get("nickname"));
        entity.put("sensitiveWordUrl", site + "/live/words?number=" + params.get("number"));
        return new JSONObject().put("rc", 0).put("response", entity).toString();
    }
}
