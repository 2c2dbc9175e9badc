package com.gensee.common;

/** SDK-wide settings. */
public class GenseeConfig {
    /** true asks for the HLS stream instead of RTMP/FLV (the name is kept as the callers use it). */
    public static boolean isForceFlv = false;

    private static final String SDK_VERSION = "1.0";

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
