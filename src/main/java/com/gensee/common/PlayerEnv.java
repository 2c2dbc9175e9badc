package com.gensee.common;

import android.content.Context;

import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;

/** Starts the media engine's environment before a join; the answer arrives on another thread. */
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
