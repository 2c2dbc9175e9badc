package com.gensee.fastsdk.ui.holder;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.util.ResManager;

/**
 * A view of the recording screen (video or document) with a float button over it. Float mode:
 * 1 = in the top area, 2 = in the lower area, 3 = full screen. In full screen a tap on the view
 * shows the "exit full screen" button for a while.
 */
public abstract class FloatBtnHolder extends BaseHolder {
    private static final long DISMISS_DELAY = 3000;
    private View floatBtn;
    private int floatMode;
    private boolean isBtnShown;
    private Handler handler;

    public FloatBtnHolder(View rootView, Object value) {
        super(rootView, value);
    }

    /** Finds the float button of the given id name; subclasses call it from initComp. */
    protected void initFloatBtn(String idName) {
        handler = new Handler(Looper.getMainLooper());
        floatBtn = findViewById(ResManager.getId(idName));
        floatBtn.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    /** Hides the other view's float button when this one shows its own. */
    protected abstract void dismissOtherFloatBtns();

    protected void setFloatMode(int mode) {
        floatMode = mode;
        updateFloatBtn();
    }

    public void continueShowBtn() {
        handler.removeCallbacks(dismissRunnable);
        isBtnShown = true;
        updateFloatBtn();
    }

    public void delayDismissFloatBtns() {
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, DISMISS_DELAY);
    }

    public void dismissOwnBtn() {
        handler.removeCallbacks(dismissRunnable);
        isBtnShown = false;
        updateFloatBtn();
    }

    public void dismisssFloatBtns() {
        dismissOwnBtn();
    }

    public void layout(RelativeLayout.LayoutParams params) {
        rootView.setLayoutParams(params);
    }

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissOwnBtn();
        }
    };

    private void updateFloatBtn() {
        floatBtn.setVisibility(isBtnShown && floatMode == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == floatBtn) {
            // Back leaves full screen first (VodTopFloatHolder.onBackNorScreen).
            ((Activity) getContext()).onBackPressed();
        } else {
            dismissOtherFloatBtns();
            continueShowBtn();
            delayDismissFloatBtns();
        }
    }
}
