package com.gensee.fastsdk.ui.holder.vdbar;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.ResManager;

/**
 * The float buttons over the video or the document: the right bar (rightBar) of the full screen,
 * and the title and bottom bar that come and go with them (onShowFloatTitle, onShowFloatBottom).
 * Shown buttons go away by themselves DISMISS_DELAY after delayDismissFloatBtns.
 */
public class VDBarHolder extends BaseHolder {
    private static final long DISMISS_DELAY = 5000;
    protected View rightBar;
    protected View bottomBar;
    private Handler handler;
    private Runnable dismissRunnable;

    public VDBarHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        rightBar = findViewById(ResManager.getId("rightBar"));
        handler = new Handler(Looper.getMainLooper());
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                dismisssFloatBtns();
            }
        };
    }

    /** The right bar and the title, until dismissed. */
    public void continueShowBtn() {
        handler.removeCallbacks(dismissRunnable);
        setFloatRightBtnsVisible(true);
        onShowFloatTitle(View.VISIBLE);
    }

    /** The title and the bottom bar, until dismissed. */
    public void continueShowBottomBtns() {
        handler.removeCallbacks(dismissRunnable);
        onShowFloatTitle(View.VISIBLE);
    }

    public void delayDismissFloatBtns() {
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, DISMISS_DELAY);
    }

    public void dismisssFloatBtns() {
        handler.removeCallbacks(dismissRunnable);
        setFloatRightBtnsVisible(false);
        onShowFloatTitle(View.GONE);
    }

    public void removeDelayRunnable() {
        handler.removeCallbacks(dismissRunnable);
    }

    public void setFloatRightBtnsVisible(boolean isVisible) {
        rightBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setFloatBottomBtnsVisible(boolean isVisible) {
        if (null != bottomBar) {
            bottomBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void onShowFloatTitle(int visibility) {
    }

    protected void onShowFloatBottom(int visibility) {
    }
}
