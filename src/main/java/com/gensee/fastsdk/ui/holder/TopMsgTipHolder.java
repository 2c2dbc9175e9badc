package com.gensee.fastsdk.ui.holder;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.util.ResManager;

/**
 * A one-line tip (msg_top_tip_rel) with the latest message for the user, shown for TIP_MILLIS.
 * show(true) brings back only a tip that has not run out yet.
 */
public class TopMsgTipHolder extends BaseHolder {
    private static final long TIP_MILLIS = 5000;
    private TextView tvTip;
    private Handler handler;
    private Runnable hideTip;

    public TopMsgTipHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        tvTip = (TextView) findViewById(ResManager.getId("gs_top_tip_tv"));
        handler = new Handler(Looper.getMainLooper());
        hideTip = new Runnable() {
            @Override
            public void run() {
                tvTip.setText(null);
                show(false);
            }
        };
    }

    @Override
    protected void initData(Object value) {
        show(false);
    }

    @Override
    public void show(boolean isShow) {
        super.show(isShow && !TextUtils.isEmpty(tvTip.getText()));
    }

    public void showTip(String text) {
        handler.removeCallbacks(hideTip);
        tvTip.setText(text);
        // Full screen keeps the bar hidden; the tip shows when the normal layout comes back.
        show((((LiveActivity) getContext()).getUIMode() & 1) == 0);
        handler.postDelayed(hideTip, TIP_MILLIS);
    }
}
