/*
 * Runs a recorded-session (VOD) player screen that builds its panels from holder objects, wires
 * them as listeners onto one VodPlayerImp, and then starts either online or offline playback
 * depending on the launch extras. The player reports back through the OnVodInfoListener callbacks,
 * which may come from other threads and are all moved onto the UI thread before touching views.
 * Layout is driven by an integer UI mode kept in VodTopFloatHolder: bit 1 marks full screen, bit 2
 * picks video over document as the full-screen content, and bit 4 puts video in the top area. A
 * set of flags tracks system picture-in-picture, so the screen can shrink to a video-only window,
 * restore the previous layout, or finish when the small window is dismissed.
 */
package com.gensee.fastsdk.ui;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Rational;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.VodPlayerImp;
import com.gensee.fastsdk.core.WatchSessionRegistry;
import com.gensee.fastsdk.entity.OfflinePlayParam;
import com.gensee.fastsdk.ui.holder.MarqueeHolder;
import com.gensee.fastsdk.ui.holder.chat.VodChatHolder;
import com.gensee.fastsdk.ui.holder.doc.VodDocHolder;
import com.gensee.fastsdk.ui.holder.introduction.IntrodutionHolder;
import com.gensee.fastsdk.ui.holder.midtab.VodMidTabsHolder;
import com.gensee.fastsdk.ui.holder.qa.VodQaHolder;
import com.gensee.fastsdk.ui.holder.topfloat.VodTopFloatHolder;
import com.gensee.fastsdk.ui.holder.video.VodVideoHolder;
import com.gensee.fastsdk.ui.holder.vod.VodChapterHolder;
import com.gensee.fastsdk.util.ConfigApp;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.utils.GenseeLog;

public class VodActivity extends NetStatusActivity implements View.OnClickListener, VodPlayerImp.OnVodInfoListener, WatchSessionRegistry.Finishable {
    /**
     * Each holder wraps one region of the layout; most are also handed to mVodPlayerImp as its
     * listener for one kind of event.
     */
    private VodVideoHolder mVodVideoHolder;
    private VodDocHolder mVodDocHolder;
    private VodChatHolder mVodChatHolder;
    private VodQaHolder mVodQaHolder;
    private VodMidTabsHolder mVodMidTabsHolder;
    private VodTopFloatHolder mVodTopFloatHolder;
    private VodChapterHolder mVodChapterHolder;
    private IntrodutionHolder introdutionHolder;
    /**
     * Loading overlay and its children; the spinner child is positioned by the UI mode and the
     * whole overlay is toggled by caching callbacks.
     */
    private View linLoadView, linLoadPro, linLoadNetDisconnected, linloadPb;
    private RelativeLayout relExit;
    /**
     * Single player instance created in initData; every holder that controls playback receives
     * this same object.
     */
    private VodPlayerImp mVodPlayerImp;
    private MarqueeHolder marqueeHolder;

    /**
     * Remembers whether full-screen bit 1 was set when PiP started, so leaving PiP returns to full
     * or normal screen accordingly.
     */
    private boolean bPipFromFullScreen = false;
    /**
     * Set after any path releases the player, so onDestroy, onNewIntent and closeFromSession do
     * not release it a second time.
     */
    private boolean bVodPlayerReleased = false;
    /**
     * Paused state as last recorded for the PiP window; it chooses the icon and label of the
     * single PiP action and is flipped on each action tap.
     */
    private boolean bPipPaused = false;
    /**
     * Receives the PiP play/pause broadcast; registered once in onCreate and unregistered and
     * cleared in onDestroy.
     */
    private android.content.BroadcastReceiver mPipActionReceiver;
    private static final String ACTION_PIP_PLAY_PAUSE = "com.gensee.fastsdk.ACTION_PIP_PLAY_PAUSE";
    /**
     * Launch parameters kept so onNewIntent can tell whether a new intent asks for the same
     * recording.
     */
    private InitParam mInitParam;
    private OfflinePlayParam mOfflineParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is set before super.onCreate and before the content view exists,
        // so it covers the whole lifetime of the window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Ends any live session still open and records this screen, so only one watch session
        // remains active.
        WatchSessionRegistry.getIns().finishLiveIfAlive();
        WatchSessionRegistry.getIns().registerVod(this);
        // ResManager must be initialised before setContentView, because layout, id and string
        // lookups by name all go through it.
        ResManager.getIns().init(this);
        if (null != getIntent()) {
            mInitParam = (InitParam) getIntent().getSerializableExtra("VOD_JOIN_ONLINE_PARAM");
            mOfflineParam = (OfflinePlayParam) getIntent().getSerializableExtra("VOD_JOIN_OFFLINE_PARAM");
        }
        ResManager.setIsSkinTypeNight(true);
        setContentView(ResManager.getLayoutId("fs_activity_vod_layout"));

        GSFastConfig config = ConfigApp.getIns().getFastConfig();

        // Order matters: initData creates mVodPlayerImp, initView passes it to the holders, and
        // layout then reads the UI mode that the top float holder restored.
        initData(savedInstanceState);
        initView(savedInstanceState, config);
        layout(savedInstanceState);

        update();

        // Online play saves the share subject and URL and goes through the parent's network check
        // first; offline play calls join directly. If neither parameter is valid nothing is joined
        // and only an error is logged.
        if (mVodPlayerImp.isParamValid()) {
            if (mVodPlayerImp.isOnlinePlay()) {
                shareAddr();
                joinCheckNetwork();
            } else
                join();
        } else {
            GenseeLog.e(TAG, "mInitParam is NULL");
        }

        MsgQueue.getIns().initMsgDb(getApplicationContext());
        QaMsgQueue.getIns().initMsgDb(getApplicationContext());
        if (null != config) {
            // The shared config keeps a reference to this screen; exit clears it again when no
            // external status listener exists.
            config.context = this;
        }
        registerPipActionReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared whenever the screen becomes visible again, so a stop recorded earlier cannot
        // later be read as the PiP window being closed.
        bPipStopped = false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // A PiP exit is only considered pending until the screen resumes; resuming means the
        // window was expanded, not dismissed.
        bPipLeaving = false;
        if (null != mVodTopFloatHolder) {
            mVodTopFloatHolder.registerPowerReceiver(this);
            mVodTopFloatHolder.layoutRestore();
            mVodTopFloatHolder.onResume();
        }
        // Unless background play is configured, playback is resumed here and stopped in onStop.
        if (null != mVodPlayerImp && !ConfigApp.getIns().isBackGroudPlay()) {
            mVodPlayerImp.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVodTopFloatHolder != null) {
            mVodTopFloatHolder.unregisterPowerReceiver(this);
        }
    }

    @Override
    protected void onStop() {
        bPipStopped = true;
        // Records whether the stop happened while the device was awake and unlocked; a stop caused
        // by screen-off or the lock screen must not count as the user closing the PiP window.
        bPipStopInteractive = isScreenOn() && !isKeyguardLocked();
        // The PiP mode change and onStop can arrive in either order, so both places call
        // checkPipClosed and the last one to arrive completes the condition.
        checkPipClosed();
        // In PiP the activity can be stopped while its small window stays visible, so the player
        // is not stopped in that case.
        if (null != mVodPlayerImp && !ConfigApp.getIns().isBackGroudPlay() && !isInPipMode()) {
            mVodPlayerImp.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Release runs here only if no earlier path has already released the player.
        if (!bVodPlayerReleased && null != mVodPlayerImp) {
            mVodPlayerImp.release();
            bVodPlayerReleased = true;
        }
        if (null != mPipActionReceiver) {
            unregisterReceiver(mPipActionReceiver);
            mPipActionReceiver = null;
        }
        WatchSessionRegistry.getIns().unregisterVod(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        InitParam newParam = (InitParam) intent.getSerializableExtra("VOD_JOIN_ONLINE_PARAM");
        OfflinePlayParam newOffline = (OfflinePlayParam) intent.getSerializableExtra("VOD_JOIN_OFFLINE_PARAM");
        // A new intent for the same recording leaves the current playback running. Matching
        // compares domain, number, nickname and login account online and the local path offline;
        // for example, the same number with a different nickname counts as a switch.
        if (isSameVod(mInitParam, newParam) && isSameOfflineVod(mOfflineParam, newOffline)) {
            GenseeLog.i(TAG, "onNewIntent same vod, expand only");
            return;
        }
        GenseeLog.i(TAG, "onNewIntent switch vod");
        // To switch recordings the player is released, this instance finishes, and the new intent
        // is started again with transitions disabled so the swap is not animated.
        if (!bVodPlayerReleased && null != mVodPlayerImp) {
            mVodPlayerImp.release();
            bVodPlayerReleased = true;
        }
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private boolean isSameOfflineVod(OfflinePlayParam old, OfflinePlayParam cur) {
        // Identical references, including both null, count as the same; only one null counts as
        // different; otherwise local paths are compared with null-tolerant TextUtils.equals.
        if (old == cur) {
            return true;
        }
        if (null == old || null == cur) {
            return false;
        }
        return TextUtils.equals(old.getLocalPath(), cur.getLocalPath());
    }

    private boolean isSameVod(InitParam old, InitParam cur) {
        // Same null rules as isSameOfflineVod; all four string fields must match, compared with
        // TextUtils.equals so null fields are equal to each other.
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

    protected void showLoadingView(boolean isShow) {
        linLoadView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        InitParam p = (InitParam) bundle.getSerializable("VOD_JOIN_ONLINE_PARAM");
        // Stores the service type as 1 for TRAINING and 0 for anything else; onVodIntro reads this
        // value back to choose the introduction title.
        if (p != null) {
            PreferUtil.getIns().putInt("KEY_SERVICE_TYPE",
                    p.getServiceType() == ServiceType.TRAINING ? 1 : 0);
        }
        mVodPlayerImp = new VodPlayerImp(p,
                (OfflinePlayParam) bundle.getSerializable("VOD_JOIN_OFFLINE_PARAM"));
        mVodPlayerImp.setOnVodInfoListener(this);
        // Restores player state when the activity is recreated; a null bundle means a fresh start.
        mVodPlayerImp.onRestoreInstanceState(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState, GSFastConfig config) {
        relExit = (RelativeLayout) findViewById(ResManager.getId("exit_rel"));

        mVodTopFloatHolder = new VodTopFloatHolder(findViewById(ResManager.getId("topFloatView")), mVodPlayerImp);
        mVodVideoHolder = new VodVideoHolder(findViewById(ResManager.getId("videoLayout")), null);
        // The video holder is the player's video listener; the document, chapter, chat and QA
        // holders below are registered the same way, each for its own event type.
        mVodPlayerImp.setOnVodVideoListener(mVodVideoHolder);

        View videoSizeView = mVodVideoHolder.getVideoView();
        if (null != videoSizeView) {
            // 画中画暂停时,视频尺寸变化后刷新画面
            videoSizeView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Any change of bounds qualifies. Nothing happens outside PiP or while
                    // playing, since only a paused frame goes stale on resize.
                    if ((left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom)
                            && isInPipMode() && null != mVodPlayerImp && mVodPlayerImp.isPaused()) {
                        mVodVideoHolder.refreshVideoFrame();
                    }
                }
            });
        }
        mVodDocHolder = new VodDocHolder(findViewById(ResManager.getId("docLayout")), null);
        mVodPlayerImp.setOnVodDocListener(mVodDocHolder);

        mVodMidTabsHolder = new VodMidTabsHolder(findViewById(ResManager.getId("midTabs")), this);

        mVodChapterHolder = new VodChapterHolder(findViewById(ResManager.getId("vod_chapter_ly")), mVodPlayerImp);
        mVodPlayerImp.setOnVodChapterListener(mVodChapterHolder);

        mVodChatHolder = new VodChatHolder(findViewById(ResManager.getId("vod_chat_ly")), null);
        mVodPlayerImp.setOnVodChatListener(mVodChatHolder);
        mVodPlayerImp.setOnVodRecordInfoListener(mVodChatHolder);

        mVodQaHolder = new VodQaHolder(findViewById(ResManager.getId("vod_qa_ly")), mVodPlayerImp);
        mVodPlayerImp.setOnVodQaHistoryListener(mVodQaHolder);
        // On a fresh start with no saved state the QA holder is released first; when the activity
        // is recreated it is left as restored.
        if (null == savedInstanceState) {
            mVodQaHolder.release();
        }

        linLoadView = findViewById(ResManager.getId("linLoadView"));
        linLoadPro = linLoadView.findViewById(ResManager.getId("linLoadPro"));
        linloadPb = linLoadView.findViewById(ResManager.getId("progress_bar"));
        linLoadNetDisconnected = linLoadView.findViewById(ResManager.getId("linLoadNetDisconnected"));

        mVodTopFloatHolder.setVodDocHolder(mVodDocHolder);
        mVodTopFloatHolder.setVodVideoHolder(mVodVideoHolder);

        // The top float holder restores the UI mode from the saved bundle here, before layout()
        // and update() read it.
        mVodTopFloatHolder.layout(savedInstanceState);

        introdutionHolder = new IntrodutionHolder(findViewById(ResManager.getId("introLayout")), null);
        introdutionHolder.show(false);

        marqueeHolder = new MarqueeHolder(findViewById(ResManager.getId("fsMarqueeView")), config);

        marqueeHolder.layout(mVodTopFloatHolder.getTopLayoutParam());
        // The PiP button only appears when system PiP is available and enabled in the config.
        mVodTopFloatHolder.getVodVideoPlayBarHolder().showPipBtn(isSupportSystemPip());
    }

    @Override
    public void exit() {
        // When the host app has set a VOD status listener, exiting is handed to it and this screen
        // does not finish itself; otherwise the config's context is cleared and the screen closes.
        GSFastConfig config = ConfigApp.getIns().getFastConfig();
        if (null != config) {
            if (null != config.getFastSdkVodStatusListener()) {
                config.getFastSdkVodStatusListener().onUserExit();
                return;
            } else {
                config.context = null;
            }
        }
        exitVod();
    }

    public void exitVod() {
        // Releases the player and detaches its play listener, then clears the chat and QA holders
        // before finishing.
        if (null != mVodPlayerImp) {
            mVodPlayerImp.release();
            mVodPlayerImp.setVodPlayListener(null);
            bVodPlayerReleased = true;
        }
        removeCache();
        finish();
    }

    private boolean isSupportSystemPip() {
        // PiP needs API 26 or later, the device feature, and the config flag; a missing config
        // counts as unsupported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        if (!getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            return false;
        }
        GSFastConfig config = ConfigApp.getIns().getFastConfig();
        return null != config && config.isSupportSystemPip();
    }

    private boolean isInPipMode() {
        // The API level check comes first because isInPictureInPictureMode does not exist below
        // 26.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode();
    }

    public void enterPipIfSupport() {
        if (!isSupportSystemPip()) {
            return;
        }
        // The system settings check runs before any UI change, so a refusal here leaves the layout
        // untouched.
        if (!isSystemPipAllowedBySettings()) {
            showPipNotAllowedToast();
            return;
        }
        boolean bPipUiPrepared = false;
        try {
            // Captures full-screen bit 1 and the current pause state before the UI is rearranged,
            // so the first PiP action matches playback and leaving PiP can restore the right
            // layout.
            bPipFromFullScreen = (mVodTopFloatHolder.getUIMode() & 1) == 1;
            bPipPaused = null != mVodPlayerImp && mVodPlayerImp.isPaused();
            // The video-only UI is applied before entering PiP, so the small window shows just the
            // video.
            applyPipUi(true);
            bPipUiPrepared = true;
            boolean entered = enterPictureInPictureMode(buildPipParams());
            // When the system refuses, or an exception is thrown after the UI was prepared, the
            // normal UI is put back and a toast is shown; an exception before applyPipUi finished
            // needs no restore.
            if (!entered) {
                restoreAfterPipDenied();
            }
        } catch (Exception e) {
            GenseeLog.e(TAG, "enterPipIfSupport:" + e);
            if (bPipUiPrepared) {
                restoreAfterPipDenied();
            }
        }
    }

    private void restoreAfterPipDenied() {
        try {
            // An exception while restoring is logged and swallowed, so the toast is still shown.
            applyPipUi(false);
        } catch (Exception e) {
            GenseeLog.e(TAG, "restoreAfterPipDenied:" + e);
        }
        showPipNotAllowedToast();
    }

    private PictureInPictureParams buildPipParams() {
        // The broadcast is limited to this app's package, and the receiver only accepts this
        // action string.
        android.content.Intent intent = new android.content.Intent(ACTION_PIP_PLAY_PAUSE).setPackage(getPackageName());
        int piFlags = android.app.PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            piFlags |= android.app.PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent every time the params
        // are rebuilt.
        android.app.PendingIntent pendingIntent = android.app.PendingIntent.getBroadcast(this, 0, intent, piFlags);
        // The single action shows play when bPipPaused is true and pause otherwise, in both icon
        // and label.
        android.app.RemoteAction action = new android.app.RemoteAction(
                android.graphics.drawable.Icon.createWithResource(getPackageName(),
                        ResManager.getDrawableId(bPipPaused ? "fs_pip_action_play" : "fs_pip_action_pause")),
                bPipPaused ? "播放" : "暂停",
                bPipPaused ? "播放" : "暂停",
                pendingIntent);
        // The PiP window keeps a 16:9 aspect ratio.
        return new PictureInPictureParams.Builder()
                .setAspectRatio(new Rational(16, 9))
                .setActions(java.util.Collections.singletonList(action))
                .build();
    }

    private void togglePipPlayPause() {
        if (null == mVodPlayerImp) {
            return;
        }
        // The flag is read back from the player after its play/pause toggle and the params are
        // rebuilt, so the action's icon and label always follow the playback.
        mVodPlayerImp.pause();
        bPipPaused = mVodPlayerImp.isPaused();
        if (isInPipMode()) {
            try {
                setPictureInPictureParams(buildPipParams());
            } catch (Exception e) {
                GenseeLog.e(TAG, "updatePipActions:" + e);
            }
        }
    }

    private void registerPipActionReceiver() {
        // The guard keeps the receiver from being registered twice.
        if (null != mPipActionReceiver) {
            return;
        }
        mPipActionReceiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                togglePipPlayPause();
            }
        };
        android.content.IntentFilter filter = new android.content.IntentFilter(ACTION_PIP_PLAY_PAUSE);
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mPipActionReceiver, filter, android.content.Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mPipActionReceiver, filter);
        }
    }

    private void applyPipUi(boolean pip) {
        GenseeLog.i(TAG, "applyPipUi pip=" + pip
                + " bPipFromFullScreen=" + bPipFromFullScreen
                + " uimode=" + mVodTopFloatHolder.getUIMode()
                + " topRootVis=" + (null != mVodTopFloatHolder.getRootView() ? mVodTopFloatHolder.getRootView().getVisibility() : -1)
                + " dm=" + getResources().getDisplayMetrics().widthPixels + "x" + getResources().getDisplayMetrics().heightPixels);
        // Entering PiP hides the top bar, tabs, document, side panels and marquee, and shows only
        // the video at full-screen size.
        if (pip) {
            if (null != mVodTopFloatHolder.getRootView()) {
                mVodTopFloatHolder.getRootView().setVisibility(View.GONE);
            }

            mVodMidTabsHolder.show(false);
            mVodDocHolder.show(false);
            mVodDocHolder.dismissOwnBtn();
            if (null != mVodChatHolder) mVodChatHolder.show(false);
            if (null != mVodQaHolder) mVodQaHolder.show(false);
            if (null != mVodChapterHolder) mVodChapterHolder.show(false);
            if (null != introdutionHolder) introdutionHolder.show(false);
            if (null != marqueeHolder) marqueeHolder.getRootView().setVisibility(View.GONE);
            mVodVideoHolder.show(true);
            mVodVideoHolder.showFullScreen();
        } else {
            if (null != mVodTopFloatHolder.getRootView()) {
                mVodTopFloatHolder.getRootView().setVisibility(View.VISIBLE);
            }
            if (null != marqueeHolder) {
                marqueeHolder.getRootView().setVisibility(View.VISIBLE);
            }
            // Leaving PiP redoes the full- or normal-screen layout from the current UI mode. In
            // normal screen it also reopens the panel of the active tab; tab 1's content is
            // already handled by showNorScreen.
            if (bPipFromFullScreen) {
                showFullScreen(mVodTopFloatHolder.getUIMode());
            } else {
                showNorScreen(mVodTopFloatHolder.getUIMode());
                if (mVodMidTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {
                    if (null != mVodChatHolder) mVodChatHolder.show(true);
                } else if (mVodMidTabsHolder.getAcitiveId() == ResManager.getId("lyTab3")) {
                    if (null != mVodQaHolder) mVodQaHolder.show(true);
                } else if (mVodMidTabsHolder.getAcitiveId() == ResManager.getId("lyTab4")) {
                    if (null != mVodChapterHolder) mVodChapterHolder.show(true);
                } else if (mVodMidTabsHolder.getAcitiveId() == ResManager.getId("lyTab5")) {
                    if (null != introdutionHolder) introdutionHolder.show(true);
                }
            }
        }
    }

    @Override
    public void closeFromSession() {
        // The registry's Finishable hook: releases the player at most once and finishes unless the
        // screen is already finishing.
        if (!bVodPlayerReleased && null != mVodPlayerImp) {
            mVodPlayerImp.release();
            bVodPlayerReleased = true;
        }
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * PiP close detection: a dismissal is assumed only when PiP was left, the activity was
     * stopped, and the stop happened while the device was interactive.
     */
    private boolean bPipLeaving = false;
    private boolean bPipStopped = false;
    private boolean bPipStopInteractive = false;

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        if (isInPictureInPictureMode) {
            try {
                // The params are set again once PiP is active, so the action reflects the current
                // bPipPaused.
                setPictureInPictureParams(buildPipParams());
            } catch (Exception e) {
                GenseeLog.e(TAG, "updatePipParams:" + e);
            }
        } else {
            // Marks the exit; if onStop already recorded an interactive stop, the window was
            // dismissed and the screen finishes instead of restoring its UI.
            bPipLeaving = true;
            if (checkPipClosed()) {
                return;
            }
            applyPipUi(false);
        }
    }

    private boolean checkPipClosed() {
        // The isFinishing check keeps finish from being called twice when both callbacks reach
        // this point.
        if (bPipLeaving && bPipStopped && bPipStopInteractive && !isFinishing()) {
            GenseeLog.i(TAG, "pip window closed by user, exit");
            finish();
            return true;
        }
        return false;
    }

    private boolean isScreenOn() {
        android.os.PowerManager pm = (android.os.PowerManager) getSystemService(Context.POWER_SERVICE);
        // A missing system service counts as screen off; the same rule in isKeyguardLocked counts
        // it as unlocked.
        return null != pm && pm.isInteractive();
    }

    private boolean isKeyguardLocked() {
        android.app.KeyguardManager km = (android.app.KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return null != km && km.isKeyguardLocked();
    }

    @Override
    protected void join() {
        // Shows the loading overlay with its spinner and hides the disconnected view before asking
        // the player to initialise; the result arrives through onInitVodSuccess or onVodErr.
        linLoadView.setVisibility(View.VISIBLE);
        linloadPb.setVisibility(View.VISIBLE);
        linLoadNetDisconnected.setVisibility(View.GONE);
        mVodPlayerImp.initVod(this);
    }

    @Override
    public void onSwitchMobile(int netClass) {
        // Repeated reports of the same network class are ignored. Class 4 cancels any network
        // dialog, 5 does nothing, and any other value shows a tip, but only while playing.
        if (netClass == netStatus) {
            return;
        }
        netStatus = netClass;
        switch (netStatus) {
            case 4:
                cancelCustomDialog();
                break;
            case 5:
                break;
            default:
                // 手机网络
                if (mVodPlayerImp.isOnPlaying()) {
                    // The tip's button listener takes no action, so the dialog only informs.
                    showDialogByNet(getNetTip(netClass),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
                }
                break;
        }
    }

    private void layout(Bundle savedInstanceState) {
        mVodMidTabsHolder.layout(savedInstanceState);
        mVodMidTabsHolder.showTabs();
        //加上正在加载的图标
        int uimode = mVodTopFloatHolder.getUIMode();
        // The loading spinner follows the top area: full-screen parameters when bit 1 is set,
        // otherwise the top-area parameters.
        if ((uimode & 1) == 1) {
            linLoadPro.setLayoutParams(mVodTopFloatHolder.getFullParam());
        } else {
            linLoadPro.setLayoutParams(mVodTopFloatHolder.getTopLayoutParam());
        }
    }

    public void update() {
        // The first tab is named after whatever is not in the top area: with bit 4 set (video on
        // top) it reads fs_doc, otherwise fs_video.
        boolean isTopVideo = 4 == (mVodTopFloatHolder.getUIMode() & 4);
        mVodMidTabsHolder.updateTabText(1, getString(isTopVideo ? ResManager.getStringId("fs_doc")
                : ResManager.getStringId("fs_video")));
    }

    @Override
    public void onClick(View v) {
        // Tabs 1 to 4 swap the non-top content (document when bit 4 is set, video otherwise)
        // against one side panel. Tab 5 hides that content and the panels and shows the
        // introduction.
        int uimode = mVodTopFloatHolder.getUIMode();
        if (v.getId() == ResManager.getId("lyTab1")) {
            if ((uimode & 4) == 4) {
                mVodDocHolder.show(true);
            } else {
                mVodVideoHolder.show(true);
            }
            mVodChatHolder.show(false);
            mVodQaHolder.show(false);
            mVodChapterHolder.show(false);
            introdutionHolder.show(false);
        } else if (v.getId() == ResManager.getId("lyTab2")) { // chat
            if ((uimode & 4) == 4) {
                mVodDocHolder.show(false);
            } else {
                mVodVideoHolder.show(false);
            }
            mVodChatHolder.show(true);
            mVodQaHolder.show(false);
            mVodChapterHolder.show(false);
            introdutionHolder.show(false);
        } else if (v.getId() == ResManager.getId("lyTab3")) { // qa
            if ((uimode & 4) == 4) {
                mVodDocHolder.show(false);
            } else {
                mVodVideoHolder.show(false);
            }
            mVodQaHolder.show(true);
            mVodChatHolder.show(false);
            mVodChapterHolder.show(false);
            introdutionHolder.show(false);
        } else if (v.getId() == ResManager.getId("lyTab4")) { // chapter
            if ((uimode & 4) == 4) {
                mVodDocHolder.show(false);
            } else {
                mVodVideoHolder.show(false);
            }
            mVodQaHolder.show(false);
            mVodChatHolder.show(false);
            mVodChapterHolder.show(true);
            introdutionHolder.show(false);
        } else if (v.getId() == ResManager.getId("lyTab5")) { // introduction
            ((uimode & 4) == 4 ? mVodDocHolder : mVodVideoHolder).show(false);
            mVodQaHolder.show(false);
            mVodChatHolder.show(false);
            mVodChapterHolder.show(false);
            introdutionHolder.show(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GenseeLog.i(TAG, "onConfigurationChanged");
        // Resizing the PiP window also changes the configuration, so relayout is skipped while in
        // PiP.
        if (isInPipMode()) {
            return;
        }
        // Reapplies the locale recorded by the parent, then picks the layout by orientation; other
        // orientation values change nothing.
        GenseeUtils.updateLocale(this, initLocale);
        int uimode = mVodTopFloatHolder.getUIMode();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            showFullScreen(uimode);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showNorScreen(uimode);
        }
    }

    /**
     * 全屏<br>
     *
     * @param uimode
     */
    public void showFullScreen(int uimode) {
        // Sets bit 1 and the window's full-screen flag, then bit 2 chooses the content: uimode 3
        // fills the screen with video, uimode 1 with the document. The other view is hidden and
        // its buttons dismissed.
        mVodTopFloatHolder.updateUIMode(1, true);
        // 设置无状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mVodTopFloatHolder.showFullScreen(true);
        mVodDocHolder.showDocFloatBtn(3);
        mVodVideoHolder.showVideoFloatBtn(3);
        linLoadPro.setLayoutParams(mVodTopFloatHolder.getFullParam());
        if ((uimode & 2) == 2) {
            mVodVideoHolder.showFullScreen();
            mVodDocHolder.show(false);
            mVodVideoHolder.continueShowBtn();
            mVodVideoHolder.delayDismissFloatBtns();
            mVodDocHolder.dismissOwnBtn();
        } else {
            mVodDocHolder.showFullScreen();
            mVodVideoHolder.show(false);
            mVodDocHolder.continueShowBtn();
            mVodDocHolder.delayDismissFloatBtns();
            mVodVideoHolder.dismissOwnBtn();
        }
        // Mid tabs are hidden in full screen, and the marquee moves to the full-screen area.
        mVodMidTabsHolder.show(false);
        marqueeHolder.layout(mVodTopFloatHolder.getFullParam());
    }

    /**
     * 全屏->窄屏<br>
     *
     * @param uimode
     */
    public void showNorScreen(int uimode) {
        // When the passed mode still has bit 1, the screen stays in a portrait full-screen variant
        // and returns early; bit 1 and the window flag are left set. Bit 2 again chooses video or
        // document.
        if ((uimode & 1) == 1) {
            if ((uimode & 2) == 2) {
                mVodTopFloatHolder.showFullScreen(true);
                mVodVideoHolder.continueShowBtn();
                mVodVideoHolder.delayDismissFloatBtns();
                mVodVideoHolder.showNormalScreen();
            } else {
                mVodTopFloatHolder.showFullScreen(true);
                mVodDocHolder.showPortraitDocFullScreen();
                mVodDocHolder.continueShowBtn();
                mVodDocHolder.delayDismissFloatBtns();
            }
            marqueeHolder.layout(mVodTopFloatHolder.getTopLayoutParam());
            return;
        }

        // From here the screen returns to normal: bit 1 and the full-screen flag are cleared and
        // the mid tabs come back.
        mVodVideoHolder.showNormalScreen();
        mVodDocHolder.showPortraitDocNorScreen();
        mVodMidTabsHolder.show(true);

        mVodTopFloatHolder.updateUIMode(1, false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mVodTopFloatHolder.showFullScreen(false);
        linLoadPro.setLayoutParams(mVodTopFloatHolder.getTopLayoutParam());
        // For example, uimode 4 gives video the top area and the document the lower area, which is
        // shown only when tab 1 is active. Without bit 4 the roles are swapped.
        if ((uimode & 4) == 4) {// 视频在顶
            mVodDocHolder.layout(mVodDocHolder.getLayoutParam());
            mVodVideoHolder.layout(mVodTopFloatHolder.getTopLayoutParam());
            mVodVideoHolder.show(true);
            mVodVideoHolder.showVideoFloatBtn(1);
            mVodDocHolder.showDocFloatBtn(2);
            if (mVodMidTabsHolder.getAcitiveId() == ResManager.getId("lyTab1")) {
                mVodDocHolder.show(true);
            }
        } else {
            mVodDocHolder.layout(mVodTopFloatHolder.getTopLayoutParam());
            mVodVideoHolder.layout(mVodDocHolder.getLayoutParam());
            mVodVideoHolder.showVideoFloatBtn(2);
            mVodDocHolder.showDocFloatBtn(1);
            mVodDocHolder.show(true);
            if (mVodMidTabsHolder.getAcitiveId() == ResManager.getId("lyTab1")) {
                mVodVideoHolder.show(true);
            }
        }
        // Both holders show their float buttons again and schedule them to hide after a delay.
        mVodVideoHolder.continueShowBtn();
        mVodVideoHolder.delayDismissFloatBtns();
        mVodDocHolder.continueShowBtn();
        mVodDocHolder.delayDismissFloatBtns();
        marqueeHolder.layout(mVodTopFloatHolder.getTopLayoutParam());
    }

    public int getUIMode() {
        return mVodTopFloatHolder.getUIMode();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each part writes its own state; initData and the layout(savedInstanceState) calls read
        // it back after recreation.
        mVodMidTabsHolder.onSaveInstence(outState);
        mVodDocHolder.onSaveInstence(outState);
        mVodTopFloatHolder.onSaveInstence(outState);
        mVodPlayerImp.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back first tries to leave full screen; only when there is nothing to leave does it ask
        // for confirmation, and confirming calls exit().
        if (!mVodTopFloatHolder.onBackNorScreen()) {
            showErrMsg("", getString(ResManager.getStringId("fs_vod_play_exit")), getString(ResManager.getStringId("fs_gs_cancel")), getResources().getColor(ResManager.getColorId("fs_dialog_btn_text2")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, getString(ResManager.getStringId("fs_gs_end")), getResources().getColor(ResManager.getColorId("fs_dialog_btn_text1")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    exit();
                }
            }, null);
        }
    }

    @Override
    public void onInitVodSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The player's view targets are set before playVod, and QA history is only fetched
                // for online play.
                if (null != mVodPlayerImp) {
                    mVodPlayerImp.setGSVideoView(mVodVideoHolder.getVideoView());
                    mVodPlayerImp.setGSDocView(mVodDocHolder.getDocView());
                    mVodPlayerImp.playVod();
                    if (mVodPlayerImp.isOnlinePlay()) {
                        mVodQaHolder.refreshQaHistory();
                    }
                }
                mVodVideoHolder.delayDismissFloatBtns();
                mVodDocHolder.delayDismissFloatBtns();
                // App receivers and the crash log upload start only after a successful init.
                registerAppReceiver();
                GenseeUtils.autoSendCrashLog(VodActivity.this);
            }
        });
    }

    @Override
    public void onCaching(final boolean isCaching) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The overlay appears while the player buffers and disappears when it stops.
                showLoadingView(isCaching);
            }
        });
    }

    @Override
    public void onVodInitPlayer() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                VodActivity.this.showLoadingView(false);
            }
        });
    }

    @Override
    public void onVodSubject(final String subject) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (null != mVodTopFloatHolder) {
                    mVodTopFloatHolder.setTitle(subject);
                }
            }
        });
    }

    @Override
    public void onVodIntro(final LiveInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (introdutionHolder != null) {
                    // Reads back the service type stored in initData (1 means TRAINING, anything
                    // else WEBCAST) to choose the introduction title.
                    introdutionHolder.upateTitle((PreferUtil.getIns().getInt("KEY_SERVICE_TYPE", 0) == 1 ? ServiceType.TRAINING
                            : ServiceType.WEBCAST), true);
                    introdutionHolder.setInfo(info);
                }
                if (mVodMidTabsHolder != null) {
                    // Shows the introduction tab and lays the tabs out again with no saved state,
                    // so the new tab is included.
                    mVodMidTabsHolder.showIntro(true);
                    mVodMidTabsHolder.layout(null);
                }
            }
        });
    }

    @Override
    public void onVodErr(final int err) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Dismissing the error dialog always goes through exit(), which either hands
                // control to the host's listener or closes the screen.
                String msg = getErrMsg(err);
                if (!"".equals(msg)) {
                    showErrMsg("", msg, getString(ResManager.getStringId("fs_gs_i_known")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    exit();
                                }
                            });
                }
            }
        });
    }

    private String getErrMsg(int errCode) {
        String msg = "";
        // Each player error code maps to one string resource; 15 and 19 share a message, and any
        // code not listed falls back to fs_vod_play_failure.
        switch (errCode) {
            case -101:
                msg = getString(ResManager.getStringId("fs_vod_err_time_out"));
                break;
            case -100:
                msg = getString(ResManager.getStringId("fs_vod_err_domain"));
                break;
            case 14:
                msg = getString(ResManager.getStringId("fs_vod_err_vod_init_fail"));
                break;
            case 15:
                msg = getString(ResManager.getStringId("fs_vod_err_vod_num_unexist"));
                break;
            case 16:
                msg = getString(ResManager.getStringId("fs_vod_err_vod_pwd_err"));
                break;
            case 17:
                msg = getString(ResManager.getStringId("fs_gs_error_login"));
                break;
            case 18:
                msg = getString(ResManager.getStringId("fs_vod_err_unsupport_mobile"));
                break;
            case 19:
                msg = getString(ResManager.getStringId("fs_vod_err_vod_num_unexist"));
                break;
            case -103:
                msg = getString(ResManager.getStringId("fs_vod_err_site_unused"));
                break;
            case -106:
                msg = getString(ResManager.getStringId("fs_vod_err_service"));
                break;
            case -104:
                msg = getString(ResManager.getStringId("fs_vod_err_un_net"));
                break;
            case -105:
                msg = getString(ResManager.getStringId("fs_vod_err_data_timeout"));
                break;
            case -201:
                msg = getString(ResManager.getStringId("fs_vod_err_un_invoke_getobject"));
                break;
            case -107:
                msg = getString(ResManager.getStringId("fs_vod_err_param"));
                break;
            case -108:
                msg = getString(ResManager.getStringId("fs_live_err_third_certification_authourity"));
                break;
            default:
                msg = getString(ResManager.getStringId("fs_vod_play_failure"));
                break;
        }
        return msg;
    }

    /**
     * 隐藏视频浮动按钮<br>
     */
    public void dismissVideoFloatButtons() {
        // Public helpers that hide the float buttons right away; they do nothing if the holder was
        // never created.
        if (null != mVodVideoHolder) {
            mVodVideoHolder.dismisssFloatBtns();
        }
    }

    public void dismissDocFloatButtons() {
        if (null != mVodDocHolder) {
            mVodDocHolder.dismisssFloatBtns();
        }
    }

    private void shareAddr() {
        // Stores the subject and URL extras from the launch intent; called only for online play.
        PreferUtil.getIns().putSubject(getIntent().getStringExtra("VOD_PLAYER_SUBJECT"));
        PreferUtil.getIns().putShareAddr(getIntent().getStringExtra("VOD_PLAYER_URL"));
    }

    private void removeCache() {
        // Releases the chat and QA holders on exit, each guarded against null.
        if (null != mVodChatHolder) {
            mVodChatHolder.release();
        }
        if (null != mVodQaHolder) {
            mVodQaHolder.release();
        }
    }

}
