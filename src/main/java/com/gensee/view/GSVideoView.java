package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gensee.media.IVideoIndication;

/** The video view the engine draws the room's frames into, fitted and centred; a TextView for the recording's text. */
public class GSVideoView extends TextView implements IVideoIndication {
    private final Rect dst = new Rect();
    private volatile Bitmap frame;

    public GSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onReceiveFrame(Bitmap frame) {
        this.frame = frame;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap f = frame;
        if (null != f) {
            float scale = Math.min((float) getWidth() / f.getWidth(), (float) getHeight() / f.getHeight());
            int w = (int) (f.getWidth() * scale);
            int h = (int) (f.getHeight() * scale);
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            dst.set(left, top, left + w, top + h);
            canvas.drawBitmap(f, null, dst, null);
        }
        super.onDraw(canvas);
    }
}
