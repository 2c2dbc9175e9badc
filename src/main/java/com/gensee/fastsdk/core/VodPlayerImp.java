/*
 * Turns a recording description into a running VOD engine and relays the engine's events to the
 * recording screen. initVod gets the description JSON either from the site's /vod/record query or
 * from record.json in the offline folder. load builds a VodEngine from it and posts onLoaded to
 * the main thread, which passes subject, intro, chapters and chat count to the listeners and then
 * reports onInitVodSuccess. playVod does nothing until that point, because there is no engine
 * before it. onStop, onResume, onSaveInstanceState and onRestoreInstanceState keep the position
 * and the user's own pause across a pause or a recreation of the screen. onVodInfoListener must be
 * set before initVod, because it is called without a null check.
 */
package com.gensee.fastsdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.fastsdk.entity.OfflinePlayParam;
import com.gensee.fastsdk.entity.VodRecord;
import com.gensee.media.VodEngine;
import com.gensee.net.AbsHttpAction;
import com.gensee.net.StringRes;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays one recording for the recording screen: online it asks the site for the recording (number,
 * password, nickname), offline it opens the description in the local folder; then it drives the
 * VOD engine and hands its events to the screen and the holders. Error codes are those
 * VodActivity.getErrMsg knows: 15 unknown number, 16 wrong password, 14 recording unreadable,
 * -100 site unreachable, -101 time out, -106 site error, -107 bad parameters.
 */
public class VodPlayerImp implements VodEngine.Listener {
    private static final String TAG = "VodPlayerImp";
    /**
     * Bundle keys for the position and the paused flag saved across a recreation of the screen.
     */
    private static final String KEY_POSITION = "VOD_POSITION";
    private static final String KEY_PAUSED = "VOD_PAUSED";

    public interface OnVodInfoListener {
        /**
         * Called once the description has been loaded into an engine; the screen may call playVod
         * from then on.
         */
        void onInitVodSuccess();

        void onCaching(boolean isCaching);

        /**
         * Called from the engine's onStart, before the video and play-state notices.
         */
        void onVodInitPlayer();

        void onVodSubject(String subject);

        void onVodIntro(LiveInfo info);

        /**
         * err is one of the codes listed in the class comment.
         */
        void onVodErr(int err);
    }

    public interface OnVodVideoListener {
        void onVideoStart();
    }

    public interface OnVodDocListener {
        void onPage(int index, int count);
    }

    public interface OnVodChapterListener {
        void onChapters(List<VodRecord> chapters);
    }

    public interface OnVodChatListener {
        void onChatHistory(List<VodRecord> chats);
    }

    public interface OnVodRecordInfoListener {
        /** How many chat messages the whole recording holds. */
        void onRecordInfo(int chatCount);
    }

    public interface OnVodQaHistoryListener {
        void onQaHistory(List<VodRecord> qas);
    }

    public interface VodPlayListener {
        void onPosition(long position, long duration);

        /**
         * true while paused, and also when playback reaches the end.
         */
        void onPlayPause(boolean isPaused);
    }

    /**
     * null for an offline recording; isOnlinePlay tests only this field.
     */
    private final InitParam initParam;
    private final OfflinePlayParam offlineParam;
    /**
     * Posts to the main thread: the loaded engine and the parameter error both reach the screen
     * through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnVodInfoListener onVodInfoListener;
    private OnVodVideoListener onVodVideoListener;
    private OnVodDocListener onVodDocListener;
    private OnVodChapterListener onVodChapterListener;
    private OnVodChatListener onVodChatListener;
    private OnVodRecordInfoListener onVodRecordInfoListener;
    private OnVodQaHistoryListener onVodQaHistoryListener;
    private VodPlayListener vodPlayListener;
    /**
     * null until onLoaded; every control method returns early or answers false while it is null.
     */
    private VodEngine engine;
    private TextView videoView, docView;
    /**
     * Empty until the engine reports its first Q&A; after that it is the list the engine passed.
     */
    private List<VodRecord> qaHistory = new ArrayList<>();
    /**
     * Set only by onRestoreInstanceState; a new screen keeps 0 and false, so it plays from the
     * start.
     */
    private long restorePosition;
    /**
     * released stops a load that finishes after release from installing its engine; stoppedPlaying
     * marks a pause made by onStop rather than by the user.
     */
    private boolean restorePaused, stoppedPlaying, released;

    public VodPlayerImp(InitParam initParam, OfflinePlayParam offlineParam) {
        this.initParam = initParam;
        this.offlineParam = offlineParam;
    }

    public boolean isParamValid() {
        // An online play needs only an InitParam, while an offline one needs a non-empty folder
        // path; an OfflinePlayParam with an empty path gives false.
        return null != initParam || (null != offlineParam && !StringUtil.isEmpty(offlineParam.getLocalPath()));
    }

    public boolean isOnlinePlay() {
        // An InitParam takes precedence: if both params are given, the recording is fetched
        // online.
        return null != initParam;
    }

    /** Loads the recording off the main thread; the result comes as onInitVodSuccess or onVodErr. */
    public void initVod(Context context) {
        // Offline, reading the file and building the engine run on a new thread, and any read or
        // parse failure, a missing record.json included, reports 14.
        if (!isOnlinePlay()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        load(readOffline());
                    } catch (IOException | JSONException e) {
                        GenseeLog.e(TAG, "initVod " + e);
                        onVodInfoListener.onVodErr(14);
                    }
                }
            }, "vod-init").start();
            return;
        }
        // Number and domain are required; the error is posted, so the screen gets it after initVod
        // has returned.
        if (StringUtil.isEmpty(initParam.getNumber()) || StringUtil.isEmpty(initParam.getDomain())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onVodInfoListener.onVodErr(-107);
                }
            });
            return;
        }
        String site = initParam.getDomain().startsWith("http") ? initParam.getDomain() : "http://" + initParam.getDomain();
        // Number, password (empty when there is none) and nickname each go URL-encoded into the
        // query.
        new AbsHttpAction(null) {
        }.doGetRequest(site + "/vod/record?number=" + StringUtil.urlEncode(initParam.getNumber())
                + "&password=" + StringUtil.urlEncode(null == initParam.getJoinPwd() ? "" : initParam.getJoinPwd())
                + "&nickname=" + StringUtil.urlEncode(initParam.getNickName()), new StringRes() {
            @Override
            public void onRes(String res) {
                try {
                    JSONObject reply = new JSONObject(res);
                    // A reply whose error field is "password" gives 16; any other reply must carry
                    // a record object, and a missing one throws and gives 14.
                    if ("password".equals(reply.optString("error"))) {
                        onVodInfoListener.onVodErr(16);
                    } else {
                        load(reply.getJSONObject("record"));
                    }
                } catch (JSONException e) {
                    GenseeLog.e(TAG, "initVod " + e);
                    onVodInfoListener.onVodErr(14);
                }
            }

            @Override
            public void onConnectError(int errorType, String err) {
                // 404 gives 15, the time-out code gives -101, any other negative errorType gives
                // -100, and any other positive status gives -106; for example, 500 gives -106.
                onVodInfoListener.onVodErr(errorType == 404 ? 15 : errorType == AbsHttpAction.ERR_TIME_OUT ? -101
                        : errorType < 0 ? -100 : -106);
            }
        });
    }

    /**
     * The engine is built on the caller's thread (the loader thread or the HTTP callback), and
     * only onLoaded is posted, so it and everything it calls run on the main thread.
     */
    private void load(final JSONObject record) throws JSONException {
        final VodEngine vodEngine = new VodEngine(record);
        handler.post(new Runnable() {
            @Override
            public void run() {
                onLoaded(vodEngine, record);
            }
        });
    }

    /** An offline recording is the same description, saved as record.json in its folder. */
    private JSONObject readOffline() throws IOException, JSONException {
        // The description is read from a file named record.json inside the offline folder.
        return new JSONObject(AbsHttpAction.read(new FileInputStream(new File(offlineParam.getLocalPath(), "record.json"))));
    }

    private void onLoaded(VodEngine vodEngine, JSONObject record) {
        // The screen may have been released while the load ran; the new engine is then dropped
        // unused.
        if (released) {
            return;
        }
        engine = vodEngine;
        // From here on the engine's events come back to this object's VodEngine.Listener methods
        // below.
        engine.setListener(this);
        onVodInfoListener.onVodSubject(record.optString("subject"));
        LiveInfo info = new LiveInfo();
        info.setDescription(record.optString("description"));
        // The intro tab shows only for a recording with a description.
        if (!StringUtil.isEmpty(info.getDescription())) {
            onVodInfoListener.onVodIntro(info);
        }
        if (null != onVodChapterListener) {
            onVodChapterListener.onChapters(engine.getChapters());
        }
        if (null != onVodRecordInfoListener) {
            // Counts the description's chats array, 0 when it is absent, so this is the whole
            // recording's total rather than what playback has reached.
            onVodRecordInfoListener.onRecordInfo(null == record.optJSONArray("chats") ? 0 : record.optJSONArray("chats").length());
        }
        // Success is reported last, so the subject, intro, chapters and chat count are already
        // with the screen when it starts playback.
        onVodInfoListener.onInitVodSuccess();
    }

    public void setGSVideoView(TextView videoView) {
        this.videoView = videoView;
    }

    public void setGSDocView(TextView docView) {
        this.docView = docView;
    }

    /** Starts the engine, from the saved position when the screen was recreated. */
    public void playVod() {
        // Does nothing before a successful load or after release.
        if (null == engine || released) {
            return;
        }
        // The views are attached only here, so setGSVideoView and setGSDocView must come before
        // playVod.
        engine.setVideoView(videoView);
        engine.setDocView(docView);
        // Without a restored state this is play(0, false), which starts from the beginning and
        // plays.
        engine.play(restorePosition, restorePaused);
    }

    /** Play/pause toggle. */
    public void pause() {
        if (null == engine) {
            return;
        }
        // One call both pauses and resumes, and the listener hears the state after the switch.
        if (engine.isPaused()) {
            engine.resume();
        } else {
            engine.pause();
        }
        if (null != vodPlayListener) {
            vodPlayListener.onPlayPause(engine.isPaused());
        }
    }

    public void seekTo(long position) {
        if (null != engine) {
            engine.seek(position);
        }
    }

    public boolean isPaused() {
        return null != engine && engine.isPaused();
    }

    public boolean isOnPlaying() {
        return null != engine && engine.isPlaying();
    }

    /** The screen left the foreground: playback stops until onResume. */
    public void onStop() {
        // Only pauses what is playing, so a pause the user made stays as it is and onResume will
        // not undo it.
        if (isOnPlaying()) {
            stoppedPlaying = true;
            pause();
        }
    }

    public void onResume() {
        // The flag is cleared before pause(), which here toggles playback back on.
        if (stoppedPlaying) {
            stoppedPlaying = false;
            pause();
        }
    }

    public void release() {
        // Set before stopping so that onLoaded ignores an engine that finishes loading later.
        released = true;
        if (null != engine) {
            engine.stop();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (null != engine) {
            // Nothing is saved while there is no engine, so that recreation starts from 0 again.
            outState.putLong(KEY_POSITION, engine.getPosition());
            // Only the user's own pause, not the one onStop made.
            outState.putBoolean(KEY_PAUSED, engine.isPaused() && !stoppedPlaying);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // Read before playVod, so the new engine starts where the old one was.
            restorePosition = savedInstanceState.getLong(KEY_POSITION);
            restorePaused = savedInstanceState.getBoolean(KEY_PAUSED);
        }
    }

    /** The Q&A that playback has reached. */
    public List<VodRecord> getQaHistory() {
        return qaHistory;
    }

    public void setOnVodInfoListener(OnVodInfoListener l) {
        onVodInfoListener = l;
    }

    public void setOnVodVideoListener(OnVodVideoListener l) {
        onVodVideoListener = l;
    }

    public void setOnVodDocListener(OnVodDocListener l) {
        onVodDocListener = l;
    }

    public void setOnVodChapterListener(OnVodChapterListener l) {
        onVodChapterListener = l;
    }

    public void setOnVodChatListener(OnVodChatListener l) {
        onVodChatListener = l;
    }

    public void setOnVodRecordInfoListener(OnVodRecordInfoListener l) {
        onVodRecordInfoListener = l;
    }

    public void setOnVodQaHistoryListener(OnVodQaHistoryListener l) {
        onVodQaHistoryListener = l;
    }

    public void setVodPlayListener(VodPlayListener l) {
        vodPlayListener = l;
    }

    @Override
    public void onCaching(boolean isCaching) {
        onVodInfoListener.onCaching(isCaching);
    }

    @Override
    public void onStart() {
        // The screen hears that the player started, then that the video started, then the first
        // paused state, which is true when a paused state was restored.
        onVodInfoListener.onVodInitPlayer();
        if (null != onVodVideoListener) {
            onVodVideoListener.onVideoStart();
        }
        if (null != vodPlayListener) {
            vodPlayListener.onPlayPause(engine.isPaused());
        }
    }

    @Override
    public void onPosition(long position, long duration) {
        if (null != vodPlayListener) {
            vodPlayListener.onPosition(position, duration);
        }
    }

    @Override
    public void onEnd() {
        if (null != vodPlayListener) {
            // The end is reported as a pause so the play button shows it; the engine is not told
            // anything.
            vodPlayListener.onPlayPause(true);
        }
    }

    @Override
    public void onPage(int index, int count) {
        if (null != onVodDocListener) {
            onVodDocListener.onPage(index, count);
        }
    }

    @Override
    public void onChat(List<VodRecord> reached) {
        if (null != onVodChatListener) {
            onVodChatListener.onChatHistory(reached);
        }
    }

    @Override
    public void onQa(List<VodRecord> reached) {
        // Kept for getQaHistory so a holder set up later can read what has been reached, and also
        // pushed to a registered listener.
        qaHistory = reached;
        if (null != onVodQaHistoryListener) {
            onVodQaHistoryListener.onQaHistory(reached);
        }
    }
}
