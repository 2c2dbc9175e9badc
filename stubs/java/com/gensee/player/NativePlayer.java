package com.gensee.player;

import android.content.Context;
import android.graphics.Bitmap;

import com.gensee.stub.LiveRoom;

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

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in for the Java face of the native live media engine. It extends RtmpPlayer, so
 * opening the microphone runs RtmpPlayer's capture, whose buffers and status go to the engine and
 * the listener. The engine behind it here is the stand-in stub.LiveRoom, found by the webcast id;
 * every request is recorded there and every answer reaches the listener on the room's thread.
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
    private short httpPort;
    private short webSocketPort;
    private volatile LiveRoom room;
    private volatile OnNativeListener listener;
    private UserInfo self;
    private String idcId = "";
    private boolean onRostrum;
    /** Bit 1 audio, bit 2 video: what this user closed since the last agreed invitation. */
    private int closedMedia;
    private boolean asker;
    private volatile int audioLevel;
    private volatile IVideoIndication videoView;
    private volatile Bitmap videoFrame;
    private volatile ILocalVideoView localVideoView;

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

    /** The view gets the room's current frame at once, then each new one. */
    public void setGSVideoView(IVideoIndication view) {
        videoView = view;
        if (null != view) {
            view.onReceiveFrame(videoFrame);
        }
    }

    public void setGSDocView(GSDocView view) {
    }

    public void setGSDocViewGx(GSDocViewGx view) {
    }

    public void setLocalVideoView(ILocalVideoView view) {
        localVideoView = view;
    }

    /** The ports the engine's connections use; 0 keeps the defaults. */
    public void setServerPort(short httpPort, short webSocketPort) {
        this.httpPort = httpPort;
        this.webSocketPort = webSocketPort;
    }

    public String getIdcId() {
        return idcId;
    }

    /** Leaves the current node and joins at idcId ("auto" picks one); a new onJoin follows. */
    public boolean setIdcId(String idcId, final OnTaskRet ret) {
        final LiveRoom r = room;
        if (r == null) {
            return false;
        }
        this.idcId = r.pickIdc(idcId);
        r.leave(this, false, new Runnable() {
            @Override
            public void run() {
                r.join(NativePlayer.this, self, listener, NativePlayer.this.idcId);
                done(ret, true);
            }
        });
        return true;
    }

    /** isForceFlv true asks for HLS; an unknown webcast is answered with onJoin(9). */
    public void join(int siteId, long userId, String nickName, String albServer, int serviceType, String confId,
                     String subject, String userData, OnNativeListener listener, String cacheDir, boolean httpMode,
                     int rate, LoginResEntity entity, boolean isForceFlv) {
        this.listener = listener;
        setPlayerType(isForceFlv ? 1 : 0);
        self = new UserInfo(userId, nickName, 16, -1);
        self.setGroupId(entity.getGroupCode());
        LiveRoom r = LiveRoom.get(confId);
        room = r;
        if (r == null) {
            listener.onJoin(LiveRoom.JOIN_UNREACHABLE);
            return;
        }
        cdnList = r.getCdnList();
        useCdn = cdnList.length > 0;
        currentCdnName = useCdn ? cdnList[0] : "";
        idcId = r.pickIdc(idcId);
        r.send(userId, "join", "idc", idcId, "rate", rate, "hls", isForceFlv, "httpPort", httpPort,
                "webSocketPort", webSocketPort);
        r.join(this, self, listener, idcId);
    }

    /** ret runs once the room has been left (after onLeave); the player may join again. */
    public void leave(final OnTaskRet ret) {
        stopRecording();
        ILocalVideoView view = localVideoView;
        if (null != view) {
            view.closeCamera();
        }
        LiveRoom r = room;
        if (r == null) {
            done(ret, false);
            return;
        }
        r.leave(this, true, new Runnable() {
            @Override
            public void run() {
                done(ret, true);
            }
        });
    }

    public void release(OnTaskRet ret) {
        stopRecording();
        LiveRoom r = room;
        room = null;
        if (r != null) {
            r.leave(this, false, null);
        }
        done(ret, true);
    }

    public void voteSubmit(VotePlayerGroup group, long userId, String userName, OnTaskRet ret) {
        send(ret, "vote", "name", userName, "group", group.toString());
    }

    public boolean question(String uuid, String question, OnTaskRet ret) {
        LiveRoom r = room;
        if (!send(ret, "question", "id", uuid, "text", question)) {
            return false;
        }
        final String name = self.getName();
        final long userId = self.getUserId();
        final int time = (int) (System.currentTimeMillis() / 1000);
        r.toAll(new Consumer<OnNativeListener>() {
            @Override
            public void accept(OnNativeListener l) {
                l.onQa(uuid, question, name, "", "", "", time, 0, userId, false);
            }
        });
        return true;
    }

    public boolean sameQuestion(String questionId, OnTaskRet ret) {
        return send(ret, "sameQuestion", "id", questionId);
    }

    /** toId 0 is public chat, which comes back to this player under msgId. */
    public boolean chat(String text, String richText, int toId, String msgId, String subClass, String groupCode,
                        OnTaskRet ret) {
        LiveRoom r = room;
        if (!send(ret, "chat", "text", text, "richText", richText, "toId", toId, "id", msgId,
                "subClass", subClass, "groupCode", groupCode)) {
            return false;
        }
        r.chat(self, text, richText, toId, msgId, subClass, groupCode);
        return true;
    }

    public void closeAudio(boolean isClose, OnTaskRet ret) {
        send(ret, "closeAudio", "close", isClose);
        closeMedia(1, isClose);
    }

    public void closeVideo(boolean isClose, OnTaskRet ret) {
        send(ret, "closeVideo", "close", isClose);
        closeMedia(2, isClose);
    }

    /** Off the rostrum once audio and video are both closed. */
    private void closeMedia(int bit, boolean isClose) {
        closedMedia = isClose ? closedMedia | bit : closedMedia & ~bit;
        onRostrum &= closedMedia != 3;
    }

    public void pauseStream(OnTaskRet ret) {
        send(ret, "pauseStream");
    }

    public void resumeStream(OnTaskRet ret) {
        send(ret, "resumeStream");
    }

    /** On the rostrum from an agreed invitation until audio and video are both closed. */
    public boolean isOnRostrum() {
        return onRostrum;
    }

    /** True while the hand is up. */
    public boolean isAsker() {
        return asker;
    }

    /** Opens the camera through the local video view; onCameraNotify 1 opened, 3 failed, 0 closed. */
    public boolean openCamera(Context context, boolean isEnable, OnTaskRet ret) {
        final ILocalVideoView view = localVideoView;
        if (null == room) {
            done(ret, false);
            return false;
        }
        if (!isEnable && null != view) {
            view.closeCamera();
        }
        final int state = !isEnable ? 0 : null != view && view.openCamera() ? 1 : 3;
        send(ret, "camera", "enable", isEnable, "ok", state == 1);
        room.toAll(new Consumer<OnNativeListener>() {
            @Override
            public void accept(OnNativeListener l) {
                if (l == listener) {
                    l.onCameraNotify(state);
                }
            }
        });
        return state != 3;
    }

    /** Opens the microphone through RtmpPlayer's capture; closing stops it. */
    public boolean openMic(Context context, boolean isEnable, OnTaskRet ret) {
        if (room == null) {
            return false;
        }
        stopRecording(); // closing, or a second open, stops the old capture first
        if (!isEnable) {
            return send(ret, "mic", "enable", false);
        }
        boolean ok = initRecording(16000) == 1;
        send(ret, "mic", "enable", true, "ok", ok);
        return ok;
    }

    @Override
    protected void onAuidoRecord(byte[] data, int readBytes) {
        int max = 0;
        for (int i = 0; i + 1 < readBytes; i += 2) {
            max = Math.max(max, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
        }
        audioLevel = max * 100 / 32768;
        LiveRoom r = room;
        if (r != null) {
            r.send(self.getUserId(), "audio", "bytes", readBytes);
        }
    }

    @Override
    protected void onMicNotify(int notify) {
        OnNativeListener l = listener;
        if (l != null) {
            l.onMicNotify(notify);
        }
    }

    /** jsonInfo is the agreement per kind, or the refusal. */
    public boolean handleInvite(int mediaType, boolean isAgree, String jsonInfo, OnTaskRet ret) {
        if (!send(ret, "invite", "mediaType", mediaType, "agree", isAgree, "info", jsonInfo)) {
            return false;
        }
        onRostrum = isAgree;
        closedMedia = 0;
        return true;
    }

    /** mediaType 1 audio, 2 video, 3 both. */
    public void handleCloseAudioVideoStatus(int mediaType, OnTaskRet ret) {
        if (send(ret, "closeMedia", "mediaType", mediaType) && mediaType == 3) {
            onRostrum = false;
        }
    }

    public boolean handleRollCall(boolean isAccept, OnTaskRet ret) {
        return send(ret, "rollcall", "accept", isAccept);
    }

    public boolean handUp(boolean state, OnTaskRet ret) {
        if (!send(ret, "handUp", "up", state)) {
            return false;
        }
        asker = state;
        return true;
    }

    /** Downloads url to path on a thread of its own; onFileShareDl gets 0, or -1 on failure. */
    public boolean dlFileShare(final String url, final String path, OnTaskRet ret) {
        final OnNativeListener l = listener;
        if (!send(ret, "dlFileShare", "url", url) || l == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // the file as it is, bytes and all
                int result = 0;
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(path)) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    result = -1;
                }
                l.onFileShareDl(result, url, path);
            }
        }).start();
        return true;
    }

    public boolean switchRate(int rate, OnTaskRet ret) {
        return send(ret, "switchRate", "rate", rate);
    }

    public int sendVideo(byte[] data, VideoParam param) {
        LiveRoom r = room;
        if (r == null || data == null || param == null) {
            return -1;
        }
        r.send(self.getUserId(), "video", "bytes", data.length, "width", param.getWidth(), "height", param.getHeight());
        return data.length;
    }

    /** A frame of the room's published video, drawn into the video view; null ends the video. */
    public void onRoomVideo(Bitmap frame) {
        boolean begin = null == videoFrame;
        videoFrame = frame;
        IVideoIndication view = videoView;
        if (null != view) {
            view.onReceiveFrame(frame);
        }
        if (null == frame) {
            listener.onVideoEnd();
            return;
        }
        listener.onVideoSize(frame.getWidth(), frame.getHeight(), false);
        if (begin) {
            listener.onVideoBegin();
        }
    }

    /** The room answers with onGetUserInfo; unknown ids are left out. */
    public boolean getUserInfoById(long[] userIds, OnTaskRet ret) {
        final LiveRoom r = room;
        if (!send(ret, "getUserInfo", "count", userIds.length)) {
            return false;
        }
        final long[] ids = userIds.clone();
        r.toAll(new Consumer<OnNativeListener>() {
            @Override
            public void accept(OnNativeListener l) {
                if (l == listener) {
                    List<UserInfo> found = new ArrayList<>();
                    for (long id : ids) {
                        UserInfo user = r.findUser(id);
                        if (user != null) {
                            found.add(user);
                        }
                    }
                    l.onGetUserInfo(found.toArray(new UserInfo[0]));
                }
            }
        });
        return true;
    }

    public boolean setCdnLine(String cdnName, OnTaskRet ret) {
        if (!send(ret, "cdn", "name", cdnName)) {
            return false;
        }
        currentCdnName = cdnName;
        return true;
    }

    /** The room confirms through ret and tells everybody with onUserUpdate. */
    public boolean reName(final String newName, final OnTaskRet ret) {
        LiveRoom r = room;
        if (!send(null, "reName", "name", newName)) {
            return false;
        }
        final UserInfo user = self;
        r.toAll(new Consumer<OnNativeListener>() {
            @Override
            public void accept(OnNativeListener l) {
                if (l == listener) {
                    user.setName(newName);
                    done(ret, true);
                }
                l.onUserUpdate(user);
            }
        });
        return true;
    }

    /** The loudness of the last captured buffer, 0 to 100. */
    public int getAudioLevel() {
        return audioLevel;
    }

    /** Records a request in the room; false when not in a room. */
    private boolean send(OnTaskRet ret, String type, Object... keyValues) {
        LiveRoom r = room;
        if (r == null) {
            done(ret, false);
            return false;
        }
        r.send(self.getUserId(), type, keyValues);
        done(ret, true);
        return true;
    }

    private static void done(OnTaskRet ret, boolean ok) {
        if (ret != null) {
            ret.onTaskRet(ok, ok ? 0 : -1, ok ? "" : "not in a room");
        }
    }
}
