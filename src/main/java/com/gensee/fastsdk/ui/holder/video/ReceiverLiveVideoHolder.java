package com.gensee.fastsdk.ui.holder.video;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.ReceiverLocalVideoHolder;
import com.gensee.fastsdk.ui.holder.vdbar.ReceiverVDBarHolder;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.GSVideoView;

/**
 * The live video area (videoLayout): the video view the player draws the room's video into, the
 * placeholder until the video begins (the audio-only view while the room is live without it), and the float
 * bar (ReceiverVDBarHolder) whose buttons a tap on the video shows; they go away after a delay.
 */
public class ReceiverLiveVideoHolder extends BaseHolder implements ReceiverVDBarHolder.OnVdBarListener {
    private ReceiverVDBarHolder vdBarHolder;
    private ReceiverLocalVideoHolder receiverLocalVideoHolder;
    private GSVideoView videoView;
    private boolean bVideoBegin;
    private boolean bLiving;
    private boolean bFloatBtnsShowing = true;
    /** One hand count for both bars: a raised hand goes down by itself after HAND_UP_SECONDS. */
    private static final int HAND_UP_SECONDS = 60;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int handSecondsLeft;
    private final Runnable handTick = new Runnable() {
        @Override
        public void run() {
            // A closed screen lets its count go.
            if (!rootView.isAttachedToWindow()) {
                return;
            }
            if (--handSecondsLeft <= 0) {
                handUp(false);
            } else {
                vdBarHolder.updateHand(handSecondsLeft + "s", true);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public ReceiverLiveVideoHolder(View rootView, View relRoot) {
        super(rootView, relRoot);
    }

    @Override
    protected void initComp(Object value) {
        videoView = (GSVideoView) findViewById(ResManager.getId("gs_video_view"));
        vdBarHolder = new ReceiverVDBarHolder(rootView, null);
        vdBarHolder.setOnVdBarListener(this);
        vdBarHolder.setImageHandVisible(false);
        rootView.setOnClickListener(this);
    }

    private LiveActivity getActivity() {
        return (LiveActivity) getContext();
    }

    public void setReceiverLocalVideoHolder(ReceiverLocalVideoHolder holder) {
        receiverLocalVideoHolder = holder;
    }

    public void processSmallVideoPosition(boolean isFullScreen) {
        receiverLocalVideoHolder.layout(isFullScreen);
    }

    public void onRoomJoinSuccess() {
        vdBarHolder.setImageHandVisible(true);
        PlayerLive.getIns().getPlayer().setGSVideoView(videoView);
    }

    public void onRoomReconnect() {
        vdBarHolder.setImageHandVisible(false);
    }

    public void onVideoStart() {
        bVideoBegin = true;
        showDefViews(false);
        getActivity().videoNetDisconnectVisible(true);
    }

    public void onVideoEnd() {
        bVideoBegin = false;
        showDefViews(false);
        getActivity().videoNetDisconnectVisible(false);
    }

    /** The live status (1 living). */
    public void receiveState(int state) {
        bLiving = state == 1;
        showDefViews(false);
    }

    /** Without video: the audio-only view while living, else the placeholder unless loading. */
    private void showDefViews(boolean isLoading) {
        vdBarHolder.showDefView(!isLoading && !bVideoBegin && !bLiving);
        vdBarHolder.showAudioDefView(!bVideoBegin && bLiving);
    }

    /** Whether the room's video is coming in. */
    public boolean isReceiverVideoNotify() {
        return bVideoBegin;
    }

    /** The placeholder shows when nothing loads and no video comes. */
    public void processLoadingViewStatus(boolean isLoading) {
        showDefViews(isLoading);
    }

    public void onStop() {
        vdBarHolder.removeDelayRunnable();
    }

    public void onResume() {
        vdBarHolder.delayDismissFloatBtns();
    }

    public void onDestroy() {
        vdBarHolder.removeDelayRunnable();
    }

    public void setOrientation(int orientation) {
        vdBarHolder.showImageFullScreen(orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public void layout(RelativeLayout.LayoutParams params) {
        rootView.setLayoutParams(params);
    }

    public void showFullScreen() {
        layout(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        show(true);
        vdBarHolder.selectImgFullScreen(true);
    }

    public void showNormalScreen() {
        vdBarHolder.selectImgFullScreen(false);
    }

    public void showRewardBtn(boolean isShow) {
        vdBarHolder.showRewardBtn(isShow);
    }

    public void showVideoFloatBtn(int locType) {
        vdBarHolder.showVideoFloatBtn(locType);
    }

    public void continueShowBtn() {
        vdBarHolder.continueShowBtn();
    }

    public void delayDismissFloatBtns() {
        vdBarHolder.delayDismissFloatBtns();
    }

    /** Hides this holder's buttons at once, leaving the title alone. */
    public void dismissOwnBtn() {
        vdBarHolder.removeDelayRunnable();
        vdBarHolder.setFloatRightBtnsVisible(false);
        vdBarHolder.setFloatBottomBtnsVisible(false);
        bFloatBtnsShowing = false;
    }

    public void dismisssFloatBtns() {
        vdBarHolder.dismisssFloatBtns();
    }

    public void continueShowBottomBtns() {
        vdBarHolder.continueShowBottomBtns();
    }

    public void delayDismissFloatBottomBtns() {
        vdBarHolder.delayDismissFloatBtns();
    }

    public void setFloatBottomBtnsVisible(boolean isVisible) {
        vdBarHolder.setFloatBottomBtnsVisible(isVisible);
    }

    public void setFloatRightBtnsVisible(boolean isVisible) {
        vdBarHolder.setFloatRightBtnsVisible(isVisible);
    }

    /** A tap on the video shows the buttons of the current screen for a while, or hides them. */
    @Override
    public void onClick(View v) {
        if (bFloatBtnsShowing) {
            dismisssFloatBtns();
            return;
        }
        if ((getActivity().getUIMode() & 1) == 1) {
            continueShowBtn();
        } else {
            continueShowBottomBtns();
        }
        delayDismissFloatBtns();
    }

    /** Full screen turns the phone to landscape; the rotation lays the screen out. */
    @Override
    public void onSwitchToFullScreen() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** The player knows whether the hand is up, whichever bar was clicked. */
    @Override
    public void onHandClick() {
        handUp(!PlayerLive.getIns().getPlayer().isAsker());
    }

    private void handUp(final boolean up) {
        handler.removeCallbacks(handTick);
        PlayerLive.getIns().getPlayer().handUp(up, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean isOk, int retCode, String desc) {
                if (isOk) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handSecondsLeft = HAND_UP_SECONDS;
                            vdBarHolder.updateHand(handSecondsLeft + "s", up);
                            if (up) {
                                handler.postDelayed(handTick, 1000);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onShowFloatTitle(int visibility) {
        bFloatBtnsShowing = visibility == View.VISIBLE;
    }

    @Override
    public void onShowInputDialog() {
        getActivity().showInputDialog();
    }

    @Override
    public void onRewardClick() {
        getActivity().onRewardBtnOnclick();
    }
}
