package com.gensee.fastsdk.ui.holder.doc;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.vdbar.VDBarHolder;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.pdu.GSDocView;

/**
 * The live document area (docLayout holding fs_receiver_doc_layout): the document view the player
 * draws into, a notice until the first document opens, and in full screen a right bar (reward)
 * that a tap shows for a while.
 */
public class ReceiverLiveDocHolder extends VDBarHolder implements PlayerLive.OnDocListener {
    private View tvNoDoc;
    private View imgReward;
    private boolean bFullScreenBtns;

    public ReceiverLiveDocHolder(View rootView, View relRoot) {
        super(rootView, relRoot);
    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        PlayerLive.getIns().getPlayer().setGSDocView((GSDocView) findViewById(ResManager.getId("gs_doc_view")));
        tvNoDoc = findViewById(ResManager.getId("gs_no_doc"));
        imgReward = findViewById(ResManager.getId("imgReward"));
        imgReward.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onDocSwitch(int docType, String docName) {
        rootView.post(new Runnable() {
            @Override
            public void run() {
                tvNoDoc.setVisibility(View.GONE);
            }
        });
    }

    public void showRewardBtn(boolean isShow) {
        imgReward.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /** The document view scales to any orientation by itself. */
    public void setOrientation(int orientation) {
    }

    /** 3 gives the full-screen buttons; the normal layout has none. */
    public void showDocFloatBtn(int locType) {
        bFullScreenBtns = locType == 3;
    }

    public void showFullScreen() {
        layout(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        show(true);
        bFullScreenBtns = true;
    }

    public void showNormalScreen() {
        bFullScreenBtns = false;
    }

    public void showPortraitDocFullScreen() {
        showFullScreen();
    }

    public void showPortraitDocNorScreen() {
        showNormalScreen();
    }

    public void dismissOwnBtn() {
        dismisssFloatBtns();
    }

    public void layout(RelativeLayout.LayoutParams params) {
        rootView.setLayoutParams(params);
    }

    /** The place under the tabs, where the content not on top goes. */
    public RelativeLayout.LayoutParams getLayoutParam() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, ResManager.getId("midTabs"));
        return params;
    }

    /** Nothing to keep: the room sends the open document again. */
    public void onSaveInstence(Bundle outState) {
    }

    @Override
    public void onClick(View v) {
        if (v == imgReward) {
            ((LiveActivity) getContext()).onRewardBtnOnclick();
        } else if (bFullScreenBtns) {
            continueShowBtn();
            delayDismissFloatBtns();
        }
    }
}
