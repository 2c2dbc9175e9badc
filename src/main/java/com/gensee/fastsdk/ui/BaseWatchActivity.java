/*
 * Runs the live room screen's lifecycle and turns PlayerLive's room events into hooks that a
 * subclass implements. onCreate's steps follow an order: the registry closes any open recording
 * first, ResManager is initialised before any resource lookup, and the layout is set before
 * findViews and the exit-button lookups. The join starts only when an InitParam came with the
 * intent. Leaving through the exit view, an error dialog or the registry calls exit, and onDestroy
 * calls releasePlayer too unless a subclass opts out; the guard flag lets only the first call free
 * PlayerLive. The hooks run on the UI thread, except the two reward ones.
 */
package com.gensee.fastsdk.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.core.WatchSessionRegistry;
import com.gensee.fastsdk.ui.holder.LoadingViewHolder;
import com.gensee.fastsdk.ui.holder.RewardHolder;
import com.gensee.fastsdk.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.fastsdk.ui.view.Danmaku;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.net.AbsHttpAction;
import com.gensee.player.Player;
import com.gensee.utils.GenseeLog;

/**
 * Base of the live screen. onCreate reads the InitParam ("GS_INIT_PARAM"), sets up ResManager and
 * the content view, makes the chat implementation, lets the screen find its views, then joins
 * through PlayerLive. The room's events come back through PlayerLive.OnLiveListener and are turned
 * into the hooks below, always on the UI thread. Opening a recording finishes this screen
 * (WatchSessionRegistry), and back asks before leaving the room (gs_exit_rel).
 */
public abstract class BaseWatchActivity extends NetStatusActivity implements WatchSessionRegistry.Finishable {
    /**
     * Set by the subclass in findViews; back shows it and its cancel button hides it, so it must
     * exist before the first back press.
     */
    protected View relExit;
    protected LoadingViewHolder mLoadingViewHolder;
    protected Danmaku mDanmaku;
    protected RewardHolder rewardHolder;
    /**
     * Made in onCreate and set as the Player's chat listener before the join starts.
     */
    protected PlayerChatImpl chatImpl;
    /**
     * null when the intent had no GS_INIT_PARAM; the screen then stays open without joining.
     */
    private InitParam mInitParam;
    /**
     * Guards releasePlayer so that exit followed by onDestroy frees PlayerLive only once.
     */
    private boolean bPlayerReleased = false;

    protected abstract int getContentViewResId();

    protected abstract void findViews(Bundle savedInstanceState);

    protected abstract void showLoadingView(boolean isShow);

    protected abstract void showReconnectView(boolean isShow);

    protected abstract void showReconnectText(int netStatus);

    /**
     * showLinLoadPbView(int) passes true only for network status 5.
     */
    protected abstract void showLinLoadPbView(int netStatus, boolean isShow);

    /**
     * Called on the UI thread for join result 6, after the reconnect view has been hidden.
     */
    protected abstract void onRoomJoinSuccess();

    /**
     * Called for every join result other than 6.
     */
    protected abstract void onRoomJoinStatus();

    protected abstract void updateTitle(String title);

    /**
     * state is one of PlayerLive's live status codes.
     */
    protected abstract void receiveState(int state);

    protected abstract void onLiveInfo(Object obj);

    public abstract void showRewardBtn(boolean isShow);

    protected abstract void addTipDanma(String name, long total);

    public abstract void audioOpenUI();

    public abstract void audioCloseUI();

    public abstract void onAudioMicInvite(boolean bOpen);

    public abstract void onVideoCameraInvite(boolean bOpen);

    public abstract void videoOpenUI();

    public abstract void videoCloseUI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display on while the room is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Closing a recording before registering leaves this live screen as the only one the next
        // recording has to close.
        WatchSessionRegistry.getIns().finishVodIfAlive();
        WatchSessionRegistry.getIns().registerLive(this);
        // ResManager must be ready before the layout id and the ResManager.getId lookups below are
        // used.
        ResManager.getIns().init(this);
        mInitParam = (InitParam) getIntent().getSerializableExtra("GS_INIT_PARAM");
        setContentView(getContentViewResId());
        chatImpl = new PlayerChatImpl();
        // getmPlayer creates PlayerLive's Player if needed, so chat is wired before the join
        // starts.
        getmPlayer().setOnChatListener(chatImpl);
        // Runs after setContentView so the subclass can find relExit and its other views.
        findViews(savedInstanceState);
        findViewById(ResManager.getId("gs_exit_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relExit.setVisibility(View.GONE);
            }
        });
        findViewById(ResManager.getId("gs_exit_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        registerAppReceiver();
        // Without an InitParam there is nothing to join; the error is only logged and the screen
        // stays open.
        if (null == mInitParam) {
            GenseeLog.e(TAG, "GS_INIT_PARAM is null");
        } else {
            joinCheckNetwork();
        }
    }

    public Player getmPlayer() {
        return PlayerLive.getIns().getPlayer();
    }

    public InitParam getInitParam() {
        return mInitParam;
    }

    @Override
    protected void join() {
        showLinLoadPbView(true);
        // The application context goes to the Player, which outlives this screen, and liveListener
        // routes the room events back here.
        PlayerLive.getIns().join(getApplicationContext(), mInitParam, liveListener);
    }

    /** Leaves the room, frees the player and closes the screen. */
    @Override
    public void exit() {
        // Releasing first turns the release in the later onDestroy into a no-op through
        // bPlayerReleased.
        releasePlayer();
        finish();
    }

    @Override
    public void closeFromSession() {
        // Opening a recording closes this screen as if the user had confirmed the exit.
        exit();
    }

    private void releasePlayer() {
        if (!bPlayerReleased) {
            bPlayerReleased = true;
            // PlayerLive.release clears the config, so it is kept here first.
            GSFastConfig configBak = PlayerLive.getIns().getGsFastConfig();
            PlayerLive.getIns().release();
            // On a real exit the config stays cleared, so the next room uses the defaults unless
            // the host sets it again.
            if (isChangingConfigurations()) {
                // a recreation keeps the host's config for the new instance, as a room switch does
                PlayerLive.getIns().setGsFastConfig(configBak);
            }
        }
    }

    /** Back asks before leaving: it shows the exit view, whose buttons stay or leave. */
    @Override
    public void onBackPressed() {
        relExit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSwitchMobile(int netClass) {
        // A repeat of the same network class is ignored; a change updates netStatus and then the
        // load view.
        if (netClass == netStatus) {
            return;
        }
        netStatus = netClass;
        showLinLoadPbView(netStatus);
    }

    protected void showLinLoadPbView(boolean isShow) {
        showLinLoadPbView(netStatus, isShow);
    }

    protected void showLinLoadPbView(int netStatus) {
        // Only network status 5 shows the view; any other value hides it.
        showLinLoadPbView(netStatus, netStatus == 5);
    }

    protected void onRoomReconnect() {
        // The reconnect view stays until a join result of 6 hides it.
        showReconnectView(true);
    }

    protected void onVideoStart() {
    }

    protected void onVideoOver() {
    }

    /** true when the player was already released another way (a room switch). */
    protected boolean onSkipPlayerRelease() {
        // Returning true makes onDestroy leave PlayerLive as it is.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregisters only while the registry still points at this screen, so a newer live screen
        // that registered meanwhile stays registered.
        WatchSessionRegistry.getIns().unregisterLive(this);
        if (!onSkipPlayerRelease()) {
            releasePlayer();
        }
        super.onDestroy();
    }

    /**
     * PlayerLive calls these on the thread its event arrived on, so each one posts its hook with
     * runOnUiThread, except the two reward methods.
     */
    private final PlayerLive.OnLiveListener liveListener = new PlayerLive.OnLiveListener() {
        @Override
        public void onJoin(final int result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 6 is the joined result, and it also hides a reconnect view left from an
                    // earlier attempt.
                    if (result == 6) {
                        showReconnectView(false);
                        onRoomJoinSuccess();
                    } else {
                        if (result == 9 || result == 10) { // the line is down: another one can be chosen
                            Toast.makeText(BaseWatchActivity.this, ResManager.getStringId("fs_gs_idc_unreachable"), Toast.LENGTH_LONG).show();
                        }
                        onRoomJoinStatus();
                    }
                }
            });
        }

        @Override
        public void onReconnecting() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRoomReconnect();
                    // netStatus is read on the UI thread, so the text matches the network at that
                    // moment.
                    showReconnectText(netStatus);
                }
            });
        }

        @Override
        public void onCaching(final boolean isCaching) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingView(isCaching);
                    // Caching shows both the loading view and the load bar, the bar using the
                    // current network status.
                    showLinLoadPbView(isCaching);
                }
            });
        }

        @Override
        public void onLiveStatus(final int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    receiveState(status);
                }
            });
        }

        @Override
        public void onSubject(final String subject) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateTitle(subject);
                }
            });
        }

        @Override
        public void onVideoBegin() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onVideoStart();
                }
            });
        }

        @Override
        public void onVideoEnd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onVideoOver();
                }
            });
        }

        @Override
        public void onLiveInfo(final LiveInfo liveInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseWatchActivity.this.onLiveInfo(liveInfo);
                }
            });
        }

        /** The screen posts these two to the UI thread itself. */
        @Override
        public void onRewordEnable(boolean enable) {
            showRewardBtn(enable);
        }

        @Override
        public void onRewardTip(String name, long total) {
            addTipDanma(name, total);
        }

        /** inviteType: 1 microphone, 2 camera, 3 both. */
        @Override
        public void onInvite(final int inviteType, final boolean isInvite) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Type 3 takes both branches, microphone first and then camera.
                    if (inviteType == 1 || inviteType == 3) {
                        onAudioMicInvite(isInvite);
                    }
                    if (inviteType == 2 || inviteType == 3) {
                        onVideoCameraInvite(isInvite);
                    }
                }
            });
        }

        /** 1: the microphone works; anything else: it is off. */
        @Override
        public void onMicNotify(final int state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state == 1) {
                        audioOpenUI();
                    } else {
                        audioCloseUI();
                    }
                }
            });
        }

        @Override
        public void onCameraNotify(final int state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state == 1) {
                        videoOpenUI();
                    } else {
                        videoCloseUI();
                    }
                }
            });
        }

        /** The site's rc (-103 no such webcast, -104 wrong join password), -1 no site, or ERR_TIME_OUT. */
        @Override
        public void onErr(int errCode) {
            // Maps the code to a message name: -104 gives fs_live_err_pwd_err, and a code not
            // listed, such as 5, gives fs_gs_error_login; each dialog closes the screen after OK.
            showErrAndExit(errCode == -103 ? "fs_live_err_num_unexist" : errCode == -104 ? "fs_live_err_pwd_err"
                    : errCode == -1 ? "fs_vod_err_domain" : errCode == AbsHttpAction.ERR_TIME_OUT ? "fs_vod_err_time_out" : "fs_gs_error_login");
        }

        @Override
        public void onLeave(int reason) {
            // Reason 0 is the user's own leave and needs no dialog; any other reason shows
            // fs_gs_leave_room and then closes.
            if (reason != 0) {
                showErrAndExit("fs_gs_leave_room");
            }
        }
    };

    /** Tells the user why the room is out of reach; OK closes the screen, as the recording screen's onVodErr does. */
    private void showErrAndExit(final String msgName) {
        // Posted to the UI thread because onErr and onLeave call this without posting.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrMsg("", getString(ResManager.getStringId(msgName)), getString(ResManager.getStringId("fs_gs_i_known")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // OK runs exit, which releases the player and finishes the screen.
                                exit();
                            }
                        });
            }
        });
    }
}
