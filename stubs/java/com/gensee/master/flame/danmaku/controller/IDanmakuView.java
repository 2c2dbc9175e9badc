/*
 * Part of a small working replacement for the danmaku view library that the live screen names
 * (com.gensee.master.flame.danmaku), which no registry serves. The view contract the screen and its
 * danmaku helpers call: prepare, add, pause, resume, clear and release.
 */
package com.gensee.master.flame.danmaku.controller;

import com.gensee.master.flame.danmaku.model.BaseDanmaku;

import java.util.List;

public interface IDanmakuView {

    /** Starts the view's clock; items added before this are dropped. */
    void prepare();

    boolean isPrepared();

    boolean isPaused();

    void pause();

    void resume();

    /** Adds one item at the right edge, to scroll to the left. */
    void addDanmaku(BaseDanmaku item);

    void clearDanmakusOnScreen();

    /** The items now on screen, oldest first. */
    List<BaseDanmaku> getDanmakusOnScreen();

    void release();
}
