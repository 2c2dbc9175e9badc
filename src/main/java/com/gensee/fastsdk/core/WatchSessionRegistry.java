package com.gensee.fastsdk.core;

/**
 * Keeps one watch session at a time: opening a recording closes a live room that is still open,
 * and opening a live room closes a recording.
 */
public class WatchSessionRegistry {
    private static final WatchSessionRegistry ins = new WatchSessionRegistry();
    private Finishable live;
    private Finishable vod;

    /** A watch screen that another session can close. */
    public interface Finishable {
        void closeFromSession();
    }

    public static WatchSessionRegistry getIns() {
        return ins;
    }

    public void registerVod(Finishable screen) {
        vod = screen;
    }

    public void unregisterVod(Finishable screen) {
        if (vod == screen) {
            vod = null;
        }
    }

    public void registerLive(Finishable screen) {
        live = screen;
    }

    public void unregisterLive(Finishable screen) {
        if (live == screen) {
            live = null;
        }
    }

    public void finishLiveIfAlive() {
        Finishable screen = live;
        live = null;
        if (null != screen) {
            screen.closeFromSession();
        }
    }

    public void finishVodIfAlive() {
        Finishable screen = vod;
        vod = null;
        if (null != screen) {
            screen.closeFromSession();
        }
    }
}
