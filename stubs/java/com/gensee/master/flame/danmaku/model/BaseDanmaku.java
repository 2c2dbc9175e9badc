/*
 * Part of a small working replacement for the danmaku view library that the live screen names
 * (com.gensee.master.flame.danmaku), which no registry serves. One scrolling text item.
 */
package com.gensee.master.flame.danmaku.model;

public class BaseDanmaku {

    public final CharSequence text;
    public final int textColor;
    /** Text size in pixels. */
    public final float textSize;
    /** Colour of a frame drawn round the text; 0 draws none. */
    public int borderColor;
    /** Left edge and baseline in the view, in pixels; set by the view. */
    public float x;
    public float y;

    public BaseDanmaku(CharSequence text, int textColor, float textSize) {
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
    }
}
