/*
 * Opens camera 0 on request, feeds its preview frames to the callback set beforehand and releases
 * it on close; the holder callback attaches the surface to an open camera once the surface is
 * created.
 */
package com.gensee.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gensee.utils.GenseeLog;

/**
 * The local camera's preview. The engine opens and closes the camera through it; each preview
 * frame goes to the callback. The preview shows once the surface exists.
 */
public class LocalVideoView extends SurfaceView implements ILocalVideoView, SurfaceHolder.Callback {
    private static final String TAG = "LocalVideoView";
    private Camera camera;
    private Camera.PreviewCallback previewCallback;

    public LocalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers this view for surface events so surfaceCreated can attach the preview display.
        getHolder().addCallback(this);
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
    }

    @Override
    public boolean openCamera() {
        try {
            camera = Camera.open(0);
            // Takes the callback stored at this moment; a later setPreviewCallback does not reach
            // a camera already open.
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            return true;
        } catch (RuntimeException e) {
            GenseeLog.w(TAG, "openCamera " + e);
            closeCamera();
            return false;
        }
    }

    @Override
    public void closeCamera() {
        if (null != camera) {
            // Clearing the callback first stops frames arriving during stopPreview and release;
            // the null afterwards makes a second close do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (null != camera) {
                camera.setPreviewDisplay(holder);
            }
        } catch (Exception e) {
            GenseeLog.w(TAG, "setPreviewDisplay " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
