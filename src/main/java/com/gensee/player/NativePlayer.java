package com.gensee.player;

import android.content.Context;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.LoginResEntity;
import com.gensee.media.IVideoIndication;
import com.gensee.media.RtmpPlayer;
import com.gensee.pdu.GSDocView;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.videoparam.VideoParam;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.ILocalVideoView;
import com.gensee.vote.VotePlayerGroup;

/**
 * The Java face of the live media engine. It extends RtmpPlayer, so opening the microphone runs
 * RtmpPlayer's capture, whose buffers and status go to the engine and the listener.
 */
public class NativePlayer extends RtmpPlayer {

    /** Everything the engine reports of a joined room. */
    public interface OnNativeListener extends OnPlayListener {
        void onQa(String questionId, String question, String questionOwner, String answerId, String answer,
                  String answerOwner, int questionTime, int answerTime, long qaOwnerId, boolean isCancel);

        void OnChatWithPersion(ChatMsg msg);

        void OnChatWithPublic(ChatMsg msg);

        void onMute(boolean isMute);

        void onVotePublish(VotePlayerGroup group);

        void onVotePublishResult(VotePlayerGroup group);

        void onChatcensor(String type, String id);

        String getAudioCodec();

        /** param is the user's name or id as decimal text. */
        void onGetLog(int type, String param);

        void onMedalPraise(String json);

        void onCommonBroadMessage(String json);

        /** true drops the message. */
        boolean isFilterOtherGroupMsg(String subClass, String toGroup);

        /** true drops the message. */
        boolean isFilterOtherGroupMsg(UserInfo sender);

        void outputLog(String msg);

        void onChatEnable(boolean isEnable);

        void onQaEnable(boolean isEnable);
    }

    boolean useCdn;
    String currentCdnName = "";
    String[] cdnList = new String[0];
    /** Set from RtmpPlayer's constructor, so it has no initializer. */
    OnPlayListener.PlayerType playerType;

    private float audioVolume = 1f;

    @Override
    protected void bindLogTag(String tag) {
        super.bindLogTag(tag);
    }

    @Override
    protected void setPlayerType(int type) {
        super.setPlayerType(type);
        playerType = type == 1 ? OnPlayListener.PlayerType.HLS : OnPlayListener.PlayerType.RTMP;
    }

    public void setAudioVolume(float volume) {
        audioVolume = volume;
    }

    public float getAudioVolume() {
        return audioVolume;
    }

    public void setGSVideoView(IVideoIndication view) {
    }

    public void setGSDocView(GSDocView view) {
    }

    public void setGSDocViewGx(GSDocViewGx view) {
    }

    public void setLocalVideoView(ILocalVideoView view) {
    }

    public void setServerPort(short httpPort, short webSocketPort) {
    }

    public String getIdcId() {
        return "";
    }

    public boolean setIdcId(String idcId, OnTaskRet ret) {
        return false;
    }

    public void join(int siteId, long userId, String nickName, String albServer, int serviceType, String confId,
                     String subject, String userData, OnNativeListener l, String cacheDir, boolean httpMode,
                     int rate, LoginResEntity entity, boolean isForceFlv) {
    }

    public void leave(OnTaskRet ret) {
    }

    public void release(OnTaskRet ret) {
    }

    public void voteSubmit(VotePlayerGroup group, long userId, String userName, OnTaskRet ret) {
    }

    public boolean question(String uuid, String question, OnTaskRet ret) {
        return false;
    }

    public boolean sameQuestion(String questionId, OnTaskRet ret) {
        return false;
    }

    public boolean chat(String text, String richText, int toId, String msgId, String subClass, String groupCode,
                        OnTaskRet ret) {
        return false;
    }

    public void closeAudio(boolean isClose, OnTaskRet ret) {
    }

    public void closeVideo(boolean isClose, OnTaskRet ret) {
    }

    public void pauseStream(OnTaskRet ret) {
    }

    public void resumeStream(OnTaskRet ret) {
    }

    public boolean isOnRostrum() {
        return false;
    }

    public boolean isAsker() {
        return false;
    }

    public boolean openCamera(Context context, boolean isEnable, OnTaskRet ret) {
        return false;
    }

    public boolean openMic(Context context, boolean isEnable, OnTaskRet ret) {
        return false;
    }

    public boolean handleInvite(int mediaType, boolean isAgree, String jsonInfo, OnTaskRet ret) {
        return false;
    }

    public void handleCloseAudioVideoStatus(int mediaType, OnTaskRet ret) {
    }

    public boolean handleRollCall(boolean isAccept, OnTaskRet ret) {
        return false;
    }

    public boolean handUp(boolean state, OnTaskRet ret) {
        return false;
    }

    public boolean dlFileShare(String url, String path, OnTaskRet ret) {
        return false;
    }

    public boolean switchRate(int rate, OnTaskRet ret) {
        return false;
    }

    public int sendVideo(byte[] data, VideoParam param) {
        return 0;
    }

    public boolean getUserInfoById(long[] userIds, OnTaskRet ret) {
        return false;
    }

    public boolean setCdnLine(String cdnName, OnTaskRet ret) {
        return false;
    }

    public boolean reName(String newName, OnTaskRet ret) {
        return false;
    }

    public int getAudioLevel() {
        return 0;
    }
}
