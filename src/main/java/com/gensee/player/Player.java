/*
 * Joins a live room as an attendee and relays everything the native player reports to the app's
 * play, chat, Q&A and vote listeners. Joining runs as a fixed chain: join, login through RtmpReq,
 * fetch the network-selection config, PlayerEnv.init, then NativePlayer.join. The chain's answers
 * arrive in onResult, onPreferredNetworkConfig and the joinRoom overloads. The inner native
 * listener also switches nodes on its own. It counts buffering ticks and failed joins on the
 * main-thread Handler and moves to another IDC or to HLS when a limit is reached. State shared
 * across these steps (loginEntity, selfInfo, joinType, the IDC lists) is set while joining, so leave must
 * come before release.
 */
package com.gensee.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.gensee.chatfilter.SensiviteWordFilter;
import com.gensee.common.GenseeConfig;
import com.gensee.common.PlayerEnv;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.ClassGroup;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.media.AVConfig;
import com.gensee.media.IVideoIndication;
import com.gensee.net.RewardAction;
import com.gensee.net.RtmpReq;
import com.gensee.net.StringRes;
import com.gensee.pdu.GSDocView;
import com.gensee.routine.UserInfo;
import com.gensee.service.IBaseExtension;
import com.gensee.service.IRedEnvelopes;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.utils.FileUtil;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.videoparam.VideoParam;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVoteView;
import com.gensee.view.IChatView;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.IQaView;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the chat, Q&A and vote module interfaces so the SDK's own views, once given this
 * instance through setModuleHandle, can send messages and votes through it.
 */
public class Player implements IPlayerChat, IPlayerQA, IPlayerVote {
    private static final String TAG_PREFIX = "Player";
    /**
     * Rebuilt per instance in the constructor, so log lines from two players can be told apart.
     */
    private String TAG = TAG_PREFIX;
    /**
     * Created once in the constructor and never replaced; every media, join, chat and vote request
     * goes through this object.
     */
    private NativePlayer mPlayer;
    private InitParam initParam;
    /** 播放器状态回调监听对象 */
    private OnPlayListener mListener;
    private OnQaListener mQaListener;
    private OnChatListener onChatListener;
    private OnVoteListener voteCallback;

    private IQaView mQaView;
    private IChatView mChatView;

    private RtmpReq req;
    private Context mContext;

    /**
     * Holds the ids of questions this user has posted, mapped to the user's own id; onQa uses it
     * to drop the server's echo of those questions.
     */
    private HashMap<String, Long> mQaMap;
    /**
     * Ids of public chat messages this user sent; OnChatWithPublic swallows the matching echo once
     * and removes the id.
     */
    private Set<String> selfChatMsgs;
    /**
     * Login result; stays null until joinRoom(Context, LoginResEntity) stores it, so every reader
     * checks it or runs only after joining.
     */
    private LoginResEntity loginEntity;
    /** 敏感词过滤器 */
    private SensiviteWordFilter mWordFilter;
    /** 节点列表 */
    private List<String> idcs = new ArrayList<>();
    /** 优选节点列表 */
    private List<String> preferredIdcs = new ArrayList<>();
    /** 海外节点列表 */
    private List<String> mOverseasIDCList=new ArrayList<>();
    /** 自身信息 */
    private UserInfo selfInfo;
    /**
     * Notified of "hongbao" reward results in onRedBagTip; initialised with the login entity
     * either on registration or in joinRoom, whichever comes later.
     */
    private IRedEnvelopes redEnvelopes;
    /**
     * Created lazily by registerExtension; every entry receives the unwrapped payload in
     * onObjectMsg.
     */
    private List<IBaseExtension> extensions;
    /** 双导播模式 */
    private int doubleTeacherStatus;

    /**
     * Last requested video rate; passed to every native join and compared in switchRate to reject
     * a request for the rate already in use.
     */
    private VideoRate rate = VideoRate.RATE_NORMAL;

    /**
     * Set by onPublish; buffering and join-timeout node switching only act while this is true.
     */
    private boolean isPublish = false;
    /**
     * Kept so onReconnecting can end a buffering phase that is still open.
     */
    private boolean isCaching = false;
    /** 聊天消息 */
    private MsgQueue mChatMsgQueue;
    /** Qa消息 */
    private QaMsgQueue mQaMsgQueue;
    /** 用户管理器 */
    private UserManager mUserManager = new UserManager();
    private GenseeLog mGenseeLog;
    /**
     * Bound to the Looper of the thread that constructs the Player; every switching timer is
     * posted here, and removeCallbacksAndMessages(null) cancels all of them at once.
     */
    Handler mHandler = new Handler();
    /** 是否自动优选网络 */
    private boolean autoPreferredNetwork = false;
    /** 是否上传优选网络日志 */
    private boolean uploadPreferredNetworkLog = false;
    /** 优选网络配置 */
    private PreferredNetworkConfig preferredNetworkConfig;
    /** 1 用户切换节点  2 自动切换节点  -1 其他 */
    private int joinType = -1;

    public Player() {
        mPlayer = new NativePlayer();
        // The identity hash in hex gives a per-instance suffix, for example "Player@1a2b3c", and
        // the same suffix is bound into the native player's log lines.
        String tag = "@" + Integer.toHexString(System.identityHashCode(this));
        TAG = TAG_PREFIX + tag;
        mPlayer.bindLogTag(tag);
        // The queues are created before any join, so getChatMsgQueue and getQaMsgQueue never
        // return null, although their databases are opened only after login.
        initMsgQueue();
    }

    /**
     * 设置音频输入音量
     *
     * @param volume
     *            音量大小
     */
    public void setAudioVolume(float volume) {
        mPlayer.setAudioVolume(volume);
    }

    /**
     * 获取当前音频输入音量
     *
     * @return 音量大小
     */
    public float getAudioVolume() {
        return mPlayer.getAudioVolume();
    }

    /**
     * 设置视频输出容器
     * 
     * @param av
     *            视频输出容器
     */
    public void setGSVideoView(IVideoIndication av) {
        mPlayer.setGSVideoView(av);
    }

    /**
     * 设置文档输出容器
     * 
     * @param docView
     *            文档输出容器
     */
    public void setGSDocView(GSDocView docView) {
        mPlayer.setGSDocView(docView);
    }

    /**
     * 设置文档输出容器
     * 
     * @param docViewGx
     *            文档输出容器
     */
    public void setGSDocViewGx(GSDocViewGx docViewGx) {
        mPlayer.setGSDocViewGx(docViewGx);
    }

    /**
     * 设置聊天视图容器
     * 
     * @param v
     *            ssdk自带的聊天视图
     */
    public void setGSChatView(IChatView v) {
        // A null view is ignored. Otherwise the view gets this player as its send handle, is kept
        // so release can free it, and becomes the chat listener.
        if (v != null) {
            v.setModuleHandle(this);
            mChatView = v;
            setOnChatListener(v);
        }
    }

    /**
     * 初始化消息队列
     */
    private void initMsgQueue() {
        // The null checks make a second call keep the existing queues and their contents.
        // The shared queues: each join's initMsgDb closes the database the last join opened.
        if (mChatMsgQueue == null) {
            mChatMsgQueue = MsgQueue.getIns();
        }

        if (mQaMsgQueue == null) {
            mQaMsgQueue = QaMsgQueue.getIns();
        }
    }

    /**
     * 设置投票视图容器
     * 
     * @param v
     *            ssdk自带的投票视图
     */
    public void setGSVoteView(GSVoteView v) {
        // The view becomes the vote listener and gets this player as its handle, so its submit
        // reaches voteSubmit.
        if (v != null) {
            setOnVoteListener(v);
            v.setModuleHandle(this);// 设置投票模块
        }
    }

    /**
     * 设置Qa视图容器
     * 
     * @param qaView
     */
    public void setGSQaView(IQaView qaView) {
        // Same wiring as the chat view: send handle, a reference kept for release and
        // onReconnecting, and registration as the Q&A listener.
        if (qaView != null) {
            qaView.setModuleHandle(this);
            mQaView = qaView;
            setOnQaListener(qaView);
        }
    }

    /**
     * 获取当前IdcId
     */
    public String getCurIdc() {
        return mPlayer.getIdcId();
    }

    /**
     * 设置节点ID（节点切换）
     * 
     * @param idcId
     *            节点ID
     * @return true:设置成功，false:设置失败
     */
    public boolean setIdcId(String idcId, OnTaskRet taskRet) {
        // joinType 1 marks a switch the user asked for; onJoin reports its result directly and
        // never retries another node for it.
        joinType = 1;
        trackPreferredLog(4, 7, "switch idc by user");

        return mPlayer.setIdcId(idcId, taskRet);
    }

    private boolean setIdcIdInternal(String idcId, OnTaskRet taskRet) {
        // joinType 2 marks an automatic switch: a success is counted in changeIdcTime, and a
        // failure with codes 9 or 10 makes onJoin try the next node.
        joinType = 2;
        trackPreferredLog(4, 7, "switch idc by auto");

        return mPlayer.setIdcId(idcId, taskRet);
    }

    public void setOnQaListener(OnQaListener qaListener) {
        mQaListener = qaListener;
    }

    /**
     * 设置聊天监听
     * 
     * @param onChatListener
     */
    public void setOnChatListener(OnChatListener onChatListener) {
        this.onChatListener = onChatListener;
        // Replays the site's student private-chat flag at once if login has already happened, so a
        // listener attached after joining still receives it.
        notifySitePriChat(onChatListener, loginEntity);
    }



    private void notifySitePriChat(OnChatListener onChatListener, LoginResEntity entity) {
        if (onChatListener != null && entity != null) {
            onChatListener.onStuPriChat(entity.isSiteSutChatEnable());
        }
    }

    /**
     * 设置投票监听
     * 
     * @param voteListener
     */
    public void setOnVoteListener(OnVoteListener voteListener) {
        voteCallback = voteListener;
    }

    /**
     * 加入直播房间
     *
     * @param context
     *            当前应用的application
     * @param p
     *            用户请求直播信息
     * @param l
     *            回调监听对象
     */
    public void join(Context context, InitParam p, OnPlayListener l) {
        // A null context or param only logs; the listener is neither stored nor called.
        if (context == null || p == null) {
            GenseeLog.e(TAG, "join context = " + context + " p = " + p);
            return;
        }
        // Stored before the login starts because onResult and onErr report to it, and
        // onPreferredNetworkConfig continues the join only while it is non-null.
        mListener = l;
        // The ports are handed to the native player before the login request is sent.
        setServerPort(p.getHttpPort(), p.getWebsocketPort());
        initWithParam(context, p);

    }


    public void outputLogText(String text) {
        Log.i(TAG, "outputLog: " + text);
        if (null != mListener) {
        }
    }

    private void initDB(Context context) {
    }

    protected void initWithParam(Context context, final InitParam p) {
        // Detaching the previous request's callback stops a late answer from an earlier join from
        // driving this one.
        if (req != null) {
            req.setCallback(null);
        }
        // A fresh track log is made for each join; leave and onLeave unbind it, and release ends
        // its upload.
        mGenseeLog = new GenseeLog();
        req = new RtmpReq(context, new RtmpReq.Callback() {
            // Captured in onResult and read in onPreferredNetworkConfig, so the login answer must
            // arrive before the config answer or joinRoom receives null and reports -2.
            private LoginResEntity loginResEntity = null;
            @Override
            public void onResult(final LoginResEntity loginResEntity) {
                // 记录服务端返回的idc列表
                List<PingEntity> pingEntities = loginResEntity.getPingArray();
                // The IDC list is replaced only when the server returns a non-empty ping list;
                // entries with an empty id are skipped.
                if (pingEntities != null && pingEntities.size() > 0) {
                    idcs = new ArrayList<>(1);
                    for (PingEntity pe : pingEntities) {
                        if (pe != null && !StringUtil.isEmpty(pe.getIdcId())) {
                            idcs.add(pe.getIdcId());
                        }
                    }
                }

                OnPlayListener l = mListener;
                if (l != null) {
                    l.onIdcList(pingEntities);
                    // Each pay method is enabled only when a pay-notify URL exists and that method
                    // is supported; with an empty URL both flags are false.
                    boolean noPayNotifyUrl = StringUtil.isEmpty(loginResEntity.getPayNotifyUrl());
                    l.onRewordEnable(!noPayNotifyUrl && loginResEntity.isAliPaySupport(),
                            !noPayNotifyUrl && loginResEntity.isWxPaySupport());
                    l.onLiveInfo(loginResEntity);
                    l.onHongbaoEnable(!StringUtil.isEmpty(loginResEntity.getRedPacketApi()));
                }

                this.loginResEntity = loginResEntity;
                // The net-config answer arrives in onPreferredNetworkConfig, which carries the
                // join on.
                req.requestNetConfig();
                GenseeLog.setLogCollectEnabled(loginResEntity.isConsoleLogEnabled(), "Android-logger", buildLogDeviceInfo());
            }

            @Override
            public void onPreferredNetworkConfig(String result) {
                // An empty config leaves both flags false and falls through to the default timing
                // below.
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("netSelection")) {
                            JSONArray netSelection =  jsonObject.getJSONArray("netSelection");
                            for (int i = 0; i < netSelection.length(); i++) {
                                String param = netSelection.getString(i);
                                // Each entry is "host" or "host:mode", and only its host part is
                                // compared, without regard to case, with the domain before its
                                // first colon. For domain "host:8080", the entry "host:Log" turns
                                // on only log upload, while a bare "host" turns on automatic
                                // switching.
                                String[] splitArr = param.split(":");
                                if (splitArr[0].equalsIgnoreCase(p.getDomain().split(":")[0])) {
                                    // Suffix mapping: none or "Preferred" turns on automatic
                                    // switching, "Log" turns on upload only, "Log&&Preferred"
                                    // turns on both, and any other suffix still turns on automatic
                                    // switching.
                                    if (splitArr.length == 1 || splitArr[splitArr.length-1].equalsIgnoreCase("Preferred")) {
                                        autoPreferredNetwork = true;
                                    } else if (splitArr[splitArr.length-1].equalsIgnoreCase("Log")) {
                                        uploadPreferredNetworkLog = true;
                                    } else if (splitArr[splitArr.length-1].equalsIgnoreCase("Log&&Preferred")) {
                                        autoPreferredNetwork = true;
                                        uploadPreferredNetworkLog = true;
                                    } else {
                                        autoPreferredNetwork = true;
                                    }
                                }
                            }
                        }
                        // 优选网络参数
                        preferredNetworkConfig = new PreferredNetworkConfig(jsonObject.getInt("waitingNumber"), jsonObject.getInt("waitingTimes"));
                        // The overseas list is rebuilt from each config; selectPreferredIdcs
                        // removes these nodes unless the current node is one of them.
                        mOverseasIDCList = new ArrayList<>();
                        if (jsonObject.has("overseasIDCList")) {
                            JSONArray overseasIDCList = jsonObject.getJSONArray("overseasIDCList");
                            for (int i = 0; i < overseasIDCList.length(); i++) {
                                mOverseasIDCList.add(overseasIDCList.getString(i));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        GenseeLog.e(e);
                    }
                }
                // The default is 5 buffering ticks and a 15-second timeout.
                if (preferredNetworkConfig == null) {
                    GenseeLog.w(TAG, " preferredNetworkConfig is null use default config ");
                    preferredNetworkConfig = new PreferredNetworkConfig(5, 15);
                }
                if (mGenseeLog != null) {
                    mGenseeLog.saveTrackLog(4, 1, TAG, "服务端是否配置了优选网络模式：" + autoPreferredNetwork );
                    mGenseeLog.saveTrackLog(4, 1, TAG, "是否上传优选网络日志：" + uploadPreferredNetworkLog );
                }
                outputLogText("服务端是否配置了优选网络模式：" + autoPreferredNetwork );
                outputLogText("是否上传优选网络日志：" + uploadPreferredNetworkLog );

                // Without a play listener the join stops here, and no join request is made.
                if(null != mListener) {
                    joinRoom(context, loginResEntity);
                }

                // Kept for onGetLog, which needs the domain and service type to send a diagnostics
                // report.
                initParam = p;
                // The message databases are keyed by webcast id and opened with the application
                // context that joinRoom has just stored.
                mChatMsgQueue.initMsgDb(mContext, loginResEntity.getWebcastId());
                mQaMsgQueue.initMsgDb(mContext, loginResEntity.getWebcastId());
            }


            @Override
            public void onErr(int errCode) {
                if (null != mListener) {
                    mListener.onErr(errCode);
                }
            }
        });
        req.setbAttendeeOnly(true);
        // Starts the login request; its answer arrives in onResult above, or a failure arrives in
        // onErr.
        req.initWithGensee(p);
    }

    private static String buildLogDeviceInfo() {
        // Produces text like "Android 13; Brand Model; sdk <version>" that is attached to
        // collected console logs.
        return "Android " + Build.VERSION.RELEASE + "; " + Build.BRAND + " " + Build.MODEL + "; sdk " + GenseeConfig.getSDKVersion();
    }

    /**
     * When log upload is on, the message goes to the track log, which is skipped if that log has
     * already been released. Otherwise it goes only to the local info log. Either way it is echoed
     * through outputLogText.
     */
    private void trackPreferredLog(int priority, int tag , String msg) {
        if (uploadPreferredNetworkLog) {
            if (mGenseeLog != null) {
                mGenseeLog.saveTrackLog(priority, tag, TAG, msg);
            }
        } else {
            GenseeLog.i(TAG, msg);
        }
            outputLogText(msg);
    }

    /**
     * 离开直播或点播
     */
    public void leave() {
        trackPreferredLog(4, 2,"leave");
        if (mGenseeLog != null) {
            // Unbinding first means that track entries written later, for example from native
            // callbacks during teardown, no longer go to this session's log.
            mGenseeLog.unbind();
        }
        // Detaching the login callback stops a config answer that arrives after leave from
        // starting joinRoom again.
        if (req != null) {
            req.setCallback(null);
        }
        // The native leave result is ignored here; the listener learns of the exit through
        // onLeave.
        mPlayer.leave(new OnTaskRet() {

            @Override
            public void onTaskRet(boolean isOk, int retCode, String desc) {
            }
        });

    }

    /**
     * 释放对象、置空所有监听（当不使用播放对象后）
     * <p />
     * 
     * 在leave后，且不再次使用播放对象后调用
     */
    public void release() {
        // Meant for use after leave. Listeners are nulled before the native release so native
        // callbacks during teardown reach no app code.
        GenseeLog.i(TAG, "release");
        if (mGenseeLog != null) {
            mGenseeLog.endUploadTrackLog();
            mGenseeLog = null;
        }
        mUserManager.clear();
        mListener = null;
        // Cancels every pending join timeout, buffering counter and expiry tick.
        mHandler.removeCallbacksAndMessages(null);
        if (mChatView != null) {
            mChatView.release();
            mChatView = null;
        }

        if (null != mQaView) {
            mQaView.release();
            mQaView = null;
        }

        mQaListener = null;
        onChatListener = null;
        voteCallback = null;
        // Resetting the rate means a reused instance joins at the normal rate, and switchRate
        // compares against that default.
        rate = VideoRate.RATE_NORMAL;
        if (mQaMap != null) {
            mQaMap.clear();
        }

        if (selfChatMsgs != null) {
            selfChatMsgs.clear();
        }
        mPlayer.release(null);
        if (mWordFilter != null) {
            mWordFilter.release();
        }
        doubleTeacherStatus = 0;
        if (extensions != null) {
            extensions.clear();
        }
        // With the context gone, onGetLog stops sending reports.
        mContext = null;
    }

    /**
     * 获取int值
     * 
     * @param strValue
     * @return
     */
    private int getIntValue(String strValue) {
        // Returns 0 for null or non-numeric text, so "abc" becomes 0 rather than an exception.
        try {
            return Integer.valueOf(strValue);
        } catch (Exception e) {
            GenseeLog.w(e.toString());
        }

        return 0;
    }

    public MsgQueue getChatMsgQueue() {
        return mChatMsgQueue;
    }

    public QaMsgQueue getQaMsgQueue() {
        return mQaMsgQueue;
    }

    /**
     * CACHE_TIME is how many one-second buffering ticks within 30 seconds trigger a switch (more
     * than CACHE_TIME are needed). TIMEOUT is in seconds: how long buffering, or a switched join,
     * may last before the next node is tried.
     */
    public static class PreferredNetworkConfig {
        /** 切换频率 */
        public int CACHE_TIME = 5;
        /** 超时时长 */
        public int TIMEOUT = 15;

         PreferredNetworkConfig(int cacheTime, int timeout) {
            this.CACHE_TIME = cacheTime;
            this.TIMEOUT = timeout;
        }
    }

    /**
     * Passed to every NativePlayer.join. Besides forwarding events it owns the automatic-switching
     * state: the buffering tick queue, recent switch times and the timeout runnables.
     */
    private NativePlayer.OnNativeListener nativeCallback = new NativePlayer.OnNativeListener() {

        @Override
        public void onUserUpdate(UserInfo ui) {
            // The user manager is updated before listeners are told, so a listener that queries it
            // sees the new state.
            mUserManager.userUpdate(ui, 0);
            if (mListener != null) {
                mListener.onUserUpdate(ui);
            }
            if (null != mChatView) {
                mChatView.updateChatTarget(ui, false);
            }
        }

        @Override
        public void onUserLeave(UserInfo ui) {
            mUserManager.userLeave(ui.getUserId());
            if (null != mChatView) {
                mChatView.updateChatTarget(ui, true);
            }
            if (mListener != null) {
                mListener.onUserLeave(ui);
            }
        }

        @Override
        public void onUserJoin(UserInfo ui) {
            // Relies on selfInfo, which joinRoom sets before the native join that produces these
            // callbacks.
            mUserManager.userJoin(ui, selfInfo.getUserId());
            if (mListener != null) {
                mListener.onUserJoin(ui);
            }
        }

        @Override
        public void onRosterTotal(int total) {
            if (null != mListener) {
                mListener.onRosterTotal(total);
            }
        }

        @Override
        public void onReconnecting() {
            trackPreferredLog(5, 6,"onReconnecting");

            if (null != mListener) {
                mListener.onReconnecting();
            }
            if (onChatListener != null) {
                onChatListener.onReconnection();
            }
            if (mQaView != null) {
                mQaView.onReconnection();
            }
            // A reconnect ends any open buffering phase: onCaching(false) tells the listener and
            // cancels the buffering timers.
            if (isCaching) {
                onCaching(false);
            }

        }

        @Override
        public void onLeave(int reason) {
            if (mGenseeLog != null) {
                // The leave reason is saved before the log is unbound, because after unbinding
                // nothing more is recorded for this session.
                mGenseeLog.saveTrackLog(4, 2, TAG, "onLeave reason = " + reason);
                mGenseeLog.unbind();
            }
            if (null != mListener) {
                mListener.onLeave(reason);
            }
            // Cancels pending node switches so none fires after the room has been left.
            mHandler.removeCallbacksAndMessages(null);
            GenseeLog.d(TAG, "removeCallbacksAndMessages onLeave");
        }

        private void selectPreferredIdcs() {
            // If the current node is overseas, the whole list is used; otherwise overseas nodes
            // are removed. Example: idcs [A, B, X], overseas [X], current A gives [A, B].
            if (mOverseasIDCList.contains(getCurIdc())) {
                preferredIdcs = idcs;
            } else {
                preferredIdcs = new ArrayList<>(idcs);
                preferredIdcs.removeAll(mOverseasIDCList);
            }
            trackPreferredLog(4, 1, "onJoin preferredIdcs: " + preferredIdcs.toString());
        }

        /**
         * 加入直播回调
         * 
         * @param result
         *            直播进入结果
         */
        @Override
        public void onJoin(int result) {
            if (mGenseeLog != null) {
                mGenseeLog.saveTrackLog(4, 2, TAG, "onJoin result = " + result);
                mGenseeLog.saveTrackLog(4, 1, TAG, "currentIdc  = " + getCurIdc());
            }
            outputLogText("onJoin result = " + result);
            outputLogText("currentIdc  = " + getCurIdc());

            if (result == 6) { // 加入成功
                // The preferred list is built only on a plain join (joinType -1) with automatic
                // switching on and no CDN; later automatic switches reuse it.
                if (autoPreferredNetwork && joinType == -1 && !mPlayer.useCdn) {
                    outputLog("启动优选逻辑！");
                    selectPreferredIdcs();
                }
                if (joinType ==2 ) {
                    // Each successful automatic switch is timestamped so selectNewIdc can limit
                    // how many happen within five minutes.
                    changeIdcTime.add(System.currentTimeMillis());
                    trackPreferredLog(4, 7, "autoPreferredNetwork success!!! use " + (System.currentTimeMillis() - selectNewIdcTime)/1000 + "second");
                    if (null != mListener) {
                        mListener.onAutoSwitchIdcSuccess();
                    }
                }
                // A successful join starts buffering detection again from zero.
                cacheTime.clear();
            }
            // Cancels the join timeout and any buffering timers left from the previous node before
            // deciding what to do next.
            mHandler.removeCallbacksAndMessages(null);
            // Any result other than 9 or 10 is reported and joinType reset; 9 and 10 are logged as
            // an unreachable node and may lead to another switch.
            if (9 != result && 10 != result) {
                onJoinRet(result);
                joinType = -1;
            } else {
                if (mGenseeLog != null) {
                    mGenseeLog.saveTrackLog(6, 2, TAG, "onJoin: 节点无法连接");
                }
                outputLogText("onJoin: 节点无法连接");
                // Only a failed automatic switch keeps switching. A first join or a user switch
                // that fails this way is reported at once, and so is a failed automatic switch
                // once selectNewIdc refuses.
                if (autoPreferredNetwork && joinType == 2) {
                    trackPreferredLog(4, 1, "Start preferred network");
                    if (!selectNewIdc()) {
                        trackPreferredLog(5, 1, "AutoPreferredNetwork failed, tried too many times.");
                        onJoinRet(result);
                        joinType = -1;
                    }
                } else {
                    GenseeLog.i(TAG, "onJoinRet，autoPreferredNetwork " + autoPreferredNetwork+ " joinType:" + joinType);
                    onJoinRet(result);
                    joinType = -1;
                }
            }

            // CDN details and the player type are reported after every join result, whatever the
            // result.
            if (null != mListener && mPlayer.useCdn) {
                mListener.onCdnEnable(mPlayer.currentCdnName, mPlayer.cdnList);
            }
            if (null != mListener) {
                mListener.onPlayerType(mPlayer.playerType);
            }
        }


        // Posted by selectNewIdc for TIMEOUT seconds; onJoin removes it when an answer arrives in
        // time. If it fires during a live broadcast, the next node is tried.
        private Runnable joinTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                trackPreferredLog(4, 2, "joinTimeoutRunnable");
                if (!isPublish) { // 只在开播的时候检测加入房间的超时时间
                    return;
                }
                trackPreferredLog(4, 2, "selectNewIdc, but join timeout，select next idc");
                selectNewIdc();
            }
        };

        private long selectNewIdcTime = 0;

        // Returns true when a new node join or an HLS rejoin has been started. It returns false
        // when the switch limit is hit, automatic switching is off, or no next node exists. It
        // first cancels every Handler task, which is why callers clear cacheTime themselves.
        private boolean selectNewIdc() {
            mHandler.removeCallbacksAndMessages(null);

            // 清除过期的原时间数据
            long currTime = System.currentTimeMillis();
            // Drops switch times older than 300000 ms (five minutes). Example: at 12:10 a switch
            // made at 12:04 is discarded and one made at 12:06 is kept.
            while (changeIdcTime.size() != 0 && changeIdcTime.peek() < currTime - 1000 * 60 * 5) {
                GenseeLog.i("remove changeIdcTime:" + changeIdcTime.poll());
            }

            // On CDN, HLS or double-teacher/group sessions, four recent switches stop any further
            // switching. In other sessions, three recent switches trigger the HLS fallback
            // instead.
            if (mPlayer.useCdn || mPlayer.playerType == OnPlayListener.PlayerType.HLS || isDoubleTeacherOrGroup()) {
                // 多于3次，就不再切
                if (changeIdcTime.size() >= 4) {
                    trackPreferredLog(4, 7, "5分钟内切换了4次节点，不再切换。");
                    joinType = -1;
                    return false;
                }
            } else {
                // 多于2次，就切换到hls
                if (changeIdcTime.size() >= 3) {
                    trackPreferredLog(4, 7, "5分钟内成功切换了3次，切换至hls。");
                    // joinType 2 makes the HLS rejoin's onJoin count as an automatic switch, so a
                    // failure there can continue switching.
                    joinType = 2;

                    switchToHlsMode();
                    return true;
                }
            }

            if (!autoPreferredNetwork) {
                trackPreferredLog(4, 6, "autoPreferredNetwork is close.return");
                return false;
            }
            trackPreferredLog(4, 7, "自动切换节点");
            // 切换节点
            String newIdc = getNextIdcId();
            if (!StringUtil.isEmpty(newIdc)) {
                trackPreferredLog(4, 7, "selectNewIdc " + newIdc + ", old idc is " + getCurIdc());
                // Taken as the start time so the success log in onJoin can report how many seconds
                // the switch took.
                selectNewIdcTime = System.currentTimeMillis();

                setIdcIdInternal(newIdc, null);
                // With the default TIMEOUT of 15, the next node is tried if no join answer arrives
                // within 15000 ms.
                mHandler.postDelayed(joinTimeoutRunnable, preferredNetworkConfig.TIMEOUT * 1000);
                GenseeLog.d(TAG, "postDelayed joinTimeoutRunnable " + preferredNetworkConfig.TIMEOUT * 1000);
                return true;
            }
            return false;
        }

        private void switchToHlsMode() {
            // The rejoin must wait for the native leave to finish, so it runs inside the leave
            // callback. It uses the stored login entity with the forced-stream flag set.
            mPlayer.leave(new OnTaskRet() {
                @Override
                public void onTaskRet(boolean isOk, int retCode, String desc) {
                    selectNewIdcTime = System.currentTimeMillis();
                    joinRoomWithHls(loginEntity);
                }
            });
        }

        private String getNextIdcId() {
            String curIdc = getCurIdc();
            String newIdc = "";
            // 当前节点不在切换列表中，切换至 auto
            if (!preferredIdcs.contains(curIdc)) {
                return "auto";
            }
            // 在列表中，切换到下一个同区域节点
            if (preferredIdcs != null && preferredIdcs.size() > 1) {
                // The list wraps to its start. With [A, B, C], current B picks C and current C
                // picks A. With a one-element list no switch happens and the result is an empty
                // string.
                int newIndex = preferredIdcs.indexOf(curIdc) + 1;
                if (newIndex == preferredIdcs.size()) {
                    newIndex = 0;
                }

                // Scans forward from newIndex and skips empty entries; the scan does not wrap a
                // second time.
                for (int i = newIndex; i < preferredIdcs.size(); i++) {
                    if (!StringUtil.isEmpty(preferredIdcs.get(i))) {
                        newIdc = preferredIdcs.get(i);
                        break;
                    }
                }
            }
            return newIdc;
        }
        /** 错误信息 */
        @Override
        public void onErr(int errCode) {
            if (mGenseeLog != null) {
                mGenseeLog.saveTrackLog(6, 1, TAG, "onErr errCode = " + errCode);
            }

            if (null != mListener) {
                mListener.onErr(errCode);
            }
        }

        /** 缓冲 */
        @Override
        public void onCaching(boolean isCaching) {
            // The outer field is written, not the parameter, so onReconnecting can see that
            // buffering is still open.
            Player.this.isCaching = isCaching;
            trackPreferredLog(4, 6,"onCaching isCaching = " + isCaching);
            if (null != mListener) {
                mListener.onCaching(isCaching);
            }
            // Buffering-based switching runs only during a live broadcast on a non-CDN stream.
            if (isPublish && !mPlayer.useCdn) {
                preferredNetwork(isCaching);
            }
        }

        Runnable cacheTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                trackPreferredLog(4, 6,"cacheTimeOutRunnable");

                // The broadcast may have ended while the timer was pending, in which case
                // buffering is not treated as a node fault.
                if (!isPublish) { // 只在开播的时候检测缓存时间
                    return;
                }
                trackPreferredLog(4, 6,"缓冲时间超过" + preferredNetworkConfig.TIMEOUT + "秒，切换节点");
                selectNewIdc();
                cacheTime.clear();
            }
        };

        /**
         * 记录多少次缓冲
         */
        private Runnable cacheCountRunnable = new Runnable() {
            @Override
            public void run() {
                cacheTime.add("1");

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks survive when buffering stops, so short buffering bursts within 30
                        // s add up toward the limit.
                        cacheTime.poll();
                    }
                }, 30 * 1000);
                trackPreferredLog(4, 6, "开始缓冲，增加1次,时间范围内已有" + cacheTime.size() + "次缓冲");
                if (cacheTime.size() > preferredNetworkConfig.CACHE_TIME) {
                    trackPreferredLog(4, 6,"超过" + preferredNetworkConfig.CACHE_TIME + "次，达到切换条件");
                    cacheTime.clear();
                    GenseeLog.d(TAG, "removeCallbacksAndMessages isCaching true");
                    selectNewIdc();
                } else {
                    mHandler.postDelayed(cacheCountRunnable, 1000);
                }
            }
        };

        // Buffering start begins the tick counter at once and arms the TIMEOUT-second timer.
        // Buffering end cancels both but keeps the ticks already counted.
        private void preferredNetwork(boolean isCaching) {
            if (isCaching) {
                mHandler.post(cacheCountRunnable);
                GenseeLog.d(TAG, "postDelayed cacheTimeOutRunnable use " + preferredNetworkConfig.TIMEOUT * 1000);
                mHandler.postDelayed(cacheTimeOutRunnable, preferredNetworkConfig.TIMEOUT * 1000);
            } else {
                mHandler.removeCallbacks(cacheTimeOutRunnable);
                mHandler.removeCallbacks(cacheCountRunnable);
               GenseeLog.d(TAG, "removeCallbacks isCaching false");
            }
        }
        // Only the size of this queue matters; the stored strings are placeholders. changeIdcTime
        // below holds millisecond times of successful automatic switches, oldest first.
        private Queue<String> cacheTime = new ArrayDeque<>();
        private Queue<Long> changeIdcTime = new ArrayDeque<>();

        /** 问答 */
        @Override
        public void onQa(String questionId, String question, String questionOwner, String answerId,
                         String answer, String answerOwner, int questionTime, int answerTime, long qaOwnerId, boolean isCancel) {
            GenseeLog.d(TAG, "onQa questionId = " + questionId);
            // Questions without an id skip the cache check and are forwarded as they are.
            if (!StringUtil.isEmpty(questionId)) {
                HashMap<String, Long> cache = getQaCache();
                // A plain echo of a question this user posted (no answer, not cancelled, id in the
                // cache) is dropped, because question() already cached it. Answers and
                // cancellations pass through.
                if (!isCancel && answerTime <= 0
                        && StringUtil.isEmpty(answer)
                        && cache.containsKey(questionId)) { // 已存在的提问信息
                    return;
                }

                if (isCancel) {
                    cache.remove(questionId);
                }
            }

            if (null != mQaListener) {
                mQaListener.onQa(questionId, question, questionOwner, answerId, answer, answerOwner, questionTime, answerTime, qaOwnerId, isCancel);
            }
        }

        /** 聊天 */
        @Override
        public void OnChatWithPersion(ChatMsg msg) {
            if (null != onChatListener) {
                onChatListener.onChatWithPerson(msg);
            }
        }

        /** 聊天 */
        @Override
        public void OnChatWithPublic(ChatMsg msg) {
            // The first echo of a message this user sent is swallowed and its id removed, so a
            // later message reusing that id is delivered.
            String id = msg.getId();
            if (id != null) {
                Set<String> sets = getSelfChatMsgs();
                if (sets.contains(id)) {
                    sets.remove(id);
                    return;
                }
            }

            if (null != onChatListener) {
                onChatListener.onChatWithPublic(msg);
            }
        }
        /** 全体禁言回调 */
        @Override
        public void onMute(boolean isMute) {
            // The all-members mute applies to both chat and Q&A listeners.
            if (null != onChatListener) {
                onChatListener.onMute(isMute);
            }

            if (mQaListener != null) {
                mQaListener.onQaMute(isMute);
            }
        }

        /**
         * 发起投票
         *
         * @param gsVoteGroup
         */
        @Override
        public void onVotePublish(VotePlayerGroup gsVoteGroup) {
            GenseeLog.d(TAG, "onVotePublish voteGroup=" + gsVoteGroup );
            if (null != voteCallback) {
                voteCallback.onVotePublish(gsVoteGroup);
            }
        }

        /**
         * 发起投票结果
         *
         * @param gsVoteGroup
         */
        @Override
        public void onVotePublishResult(VotePlayerGroup gsVoteGroup) {
            GenseeLog.d(TAG, "onVotePublishResult voteGroup=" + gsVoteGroup );

            if (null != voteCallback) {
                voteCallback.onVotePublishResult(gsVoteGroup);
            }
        }

        /** 文档切换 */
        public void onDocSwitch(int docType, String docName) {
            if (null != mListener) {
                mListener.onDocSwitch(docType, docName);
            }
        }

        public void outputLog(final String msg) {
            outputLogText(msg);
        }

        public void onVideoBegin() {
            if (null != mListener) {
                mListener.onVideoBegin();
            }
        }

        public void onVideoEnd() {
            if (null != mListener) {
                mListener.onVideoEnd();
            }
        }

        public void onVideoSize(int w, int h, boolean isAs) {
            if (null != mListener) {
                mListener.onVideoSize(w, h, isAs);
            }
        }

        public void onAudioLevel(int level) {
            if (null != mListener) {
                mListener.onAudioLevel(level);
            }
        }

        public void onVideoDataNotify() {
            if (null != mListener) {
                mListener.onVideoDataNotify();
            }
        }

        public void onChatEnable(boolean isEnable) {
            if (null != onChatListener) {
                // The enable flag is inverted into a room-mute flag: false becomes
                // onRoomMute(true).
                onChatListener.onRoomMute(!isEnable);
            }
        }

        public void onQaEnable(boolean isEnable) {
            if (mQaListener != null) {
                mQaListener.onRoomMute(!isEnable);
            }
        }

        @Override
        public void onPublish(boolean isPublish) {
            if (null != mListener) {
                mListener.onPublish(isPublish);
            }
            if (null != onChatListener) {
                onChatListener.onPublish(isPublish);
            }
            // Stored after listeners are told, so buffering-based switching starts only with the
            // next buffering event.
            Player.this.isPublish = isPublish;
            if (mGenseeLog != null) {
                mGenseeLog.saveTrackLog(4, 1, TAG, "直播间状态：" + isPublish);
            }

            // When the broadcast ends, buffering timers stop, because buffering then is not a node
            // fault.
            if (!isPublish) {
                mHandler.removeCallbacks(cacheTimeOutRunnable);
                mHandler.removeCallbacks(cacheCountRunnable);
            }
        }

        @Override
        public void onSubject(String subject) {
            if (null != mListener) {
                mListener.onSubject(subject);
            }
        }

        @Override
        public void onPageSize(int pageId, int w, int h) {
            if (null != mListener) {
                mListener.onPageSize(pageId, w, h);
            }
        }

        @Override
        public void onPublicMsg(BroadCastMsg msg) {
            if (null != mListener) {
                mListener.onPublicMsg(msg);
            }
        }

        @Override
        public void onInvite(int inviteType, boolean isInvite) {
            if (null != mListener) {
                mListener.onInvite(inviteType, isInvite);
            }
        }

        @Override
        public void onMicNotify(int state) {
            if (null != mListener) {
                mListener.onMicNotify(state);
            }
        }

        @Override
        public void onCameraNotify(int state) {
            if (null != mListener) {
                mListener.onCameraNotify(state);
            }
        }

        @Override
        public void onLiveText(String lang, String content) {
            if (null != mListener) {
                mListener.onLiveText(lang, content);
            }
        }

        @Override
        public void onRollcall(int limitTime) {
            if (null != mListener) {
                mListener.onRollcall(limitTime);
            }

        }

        @Override
        public void onLottery(int cmd, String lotteryInfo) {
            if (null != mListener) {
                mListener.onLottery(cmd, lotteryInfo);
            }
        }

        @Override
        public void onFileShare(int cmd, String fileName, String fileUrl) {
            if (null != mListener) {
                mListener.onFileShare(cmd, fileName, fileUrl);
            }
        }

        @Override
        public void onFileShareDl(int ret, String fileUrl, String filePath) {
            if (null != mListener) {
                mListener.onFileShareDl(ret, fileUrl, filePath);
            }
        }

        @Override
        public void onScreenStatus(boolean isAs) {
            if (null != mListener) {
                mListener.onScreenStatus(isAs);
            }
        }

        @Override
        public void onModuleFocus(int type) {
            if (null != mListener) {
                mListener.onModuleFocus(type);
            }
        }

        @Override
        public void onIdcList(List<PingEntity> pings) {
        }


        /** 第三方投票 */
        @Override
        public void onThirdVote(String url) {
            if (null != mListener) {
                mListener.onThirdVote(url);
            }
        }

        @Override
        public void onGotoPay(PayInfo info) {
        }

        @Override
        public void onRewordEnable(boolean enableAlipay, boolean enableWxpay) {
        }

        @Override
        public void onChatcensor(String type, String id) {
            if (null != onChatListener) {
                onChatListener.onChatcensor(type, id);
            }
        }

        @Override
        public void onGetUserInfo(UserInfo[] infos) {
            if (null != mListener) {
                mListener.onGetUserInfo(infos);
            }
        }

        @Override
        public void onRedBagTip(RewardResult result) {
            if (result == null) {
                GenseeLog.w(TAG, "onRedBagTip result==null");
                return;
            }

            String msgType = result.getMsgType();
            // "hongbao" results go only to the registered red-envelope handler and are logged and
            // dropped without one; every other type goes to the play listener.
            if ("hongbao".equals(msgType)) {
                if (redEnvelopes == null || !(result instanceof RewardResult)) {
                    GenseeLog.e(TAG, "onRedBagTip RedEnvelopes not rigister this Player object! and you can not receive hongbao.");
                } else {
                    redEnvelopes.notify(result);
                }
            } else if (null != mListener) {
                mListener.onRedBagTip(result);
            }
        }

        @Override
        public String getAudioCodec() {
            LoginResEntity tmpEntity = loginEntity;
            // Returns an empty codec name before login.
            return tmpEntity != null ? tmpEntity.getAudioCodec() : "";
        }

        @Override
        public void onLiveInfo(LiveInfo liveinfo) {
        }

        @Override
        public void onGetLog(int type, String param) {
            UserInfo self = getSelfInfo();

            // Only a request naming this user, by display name or by id as decimal text, is
            // answered; others are ignored.
            if (self == null || StringUtil.isEmpty(param) ||
                    !(param.equals(self.getName()) || param.equals(String.valueOf(self.getId())))) {
                GenseeLog.w(TAG, "onGetLog it is not my log param " + param);
                return;
            }

            InitParam initInfo = initParam;
            Context ctx = mContext;
            // A report needs both the context stored by joinRoom and initParam, so nothing is sent
            // before joining or after release.
            if (ctx == null || initInfo == null) {
                GenseeLog.w(TAG, "onGetLog can not send log " + "context = " + ctx + " p = " + initInfo);
                return;
            }
            GenseeLog.reportDiagonse(ctx, initInfo.getDomain(), initInfo.getServiceType(), "report onPlayerSDK ,by GetLog sdk version = " + GenseeConfig.getSDKVersion(), true);
        }

        @Override
        public void onMedalPraise(String json) {
            onObjectMsg(json);
        }

        @Override
        public void onCommonBroadMessage(String json) {
            onObjectMsg(json);
        }

        private void onObjectMsg(String result) {
            if (result == null) {
                GenseeLog.w(TAG, "onObjectMsg result==null");
                return;
            }
            String start = "<extendedMessage>";
            // Strips the wrapper tags. "<extendedMessage>X</extendedMessage>" has length 36, and
            // substring(17, 36 - 17 - 1 = 18) leaves "X".
            if (result.startsWith(start)) {
                result = result.substring(start.length(), result.length() - start.length() - 1);
            }

            // Without registered extensions the message is logged and dropped.
            if (extensions == null || extensions.size() <= 0) {
                GenseeLog.e(TAG, "onObjectMsg extensions not rigister this Player object! and you can not receive " +
                        "medalPraise or voteevent callback.");
            } else {
                for (IBaseExtension extension : extensions) {
                    extension.notify(result);
                }
            }
        }

        @Override
        public void onHongbaoEnable(boolean enalbe) {

        }

        @Override
        public boolean isFilterOtherGroupMsg(String subClass, String toGroup) {
            LoginResEntity tmpEntity = loginEntity;
            // Drops a message sent to another group when this user's group info is valid. For
            // example, with own group "g1", toGroup "g2" is filtered and an empty toGroup is kept.
            if (tmpEntity != null && tmpEntity.isGroupInfoValid() &&
                    !StringUtil.isEmpty(toGroup) && !toGroup.equals(tmpEntity.getGroupCode())) {
                // 是分组用户并且有效,此消息的groupCod不为空但是不是发给我的，直接过滤掉
                return true;
            }
            // Also drops any message whose subClass names a webcast other than this login's.
            if (tmpEntity != null && !StringUtil.isEmpty(subClass) &&
                    !subClass.equals(tmpEntity.getWebcastId())) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isFilterOtherGroupMsg(UserInfo userInfo) {
            LoginResEntity tmpEntity = loginEntity;
            if (tmpEntity != null && tmpEntity.isGroupInfoValid()) {
                // 是分组用户并且有效
                String myGroupCode = tmpEntity.getGroupCode();
                // With valid group info, senders are filtered unless they are host, assistant or
                // presenter, or share this user's group. A null sender is filtered, and a null own
                // group code lets everyone through.
                if (userInfo == null) {
                    return true;
                }
                // 老师
                if (userInfo.isHost() || userInfo.isAssistant() || userInfo.isPresenter()) {
                    return false;
                }
                if (myGroupCode == null || myGroupCode.equals(userInfo.getGroupId())) {
                    // 我的分组为空，或与此用户的分组id相同
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        public void onDoubleTeacherStatusChange(int status) {
            // Switching room mode discards queued chat and Q&A and the question cache, and lifts
            // the chat mute before the new mode starts.
            mChatMsgQueue.release();
            mQaMsgQueue.release();
            getQaCache().clear();
            if (onChatListener != null) {
                onChatListener.onMute(false);
            }

            doubleTeacherStatus = status;
            OnPlayListener l = mListener;
            if (l != null) {
                LoginResEntity entity = loginEntity;
                if (entity != null) {
                    // Status 1 selects the master room: run status is set to 1 and the master
                    // subject is shown; any other status shows the webcast subject.
                    boolean isMasterRoom = status == 1;
                    entity.setRunStatus(isMasterRoom ? 1 : 0);
                    l.onSubject(isMasterRoom ? entity.getMasterSubject() : entity.getWebcastSubject());
                }
                l.onDoubleTeacherStatusChange(status);
            }
        }

        @Override
        public void onAutoSwitchIdcSuccess() {

        }

        @Override
        public void onCdnEnable(String currentCdnName, String[] cdnList) {

        }

        @Override
        public void onPlayerType(OnPlayListener.PlayerType playerType) {

        }
    };

    private boolean isDoubleTeacherOrGroup(){
        // Requires loginEntity to be set, so it is called only after login. True for scene 3 or 4, or when
        // at least one class group exists.
        int scene = loginEntity.getScene();
        List<ClassGroup> groups = loginEntity.getClassGroups();
        return scene == 4 || scene == 3 || (groups != null && groups.size() > 0);
    }

    /** 获取当前用户信息 */
    public UserInfo getSelfInfo() {
        return selfInfo;
    }

    /**
     * 投票提交
     * 
     * @param gsVoteGroup
     */
    public void voteSubmit(VotePlayerGroup gsVoteGroup) {
        if (null != gsVoteGroup && null != selfInfo) {
            int err = 0;
            // A forced vote needs every question answered and fails with 1; any other vote needs
            // at least one answer and fails with 2. Errors go to onVoteSubmitRet without
            // contacting the server.
            if (gsVoteGroup.isM_bForce()) {
                if (!gsVoteGroup.haveAllAnswer()) {
                    err = 1;
                }
            } else {
                if (!gsVoteGroup.haveAnswer()) {
                    err = 2;
                }
            }

            if (err != 0) {
                if (null != voteCallback) {
                    voteCallback.onVoteSubmitRet(err);
                }
                return;
            }

            if (null != mPlayer) {
                if (loginEntity != null) {
                    // Stamps site and webcast ids from the login entity when it is known.
                    gsVoteGroup.setSiteId(String.valueOf(loginEntity.getSiteId()));
                    gsVoteGroup.setConfId(loginEntity.getWebcastId());
                }

                mPlayer.voteSubmit(gsVoteGroup, selfInfo.getUserId(), selfInfo.getName(), null);
            }

        }
    }

    private HashMap<String, Long> getQaCache() {
        if (mQaMap == null) {
            mQaMap = new HashMap<String, Long>(1);
        }
        return mQaMap;
    }

    private Set<String> getSelfChatMsgs() {
        if (selfChatMsgs == null) {
            selfChatMsgs = new HashSet<String>();
        }
        return selfChatMsgs;
    }

    /**
     * 提问
     * 
     * @param uuid
     *            消息标识id 须事先生成的问题id
     * @param question
     *            问题内容
     * @return true调用成功，false调用失败
     */
    @Override
    public boolean question(String uuid, String question) {
        // Rejects an empty id or text, text longer than 512 characters, or a call made before
        // joining.
        if (StringUtil.isEmpty(uuid) || StringUtil.isEmpty(question) || question.length() > 512
                || selfInfo == null) {
            GenseeLog.w(TAG, "uuid = " + uuid + " question = " + question );
            return false;
        }
        HashMap<String, Long> cache = getQaCache();
        // Cached before sending, so the server's echo of this question is dropped in onQa.
        cache.put(uuid, selfInfo.getId());
        return mPlayer.question(uuid, question, null);
    }

    /**
     * 同问
     * 
     * @param questionId
     *            问题ID
     * @return true调用成功，false调用失败
     */
    @Override
    public boolean sameQuestion(String questionId,  OnTaskRet ret) {
        GenseeLog.d(TAG, "sameQuestion uuid = " + questionId);
        if (StringUtil.isEmpty(questionId)) {
            return false;
        }
        return mPlayer.sameQuestion(questionId, ret);
    }

    private boolean chat(String text, String richText, int toId, String id, OnTaskRet onTaskRet ) {
        String groupCode = "";
        String subClass = "";
        LoginResEntity tmpEntity = loginEntity;
        // A valid group login tags the message with its group code. In master-room mode (status 1)
        // the webcast id is sent as subClass, which receivers compare in isFilterOtherGroupMsg.
        if (tmpEntity != null && tmpEntity.isGroupInfoValid()) {
            groupCode = tmpEntity.getGroupCode();
        }
        if (1 == doubleTeacherStatus) {
            subClass = tmpEntity.getWebcastId();
        }
        return mPlayer.chat(text, richText, toId, id, subClass, groupCode, onTaskRet);
    }

    /**
     * 私聊
     * 
     * @param msg
     *            消息内容实体
     * @return
     */
    @Override
    public boolean chatToPersion(ChatMsg msg,  OnTaskRet taskRet) {
        // Fails early when the message lacks what a private message needs, according to
        // isPlayerPriValid.
        if (msg == null || !msg.isPlayerPriValid()) {
            GenseeLog.w(TAG, "chatToPersion msg is not valid msg " + msg);
            return false;
        }

        int receiver = msg.getChatId();
        String content = msg.getContent();
        String richText = msg.getSendRichText();
        String id = msg.getId();
        
        return chat(content, richText, receiver, id, taskRet);
    }

    /**
     * 聊天，基于公共聊天
     * @param msg
     */
    @Override
    public boolean chatToPublic(ChatMsg msg,  OnTaskRet taskRet) {
        if (msg == null || !msg.isPubValid()) {
            GenseeLog.w(TAG, "chatToPublic msg is not valid msg " + msg);
            return false;
        }

        String content = msg.getContent();
        String richText = msg.getSendRichText();
        String id = msg.getId();
        
        // Recorded before sending so the server echo is suppressed in OnChatWithPublic.
        getSelfChatMsgs().add(id);

        // A receiver id of 0 sends the message to the public chat.
        return chat(content, richText, 0, id, taskRet);
    }

    /**
     * 关闭自己的音频（静音）
     * 
     * @param isClose
     */
    public void audioSet(boolean isClose) {
        mPlayer.closeAudio(isClose, null);
    }

    /**
     * 关闭自己的视频（黑屏）
     * 
     * @param isClose
     */
    public void videoSet(boolean isClose) {
        mPlayer.closeVideo(isClose, null);
    }

    /**
     * 暂停推流
     */
    public void pauseStream() {
        mPlayer.pauseStream(null);
    }

    /**
     * 重新开始传输
     */
    public void resumeStream() {
        mPlayer.resumeStream(null);
    }

    /**
     * 是否在发言席位上
     * 
     * @return
     */
    public boolean isOnRostrum() {
        return mPlayer.isOnRostrum();
    }

    public boolean isAsker() {
        return mPlayer.isAsker();
    }

    /**
     * 用户设置视频视图接口
     * 
     * @param localVideoView
     *            本地视频视图对象
     */
    public void setLocalVideoView(ILocalVideoView localVideoView) {
        mPlayer.setLocalVideoView(localVideoView);
    }

    /**
     * 开启摄像头
     * 
     * @param context
     * @param isEnable
     * @param ret
     * @return
     */
    public boolean openCamera(Context context, boolean isEnable, OnTaskRet ret) {
        return mPlayer.openCamera(context, isEnable, ret);
    }

    /**
     * 开启麦克风
     * 
     * @param context
     * @param isEnable
     * @param ret
     * @return
     */
    public boolean openMic(Context context, boolean isEnable, OnTaskRet ret) {
        return mPlayer.openMic(context, isEnable, ret);

    }

    /**
     * 邀请响应-set
     * 
     * @param mediaType
     *            1、音频， 2、视频，3、音视频
     * @param isAgree
     *            true同意， false拒绝
     * @return true调用成功 false调用失败
     * 
     */
    public boolean inviteAck(int mediaType, boolean isAgree, OnTaskRet ret) {
        return mPlayer.handleInvite(mediaType, isAgree, "", ret);
    }

    /**
     * 邀请响应-set
     *
     * @param mediaType
     *            1、音频， 2、视频，3、音视频
     *
     */
    public void agreeInviteAck(int mediaType, InviteMediaType audioStatus, InviteMediaType videoStatus, OnTaskRet ret) {
        JSONObject baseJson = new JSONObject();
        try {
            // Only the kinds asked for are described. For mediaType 3 with audio AGREE and video
            // REFUSE the payload is
            // {"audio":{"agree":true,"permission":true},"video":{"agree":false}}.
            if (mediaType == 1 || mediaType == 3) {
                baseJson.put("audio", toMediaJson(audioStatus));
            }
            if (mediaType == 2 || mediaType == 3) {
                baseJson.put("video", toMediaJson(videoStatus));
            }
        } catch (JSONException e) {
            GenseeLog.e(TAG, e);
            return;
        }
        mPlayer.handleInvite(mediaType, true, baseJson.toString(), ret);

        // Agreeing without device permission also closes that kind. Codes follow the mediaType
        // convention: 1 audio, 2 video, 3 both.
        if (audioStatus == InviteMediaType.NO_PERMISSION || videoStatus == InviteMediaType.NO_PERMISSION) {
            boolean isNoPerm = audioStatus == InviteMediaType.NO_PERMISSION;
            boolean isNoPermV = videoStatus == InviteMediaType.NO_PERMISSION;
            int mediaNoPerType = 0;
            if (isNoPerm && isNoPermV) {
                mediaNoPerType = 3;
            } else if (isNoPerm) {
                mediaNoPerType = 1;
            } else {
                mediaNoPerType = 2;
            }
            mPlayer.handleCloseAudioVideoStatus(mediaNoPerType, null);

        }

        // Agreeing to audio while refusing video on a joint invite closes video (2).
        if (mediaType == 3 && audioStatus == InviteMediaType.AGREE && videoStatus == InviteMediaType.REFUSE) {
            mPlayer.handleCloseAudioVideoStatus(2, null);
        }
    }

    private JSONObject toMediaJson(InviteMediaType mediaType) throws JSONException {
        JSONObject json = new JSONObject();
        // A null status gives an empty object, so the key is still sent with no fields.
        if (mediaType == null) {
            return json;
        }
        switch (mediaType) {
            case AGREE:
                json.put("agree", true);
                json.put("permission", true);
                break;
            case NO_PERMISSION:
                json.put("agree", true);
                json.put("permission", false);
                break;
            case REFUSE:
                json.put("agree", false);
                break;
            default:
                break;
        }
        return json;
    }

    /**
     * 邀请响应-false
     * 
     * @param mediaType
     *            1、音频， 2、视频，3、音视频
     * @return true调用成功 false调用失败
     * 
     */
    public boolean refuseInviteAck(int mediaType, OnTaskRet ret) {
        // Refusal always sends the same fixed payload: no permission, plus a message saying the
        // user refused.
        return mPlayer.handleInvite(mediaType, false, "{\"permission\":false,\"info\":\"用户主动拒绝\"}", ret);
    }

    /**
     * 点名响应
     * 
     * @param isAccept
     *            true有响应 false无响应
     * @return true调用成功 false调用失败
     */
    public boolean rollCallAck(boolean isAccept, OnTaskRet ret) {
        return mPlayer.handleRollCall(isAccept, ret);
    }

    /**
     * 举手或放下
     * 
     * @param state
     *            true 举手 false 放下
     * @return true 调用成功 false调用失败
     */
    public boolean handUp(boolean state, OnTaskRet ret) {
        return mPlayer.handUp(state, ret);
    }

    /**
     * 下载共享文件
     * 
     * @return
     */
    public boolean downloadShareFile(String url, String path, OnTaskRet ret) {
        return mPlayer.dlFileShare(url, path, ret);
    }

    public boolean switchRate(VideoRate videoRate, OnTaskRet onTaskRet) {
        GenseeLog.d(TAG, "switchRate rate = " + videoRate.getValue());
        // Asking for the rate already in use returns false without a native call.
        if (videoRate == rate) {
            GenseeLog.w(TAG, "switchRate rate = old = " + videoRate.getValue());
            return false;
        }
        // The stored rate changes before the native call and is used by later joins, whether or
        // not this switch succeeds.
        rate = videoRate;
        return mPlayer.switchRate(videoRate.getValue(), onTaskRet);
    }

    /**
     * 发送视频数据
     * 
     * @param data
     *            视频数据
     * @param videoParam
     * @return
     */
    public int onVideoData(byte[] data, VideoParam videoParam) {
        return mPlayer.sendVideo(data, videoParam);
    }

    public boolean reward(Reward reward) {
        LoginResEntity tmpEntity = loginEntity;
        // Rewards need a login entity that reports Alipay support; otherwise false is returned
        // without a request.
        if (tmpEntity == null || !tmpEntity.isAliPaySupport()) {
            GenseeLog.w(TAG, "reward alipay is not support,Asking for help from sales!");
            return false;
        }
        return new RewardAction().reward(reward, tmpEntity, new StringRes() {
            public void onConnectError(int code, String err) {
                // A connection error still calls onGotoPay, with null, so the listener always gets
                // an answer.
                pay(null);
            }

            public void onRes(String content) {
                PayInfo payInfo = PayInfo.build(content);
                pay(payInfo);
            }

            private void pay(PayInfo payInfo) {
                if (null != mListener) {
                    mListener.onGotoPay(payInfo);
                }
            }
        });
    }

    public boolean getUserInfoById(long[] userIds, OnTaskRet ret) {
        return mPlayer.getUserInfoById(userIds, ret);
    }

    public boolean setCdnLine(String cdnName, OnTaskRet ret) {
        // The name must be non-empty, differ from the current line, and appear in the native
        // cdnList; any failure returns false without a switch.
        if (StringUtil.isEmpty(cdnName)) {
            GenseeLog.w(TAG, "setCdnLine fail，cdn is empty ");
            return false;
        }
        if (mPlayer.currentCdnName.equals(cdnName)) {
            GenseeLog.w(TAG, "setCdnLine fail，newCdn equals currentCdnName ");
            return false;
        }

        boolean verify = false;
        for (int i = 0; i < mPlayer.cdnList.length; i++) {
            if (cdnName.equals(mPlayer.cdnList[i])) {
                verify = true;
                break;
            }
        }
        if (!verify) {
            GenseeLog.e(TAG, "setCdnLine fail，" +
                    "cdnName(" + cdnName + ") is wrong,cdnList is " + Arrays.toString(mPlayer.cdnList));
            return false;
        }
        return mPlayer.setCdnLine(cdnName, ret);
    }

    public String getCurrentCDNName() {
        return mPlayer.currentCdnName;
    }
    public boolean reName(final String newNickName, final OnTaskRet ret) {

        // Rejects an empty name, a name longer than 128 characters, or the current display name.
        if (StringUtil.isEmpty(newNickName) || newNickName.length() > 128
                || (selfInfo != null && newNickName.equals(selfInfo.getName()))) {
            GenseeLog.w(TAG, "reName fail ,newNickName is " + newNickName);
            return false;
        }

        return mPlayer.reName(newNickName, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean isOk, int retCode, String desc) {
                // Local copies of the name in loginEntity and selfInfo change only after the server
                // confirms; the caller's callback runs in both cases.
                if (isOk) {
                    if (loginEntity != null) {
                        loginEntity.setNickName(newNickName);
                    }

                    if (selfInfo != null) {
                        selfInfo.setName(newNickName);
                    }
                }

                if (ret != null) {
                    ret.onTaskRet(isOk, retCode, desc);
                }
            }
        });
    }

    @Override
    public String textFilter(String srcString) {
        SensiviteWordFilter filter = mWordFilter;
        // Until a sensitive-word list is loaded, text is returned unchanged.
        return filter != null ? filter.filter(srcString) : srcString;
    }

    private void onJoinRet(int result) {
        if (mListener != null) {
            mListener.onJoin(result);
        }
    }

    /**
     * 加入房间(已知登录信息)
     * 
     * @param context
     * @param lEntity
     */
    protected void joinRoom(final Context context, final LoginResEntity lEntity) {
        if (lEntity == null) {
            // A missing login entity is reported as join result -2.
            onJoinRet(-2);
            GenseeLog.w("joinRoom the info is null");
            return;
        }
        // The application context is kept instead of the caller's, so the stored reference does
        // not hold an Activity.
        loginEntity = lEntity;
        mContext = context.getApplicationContext();
        // The starting room mode comes from the login entity; chat uses it to decide the subClass.
        doubleTeacherStatus = lEntity.getRunStatus();
        final int serviceType = getIntValue(lEntity.getServicetype());
        final int sampleSize = AVConfig.getSampleRate(context);

        // Handlers registered before login are initialised here; those registered later are
        // initialised in their register method.
        if (redEnvelopes != null) {
            redEnvelopes.init(lEntity);
        }

        if (null != extensions && extensions.size() > 0) {
            for (IBaseExtension extension : extensions) {
                extension.init(lEntity);
            }
        }
        // Environment setup is asynchronous; the real join happens in its callback, and failure is
        // reported as 8.
        PlayerEnv.init(false, serviceType, sampleSize, context, new OnTaskRet() {

            @Override
            public void onTaskRet(boolean isOk, int retCode, String desc) {
                if (isOk) {
                    if (null != mListener) {
                        mListener.onSubject(lEntity.getWebcastSubject());
                    }
                    notifySitePriChat(onChatListener, lEntity);
                    joinRoom(lEntity);
                } else {
                    onJoinRet(8);
                }

                // The sensitive-word filter is loaded whether setup succeeded or not, reusing one
                // filter across joins.
                final String word = lEntity.getSensitiveWordUrl();
                if (!StringUtil.isEmpty(word)) {
                    if (mWordFilter == null) {
                        mWordFilter = new SensiviteWordFilter();
                    }
                    mWordFilter.init(word);
                }
            }
        });
    }

    /**
     * 加入房间
     * 
     * @param lEntity
     */
    private void joinRoom(LoginResEntity lEntity) {
        joinRoom(lEntity, GenseeConfig.isForceFlv);
    }

    /**
     * 加入房间
     *
     * @param lEntity
     */
    private void joinRoom(LoginResEntity lEntity, boolean isForceFlv) {
        int siteId = (int) lEntity.getSiteId();
        long userId = lEntity.getUserId();
        String subject = lEntity.getWebcastSubject();
        String albServer = lEntity.getAlbServer();
        int serviceType = getIntValue(lEntity.getServicetype());

        String confId = lEntity.getWebcastId();
        String nickName = lEntity.getNickName();
        String tmpUData = lEntity.getUserData();
        String userData = tmpUData == null ? "" : tmpUData;

        String baseDir = FileUtil.getCachDir(mContext, "rtmpplayer");
        // Each join gets its own cache directory, for example <base>/<random UUID>/, so files from
        // an earlier join are not mixed in.
        String cachDir = baseDir + UUID.randomUUID().toString() + File.separator;
        File file = new File(cachDir);
        file.mkdirs();
        // selfInfo is rebuilt on every join, including automatic switches, and is registered in
        // the user manager before the native join.
        selfInfo = new UserInfo(userId, nickName, 16, -1);
        selfInfo.setStrUserData(userData);
        selfInfo.setGroupId(lEntity.getGroupCode());
        selfInfo.setGroupName(lEntity.getGroupName());

        mUserManager.userJoin(selfInfo, userId);
        GenseeLog.d(TAG, "join room confId = " + confId + " cachDir = " + cachDir);

        // 双师或分组场景下不使用HLS
        if (!isForceFlv || isDoubleTeacherOrGroup()) {
            isForceFlv = false;
            outputLogText("用户期望直播流为：RTMP");
            GenseeLog.i(TAG, "The user expect live stream is: RTMP.");
        } else {
            outputLogText("用户期望直播流为：Hls");
            GenseeLog.i(TAG, "The user expect live stream is: HLS.");
        }

        // nativeCallback receives every event of this join; the rate and force flag passed here
        // decide which stream the native player requests.
        mPlayer.join(siteId, userId, nickName, albServer, serviceType, confId, subject, userData, nativeCallback,
                cachDir, lEntity.isHttpMode(), rate.getValue(), lEntity, isForceFlv);
    }

    /**
     * 加入房间
     *
     * @param lEntity
     */
    private void joinRoomWithHls(LoginResEntity lEntity) {
        joinRoom(lEntity, true);
    }

    public void registerRedEnvelop(IRedEnvelopes redEnvelopes) {
        // If login has already happened the handler is initialised now; otherwise joinRoom does
        // it. Registering again replaces the earlier handler.
        if (loginEntity != null) {
            redEnvelopes.init(loginEntity);
        }

        this.redEnvelopes = redEnvelopes;
    }
    /**
     * 注册扩展功能对象 目前支持勋章和投票
     * 
     * @param extension
     */
    public void registerExtension(IBaseExtension extension) {
        if (extension == null) {
            return;
        }

        // Extensions are only appended, so registering the same one twice delivers each message to
        // it twice.
        if (null != loginEntity) {
            extension.init(loginEntity);
        }

        if (extensions == null) {
            extensions = new ArrayList<IBaseExtension>(2);
        }
        extensions.add(extension);
    }

    /**
     * 自定义端口
     *
     * @param httpPort
     * @param webSocketPort
     */
    public void setServerPort(short httpPort, short webSocketPort) {
        // Must be called before the login starts to take effect; join does this with the ports
        // from InitParam.
        mPlayer.setServerPort(httpPort, webSocketPort);
    }

    /**
     * 获取音量
     *
     * @return
     */
    public int getAudioLevel() {
        return mPlayer.getAudioLevel();
    }



}
