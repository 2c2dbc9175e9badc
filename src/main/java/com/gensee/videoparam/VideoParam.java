package com.gensee.videoparam;

/** How a frame of local video is laid out; handed to the engine with the frame. */
public class VideoParam {
}
