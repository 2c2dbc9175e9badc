package com.gensee.fastsdk.ui.holder;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.taskret.OnTaskRet;

/**
 * The hand-raise button (imgHand) of a float bar. A click raises the hand through the player, or
 * puts it down; the bar that raised it shows the seconds left, and the hand goes down by itself
 * after HAND_UP_SECONDS.
 */
public class HandHolder extends BaseHolder {
    private static final int HAND_UP_SECONDS = 60;
    private TextView imgHand;
    private OnHandHolderListener onHandHolderListener;
    private Handler handler;
    private int secondsLeft;
    private Runnable tick;

    public interface OnHandHolderListener {
        void onImageHandSelect();
    }

    public HandHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        imgHand = (TextView) findViewById(ResManager.getId("imgHand"));
        imgHand.setOnClickListener(this);
        handler = new Handler(Looper.getMainLooper());
        tick = new Runnable() {
            @Override
            public void run() {
                // A closed screen lets its count go.
                if (!rootView.isAttachedToWindow()) {
                    return;
                }
                secondsLeft--;
                if (secondsLeft <= 0) {
                    handUp(false);
                } else {
                    updateHand(secondsLeft + "s", true);
                    handler.postDelayed(this, 1000);
                }
            }
        };
    }

    @Override
    protected void initData(Object value) {
        updateHand("", false);
    }

    public void setOnHandHolderListener(OnHandHolderListener l) {
        onHandHolderListener = l;
    }

    public void setImageHandVisible(boolean bVisible) {
        imgHand.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    public void updateHand(String timeCount, boolean isHandUp) {
        imgHand.setSelected(isHandUp);
        imgHand.setText(isHandUp ? getContext().getString(ResManager.getStringId("fs_gs_hand_down")) + " " + timeCount
                : getContext().getString(ResManager.getStringId("fs_gs_hand")));
    }

    private void handUp(final boolean up) {
        handler.removeCallbacks(tick);
        PlayerLive.getIns().getPlayer().handUp(up, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean isOk, int retCode, String desc) {
                if (!isOk) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        secondsLeft = HAND_UP_SECONDS;
                        updateHand(secondsLeft + "s", up);
                        if (up) {
                            handler.postDelayed(tick, 1000);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The player knows whether the hand is up, whichever bar raised it.
        handUp(!PlayerLive.getIns().getPlayer().isAsker());
        if (null != onHandHolderListener) {
            onHandHolderListener.onImageHandSelect();
        }
    }
}
