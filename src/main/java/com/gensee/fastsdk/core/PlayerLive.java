/*
 * Routes one live room's player events to whichever screen and holders registered for them, and
 * keeps the few facts the screen reads back. A screen calls join with its InitParam and
 * OnLiveListener, and the Player then calls the OnPlayListener methods here. Each of these updates
 * liveStatus or the line list and forwards to the matching listener if one is set; events no
 * screen uses are dropped. Each listener is copied into a local before the null check, so the
 * check and the call see the same value even if release clears the field in between. release drops
 * the Player, every listener and the config, so the next join starts from connecting with a new
 * Player.
 */
package com.gensee.fastsdk.core;

import android.content.Context;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.vote.OnVoteListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The live player singleton: one Player for the open live room, the host's config for it, and the
 * room state the screen reads (live status, lines). It is the Player's one play listener and hands
 * each event on to the screen (OnLiveListener), the document holder and the interaction holders,
 * on the thread the event arrived on.
 * Live status: 0 not started, 1 living, 2 paused, 3 ended, 4 connecting (joining or reconnecting).
 */
public class PlayerLive implements OnPlayListener {
    private static final String TAG = "PlayerLive";
    /**
     * Created lazily by getIns and kept for the process; release resets its fields but never drops
     * the instance.
     */
    private static PlayerLive ins;

    /**
     * Created by getPlayer on first use and set to null by release, so a later getPlayer builds a
     * new one.
     */
    private Player mPlayer;
    /**
     * Set by the host; while it is null the isShow getters answer true and isSupportSystemPip
     * answers false.
     */
    private GSFastConfig gsFastConfig;
    private InitParam initParam;
    /**
     * Starts at 4 (connecting) and returns to 4 on join, onReconnecting and release; onJoin sets
     * 0, onPublish sets 1 or 2, and onLeave sets 3.
     */
    private int liveStatus = 4;
    /**
     * Replaced rather than changed by onIdcList and release, so a list a caller got earlier keeps
     * its old entries.
     */
    private List<PingEntity> idcList = new ArrayList<>();
    /**
     * Only the live screen's listener; the other four belong to holders and each has its own
     * setter.
     */
    private OnLiveListener onLiveListener;
    private OnDocListener onDocListener;
    private OnRollcallListener onRollcallListener;
    private OnLotteryListener onLotteryListener;
    private OnGotoPayListener onGotoPayListener;

    /** The events the live screen turns into its hooks. */
    public interface OnLiveListener {
        void onJoin(int result);

        void onReconnecting();

        void onCaching(boolean isCaching);

        /**
         * Sent by setLiveStatus on every change, even when the new status equals the previous one.
         */
        void onLiveStatus(int status);

        void onSubject(String subject);

        void onVideoBegin();

        void onVideoEnd();

        void onLiveInfo(LiveInfo liveInfo);

        /**
         * true when either payment channel is on, as combined in this class's onRewordEnable.
         */
        void onRewordEnable(boolean enable);

        void onRewardTip(String name, long total);

        void onInvite(int inviteType, boolean isInvite);

        void onMicNotify(int state);

        void onCameraNotify(int state);

        /** An error; a failed login gives the code as RtmpReq does. */
        void onErr(int errCode);

        /** Out of the room; reason 0 is the user's own leave. */
        void onLeave(int reason);
    }

    public interface OnDocListener {
        void onDocSwitch(int docType, String docName);
    }

    public interface OnRollcallListener {
        void onRollcall(int limitTime);
    }

    public interface OnLotteryListener {
        void onLottery(int cmd, String info);
    }

    public interface OnGotoPayListener {
        void onGotoPay(PayInfo payInfo);
    }

    /**
     * Synchronized so two threads calling it first at the same moment cannot make two instances.
     */
    public static synchronized PlayerLive getIns() {
        if (null == ins) {
            ins = new PlayerLive();
        }
        return ins;
    }

    /** The room's Player, made on first use (on the main thread: its timers run on that looper). */
    public Player getPlayer() {
        if (null == mPlayer) {
            mPlayer = new Player();
        }
        return mPlayer;
    }

    /**
     * The param and listener are stored before the Player joins, so callbacks that come during the
     * join find them; the status goes back to 4 until onJoin or onPublish moves it.
     */
    public void join(Context context, InitParam initParam, OnLiveListener l) {
        this.initParam = initParam;
        onLiveListener = l;
        liveStatus = 4;
        // This singleton, not the screen, is passed as the Player's listener.
        getPlayer().join(context, initParam, this);
    }

    /** Leaves the room and frees the Player and everything this singleton kept for it, the config included. */
    public void release() {
        GenseeLog.i(TAG, "release");
        // leave and release run only while a Player exists, so a second release call just resets
        // the fields again.
        if (null != mPlayer) {
            mPlayer.leave();
            mPlayer.release();
            mPlayer = null;
        }
        // With the listeners cleared, an event that still arrives only updates liveStatus or
        // idcList and reaches no screen or holder.
        onLiveListener = null;
        onDocListener = null;
        onRollcallListener = null;
        onLotteryListener = null;
        onGotoPayListener = null;
        initParam = null;
        // The config goes too; BaseWatchActivity puts it back when the screen is only being
        // recreated.
        gsFastConfig = null;
        liveStatus = 4;
        // A new list rather than clear(), so a list handed out earlier by getIdcList is left as it
        // was.
        idcList = new ArrayList<>();
    }

    public GSFastConfig getGsFastConfig() {
        return gsFastConfig;
    }

    public void setGsFastConfig(GSFastConfig gsFastConfig) {
        this.gsFastConfig = gsFastConfig;
    }

    public InitParam getInitParam() {
        return initParam;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    /** The lines (IDCs) the login offered; empty before login. */
    public List<PingEntity> getIdcList() {
        return idcList;
    }

    /**
     * Each section defaults to shown when no config is set, for example after release.
     */
    public boolean isShowDoc() {
        return null == gsFastConfig || gsFastConfig.isShowDoc();
    }

    public boolean isShowChat() {
        return null == gsFastConfig || gsFastConfig.isShowChat();
    }

    public boolean isShowQa() {
        return null == gsFastConfig || gsFastConfig.isShowQa();
    }

    public boolean isShowIntro() {
        return null == gsFastConfig || gsFastConfig.isShowIntro();
    }

    /**
     * The opposite default: picture-in-picture is off while no config is set.
     */
    public boolean isSupportSystemPip() {
        return null != gsFastConfig && gsFastConfig.isSupportSystemPip();
    }

    public void setOnDocListener(OnDocListener l) {
        onDocListener = l;
    }

    /**
     * Votes go straight to the Player rather than through this class; the call creates the Player
     * if none exists yet.
     */
    public void setOnVoteListener(OnVoteListener l) {
        getPlayer().setOnVoteListener(l);
    }

    public void setOnRollcallListener(OnRollcallListener l) {
        onRollcallListener = l;
    }

    public void setOnLotteryListener(OnLotteryListener l) {
        onLotteryListener = l;
    }

    public void setOnGotoPayListener(OnGotoPayListener l) {
        onGotoPayListener = l;
    }

    /**
     * Every status change passes through here so the screen hears each one; with no listener the
     * stored value is still updated.
     */
    private void setLiveStatus(int status) {
        liveStatus = status;
        OnLiveListener l = onLiveListener;
        if (null != l) {
            l.onLiveStatus(status);
        }
    }

    @Override
    public void onJoin(int result) {
        GenseeLog.i(TAG, "onJoin " + result);
        // Only result 6 sets the status to 0 (not started), and onPublish later moves it to living
        // or paused; any other result keeps the 4 that join set.
        if (result == 6) {
            setLiveStatus(0);
        }
        OnLiveListener l = onLiveListener;
        if (null != l) {
            l.onJoin(result);
        }
    }

    @Override
    public void onLeave(int reason) {
        GenseeLog.i(TAG, "onLeave " + reason);
        // Any leave, the user's own included, marks the room ended (3) before the screen hears the
        // reason.
        setLiveStatus(3);
        OnLiveListener l = onLiveListener;
        if (null != l) {
            l.onLeave(reason);
        }
    }

    @Override
    public void onErr(int errCode) {
        // Errors leave liveStatus as it is.
        GenseeLog.e(TAG, "onErr " + errCode);
        OnLiveListener l = onLiveListener;
        if (null != l) {
            l.onErr(errCode);
        }
    }

    @Override
    public void onReconnecting() {
        // A reconnect returns the status to 4 (connecting) until the next onPublish.
        setLiveStatus(4);
        OnLiveListener l = onLiveListener;
        if (null != l) {
            l.onReconnecting();
        }
    }

    @Override
    public void onUserJoin(UserInfo user) {
    }

    @Override
    public void onUserLeave(UserInfo user) {
    }

    @Override
    public void onUserUpdate(UserInfo user) {
    }

    @Override
    public void onRosterTotal(int total) {
    }

    @Override
    public void onCaching(boolean isCaching) {
        OnLiveListener l = onLiveListener;
        if (null != l) {
            l.onCaching(isCaching);
        }
    }

    @Override
    public void onPublish(boolean isPublish) {
        // Publishing gives living (1) and a stop gives paused (2); the screen hears this only
        // through onLiveStatus.
        setLiveStatus(isPublish ? 1 : 2);
    }

    @Override
    public void onSubject(String subject) {
        OnLiveListener l = onLiveListener;
        if (null != l) {
            l.onSubject(subject);
        }
    }

    @Override
    public void onDocSwitch(int docType, String docName) {
        OnDocListener l = onDocListener;
        if (null != l) {
            l.onDocSwitch(docType, docName);
        }
    }

    @Override
    public void onPageSize(int pageId, int w, int h) {
    }

    @Override
    public void onScreenStatus(boolean isAs) {
    }

    @Override
    public void onModuleFocus(int type) {
    }

    @Override
    public void onVideoBegin() {
        OnLiveListener l = onLiveListener;
        if (null != l) {
            l.onVideoBegin();
        }
    }

    @Override
    public void onVideoEnd() {
        OnLiveListener l = onLiveListener;
        if (null != l) {
            l.onVideoEnd();
        }
    }

    @Override
    public void onVideoSize(int w, int h, boolean isAs) {
    }

    @Override
    public void onVideoDataNotify() {
    }

    @Override
    public void onAudioLevel(int level) {
    }

    @Override
    public void onPublicMsg(BroadCastMsg msg) {
    }

    @Override
    public void onInvite(int inviteType, boolean isInvite) {
        OnLiveListener l = onLiveListener;
        if (null != l) {
            l.onInvite(inviteType, isInvite);
        }
    }

    @Override
    public void onMicNotify(int state) {
        OnLiveListener l = onLiveListener;
        if (null != l) {
            l.onMicNotify(state);
        }
    }

    @Override
    public void onCameraNotify(int state) {
        OnLiveListener l = onLiveListener;
        if (null != l) {
            l.onCameraNotify(state);
        }
    }

    @Override
    public void onLiveText(String lang, String content) {
    }

    @Override
    public void onRollcall(int limitTime) {
        OnRollcallListener l = onRollcallListener;
        if (null != l) {
            l.onRollcall(limitTime);
        }
    }

    @Override
    public void onLottery(int cmd, String info) {
        OnLotteryListener l = onLotteryListener;
        if (null != l) {
            l.onLottery(cmd, info);
        }
    }

    @Override
    public void onFileShare(int cmd, String fileName, String fileUrl) {
    }

    @Override
    public void onFileShareDl(int ret, String fileUrl, String filePath) {
    }

    @Override
    public void onThirdVote(String url) {
    }

    @Override
    public void onGetUserInfo(UserInfo[] infos) {
    }

    @Override
    public void onRedBagTip(RewardResult result) {
        OnLiveListener l = onLiveListener;
        if (null != l) {
            // The reward result's name and amount go to the screen's tip.
            l.onRewardTip(result.getName(), result.getAmount());
        }
    }

    @Override
    public void onIdcList(List<PingEntity> pings) {
        // Copied into a new list so later changes to the Player's list do not show through
        // getIdcList; a null list becomes empty.
        idcList = null == pings ? new ArrayList<PingEntity>() : new ArrayList<>(pings);
    }

    @Override
    public void onRewordEnable(boolean enableAlipay, boolean enableWxpay) {
        OnLiveListener l = onLiveListener;
        if (null != l) {
            // The two payment channels collapse into one flag: Alipay off and WeChat Pay on gives
            // true, and only both off gives false.
            l.onRewordEnable(enableAlipay || enableWxpay);
        }
    }

    @Override
    public void onLiveInfo(LiveInfo liveInfo) {
        OnLiveListener l = onLiveListener;
        if (null != l) {
            l.onLiveInfo(liveInfo);
        }
    }

    @Override
    public void onHongbaoEnable(boolean enable) {
    }

    @Override
    public void onGotoPay(PayInfo info) {
        OnGotoPayListener l = onGotoPayListener;
        if (null != l) {
            l.onGotoPay(info);
        }
    }

    @Override
    public void onDoubleTeacherStatusChange(int status) {
    }

    @Override
    public void onAutoSwitchIdcSuccess() {
    }

    @Override
    public void onCdnEnable(String currentCdnName, String[] cdnList) {
    }

    @Override
    public void onPlayerType(PlayerType playerType) {
    }
}
