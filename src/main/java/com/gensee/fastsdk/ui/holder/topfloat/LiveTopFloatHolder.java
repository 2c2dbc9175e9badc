package com.gensee.fastsdk.ui.holder.topfloat;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.ReceiverLocalVideoHolder;
import com.gensee.fastsdk.ui.holder.doc.ReceiverLiveDocHolder;
import com.gensee.fastsdk.ui.holder.idc.IdcBaseHolder;
import com.gensee.fastsdk.ui.holder.video.ReceiverLiveVideoHolder;
import com.gensee.fastsdk.util.ResManager;

/**
 * The title bar over the top area (topFloatView): back, title, live state, the mic-close button,
 * the video/doc swap and the "more" popup (line choice, danmaku). It keeps the screen's UI mode:
 * bit 1 full screen, bit 2 video fills the full screen, bit 4 video on top in the normal layout.
 */
public class LiveTopFloatHolder extends BaseHolder {
    private static final String KEY_UI_MODE = "LIVE_UI_MODE";
    private static final String[] STATE_NAMES = {"fs_gs_live_state_not_start", "fs_gs_live_state_living",
            "fs_gs_live_state_pause", "fs_gs_live_state_end", "fs_gs_live_state_connecting"};
    private IVideoDocSwitcher videoDocSwitcher;
    private int uiMode;
    private IdcBaseHolder idcHolder;
    private ReceiverLiveDocHolder docHolder;
    private ReceiverLiveVideoHolder videoHolder;
    private TextView tvTitle;
    private TextView tvState;
    private View btnMicClose;
    private View btnSwap;
    private View popMore;
    private AlertDialog micInviteDialog;

    /** Told when video and document change places. */
    public interface IVideoDocSwitcher {
        void onVideoTop(boolean isTop);
    }

    public LiveTopFloatHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        videoDocSwitcher = (IVideoDocSwitcher) value;
        tvTitle = (TextView) findViewById(ResManager.getId("gs_title_tv"));
        tvState = (TextView) findViewById(ResManager.getId("gs_state_tv"));
        btnMicClose = findViewById(ResManager.getId("gs_mic_close"));
        btnSwap = findViewById(ResManager.getId("gs_swap"));
        popMore = findViewById(ResManager.getId("gs_pop_more"));
        for (String name : new String[]{"gs_back", "gs_more", "gs_pop_idc", "gs_pop_danmaku"}) {
            findViewById(ResManager.getId(name)).setOnClickListener(this);
        }
        btnMicClose.setOnClickListener(this);
        btnSwap.setOnClickListener(this);
        showFullScreen(false);
    }

    private LiveActivity getActivity() {
        return (LiveActivity) getContext();
    }

    public void setIdcHolder(IdcBaseHolder holder) {
        if (null != idcHolder && holder != idcHolder) {
            idcHolder.show(false);
        }
        idcHolder = holder;
    }

    public void setDocHolder(ReceiverLiveDocHolder holder) {
        docHolder = holder;
    }

    public void setVideoHolder(ReceiverLiveVideoHolder holder) {
        videoHolder = holder;
    }

    public int getUIMode() {
        return uiMode;
    }

    public void updateUIMode(int bit, boolean set) {
        uiMode = set ? uiMode | bit : uiMode & ~bit;
    }

    /** Restores the UI mode (video on top at first) and places video and document. */
    public void layout(Bundle savedInstanceState) {
        uiMode = null == savedInstanceState ? 6 : savedInstanceState.getInt(KEY_UI_MODE, 6);
        layoutRestore();
    }

    public void onSaveInstence(Bundle outState) {
        outState.putInt(KEY_UI_MODE, uiMode);
    }

    /** Outside full screen: the content on top takes the top area, the other one the place under the tabs. */
    public void layoutRestore() {
        if ((uiMode & 1) == 1) {
            return;
        }
        boolean isVideoTop = (uiMode & 4) == 4;
        if (isVideoTop) {
            videoHolder.layout(getTopLayoutParam());
            docHolder.layout(docHolder.getLayoutParam());
        } else {
            docHolder.layout(getTopLayoutParam());
            videoHolder.layout(docHolder.getLayoutParam());
        }
        videoDocSwitcher.onVideoTop(isVideoTop);
    }

    public RelativeLayout.LayoutParams getTopLayoutParam() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("fs_gs_top_height")));
    }

    public RelativeLayout.LayoutParams getFullParam() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The swap button shows outside full screen, and only with the document on. */
    public void showFullScreen(boolean isFull) {
        btnSwap.setVisibility(isFull || !PlayerLive.getIns().isShowDoc() ? View.GONE : View.VISIBLE);
        dismissPopMore();
    }

    /** In full screen back turns the phone upright and brings the normal layout back; true when it did. */
    public boolean onBackNorScreen() {
        if ((uiMode & 1) != 1) {
            return false;
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().showNorScreen(uiMode & ~1);
        return true;
    }

    /** The small video (the viewer's camera) goes to the corner of the full screen, or under the tabs. */
    public void processSmallVideoPosition() {
        videoHolder.processSmallVideoPosition((uiMode & 1) == 1);
    }

    public void dismissPopMore() {
        popMore.setVisibility(View.GONE);
    }

    public void updateTitle(String title) {
        tvTitle.setText(title);
    }

    public void receiveState(int state) {
        if (state >= 0 && state < STATE_NAMES.length) {
            tvState.setText(ResManager.getStringId(STATE_NAMES[state]));
        }
    }

    public void onAudioMicOpen() {
        btnMicClose.setVisibility(View.VISIBLE);
    }

    public void onAudioMicClose() {
        btnMicClose.setVisibility(View.GONE);
    }

    public void onAudioMicInvite(boolean bOpen) {
        dismissMicInvite();
        if (bOpen) {
            micInviteDialog = ReceiverLocalVideoHolder.showInvite(getContext(), 1);
        }
    }

    private void dismissMicInvite() {
        if (null != micInviteDialog) {
            micInviteDialog.dismiss();
            micInviteDialog = null;
        }
    }

    public void onDestroy() {
        dismissMicInvite();
        dismissPopMore();
    }

    /** Video and document change places: bits 4 and 2 flip and the normal layout is rebuilt. */
    private void swapVideoDoc() {
        boolean isVideoTop = (uiMode & 4) != 4;
        updateUIMode(4, isVideoTop);
        updateUIMode(2, isVideoTop);
        videoDocSwitcher.onVideoTop(isVideoTop);
        getActivity().showNorScreen(uiMode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResManager.getId("gs_back")) {
            if (!onBackNorScreen()) {
                getActivity().onBackPressed();
            }
        } else if (id == ResManager.getId("gs_more")) {
            popMore.setVisibility(popMore.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == ResManager.getId("gs_pop_idc")) {
            dismissPopMore();
            idcHolder.show(true);
        } else if (id == ResManager.getId("gs_pop_danmaku")) {
            dismissPopMore();
            getActivity().showDanmaku(!getActivity().isNeedShowDanmu());
        } else if (id == ResManager.getId("gs_mic_close")) {
            if (PlayerLive.getIns().getPlayer().openMic(getContext(), false, null)) {
                onAudioMicClose();
            }
        } else if (id == ResManager.getId("gs_swap")) {
            swapVideoDoc();
        }
    }
}
