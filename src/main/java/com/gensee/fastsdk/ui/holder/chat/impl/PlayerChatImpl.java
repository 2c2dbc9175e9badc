package com.gensee.fastsdk.ui.holder.chat.impl;

import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.TopMsgTipHolder;
import com.gensee.fastsdk.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.fastsdk.ui.holder.chat.PublicChatHolder;
import com.gensee.player.OnChatListener;
import com.gensee.utils.GenseeLog;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The live screen's chat: the player's chat events, moved to the main thread, go to the chat list,
 * the bottom input, the top tip and the screen's danmaku; public messages this user sends go out
 * through the player and are listed here, since the player drops their echo.
 */
public class PlayerChatImpl implements OnChatListener {
    private static final String TAG = "PlayerChatImpl";
    /** Chat is open. */
    public static final int CHAT_MODE_ALLOW = 0;
    /** Chat is closed: everyone is muted, or the room's chat is turned off. */
    public static final int CHAT_MODE_FORBID = 1;

    public interface OnPublicChatMsgListener {
        void onPublicChatMsg(ChatMsg msg);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> selfMsgIds = new HashSet<String>();
    private OnPublicChatMsgListener onPublicChatMsgListener;
    private TopMsgTipHolder topMsgTipHolder;
    private PublicChatHolder chatHolder;
    private QcInputBottomHolder bottomHolder;
    private boolean isMute;
    private boolean isRoomMute;

    public PlayerChatImpl() {
    }

    public void setOnPublicChatMsgListener(OnPublicChatMsgListener listener) {
        onPublicChatMsgListener = listener;
    }

    public void setTopMsgTipHolder(TopMsgTipHolder holder) {
        topMsgTipHolder = holder;
    }

    public void setChatHolder(PublicChatHolder holder) {
        chatHolder = holder;
    }

    public void setBottomHolder(QcInputBottomHolder holder) {
        bottomHolder = holder;
    }

    public int getChatMode() {
        return isMute || isRoomMute ? CHAT_MODE_FORBID : CHAT_MODE_ALLOW;
    }

    /** True for a message this user sent. */
    public boolean isSelfSend(ChatMsg msg) {
        return selfMsgIds.contains(msg.getId());
    }

    /** Sends a public message and lists it; false when chat is closed or the player refuses it. */
    public boolean sendPublicMsg(String content, String richText) {
        ChatMsg msg = new ChatMsg(content, richText, 0, UUID.randomUUID().toString());
        if (getChatMode() != CHAT_MODE_ALLOW || !PlayerLive.getIns().getPlayer().chatToPublic(msg, null)) {
            return false;
        }
        selfMsgIds.add(msg.getId());
        onPublicMsg(msg);
        return true;
    }

    private void onPublicMsg(ChatMsg msg) {
        if (null != chatHolder) {
            chatHolder.addMsg(msg);
        }
        if (null != onPublicChatMsgListener) {
            onPublicChatMsgListener.onPublicChatMsg(msg);
        }
    }

    private void post(Runnable run) {
        handler.post(run);
    }

    private void notifyChatMode() {
        post(new Runnable() {
            @Override
            public void run() {
                if (null != bottomHolder) {
                    bottomHolder.onChatMode(getChatMode());
                }
            }
        });
    }

    @Override
    public void onChatWithPublic(final ChatMsg msg) {
        post(new Runnable() {
            @Override
            public void run() {
                onPublicMsg(msg);
            }
        });
    }

    /** A private message to this user: a top tip, and a tip in the chat input's history. */
    @Override
    public void onChatWithPerson(final ChatMsg msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (null != topMsgTipHolder) {
                    topMsgTipHolder.showTip(msg.getContent());
                }
                if (null != bottomHolder) {
                    bottomHolder.onPrivateMsg(msg);
                }
            }
        });
    }

    @Override
    public void onMute(boolean isMute) {
        this.isMute = isMute;
        notifyChatMode();
    }

    @Override
    public void onRoomMute(boolean isMute) {
        isRoomMute = isMute;
        notifyChatMode();
    }

    /** The censor took a message back: it leaves the list. */
    @Override
    public void onChatcensor(String type, final String id) {
        post(new Runnable() {
            @Override
            public void run() {
                if (null != chatHolder) {
                    chatHolder.removeMsg(id);
                }
            }
        });
    }

    @Override
    public void onStuPriChat(boolean enabled) {
        GenseeLog.i(TAG, "onStuPriChat " + enabled);
    }

    @Override
    public void onReconnection() {
        GenseeLog.i(TAG, "onReconnection");
    }

    @Override
    public void onPublish(boolean isPublish) {
        GenseeLog.i(TAG, "onPublish " + isPublish);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        selfMsgIds.clear();
        onPublicChatMsgListener = null;
        topMsgTipHolder = null;
        chatHolder = null;
        bottomHolder = null;
    }
}
