package com.gensee.common;

import android.content.Context;

import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;

/**
 * Stand-in for the native media engine's environment start (the maker's native code): before a
 * join it answers, on another thread, ok when given a context and a sample rate.
 */
public class PlayerEnv {
    private static final String TAG = "PlayerEnv";

    public static void init(final boolean isPublisher, final int serviceType, final int sampleRate,
                            final Context ctx, final OnTaskRet ret) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = ctx != null && sampleRate > 0;
                GenseeLog.d(TAG, "init serviceType = " + serviceType + " sampleRate = " + sampleRate + " ok = " + ok);
                ret.onTaskRet(ok, ok ? 0 : -1, ok ? "" : "engine not started");
            }
        }, TAG).start();
    }
}
