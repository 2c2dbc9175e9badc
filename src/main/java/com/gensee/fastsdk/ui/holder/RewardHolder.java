/*
 * Lets the viewer pick a reward amount and shows the order the site returns for it. initComp
 * inflates the panel into the root view and registers the holder as PlayerLive's pay listener.
 * init builds one button per amount, and a button click asks the player to reward that amount. The
 * pay callback posts the order's result to the main thread.
 */
package com.gensee.fastsdk.ui.holder;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.entity.PayInfo;
import com.gensee.entity.Reward;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.util.ResManager;

/**
 * The reward panel: a few amounts to choose; the chosen one is ordered at the site through the
 * player, and the order that comes back is shown with whether it is paid.
 */
public class RewardHolder extends BaseHolder implements PlayerLive.OnGotoPayListener {
    /** The amounts offered, in cents. */
    private static final int[] AMOUNTS = {100, 500, 1000, 5000};

    /**
     * Pay callbacks can arrive off the UI thread, so the text update is posted to the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View panel;
    private LinearLayout llAmount;
    private TextView tvOrder;

    public RewardHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("fs_gs_reward_layout"), (ViewGroup) rootView, true);
        panel = findViewById(ResManager.getId("gs_reward_panel_ly"));
        llAmount = (LinearLayout) findViewById(ResManager.getId("gs_reward_amount_ll"));
        tvOrder = (TextView) findViewById(ResManager.getId("gs_reward_order_tv"));
        findViewById(ResManager.getId("gs_reward_close_btn")).setOnClickListener(this);
        // Registering here means onGotoPay reaches this holder for any order placed through the
        // player.
        PlayerLive.getIns().setOnGotoPayListener(this);
    }

    @Override
    protected void initData(Object value) {
        show(false);
    }

    /** Offers the amounts afresh. */
    public void init() {
        // Removing the old buttons lets init run again without doubling the row.
        llAmount.removeAllViews();
        for (int amount : AMOUNTS) {
            Button button = new Button(getContext());
            // The label shows whole units by integer division: 500 cents gives 5, and 150 would
            // give 1.
            button.setText(getContext().getString(ResManager.getStringId("fs_gs_reward_amount"), amount / 100));
            // The Integer tag marks amount buttons; onClick uses it to tell them from the close
            // button.
            button.setTag(amount);
            button.setOnClickListener(this);
            // Zero width with weight 1 gives each of the four buttons an equal share of the row.
            llAmount.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Clears the order text left by an earlier reward.
        tvOrder.setText("");
    }

    /** In landscape the panel takes the right half of the screen. */
    public void onConfigurationChanged(Configuration newConfig) {
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        // For example, on a screen 1920 pixels wide the panel gets 960 in landscape; in portrait
        // it fills the width.
        params.width = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? getContext().getResources().getDisplayMetrics().widthPixels / 2 : ViewGroup.LayoutParams.MATCH_PARENT;
        panel.setLayoutParams(params);
    }

    @Override
    public void onGotoPay(final PayInfo payInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null PayInfo means no order came back, so the failure text is shown.
                if (null == payInfo) {
                    tvOrder.setText(ResManager.getStringId("fs_gs_reward_order_fail"));
                } else {
                    tvOrder.setText(getContext().getString(ResManager.getStringId(payInfo.isPaid() ? "fs_gs_reward_paid" : "fs_gs_reward_unpaid"),
                            payInfo.getOrderId(), payInfo.getPayUrl()));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof Integer) {
            // reward returns whether an order was started; the text shows "ordering" until
            // onGotoPay replaces it.
            boolean isOrdering = PlayerLive.getIns().getPlayer().reward(new Reward((Integer) v.getTag(), ""));
            tvOrder.setText(ResManager.getStringId(isOrdering ? "fs_gs_reward_ordering" : "fs_gs_reward_unsupport"));
        } else {
            // Only the close button reaches here, since it is the only listener target without an
            // Integer tag.
            show(false);
        }
    }
}
