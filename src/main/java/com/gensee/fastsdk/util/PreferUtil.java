package com.gensee.fastsdk.util;

import java.util.HashMap;
import java.util.Map;

/** Small settings the screens pass between their parts while the app runs. */
public class PreferUtil {
    private static final PreferUtil ins = new PreferUtil();
    private final Map<String, Object> values = new HashMap<>();

    public static PreferUtil getIns() {
        return ins;
    }

    public synchronized void putInt(String key, int value) {
        values.put(key, value);
    }

    public synchronized int getInt(String key, int def) {
        Object v = values.get(key);
        return v instanceof Integer ? (Integer) v : def;
    }

    /** The subject and address a share of the current recording uses. */
    public synchronized void putSubject(String subject) {
        values.put("KEY_SUBJECT", subject);
    }

    public synchronized void putShareAddr(String addr) {
        values.put("KEY_SHARE_ADDR", addr);
    }
}
