package com.gensee.media;

/** Base of the media players: the log tag bound by the owner and the kind of stream played. */
public abstract class AbsPlayer {
    protected String logTag = "";
    protected int type;

    protected void bindLogTag(String tag) {
        logTag = tag;
    }

    /** 0 RTMP (FLV), 1 HLS. */
    protected void setPlayerType(int type) {
        this.type = type;
    }

    protected abstract void onAudioTrackError(String operation, Exception e);
}
