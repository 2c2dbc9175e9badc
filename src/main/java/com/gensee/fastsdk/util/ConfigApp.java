package com.gensee.fastsdk.util;

import com.gensee.fastsdk.core.GSFastConfig;

/** Holds the settings the host app hands to the SDK before it opens a screen. */
public class ConfigApp {
    private static final ConfigApp ins = new ConfigApp();
    private GSFastConfig fastConfig;

    public static ConfigApp getIns() {
        return ins;
    }

    /** May be null when the host set nothing. */
    public GSFastConfig getFastConfig() {
        return fastConfig;
    }

    public void setFastConfig(GSFastConfig fastConfig) {
        this.fastConfig = fastConfig;
    }

    /** Whether playback goes on while the screen is in the background. */
    public boolean isBackGroudPlay() {
        return null != fastConfig && fastConfig.isBackGroudPlay();
    }
}
