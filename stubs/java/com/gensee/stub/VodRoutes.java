/*
 * The recording part of the site web server stand-in: GET /vod/record?number=&password=&nickname=
 * answers the recording's description (key "vod" of stubs/site.json: recordings by number, each with
 * its password, subject, description and the timeline the VOD engine stand-in plays). An unknown
 * number answers 404, a wrong password {"error":"password"}.
 */
package com.gensee.stub;

import org.json.JSONObject;

import java.util.Map;

public class VodRoutes {

    public static void register(final StubSiteServer server) {
        server.route("/vod/record", new StubSiteServer.Route() {
            @Override
            public String handle(Map<String, String> params) throws Exception {
                JSONObject recordings = server.getData().getJSONObject("vod").getJSONObject("recordings");
                JSONObject record = recordings.optJSONObject(String.valueOf(params.get("number")));
                if (null == record) {
                    return null;
                }
                if (!record.optString("password").equals(params.containsKey("password") ? params.get("password") : "")) {
                    return new JSONObject().put("error", "password").toString();
                }
                return new JSONObject().put("record", record).toString();
            }
        });
    }
}
