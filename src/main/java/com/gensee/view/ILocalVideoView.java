package com.gensee.view;

/** A view that shows the local camera. */
public interface ILocalVideoView {
    /** Opens the camera and its preview; false when there is none or it cannot open. */
    boolean openCamera();

    void closeCamera();
}
