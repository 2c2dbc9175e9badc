package com.gensee.videoparam;

/** How a frame of local video is laid out; handed to the engine with the frame. */
public class VideoParam {
    private final int width;
    private final int height;

    public VideoParam(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
