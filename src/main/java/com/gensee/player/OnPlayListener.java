package com.gensee.player;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.routine.UserInfo;

import java.util.List;

/** What the app hears of a live room. Calls may arrive off the main thread. */
public interface OnPlayListener {

    /** The stream the player plays: RTMP (FLV) or HLS. */
    enum PlayerType {
        RTMP, HLS
    }

    /** 6 joined; 9 or 10 the node cannot be reached; -2 no login result; 8 the engine failed to start. */
    void onJoin(int result);

    void onLeave(int reason);

    void onErr(int errCode);

    void onReconnecting();

    void onUserJoin(UserInfo user);

    void onUserLeave(UserInfo user);

    void onUserUpdate(UserInfo user);

    void onRosterTotal(int total);

    void onCaching(boolean isCaching);

    void onPublish(boolean isPublish);

    void onSubject(String subject);

    void onDocSwitch(int docType, String docName);

    void onPageSize(int pageId, int w, int h);

    void onScreenStatus(boolean isAs);

    void onModuleFocus(int type);

    void onVideoBegin();

    void onVideoEnd();

    void onVideoSize(int w, int h, boolean isAs);

    void onVideoDataNotify();

    void onAudioLevel(int level);

    void onPublicMsg(BroadCastMsg msg);

    /** inviteType: 1 audio, 2 video, 3 both. */
    void onInvite(int inviteType, boolean isInvite);

    /** 1 the microphone works, 3 it failed. */
    void onMicNotify(int state);

    void onCameraNotify(int state);

    void onLiveText(String lang, String content);

    void onRollcall(int limitTime);

    void onLottery(int cmd, String info);

    void onFileShare(int cmd, String fileName, String fileUrl);

    void onFileShareDl(int ret, String fileUrl, String filePath);

    void onThirdVote(String url);

    void onGetUserInfo(UserInfo[] infos);

    /** Reward tips; red-packet ("hongbao") notices go to the registered IRedEnvelopes instead. */
    void onRedBagTip(RewardResult result);

    void onIdcList(List<PingEntity> pings);

    void onRewordEnable(boolean enableAlipay, boolean enableWxpay);

    void onLiveInfo(LiveInfo liveInfo);

    void onHongbaoEnable(boolean enable);

    /** null when the order could not be made. */
    void onGotoPay(PayInfo info);

    /** 1 the master room runs. */
    void onDoubleTeacherStatusChange(int status);

    void onAutoSwitchIdcSuccess();

    void onCdnEnable(String currentCdnName, String[] cdnList);

    void onPlayerType(PlayerType playerType);
}
