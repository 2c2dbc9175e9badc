package com.gensee.fastsdk.ui.holder.topfloat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.fastsdk.core.VodPlayerImp;
import com.gensee.fastsdk.ui.VodActivity;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.FloatBtnHolder;
import com.gensee.fastsdk.ui.holder.doc.VodDocHolder;
import com.gensee.fastsdk.ui.holder.video.VodVideoHolder;
import com.gensee.fastsdk.util.ResManager;

/**
 * The bar over the top area (or the full screen): title, battery in full screen, the play bar and
 * the full-screen and swap buttons. It keeps the UI mode: bit 1 full screen, bit 2 video (not the document)
 * fills the full screen, bit 4 video (not the document) is in the top area.
 */
public class VodTopFloatHolder extends BaseHolder {
    private static final String KEY_UI_MODE = "VOD_UI_MODE";
    private TextView tvTitle;
    private TextView tvBattery;
    private Button btnFullScreen;
    private View btnSwap;
    private VodPlayerImp player;
    private VodVideoPlayBarHolder playBarHolder;
    private VodVideoHolder videoHolder;
    private VodDocHolder docHolder;
    private BroadcastReceiver powerReceiver;
    private int uiMode;

    public VodTopFloatHolder(View rootView, VodPlayerImp player) {
        super(rootView, player);
    }

    @Override
    protected void initComp(Object value) {
        player = (VodPlayerImp) value;
        tvTitle = (TextView) findViewById(ResManager.getId("vod_title"));
        tvBattery = (TextView) findViewById(ResManager.getId("vod_battery"));
        btnFullScreen = (Button) findViewById(ResManager.getId("vod_full_screen"));
        btnFullScreen.setOnClickListener(this);
        btnSwap = findViewById(ResManager.getId("vod_swap"));
        btnSwap.setOnClickListener(this);
        rootView.setOnClickListener(this);
        playBarHolder = new VodVideoPlayBarHolder(findViewById(ResManager.getId("vod_play_bar")), player);
    }

    @Override
    protected void initData(Object value) {
        uiMode = 6;
    }

    public VodVideoPlayBarHolder getVodVideoPlayBarHolder() {
        return playBarHolder;
    }

    public void setVodDocHolder(VodDocHolder docHolder) {
        this.docHolder = docHolder;
    }

    public void setVodVideoHolder(VodVideoHolder videoHolder) {
        this.videoHolder = videoHolder;
    }

    /** Takes the UI mode from the saved state (a fresh start: video on top and the full-screen content, normal screen). */
    public void layout(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            uiMode = savedInstanceState.getInt(KEY_UI_MODE, uiMode);
        }
        showFullScreen((uiMode & 1) == 1);
    }

    /** Lays the screen out again for the current mode (not in picture-in-picture). */
    public void layoutRestore() {
        VodActivity activity = (VodActivity) getContext();
        if (activity.isInPictureInPictureMode()) {
            return;
        }
        if ((uiMode & 1) == 1) {
            activity.showFullScreen(uiMode);
        } else {
            activity.showNorScreen(uiMode);
        }
    }

    /** The play button follows the player, which may have been paused while in the background. */
    public void onResume() {
        playBarHolder.onPlayPause(player.isPaused());
    }

    public int getUIMode() {
        return uiMode;
    }

    public void updateUIMode(int bit, boolean isSet) {
        uiMode = isSet ? uiMode | bit : uiMode & ~bit;
    }

    /** The top area: full width, 16:9. */
    public RelativeLayout.LayoutParams getTopLayoutParam() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                Math.min(dm.widthPixels, dm.heightPixels) * 9 / 16);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return params;
    }

    public RelativeLayout.LayoutParams getFullParam() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public void showFullScreen(boolean isFull) {
        rootView.setLayoutParams(isFull ? getFullParam() : getTopLayoutParam());
        tvBattery.setVisibility(isFull ? View.VISIBLE : View.GONE);
        btnSwap.setVisibility(isFull ? View.GONE : View.VISIBLE);
        btnFullScreen.setText(ResManager.getStringId(isFull ? "fs_vod_exit_full" : "fs_vod_full"));
    }

    /** Back in full screen returns to the normal screen; false when there is no full screen to leave. */
    public boolean onBackNorScreen() {
        if ((uiMode & 1) != 1) {
            return false;
        }
        VodActivity activity = (VodActivity) getContext();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.showNorScreen(uiMode & ~1);
        return true;
    }

    public void onSaveInstence(Bundle outState) {
        outState.putInt(KEY_UI_MODE, uiMode);
    }

    public void setTitle(String subject) {
        tvTitle.setText(subject);
    }

    /** Shows the battery level while the screen is in the foreground. */
    public void registerPowerReceiver(Context context) {
        if (null != powerReceiver) {
            return;
        }
        powerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                tvBattery.setText(level < 0 ? "" : level * 100 / Math.max(scale, 1) + "%");
            }
        };
        context.registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void unregisterPowerReceiver(Context context) {
        if (null != powerReceiver) {
            context.unregisterReceiver(powerReceiver);
            powerReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        VodActivity activity = (VodActivity) getContext();
        if (v == btnFullScreen) {
            if (!onBackNorScreen()) {
                // The view in the top area fills the screen.
                updateUIMode(2, (uiMode & 4) == 4);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                activity.showFullScreen(uiMode);
            }
        } else if (v == btnSwap) {
            // The video and the document change places; showNorScreen shows the top one again.
            updateUIMode(4, (uiMode & 4) != 4);
            videoHolder.show(false);
            docHolder.show(false);
            activity.showNorScreen(uiMode);
            activity.update();
        } else {
            // A tap on the top area shows the float button of the view under it.
            boolean isVideo = (uiMode & 1) == 1 ? (uiMode & 2) == 2 : (uiMode & 4) == 4;
            FloatBtnHolder holder = isVideo ? videoHolder : docHolder;
            holder.continueShowBtn();
            holder.delayDismissFloatBtns();
        }
    }
}
