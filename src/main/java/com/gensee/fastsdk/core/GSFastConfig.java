package com.gensee.fastsdk.core;

import android.content.Context;

/** What the host app sets for the screens (recording: ConfigApp; live: PlayerLive). */
public class GSFastConfig {
    /** The recording screen that is open, for the host to reach it; cleared on exit. */
    public Context context;
    private boolean supportSystemPip;
    private boolean backGroudPlay;
    private String marqueeText;
    /** The live room's sections (document, chat, Q&A, intro); each shows unless the host turns it off. */
    private boolean showDoc = true;
    private boolean showChat = true;
    private boolean showQa = true;
    private boolean showIntro = true;
    private FastSdkVodStatusListener fastSdkVodStatusListener;

    /** Told when the user leaves the recording screen; the host then closes it (VodActivity.exitVod). */
    public interface FastSdkVodStatusListener {
        void onUserExit();
    }

    public boolean isSupportSystemPip() {
        return supportSystemPip;
    }

    public void setSupportSystemPip(boolean supportSystemPip) {
        this.supportSystemPip = supportSystemPip;
    }

    public boolean isBackGroudPlay() {
        return backGroudPlay;
    }

    public void setBackGroudPlay(boolean backGroudPlay) {
        this.backGroudPlay = backGroudPlay;
    }

    /** The text that scrolls over the video (e.g. the viewer's name); none when empty. */
    public String getMarqueeText() {
        return marqueeText;
    }

    public void setMarqueeText(String marqueeText) {
        this.marqueeText = marqueeText;
    }

    public boolean isShowDoc() {
        return showDoc;
    }

    public void setShowDoc(boolean showDoc) {
        this.showDoc = showDoc;
    }

    public boolean isShowChat() {
        return showChat;
    }

    public void setShowChat(boolean showChat) {
        this.showChat = showChat;
    }

    public boolean isShowQa() {
        return showQa;
    }

    public void setShowQa(boolean showQa) {
        this.showQa = showQa;
    }

    public boolean isShowIntro() {
        return showIntro;
    }

    public void setShowIntro(boolean showIntro) {
        this.showIntro = showIntro;
    }

    public FastSdkVodStatusListener getFastSdkVodStatusListener() {
        return fastSdkVodStatusListener;
    }

    public void setFastSdkVodStatusListener(FastSdkVodStatusListener fastSdkVodStatusListener) {
        this.fastSdkVodStatusListener = fastSdkVodStatusListener;
    }
}
