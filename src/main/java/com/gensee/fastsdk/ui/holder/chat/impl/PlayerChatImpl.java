package com.gensee.fastsdk.ui.holder.chat.impl;

import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.TopMsgTipHolder;
import com.gensee.fastsdk.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.fastsdk.ui.holder.chat.PublicChatHolder;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.player.OnChatListener;
import com.gensee.utils.GenseeLog;
import com.gensee.view.ChatEditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The live screen's chat: the player's chat events, moved to the main thread, go to the chat list,
 * the bottom input, the top tip and the screen's danmaku; public messages this user sends go out
 * through the player and are listed here, since the player drops their echo. The list shows what
 * the player's chat queue keeps.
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

    /** Masks the player's sensitive words in what the live inputs send. */
    public static final ChatEditText.OnSensitiveWordFilter WORD_FILTER = new ChatEditText.OnSensitiveWordFilter() {
        @Override
        public String onFilter(String str) {
            return PlayerLive.getIns().getPlayer().textFilter(str);
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> selfMsgIds = new HashSet<String>();
    private OnPublicChatMsgListener onPublicChatMsgListener;
    private TopMsgTipHolder topMsgTipHolder;
    private PublicChatHolder chatHolder;
    private QcInputBottomHolder bottomHolder;
    private boolean isMute;
    private boolean isRoomMute;

    public PlayerChatImpl() {
        // a release of the queue (a room-mode switch) empties the list
        MsgQueue.getIns().setOnRelease(new Runnable() {
            @Override
            public void run() {
                showMsgs();
            }
        });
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

    /** What the chat queue holds, oldest first. */
    public List<ChatMsg> getMsgs() {
        List<ChatMsg> msgs = new ArrayList<ChatMsg>();
        for (String[] row : MsgQueue.getIns().getMsgs()) {
            msgs.add(new ChatMsg(row[2], row[3], 0, row[0]));
        }
        return msgs;
    }

    private void showMsgs() {
        if (null != chatHolder) {
            chatHolder.showMsgs();
        }
    }

    private void onPublicMsg(ChatMsg msg) {
        MsgQueue.getIns().put(msg.getId(), null, msg.getContent(), msg.getSendRichText(), null, isSelfSend(msg));
        showMsgs();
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
                MsgQueue.getIns().remove(id);
                showMsgs();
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
        MsgQueue.getIns().setOnRelease(null);
        selfMsgIds.clear();
        onPublicChatMsgListener = null;
        topMsgTipHolder = null;
        chatHolder = null;
        bottomHolder = null;
    }
}
