package com.gensee.media;

/** Base of the media players: the owner binds a log tag and names the kind of stream played. */
public abstract class AbsPlayer {
    protected void bindLogTag(String tag) {
    }

    /** 0 RTMP (FLV), 1 HLS. */
    protected void setPlayerType(int type) {
    }

    protected abstract void onAudioTrackError(String operation, Exception e);
}
