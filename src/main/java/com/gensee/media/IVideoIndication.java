package com.gensee.media;

/** A view that shows the room's video. */
public interface IVideoIndication {
}
