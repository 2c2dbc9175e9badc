/*
 * Runs the live-watching screen. It builds view holders for video, document, chat, Q&A, vote,
 * card, rollcall, lottery, reward, intro and marquee, registers them with the player singleton and
 * the chat, Q&A and vote implementations, and keeps them in step as tabs, orientation and
 * picture-in-picture change. processViewSettings uses holders created in findViews, so findViews
 * must have run before onCreate reaches it. The UI mode bitmask kept by the top float holder is
 * the shared state: bit 1 means full screen, bit 2 picks video over document in full screen, and
 * bit 4 puts video on top in the normal layout. The PIP flags decide whether leaving the small
 * window restores the UI or finishes the activity.
 */
package com.gensee.fastsdk.ui;

import android.app.KeyguardManager;
import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Rational;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.LoadingViewHolder;
import com.gensee.fastsdk.ui.holder.LotteryHolder;
import com.gensee.fastsdk.ui.holder.MarqueeHolder;
import com.gensee.fastsdk.ui.holder.ReceiverLocalVideoHolder;
import com.gensee.fastsdk.ui.holder.RewardHolder;
import com.gensee.fastsdk.ui.holder.RollcallHolder;
import com.gensee.fastsdk.ui.holder.TopMsgTipHolder;
import com.gensee.fastsdk.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.fastsdk.ui.holder.card.CardHolder;
import com.gensee.fastsdk.ui.holder.card.impl.CardImpl;
import com.gensee.fastsdk.ui.holder.chat.PublicChatHolder;
import com.gensee.fastsdk.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.fastsdk.ui.holder.doc.ReceiverLiveDocHolder;
import com.gensee.fastsdk.ui.holder.idc.IdcBaseHolder;
import com.gensee.fastsdk.ui.holder.idc.IdcBlackHolder;
import com.gensee.fastsdk.ui.holder.idc.IdcWhiteHolder;
import com.gensee.fastsdk.ui.holder.introduction.IntrodutionHolder;
import com.gensee.fastsdk.ui.holder.midtab.MidTabsHolder;
import com.gensee.fastsdk.ui.holder.qa.QaHolder;
import com.gensee.fastsdk.ui.holder.qa.impl.QaImpl;
import com.gensee.fastsdk.ui.holder.topfloat.LiveTopFloatHolder;
import com.gensee.fastsdk.ui.holder.video.ReceiverLiveVideoHolder;
import com.gensee.fastsdk.ui.holder.vote.VoteReceiverHolder;
import com.gensee.fastsdk.ui.holder.vote.impl.VoteImpl;
import com.gensee.fastsdk.ui.view.CustomInputDialog;
import com.gensee.fastsdk.ui.view.Danmaku;
import com.gensee.fastsdk.ui.view.RewardDanmaku;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.master.flame.danmaku.controller.IDanmakuView;
import com.gensee.utils.GenseeLog;

/**
 * Receives public chat messages for danmaku, acts as the video/document switcher for the top float
 * holder, and handles clicks on the middle tabs, since midTabsHolder is built with this as its
 * listener.
 */
public class LiveActivity extends BaseWatchActivity implements PlayerChatImpl.OnPublicChatMsgListener,LiveTopFloatHolder.IVideoDocSwitcher,View.OnClickListener {

    /**
     * Chat danmaku view. onDestroy releases it and sets it to null, so pauseDanmaku and
     * resumeDanmaku check for null before using it.
     */
    private IDanmakuView mDanmakuView;
    private View lyDanmakuView;

    /**
     * Reward danmaku helper fed by addTipDanma. Its view is paused and resumed together with the
     * chat danmaku view.
     */
    private RewardDanmaku mRewardDanmaku;
    private IDanmakuView mRewardDanmakuView;
    private View lyRewardDanmakuView;

    /**
     * Holds the UI mode bitmask read throughout this class. It also supplies the top and
     * full-screen layout params used to place video, document and marquee.
     */
    private LiveTopFloatHolder mFloatHolder;

    private TopMsgTipHolder mTopMsgTipHolder;

    private ReceiverLiveVideoHolder mVideoHolder;

    private MidTabsHolder midTabsHolder;
    private ReceiverLocalVideoHolder receiverLocalVideoHolder;
    /**
     * Two indicator holders swapped into the float holder on rotation: the white one in portrait,
     * the black one in landscape.
     */
    private IdcBaseHolder idcWhiteHolder;
    private IdcBaseHolder idcBlackHolder;

    private RelativeLayout rlDocHolder;
    private ReceiverLiveDocHolder mDocHolder;

    private QcInputBottomHolder mQcInputBottomHolder;
    private PublicChatHolder mChatHolder;
    private IntrodutionHolder introdutionHolder;
    private QaImpl qaImpl;
    private QaHolder mQaHolder;
    private VoteImpl voteImpl;
    private VoteReceiverHolder mVoteHolder;
    private TextView tvCardExpand;
    private CardImpl cardImpl;
    private CardHolder mCardHolder;
    private RollcallHolder mRollcallHolder;

    /**
     * Set by showDanmaku. It decides whether public chat messages become danmaku and whether
     * danmaku resumes when PIP ends.
     */
    private boolean isNeedShowDanmu;

    public PublicChatHolder getmChatHolder() {
        return mChatHolder;
    }


    public boolean isNeedShowDanmu() {
        return isNeedShowDanmu;
    }

    public void setNeedShowDanmu(boolean needShowDanmu) {
        isNeedShowDanmu = needShowDanmu;
    }

    /**
     * Placeholder shown only in the normal layout, and only when doc, chat, Q&A and intro are all
     * disabled in the player config.
     */
    private View mNoContent;

    private LotteryHolder mLotteryHolder;

    private MarqueeHolder marqueeHolder;

    /**
     * PIP related state
     */
    private boolean bPipFromFullScreen = false;
    /**
     * Set when the window leaves PIP and cleared in onResume. While it is set,
     * onConfigurationChanged ignores rotation.
     */
    private boolean bPipLeaving = false;
    /**
     * True between onStop and onStart. It is one of the three conditions for treating a PIP exit
     * as the user closing the window.
     */
    private boolean bPipStopped = false;
    /**
     * Snapshot taken in onStop of whether the screen was on and unlocked. A stop caused by locking
     * the device is then not taken as the user closing PIP.
     */
    private boolean bPipStopInteractive = false;
    /**
     * true 仅针对“直播间切换”这一场景，此时已手动释放播放器，跳过重复释放。
     */
    private boolean bSwitchingRoom = false;

    @Override
    protected int getContentViewResId() {
        // The layout is looked up by name through ResManager at runtime, not through a generated
        // resource constant.
        return ResManager.getLayoutId("fs_gs_activity_live_layout");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GenseeLog.i(TAG, "onCreate 1");
        // Lays out the middle tabs with the saved bundle before processViewSettings reads the
        // active tab id.
        layout(savedInstanceState);
        processViewSettings();
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        relExit = findViewById(ResManager.getId("gs_exit_rel"));


        // The loading holder wraps both the progress container and the no-video placeholder.
        // showLinLoadPbView and videoNetDisconnectVisible drive it.
        mLoadingViewHolder = new LoadingViewHolder(findViewById(ResManager.getId("linLoadView")),
                findViewById(ResManager.getId("ll_have_no_video")));


        mDanmakuView = (IDanmakuView) findViewById(ResManager.getId("gs_danmukuView"));
        lyDanmakuView = findViewById(ResManager.getId("gs_ly_danmakuView"));
        // Each danmaku helper wraps its view. The wrapper layouts are kept in separate fields so
        // PIP can hide and restore them.
        mDanmaku = new Danmaku(this, mDanmakuView);

        mRewardDanmakuView =(IDanmakuView) findViewById(ResManager.getId("gs_reward_danmukuView"));
        lyRewardDanmakuView = findViewById(ResManager.getId("gs_ly_reward_danmakuView"));
        mRewardDanmaku = new RewardDanmaku(this, mRewardDanmakuView);

        mFloatHolder = new LiveTopFloatHolder(findViewById(ResManager.getId("topFloatView")), this);
        mVideoHolder = new ReceiverLiveVideoHolder(findViewById(ResManager.getId("videoLayout")), findViewById(ResManager.getId("relRoot")));
        midTabsHolder = new MidTabsHolder(findViewById(ResManager.getId("midTabs")), this);
        receiverLocalVideoHolder = new ReceiverLocalVideoHolder(findViewById(ResManager.getId("receiver_mode_localvideo_rl")), findViewById(ResManager.getId("relRoot")));
        // The local camera holder is shared with the video holder. The camera invite, open and
        // close callbacks at the end of this class call it directly.
        mVideoHolder.setReceiverLocalVideoHolder(receiverLocalVideoHolder);


        // Chat top tips are shown through this holder.
        mTopMsgTipHolder = new TopMsgTipHolder(findViewById(ResManager.getId("msg_top_tip_rel")), null);
        chatImpl.setTopMsgTipHolder(mTopMsgTipHolder);

        idcWhiteHolder = new IdcWhiteHolder(findViewById(ResManager.getId("gs_ly_idc")), null);
        idcBlackHolder = new IdcBlackHolder(findViewById(ResManager.getId("gs_black_idc_ly")), null);
        // Portrait is the starting orientation, so the white indicator is attached first.
        // onConfigurationChanged swaps it for the black one in landscape.
        mFloatHolder.setIdcHolder(idcWhiteHolder);


        rlDocHolder = (RelativeLayout)findViewById(ResManager.getId("docLayout"));
        // The document layout is inflated and added into docLayout at full size before the doc
        // holder is built on that container.
        View receiverDocView = LayoutInflater.from(this).inflate(ResManager.getLayoutId("fs_receiver_doc_layout"), null);
        rlDocHolder.addView(receiverDocView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDocHolder = new ReceiverLiveDocHolder(findViewById(ResManager.getId("docLayout")), findViewById(ResManager.getId("relRoot")));
        // Registers the doc holder with the player singleton so document events reach it directly.
        PlayerLive.getIns().setOnDocListener(mDocHolder);

        chatImpl.setOnPublicChatMsgListener(this);

        mQcInputBottomHolder = new QcInputBottomHolder(findViewById(ResManager.getId("input_bottom_ly")), chatImpl);
        View view = findViewById(ResManager.getId("relRoot"));
        // The chat holder is given relRoot as its root. It and the Q&A holder share one bottom
        // input holder, which switches content by selected index.
        mChatHolder = new PublicChatHolder(view, chatImpl);
        mChatHolder.setQcInputBottomHolder(mQcInputBottomHolder);

        qaImpl = new QaImpl();
        qaImpl.setOnQaMsgBottomListener(mQcInputBottomHolder);
        // Player Q&A events go to qaImpl, which feeds both the Q&A holder and the bottom input's
        // Q&A state.
        getmPlayer().setOnQaListener(qaImpl);
        QaMsgQueue.getIns().setOnQaHolderListener(qaImpl);
        mQaHolder = new QaHolder(findViewById(ResManager.getId("qa_ly")), qaImpl);
        mQaHolder.setQcInputBottomHolder(mQcInputBottomHolder);
        qaImpl.setOnQaMsgBottomListener(mQcInputBottomHolder);

        mFloatHolder.setDocHolder(mDocHolder);
        mFloatHolder.setVideoHolder(mVideoHolder);
        // layout receives the saved bundle that onSaveInstanceState fills through the float
        // holder's onSaveInstence.
        mFloatHolder.layout(savedInstanceState);


        voteImpl = new VoteImpl();
        mVoteHolder = new VoteReceiverHolder(findViewById(ResManager.getId("vote_ly")), voteImpl);
        PlayerLive.getIns().setOnVoteListener(voteImpl);

        tvCardExpand = (TextView) findViewById(ResManager.getId("card_expand_tv"));
        cardImpl = new CardImpl();
        // The vote implementation forwards to the card implementation, so card events arrive
        // through the vote listener registered with the player.
        voteImpl.setOnCardImplListener(cardImpl);
        mCardHolder = new CardHolder(findViewById(ResManager.getId("card_ly")), cardImpl);
        mCardHolder.setTvCardExpand(tvCardExpand);

        mRollcallHolder = new RollcallHolder(findViewById(ResManager.getId("rollcall_ly")),null); // 点名holder

        introdutionHolder = new IntrodutionHolder(findViewById(ResManager.getId("introLayout")), null);
        // Intro stays hidden until onLiveInfo supplies info and the intro tab is chosen.
        introdutionHolder.show(false);


        // The reward holder is looked up under relRoot. onRewardBtnOnclick opens it, and
        // onConfigurationChanged passes rotations to it.
        rewardHolder = new RewardHolder(view.findViewById(ResManager.getId("gs_reward_root_view")), null);

        mNoContent = findViewById(ResManager.getId("gs_no_content"));
        mNoContent.setBackground(getResources().getDrawable(ResManager.getColorId("fs_no_content_bg_color")));

        mLotteryHolder = new LotteryHolder(findViewById(ResManager.getId("lottery_ly")),null); // 抽奖holder

        marqueeHolder = new MarqueeHolder(findViewById(ResManager.getId("fsMarqueeView")), PlayerLive.getIns().getGsFastConfig());
        // The marquee starts with the top layout params. Full screen switches it to the full
        // params, and the normal layout switches it back.
        marqueeHolder.layout(mFloatHolder.getTopLayoutParam());
    }


    /**
     * Loading display goes through showLinLoadPbView instead, so this override does nothing.
     */
    @Override
    protected void showLoadingView(boolean isShow) {

    }

    @Override
    protected void showReconnectView(boolean isShow) {
        // The reconnect state reuses the loading progress view.
        showLinLoadPbView(isShow);
    }

    /**
     * A content holder is shown only if the player config enables it and its tab is active. For
     * example, with lyTab2 active and chat enabled, chat shows and doc, Q&A and intro stay hidden.
     */
    private void processViewSettings(){
        boolean bShowDoc = PlayerLive.getIns().isShowDoc();
        boolean bShowChat = PlayerLive.getIns().isShowChat();
        boolean bShowQa = PlayerLive.getIns().isShowQa();
        boolean bShowIntro = PlayerLive.getIns().isShowIntro();

        mDocHolder.show(bShowDoc && midTabsHolder.getAcitiveId()== ResManager.getId("lyTab1"));
        mQaHolder.show(bShowQa && midTabsHolder.getAcitiveId()==ResManager.getId("lyTab3"));
        mChatHolder.show(bShowChat  && midTabsHolder.getAcitiveId()==ResManager.getId("lyTab2"));
        introdutionHolder.show(bShowIntro && midTabsHolder.getAcitiveId()==ResManager.getId("lyTab4"));


        int uiMode = mFloatHolder.getUIMode();
        GenseeLog.i(TAG,"processViewSettings uiMode = " +uiMode);
        // Outside full screen (bit 1 clear), the bottom input is shown for chat at index 0 or Q&A
        // at index 2, and the tab strip is shown. In full screen both are left as they are.
        if((uiMode & 1) != 1) {
            if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {//聊天
                mQcInputBottomHolder.show(true);
                mQcInputBottomHolder.setCurSelectIndex(0);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3")) {
                mQcInputBottomHolder.show(true);
                mQcInputBottomHolder.setCurSelectIndex(2);
            }

            midTabsHolder.showTabs();
        }

        processNoContentVisible(true);
    }


    /**
     * The placeholder is visible only when bVisible is true and all four sections are disabled.
     * With everything disabled, portrait shows it, but full screen passes false and hides it
     * anyway.
     */
    private void processNoContentVisible(boolean bVisible){
        boolean bShowDoc = PlayerLive.getIns().isShowDoc();
        boolean bShowChat = PlayerLive.getIns().isShowChat();
        boolean bShowQa = PlayerLive.getIns().isShowQa();
        boolean bShowIntro = PlayerLive.getIns().isShowIntro();

        mNoContent.setVisibility(bVisible && !bShowDoc && !bShowQa && !bShowChat && !bShowIntro ?View.VISIBLE:View.GONE);
    }

    private void layout(Bundle savedInstanceState){
        // Guarded because midTabsHolder is only assigned in findViews.
        if (null != midTabsHolder) {
            midTabsHolder.layout(savedInstanceState);
        }
    }



    @Override
    protected void onRoomJoinSuccess() {
        mVideoHolder.onRoomJoinSuccess();
    }

    @Override
    protected void onRoomReconnect() {
        super.onRoomReconnect();
        mVideoHolder.onRoomReconnect();
    }

    /**
     * Join status needs no UI change here.
     */
    @Override
    protected void onRoomJoinStatus() {

    }


    /**
     * Shows the reward panel before initialising its content.
     */
    public void onRewardBtnOnclick(){
        rewardHolder.show(true);
        rewardHolder.init();

    }

    @Override
    public void showRewardBtn(final boolean isShow) {//显示打赏按钮
        // Posted to the UI thread so callers on any thread can use it. Both the video and doc
        // holders carry a reward button.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoHolder.showRewardBtn(isShow);
                mDocHolder.showRewardBtn(isShow);
            }
        });
    }

    public void showDanmaku(boolean isShow){
        isNeedShowDanmu = isShow;
        // Records the choice so onPublicChatMsg and the PIP restore follow it, then toggles
        // visibility through the wrapper layout.
        mDanmaku.showDanmaku(isShow, lyDanmakuView);
    }

    public void pauseDanmaku() {
        // isPrepared skips views whose engine has not started. Chat and reward danmaku always
        // pause together, in onStop and on PIP entry.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }

        if(mRewardDanmakuView != null && mRewardDanmakuView.isPrepared()){
            mRewardDanmakuView.pause();
        }
    }

    public void resumeDanmaku() {
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            // Only a paused view is resumed, and its screen is cleared first, so items left on
            // screen at pause time are dropped instead of carrying on.
            mDanmakuView.clearDanmakusOnScreen();
            mDanmakuView.resume();
        }

        if(mRewardDanmakuView != null && mRewardDanmakuView.isPrepared() && mRewardDanmakuView.isPaused()){
            mRewardDanmakuView.clearDanmakusOnScreen();
            mRewardDanmakuView.resume();
        }
    }

    public boolean isReceiverVideoNotify() {
        // Returns false until findViews has created the video holder.
        if (null != mVideoHolder) {
            return mVideoHolder.isReceiverVideoNotify();
        } else {
            return false;
        }
    }

    @Override
    protected void showReconnectText(int netStatus) {
        // Any reconnect status just shows the loading progress. The netStatus argument is not used
        // here.
        showLinLoadPbView(true);
    }


    @Override
    protected void onVideoStart() {
        super.onVideoStart();
        mVideoHolder.onVideoStart();
    }

    @Override
    protected void onVideoOver() {
        super.onVideoOver();
        mVideoHolder.onVideoEnd();
    }

    @Override
    protected void updateTitle(String title) {
        mFloatHolder.updateTitle(title);
    }


    @Override
    protected void receiveState(int state) {
        mFloatHolder.receiveState(state);
        mVideoHolder.receiveState(state);
    }

    /**
     * The local camera view is placed below the middle tabs, using the bottom edge of the tabs'
     * root in its parent's coordinates, in pixels.
     */
    public int getReceiveLocalVideoTop() {
        return midTabsHolder.getRootView().getBottom();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GenseeLog.i(TAG, "onConfigurationChanged");
        // bPipLeaving covers the gap after PIP ends, when applyPipUi has already rebuilt the
        // layout, and before onResume clears the flag.
        if (bPipLeaving || isInPipMode()) { // 处于或正在离开小窗时不处理横竖屏切换
            return;
        }
        // A configuration change carries the system locale, so the stored initLocale is applied
        // again.
        GenseeUtils.updateLocale(LiveActivity.this, initLocale);

        if (null != mQcInputBottomHolder) {
            mQcInputBottomHolder.hide();
        }

        // The mode is read before showFullScreen or showNorScreen changes it, so both branches get
        // the mode as it was before rotation. Orientations other than landscape and portrait only
        // hide the input and the popup.
        int uimode = mFloatHolder.getUIMode();
        mFloatHolder.dismissPopMore();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showFullScreen(uimode);
            mVideoHolder.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            mDocHolder.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            mFloatHolder.setIdcHolder(idcBlackHolder);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showNorScreen(uimode);
            mVideoHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            mDocHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            mFloatHolder.setIdcHolder(idcWhiteHolder);
        }

        if (null != rewardHolder) {
            rewardHolder.onConfigurationChanged(newConfig);
        }


    }

    /**
     * Marks full screen through updateUIMode and hides the tip bar, input and tabs. Bit 2 of the
     * incoming mode decides which content fills the screen: uimode 6 has bit 2 set, so video goes
     * full screen and the doc holder is hidden, while uimode 4 puts the document full screen and
     * hides video.
     */
    public void showFullScreen(int uimode) {
        GenseeLog.i(TAG, "showFullScreen uimode:" + uimode);
        mTopMsgTipHolder.show(false);
        mFloatHolder.updateUIMode(1, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mFloatHolder.showFullScreen(true);
        mQcInputBottomHolder.show(false);
        // Both holders get float button style 3 here. The normal layout instead gives video style
        // 2 and the document style 1 when the document is on top.
        mDocHolder.showDocFloatBtn(3);
        mVideoHolder.showVideoFloatBtn(3);
        if ((uimode & 2) == 2) {
            mVideoHolder.showFullScreen();
            mDocHolder.show(false);
            // The visible holder shows its buttons and then dismisses them after a delay. The
            // hidden holder drops its own buttons.
            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();
            mDocHolder.dismissOwnBtn();
        } else {
            mDocHolder.showFullScreen();
            mVideoHolder.show(false);
            mDocHolder.continueShowBtn();
            mDocHolder.delayDismissFloatBtns();
            mVideoHolder.dismissOwnBtn();
        }
        midTabsHolder.show(false);
        showTabPanel(false);
        mVideoHolder.setFloatBottomBtnsVisible(false);
        processNoContentVisible(false);
        mFloatHolder.processSmallVideoPosition();
        marqueeHolder.layout(mFloatHolder.getFullParam());
    }

    /**
     * If bit 1 is still set, the rotation to portrait happened in full screen. Only the
     * full-screen content is shown again, and the method returns early without touching the tabs
     * or input. For example, uimode 5 has bits 1 and 4 but not 2, so the document is shown in
     * portrait full screen.
     */
    public void showNorScreen(int uimode) {
        GenseeLog.i(TAG, "showNorScreen uimode:" + uimode);
        if ((uimode & 1) == 1) {//全屏下更改横竖屏，切换回全屏的视频或者文档界面
            if ((uimode & 2) == 2) {
                mVideoHolder.continueShowBtn();
                mVideoHolder.delayDismissFloatBtns();
                mFloatHolder.showFullScreen(true);
            } else {
                mDocHolder.showPortraitDocFullScreen();
                mFloatHolder.showFullScreen(true);
                mDocHolder.continueShowBtn();
                mDocHolder.delayDismissFloatBtns();
            }

            processNoContentVisible(false);
            mVideoHolder.setFloatBottomBtnsVisible(false);
            mFloatHolder.processSmallVideoPosition();

            marqueeHolder.layout(mFloatHolder.getTopLayoutParam());
            return;
        }
        // From here the normal layout is rebuilt: the tip bar, tabs and the chat and Q&A tip
        // histories come back, and bit 1 is cleared.
        mDocHolder.showPortraitDocNorScreen();
        processNoContentVisible(true);
        mTopMsgTipHolder.show(true);
        mQcInputBottomHolder.onHistoryPrivateMsg();//聊天tip消息历史
        mQcInputBottomHolder.onHistoryQaMsg(); // 问答 tip历史消息
        midTabsHolder.showTabs();
        showTabPanel(true);


        mFloatHolder.updateUIMode(1, false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mFloatHolder.showFullScreen(false);
        // With bit 4, video takes the top params and the document its own params. The document is
        // then shown only on the first tab, while the chat and Q&A tabs bring up the input with
        // the current chat mode or Q&A state. For example, uimode 4 with lyTab2 active shows video
        // and the chat input but not the document.
        if ((uimode & 4) == 4) {//视频在上
            GenseeLog.i(TAG, "showNorScreen 1");
            mDocHolder.layout(mDocHolder.getLayoutParam());
            mVideoHolder.layout(mFloatHolder.getTopLayoutParam());
            GenseeLog.i(TAG, "showNorScreen size = " + mFloatHolder.getTopLayoutParam().height + " : " + mFloatHolder.getTopLayoutParam().width);
            mVideoHolder.show(true);
            // Drops any delayed runnable still pending in the doc holder before the tab decides
            // its visibility.
            mDocHolder.removeDelayRunnable();
            if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab1")) {
                mDocHolder.show(true);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {
                if(null != chatImpl){
                    mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
                }
                mQcInputBottomHolder.show(true);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3")) {
                if(null != qaImpl) {
                    mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable(), false); // 问答中
                }
                mQcInputBottomHolder.show(true);
            }

        } else {//文档在上
            mDocHolder.layout(mFloatHolder.getTopLayoutParam());
            mVideoHolder.layout(mDocHolder.getLayoutParam());
            mVideoHolder.showVideoFloatBtn(2);
            mDocHolder.showDocFloatBtn(1);
            mDocHolder.show(true);
            if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab1")) {
                mVideoHolder.show(true);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {
                if (null != chatImpl) {
                    mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
                }
                mQcInputBottomHolder.show(true);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3")) {
                if (null != qaImpl) {
                    mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable(), false); // 问答中
                }
                mQcInputBottomHolder.show(true);
            }
        }
        // In the normal layout only the video's bottom buttons stay, shown briefly and then
        // dismissed. Right-side float buttons are hidden on both holders.
        mVideoHolder.continueShowBottomBtns();
        mVideoHolder.delayDismissFloatBottomBtns();
        mVideoHolder.setFloatRightBtnsVisible(false);
        mDocHolder.setFloatRightBtnsVisible(false);
        mDocHolder.showNormalScreen();
        mVideoHolder.showNormalScreen();
        mFloatHolder.processSmallVideoPosition();

        marqueeHolder.layout(mFloatHolder.getTopLayoutParam());
    }

    /** The chat, Q&A and intro panels lie over the video: full screen hides them, the normal layout shows the active tab's. */
    private void showTabPanel(boolean isShow) {
        int id = isShow ? midTabsHolder.getAcitiveId() : 0;
        mChatHolder.show(id == ResManager.getId("lyTab2"));
        mQaHolder.show(id == ResManager.getId("lyTab3"));
        introdutionHolder.show(id == ResManager.getId("lyTab4"));
    }

    public int getUIMode() {
        return mFloatHolder.getUIMode();
    }

    public void dismissVideoFloatButtons() {
        if (null != mVideoHolder) {
            mVideoHolder.dismisssFloatBtns();
        }
    }

    public void dismissDocFloatButtons() {
        if (null != mDocHolder) {
            mDocHolder.dismisssFloatBtns();
        }
    }

    /**
     * Builds a new dialog on every call.
     */
    public void showInputDialog() {
        CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
        CustomInputDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reward notices become reward danmaku. The level comes from the total amount, and the name is
     * shortened by formatText with limit 12 before the localized suffix is added, on the UI
     * thread.
     */
    @Override
    protected void addTipDanma(final String name, final long total) {

        if(null != mRewardDanmaku) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String fixedName = GenseeUtils.formatText(name, 12);
                    mRewardDanmaku.addRewardDanmaku(RewardDanmaku.getLevelByTotalReword(total), fixedName + getResources().getString(ResManager.getStringId("fs_gs_tip_tiped")));
                }
            });
        }
    }

    /**
     * Public chat becomes danmaku only while showDanmaku(true) is in effect. The chat
     * implementation decides whether the message was sent by this user.
     */
    @Override
    public void onPublicChatMsg(ChatMsg msg) {
        if(null != mDanmaku&&isNeedShowDanmu){
            mDanmaku.addDanmaku(msg.getContent(),chatImpl.isSelfSend(msg),(byte) 1);
        }
    }

    /**
     * Order matters for PIP. bPipStopped and the interactive snapshot must be set before
     * checkPipClosed, which finishes the activity if the window has already left PIP. Only then
     * are video, danmaku and input paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        bPipStopped = true;
        bPipStopInteractive = isScreenOn() && !isKeyguardLocked();  // 记录“刚不在前台的瞬间”屏幕是否亮着、未上锁
        checkPipClosed();
        mVideoHolder.onStop();
        pauseDanmaku();
        if (null != mQcInputBottomHolder) {
            mQcInputBottomHolder.onStop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared so a later PIP exit while in the foreground is not taken for the user closing
        // the window.
        bPipStopped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reaching onResume means the activity is in front again, so the leaving state ends and
        // rotation is handled again.
        bPipLeaving = false;
        if (null != mFloatHolder) {
            // Layout is restored and danmaku resumed only once the float holder exists.
            mFloatHolder.layoutRestore();
            resumeDanmaku();
        }
        if (null != mVideoHolder) {
            mVideoHolder.onResume();
        }

        if (null != mQcInputBottomHolder) {
            mQcInputBottomHolder.onResume();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 同一房间 只做展开；不同房间 走关闭+重开 Activity。
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the new one, then reads its init
        // parameter under GS_INIT_PARAM.
        setIntent(intent);
        InitParam newParam = (InitParam) intent.getSerializableExtra("GS_INIT_PARAM");
        // For example, the same domain, number, nickname and login account mean the same room, so
        // nothing is rebuilt.
        if (isSameLive(getInitParam(), newParam)) {
            GenseeLog.i(TAG, "onNewIntent same live, expand only");
            return;
        }
        GenseeLog.i(TAG, "onNewIntent switch live room");
        // The flag stays set for the rest of this instance's life, and onSkipPlayerRelease reports
        // it.
        bSwitchingRoom = true;
        try {  // 切换前主动释放播放器
            // The config is read before release and set back afterwards, so the new instance
            // starts with the same configuration. A release failure is logged and the switch goes
            // on.
            GSFastConfig configBak = PlayerLive.getIns().getGsFastConfig();
            PlayerLive.getIns().release();
            PlayerLive.getIns().setGsFastConfig(configBak);// 保留 release 前的配置
        } catch (Exception e) {
            GenseeLog.e(TAG, "onNewIntent release:" + e);
        }
        // Finishing and starting with the new intent builds a fresh instance. Passing 0, 0 turns
        // off the transition animations.
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * The same reference, including both null, counts as the same room; one null does not.
     * TextUtils.equals treats two null fields as equal.
     */
    private boolean isSameLive(InitParam old, InitParam cur) {
        if (old == cur) {
            return true;
        }
        if (null == old || null == cur) {
            return false;
        }
        return TextUtils.equals(old.getDomain(), cur.getDomain())
                && TextUtils.equals(old.getNumber(), cur.getNumber())
                && TextUtils.equals(old.getNickName(), cur.getNickName())
                && TextUtils.equals(old.getLoginAccount(), cur.getLoginAccount());
    }

    @Override
    protected boolean onSkipPlayerRelease() {
        return bSwitchingRoom;
    }

    /**
     * Releases both danmaku views, the chat and Q&A implementations, and the video and float
     * holders, and clears the Q&A queue listener so the singleton no longer points at this
     * instance.
     */
    @Override
    protected void onDestroy() {
        GenseeLog.i(TAG, "onDestroy 1");
        super.onDestroy();
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }
        if (mRewardDanmakuView != null) {
            mRewardDanmakuView.release();
            mRewardDanmakuView = null;
        }
        removeCache();
        mVideoHolder.onDestroy();
        mFloatHolder.onDestroy();
        QaMsgQueue.getIns().setOnQaHolderListener(null);
    }

    /**
     * Releases the Q&A and chat implementations, each only if present.
     */
    public void removeCache() {

        if (qaImpl != null) {
            qaImpl.release();
        }
        if (null != chatImpl) {
            chatImpl.release();
        }
    }

    @Override
    public void onVideoTop(boolean isTop) {
        midTabsHolder.updateTabText(1,getString(isTop?ResManager.getStringId("fs_doc"):ResManager.getStringId("fs_video")));
    }

    @Override
    public void onClick(View v) {
        int uimode = mFloatHolder.getUIMode();
        GenseeLog.i(TAG,"onClick uimode = " + uimode);
        if (v.getId()== ResManager.getId("lyTab1")) {//文档
            mDocHolder.show(true);
            mChatHolder.show(false);
            mQcInputBottomHolder.show(false);
            mQaHolder.show(false);
            mQcInputBottomHolder.setCurSelectIndex(3);
            introdutionHolder.show(false);
        }else if(v.getId()== ResManager.getId("lyTab2")) {//聊天
            mChatHolder.show(true);
            mQcInputBottomHolder.setCurSelectIndex(0);
            if(null != chatImpl) {
                mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
            }
            mQaHolder.show(false);
            mQcInputBottomHolder.onHistoryPrivateMsg();//聊天tip消息历史
            introdutionHolder.show(false);
        }else if(v.getId()== ResManager.getId("lyTab3")) {//问答
            mChatHolder.show(false);
            mQcInputBottomHolder.setCurSelectIndex(2);
            if(null != qaImpl) {
                mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable(), false); // 问答中
            }
            mQaHolder.show(true);
            mQcInputBottomHolder.onHistoryQaMsg(); // 问答 tip历史消息
            introdutionHolder.show(false);
        }
        else if(v.getId()== ResManager.getId("lyTab4")) {//简介
            mChatHolder.show(false);
            mQcInputBottomHolder.show(false);
            mQaHolder.show(false);
            mQcInputBottomHolder.setCurSelectIndex(4);
            introdutionHolder.show(true);
        }
    }

    @Override
    protected void onLiveInfo(Object obj) {
        // Info is applied only once the intro holder exists. The title uses the service type from
        // the player's init parameter, obj must be a LiveInfo, and the intro tab is then shown.
        if (introdutionHolder != null) {
            introdutionHolder.upateTitle(PlayerLive.getIns().getInitParam().getServiceType(), false);
            introdutionHolder.setInfo((LiveInfo) obj);
            midTabsHolder.showIntro(true);
        }
    }


    /**
     * Opening hides the disconnected view. Closing shows it again only when the last status is 5,
     * the status showLinLoadPbView sends to the disconnected view.
     */
    public void videoNetDisconnectVisible(boolean bOpen){
        if(bOpen){
            mLoadingViewHolder.setLinLoadNetDisconnectedVisible(false);
        }else{
            if(netStatus == 5) {
                showLinLoadPbView(5);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen if the float holder handles it. Otherwise, while the exit
        // view is visible, back does nothing; only when it is hidden does the default back action
        // run.
        if (!mFloatHolder.onBackNorScreen()) {
            if(relExit.getVisibility()==View.VISIBLE){

            }else {
                super.onBackPressed();
            }
        }
    }

    /**
     * 是否支持系统 PIP
     */
    public boolean isSupportSystemPip() {
        // System PIP needs API 26 or higher, the device feature and the player's own switch. All
        // three must hold.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            return false;
        }
        return PlayerLive.getIns().isSupportSystemPip();
    }

    private boolean isInPipMode() {
        // Returns false below API 26 without calling the framework method.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode();
    }

    /**
     * 进入系统小窗。
     */
    public void enterPipIfSupport() {
        // The UI switches to video only before PIP is requested at a 16:9 aspect ratio. If the
        // request returns false or throws, the UI is restored and the toast shown. bPipUiPrepared
        // makes the outer handler restore only once applyPipUi(true) has completed.
        if (!isSupportSystemPip()) {
            return;
        }
        if (!isSystemPipAllowedBySettings()) {
            showPipNotAllowedToast();
            return;
        }
        boolean bPipUiPrepared = false;
        try {
            // 1. 记录进入小窗前是否全屏，切换为视频铺满
            bPipFromFullScreen = (mFloatHolder.getUIMode() & 1) == 1;
            applyPipUi(true);
            bPipUiPrepared = true;
            boolean entered = false;
            try {
                // 2. 尝试进入画中画
                entered = enterPictureInPictureMode(new PictureInPictureParams.Builder()
                        .setAspectRatio(new Rational(16, 9)).build());
            } catch (Exception e) {
                GenseeLog.e(TAG, "enterPip:" + e);
            }
            // 3. 未能进入画中画时恢复UI
            if (!entered)
                restoreAfterPipDenied();
        } catch (Exception e) {
            GenseeLog.e(TAG, "enterPipIfSupport:" + e);
            // 出现异常时，若已切换过UI则恢复
            if (bPipUiPrepared)
                restoreAfterPipDenied();
        }
    }

    /**
     * 进入小窗失败时恢复UI并提示
     */
    private void restoreAfterPipDenied() {
        // A restore failure is logged, and the toast is shown either way.
        try {
            applyPipUi(false);
        } catch (Exception e) {
            GenseeLog.e(TAG, "restoreAfterPipDenied:" + e);
        }
        showPipNotAllowedToast();
    }

    /**
     * 小窗视觉态切换：true = 隐悬浮窗、视频铺满屏、暂停弹幕
     * false = 复原悬浮窗、还原全屏/竖屏UI 、恢复弹幕
     */
    private void applyPipUi(boolean pip) {
        // Entering hides every overlay except the video and pauses danmaku. Leaving brings the
        // overlays back and rebuilds the full or normal layout from bPipFromFullScreen.
        if (pip) {
            mVideoHolder.show(true);
            mVideoHolder.showFullScreen();
            if (null != mFloatHolder.getRootView()) {
                mFloatHolder.getRootView().setVisibility(View.GONE);
            }
            midTabsHolder.show(false);
            mDocHolder.show(false);
            mDocHolder.dismissOwnBtn();
            if (null != mChatHolder) {
                mChatHolder.show(false);
            }
            if (null != mQaHolder) {
                mQaHolder.show(false);
            }
            if (null != introdutionHolder) {
                introdutionHolder.show(false);
            }
            mTopMsgTipHolder.show(false);
            mQcInputBottomHolder.show(false);
            processNoContentVisible(false);
            mVideoHolder.dismissOwnBtn();
            mVideoHolder.setFloatBottomBtnsVisible(false);
            mVideoHolder.setFloatRightBtnsVisible(false);
            if (null != lyDanmakuView) {
                lyDanmakuView.setVisibility(View.GONE);
            }
            if (null != lyRewardDanmakuView) {
                lyRewardDanmakuView.setVisibility(View.GONE);
            }
            if (null != marqueeHolder) {
                marqueeHolder.getRootView().setVisibility(View.GONE);
            }
            pauseDanmaku();
        } else {
            if (null != mFloatHolder.getRootView()) {
                mFloatHolder.getRootView().setVisibility(View.VISIBLE);
            }
            if (null != lyDanmakuView) {
                lyDanmakuView.setVisibility(View.VISIBLE);
            }
            if (null != lyRewardDanmakuView) {
                lyRewardDanmakuView.setVisibility(View.VISIBLE);
            }
            if (null != marqueeHolder) {
                marqueeHolder.getRootView().setVisibility(View.VISIBLE);
            }
            // Danmaku resumes only if the user had it enabled.
            if (isNeedShowDanmu) {
                resumeDanmaku();
            }
            if (bPipFromFullScreen) {
                showFullScreen(mFloatHolder.getUIMode());
            } else {
                showNorScreen(mFloatHolder.getUIMode());
                // showNorScreen does not show chat, Q&A or intro itself, so the active tab's
                // holder is shown here. Entering PIP from portrait with lyTab3 active comes back
                // with Q&A visible.
                if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {
                    if (null != mChatHolder) {
                        mChatHolder.show(true);
                    }
                } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3")) {
                    if (null != mQaHolder) {
                        mQaHolder.show(true);
                    }
                } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab4")) {
                    if (null != introdutionHolder) {
                        introdutionHolder.show(true);
                    }
                }
            }
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        if (!isInPictureInPictureMode) {
            // Set before checkPipClosed because it is one of its conditions. If onStop already ran
            // with the screen on, the activity finishes here; otherwise a later onStop makes the
            // same check.
            bPipLeaving = true;
            // 小窗被用户关闭时直接结束页面，否则恢复UI
            if (checkPipClosed()) {
                return;
            }
            applyPipUi(false);
        }
    }

    /**
     * 小窗被用户主动关闭时结束页面
     */
    private boolean checkPipClosed() {
        // All must hold: PIP is ending, the activity is stopped, and the screen was on and
        // unlocked at stop time. A PIP exit while stopped with the screen on finishes the
        // activity; a stop caused by locking recorded false, so it does not.
        if (bPipLeaving && bPipStopped && bPipStopInteractive
                && !isFinishing()) {
            GenseeLog.i(TAG, "pip window closed by user, exit");
            finish();
            return true;
        }
        return false;
    }

    private boolean isScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A missing service counts as the screen being off.
        return null != pm && pm.isInteractive();
    }

    private boolean isKeyguardLocked() {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // A missing service counts as unlocked.
        return null != km && km.isKeyguardLocked();
    }

    //开启语音
    @Override
    public void audioOpenUI() {
        mFloatHolder.onAudioMicOpen();
    }
    //关闭语音
    @Override
    public void audioCloseUI() {
        mFloatHolder.onAudioMicClose();
    }

    @Override
    public void onAudioMicInvite(boolean bOpen) {
        mFloatHolder.onAudioMicInvite(bOpen);
    }

    @Override
    public void onVideoCameraInvite(boolean bOpen) {
        // Camera callbacks go straight to the local video holder.
        receiverLocalVideoHolder.onVideoCameraInvite(bOpen);

    }

    @Override
    public void videoCloseUI() {
        receiverLocalVideoHolder.onVideoCameraClose();
    }

    @Override
    public void videoOpenUI() {
        receiverLocalVideoHolder.onVideoCameraOpen();
    }

    @Override
    protected void showLinLoadPbView(int netStatus, boolean isShow){
        GenseeLog.i(TAG,"showLinLoadPbView netStatus:"+netStatus+",isShow:"+isShow);
        if (netStatus == 5) {
            mLoadingViewHolder.showLinLoadNetDisconnected();
        } else {
            if(PlayerLive.getIns().getLiveStatus() != 4 && !isShow){
                mLoadingViewHolder.show(isShow);
                if(null != mVideoHolder) {
                    mVideoHolder.processLoadingViewStatus(isShow);
                }
            }else{
                mLoadingViewHolder.showLinLoadPb();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        midTabsHolder.onSaveInstence(outState);
        mDocHolder.onSaveInstence(outState);
        mFloatHolder.onSaveInstence(outState);
    }
}
