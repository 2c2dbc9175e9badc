/*
 * Shows a recording's playback bar and keeps it in step with the player. The player reports
 * position and duration through onPosition, and its pause state through onPlayPause; the holder
 * turns these into the time text, the seek bar and the button label. Button clicks go back to the
 * player or to the hosting VodActivity, and a finished seek-bar drag seeks the player to the
 * dragged progress. During a drag, isTracking stops position reports from moving the thumb.
 */
package com.gensee.fastsdk.ui.holder.topfloat;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gensee.fastsdk.core.VodPlayerImp;
import com.gensee.fastsdk.ui.VodActivity;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;

/** The play bar: play/pause, the time, the seek bar and the picture-in-picture button. */
public class VodVideoPlayBarHolder extends BaseHolder implements VodPlayerImp.VodPlayListener, SeekBar.OnSeekBarChangeListener {
    private VodPlayerImp player;
    private Button btnPlayPause;
    private TextView tvTime;
    private SeekBar seekBar;
    private View btnPip;
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch, so incoming positions cannot pull
     * the thumb away from the user's finger.
     */
    private boolean isTracking;

    public VodVideoPlayBarHolder(View rootView, VodPlayerImp player) {
        super(rootView, player);
    }

    @Override
    protected void initComp(Object value) {
        player = (VodPlayerImp) value;
        btnPlayPause = (Button) findViewById(ResManager.getId("vod_play_pause"));
        tvTime = (TextView) findViewById(ResManager.getId("vod_play_time"));
        seekBar = (SeekBar) findViewById(ResManager.getId("vod_seek_bar"));
        btnPip = findViewById(ResManager.getId("vod_pip"));
        btnPlayPause.setOnClickListener(this);
        btnPip.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void initData(Object value) {
        player.setVodPlayListener(this);
        // Needs player from initComp; after registering, the display is reset to zero position and
        // duration until the first real report arrives.
        onPosition(0, 0);
    }

    public void showPipBtn(boolean isShow) {
        btnPip.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPosition(long position, long duration) {
        tvTime.setText(GenseeUtils.formatTime(position) + "/" + GenseeUtils.formatTime(duration));
        if (!isTracking) {
            // Position and duration are used as given, so seek-bar progress is in the same units
            // that seekTo later receives; for example, position 30000 of duration 120000 puts the
            // thumb a quarter of the way along.
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) position);
        }
    }

    @Override
    public void onPlayPause(boolean isPaused) {
        btnPlayPause.setText(ResManager.getStringId(isPaused ? "fs_vod_play" : "fs_vod_pause"));
    }

    @Override
    public void onClick(View v) {
        if (v == btnPlayPause) {
            player.pause();
        } else if (v == btnPip) {
            ((VodActivity) getContext()).enterPipIfSupport();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTracking = false;
        // Seeks to where the thumb was released; from now on, position reports move the thumb
        // again.
        player.seekTo(seekBar.getProgress());
    }
}
