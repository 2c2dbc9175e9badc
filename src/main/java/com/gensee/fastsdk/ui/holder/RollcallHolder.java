/*
 * Runs a rollcall count-down on the main thread. onRollcall resets the count and calls updateTime,
 * which shows the count and schedules tick one second later while any seconds remain. tick lowers
 * the count and calls updateTime again. The panel is hidden at start, when the count reaches zero,
 * and after the sign-in tap, which cancels the pending tick and acknowledges through the player.
 */
package com.gensee.fastsdk.ui.holder;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.util.ResManager;

/**
 * The host's rollcall: a count-down of the seconds left and a sign-in button, which answers the
 * rollcall through the player. At zero the panel goes away unanswered.
 */
public class RollcallHolder extends BaseHolder implements PlayerLive.OnRollcallListener {
    /**
     * onRollcall posts through this main-looper handler, so the count and the views change on the
     * main thread whichever thread the player calls from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView tvTime;
    private int leftSeconds;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With a limit of 3, the panel shows 3, then 2 and 1 a second apart; at 0, updateTime
            // hides it and posts nothing more.
            leftSeconds--;
            updateTime();
        }
    };

    public RollcallHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("fs_gs_rollcall_layout"), (ViewGroup) rootView, true);
        tvTime = (TextView) findViewById(ResManager.getId("gs_rollcall_time_tv"));
        findViewById(ResManager.getId("gs_rollcall_sign_btn")).setOnClickListener(this);
        PlayerLive.getIns().setOnRollcallListener(this);
    }

    @Override
    protected void initData(Object value) {
        show(false);
    }

    @Override
    public void onRollcall(final int limitTime) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancels any tick still pending from an earlier rollcall, so a new one does not
                // count down twice a second.
                handler.removeCallbacks(tick);
                leftSeconds = limitTime;
                show(true);
                updateTime();
            }
        });
    }

    private void updateTime() {
        // A limit of zero or less hides the panel at once and starts no count-down.
        if (leftSeconds <= 0) {
            show(false);
            return;
        }
        tvTime.setText(getContext().getString(ResManager.getStringId("fs_gs_rollcall_time"), leftSeconds));
        // This is a one-shot post; each tick posts the next one through this line.
        handler.postDelayed(tick, 1000);
    }

    @Override
    public void onClick(View v) {
        // Without this, the pending tick would keep counting and rescheduling after the panel is
        // gone.
        handler.removeCallbacks(tick);
        PlayerLive.getIns().getPlayer().rollCallAck(true, null);
        show(false);
    }
}
