/*
 * Shows the latest frame handed in by the engine, scaled to fit inside the view and centred, with
 * the TextView's own text drawn on top of it.
 */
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
        // Written on the engine's thread and read once per draw; postInvalidate schedules that
        // draw from any thread.
        this.frame = frame;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap current = frame;
        if (null != current) {
            // Example: a 640x360 frame in a 720x400 view gives scale min(1.125, 1.111) = 1.111, so
            // the picture is 711x400 at left 4, top 0.
            float scale = Math.min((float) getWidth() / current.getWidth(), (float) getHeight() / current.getHeight());
            int w = (int) (current.getWidth() * scale);
            int h = (int) (current.getHeight() * scale);
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            dst.set(left, top, left + w, top + h);
            canvas.drawBitmap(current, null, dst, null);
        }
        super.onDraw(canvas);
    }
}
