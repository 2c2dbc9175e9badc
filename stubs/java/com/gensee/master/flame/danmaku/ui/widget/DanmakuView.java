/*
 * Part of a small working replacement for the danmaku view library that the live screen names
 * (com.gensee.master.flame.danmaku), which no registry serves: a View that scrolls the texts it is
 * given from its right edge to its left in lanes, on the main looper's clock, with pause, resume,
 * clear and release.
 */
package com.gensee.master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.master.flame.danmaku.controller.IDanmakuView;
import com.gensee.master.flame.danmaku.model.BaseDanmaku;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DanmakuView extends View implements IDanmakuView {

    /** Time an item takes to cross the view. */
    private static final long DURATION_MS = 5000;
    private static final long FRAME_MS = 16;

    private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };
    private boolean prepared;
    private boolean paused;
    private boolean running;
    private long lastFrame;
    private int nextLane;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void prepare() {
        prepared = true;
        paused = false;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void pause() {
        paused = true;
        running = false;
        handler.removeCallbacks(frame);
    }

    @Override
    public void resume() {
        paused = false;
        schedule();
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        if (!prepared) {
            return;
        }
        paint.setTextSize(item.textSize);
        float laneHeight = item.textSize * 1.4f;
        int lanes = Math.max(1, (int) (getHeight() / laneHeight));
        item.x = getWidth();
        item.y = (nextLane++ % lanes + 1) * laneHeight - paint.descent();
        items.add(item);
        schedule();
        invalidate();
    }

    @Override
    public void clearDanmakusOnScreen() {
        items.clear();
        invalidate();
    }

    @Override
    public List<BaseDanmaku> getDanmakusOnScreen() {
        return new ArrayList<BaseDanmaku>(items);
    }

    @Override
    public void release() {
        pause();
        prepared = false;
        clearDanmakusOnScreen();
    }

    private void schedule() {
        if (!paused && !running && !items.isEmpty()) {
            running = true;
            lastFrame = SystemClock.uptimeMillis();
            handler.postDelayed(frame, FRAME_MS);
        }
    }

    /** Moves every item left by the time passed; an item leaves once it is past the left edge. */
    private void step() {
        long now = SystemClock.uptimeMillis();
        long passed = now - lastFrame;
        lastFrame = now;
        Iterator<BaseDanmaku> it = items.iterator();
        while (it.hasNext()) {
            BaseDanmaku item = it.next();
            paint.setTextSize(item.textSize);
            float width = paint.measureText(item.text.toString());
            item.x -= (getWidth() + width) * passed / DURATION_MS;
            if (item.x + width < 0) {
                it.remove();
            }
        }
        invalidate();
        running = !items.isEmpty();
        if (running) {
            handler.postDelayed(frame, FRAME_MS);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (BaseDanmaku item : items) {
            paint.setTextSize(item.textSize);
            String text = item.text.toString();
            if (item.borderColor != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(item.borderColor);
                canvas.drawRect(item.x - 4, item.y + paint.ascent() - 2,
                        item.x + paint.measureText(text) + 4, item.y + paint.descent() + 2, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(item.textColor);
            canvas.drawText(text, item.x, item.y, paint);
        }
    }
}
