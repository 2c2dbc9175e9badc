package com.gensee.media;

import android.graphics.Bitmap;

/** A view that shows the room's video. */
public interface IVideoIndication {
    /** A frame of the room's video, from the engine's thread; null clears the view. */
    void onReceiveFrame(Bitmap frame);
}
