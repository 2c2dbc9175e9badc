package com.gensee.fastsdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.gensee.utils.GenseeLog;

import java.util.Locale;

public class GenseeUtils {
    private static final String TAG = "GenseeUtils";
    private static boolean crashLogInstalled = false;

    /** Puts the screen's resources back to the locale it started with. */
    public static void updateLocale(Context context, Locale locale) {
        if (null == locale) {
            return;
        }
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** From now on an uncaught crash is written to the SDK's log before the app's own handler runs. */
    public static synchronized void autoSendCrashLog(Context context) {
        if (crashLogInstalled) {
            return;
        }
        crashLogInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                GenseeLog.e(TAG, "crash in " + thread.getName() + ": " + Log.getStackTraceString(e));
                if (null != previous) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    /** "mm:ss" of a time in milliseconds. */
    public static String formatTime(long ms) {
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    /** Cuts text longer than maxLen characters and marks the cut with "...". */
    public static String formatText(String text, int maxLen) {
        if (null == text || text.length() <= maxLen) {
            return text;
        }
        return text.substring(0, maxLen) + "...";
    }
}
