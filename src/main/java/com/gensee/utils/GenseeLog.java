package com.gensee.utils;

import android.content.Context;
import android.util.Log;

import com.gensee.common.ServiceType;
import com.gensee.net.AbsHttpAction;
import com.gensee.net.StringRes;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The SDK's log: every line goes to logcat under the caller's tag. While collecting is on, the
 * latest lines are also kept so that reportDiagonse can send them to the site. An instance is the
 * track log of one join: its entries are logged and kept until it is unbound.
 */
public class GenseeLog {
    private static final String TAG = "GenseeLog";
    private static final int MAX_LINES = 100;
    private static final Deque<String> collected = new ArrayDeque<>();
    private static volatile boolean collectEnabled;
    private static String loggerName = "";
    private static String deviceInfo = "";

    private volatile boolean bound = true;

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        collect("D", tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        collect("I", tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        collect("W", tag, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        collect("E", tag, msg);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
        collect("E", tag, String.valueOf(t));
    }

    public static void e(Throwable t) {
        e(TAG, t);
    }

    /** Turns collecting on or off; turning it off drops what was kept. */
    public static void setLogCollectEnabled(boolean enabled, String name, String device) {
        synchronized (collected) {
            collectEnabled = enabled;
            loggerName = name;
            deviceInfo = device;
            if (!enabled) {
                collected.clear();
            }
        }
    }

    private static void collect(String level, String tag, String msg) {
        if (!collectEnabled) {
            return;
        }
        synchronized (collected) {
            collected.addLast(level + "/" + tag + ": " + msg);
            while (collected.size() > MAX_LINES) {
                collected.removeFirst();
            }
        }
    }

    /** Sends msg, and the collected lines when withLog is true, to the site's log report. */
    public static void reportDiagonse(Context context, String domain, ServiceType serviceType, String msg, boolean withLog) {
        StringBuilder log = new StringBuilder();
        synchronized (collected) {
            log.append(loggerName).append("; ").append(deviceInfo).append('\n');
            for (String line : withLog ? collected : new ArrayDeque<String>()) {
                log.append(line).append('\n');
            }
        }
        String url = "http://" + domain + "/live/logreport?app=" + StringUtil.urlEncode(context.getPackageName())
                + "&servicetype=" + serviceType + "&msg=" + StringUtil.urlEncode(msg)
                + "&log=" + StringUtil.urlEncode(log.toString());
        new AbsHttpAction(null) {
        }.doGetRequest(url, new StringRes() {
            @Override
            public void onRes(String res) {
                Log.i(TAG, "reportDiagonse sent");
            }

            @Override
            public void onConnectError(int errorType, String err) {
                Log.w(TAG, "reportDiagonse failed " + errorType + " " + err);
            }
        });
    }

    /** priority is an android.util.Log level; category groups the entry (join, switching ...). */
    public void saveTrackLog(int priority, int category, String tag, String msg) {
        if (!bound) {
            return;
        }
        Log.println(priority, tag, "[" + category + "] " + msg);
        collect(String.valueOf(priority), tag, "[" + category + "] " + msg);
    }

    /** Nothing is recorded after this. */
    public void unbind() {
        bound = false;
    }

    public void endUploadTrackLog() {
        unbind();
    }
}
