/*
 * Holds the view that shows a recording's video. The view becomes visible when the player signals
 * the video start, and its text size switches between full screen and normal. It uses
 * FloatBtnHolder's float button, whose mode comes from showVideoFloatBtn.
 */
package com.gensee.fastsdk.ui.holder.video;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.fastsdk.core.VodPlayerImp;
import com.gensee.fastsdk.ui.VodActivity;
import com.gensee.fastsdk.ui.holder.FloatBtnHolder;
import com.gensee.fastsdk.util.ResManager;

/** The recording's video: the view the player renders into, hidden until the video starts. */
public class VodVideoHolder extends FloatBtnHolder implements VodPlayerImp.OnVodVideoListener {
    private TextView videoView;

    public VodVideoHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        videoView = (TextView) findViewById(ResManager.getId("vod_video_view"));
        initFloatBtn("vod_video_float_btn");
    }

    public TextView getVideoView() {
        return videoView;
    }

    @Override
    public void onVideoStart() {
        videoView.setVisibility(View.VISIBLE);
    }

    /** Draws the paused frame again at the view's new size. */
    public void refreshVideoFrame() {
        videoView.invalidate();
    }

    public void showFullScreen() {
        // Fills the parent and grows the text to 32; showNormalScreen only sets it back to 18 and
        // leaves the layout to the caller.
        layout(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        show(true);
        videoView.setTextSize(32);
    }

    public void showNormalScreen() {
        videoView.setTextSize(18);
    }

    public void showVideoFloatBtn(int mode) {
        setFloatMode(mode);
    }

    /**
     * Hides the document's float buttons through the hosting VodActivity; the context must be a
     * VodActivity or the cast fails.
     */
    @Override
    protected void dismissOtherFloatBtns() {
        ((VodActivity) getContext()).dismissDocFloatButtons();
    }
}
