package com.gensee.net;

import org.json.JSONArray;
import org.json.JSONObject;

/** JSON helpers for the site's replies; each is safe on null and on missing keys. */
public abstract class AbsHandler {

    /** null when the text is null or not a JSON object. */
    public static JSONObject converToJson(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject getJSONObj(JSONObject o, String key) {
        return o == null ? null : o.optJSONObject(key);
    }

    public static JSONObject getJSONObj(JSONArray a, int index) {
        return a == null ? null : a.optJSONObject(index);
    }

    public static JSONArray getArray(JSONObject o, String key) {
        return o == null ? null : o.optJSONArray(key);
    }

    /** 0 when absent. */
    public static int getJsonInt(JSONObject o, String key) {
        return o == null ? 0 : o.optInt(key);
    }

    /** 0 when absent. */
    public static long getJsonLong(JSONObject o, String key) {
        return o == null ? 0 : o.optLong(key);
    }

    /** "" when absent. */
    public static String getJsonString(JSONObject o, String key) {
        return o == null || o.isNull(key) ? "" : o.optString(key);
    }

    /** false when absent. */
    public static boolean getJsonBool(JSONObject o, String key) {
        return o != null && o.optBoolean(key);
    }
}
