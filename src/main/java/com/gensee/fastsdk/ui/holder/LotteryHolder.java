/*
 * Shows the host's lottery in a panel inflated into the holder's root view. initComp registers the
 * holder as PlayerLive's lottery listener and initData hides it. Each callback is posted to the
 * main thread, where it shows the start or the result, or hides the panel on cancel; any click
 * hides it too.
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

/** The host's lottery: shown while it runs, then with its result (the winners) until closed. */
public class LotteryHolder extends BaseHolder implements PlayerLive.OnLotteryListener {
    /** The lottery started. */
    public static final int LOTTERY_START = 1;
    /** The lottery ended; the info names the winners. */
    public static final int LOTTERY_RESULT = 2;
    /** The host cancelled the lottery. */
    public static final int LOTTERY_CANCEL = 3;

    /**
     * Lottery callbacks can arrive off the UI thread, so view updates are posted through a
     * main-looper handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView tvTitle;
    private TextView tvInfo;

    public LotteryHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        // Passing true attaches the inflated layout to rootView, so the findViewById calls below
        // search it.
        LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("fs_gs_lottery_layout"), (ViewGroup) rootView, true);
        tvTitle = (TextView) findViewById(ResManager.getId("gs_lottery_title_tv"));
        tvInfo = (TextView) findViewById(ResManager.getId("gs_lottery_info_tv"));
        findViewById(ResManager.getId("gs_lottery_close_btn")).setOnClickListener(this);
        PlayerLive.getIns().setOnLotteryListener(this);
    }

    @Override
    protected void initData(Object value) {
        show(false);
    }

    @Override
    public void onLottery(final int cmd, final String info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any other command value is ignored and leaves the panel as it is.
                if (LOTTERY_START == cmd) {
                    tvTitle.setText(ResManager.getStringId("fs_gs_lottery_start"));
                    // Clears a winner list left over from an earlier lottery.
                    tvInfo.setText("");
                    show(true);
                } else if (LOTTERY_RESULT == cmd) {
                    tvTitle.setText(ResManager.getStringId("fs_gs_lottery_result"));
                    tvInfo.setText(info);
                    show(true);
                } else if (LOTTERY_CANCEL == cmd) {
                    show(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The close button is the only view that uses this listener.
        show(false);
    }
}
