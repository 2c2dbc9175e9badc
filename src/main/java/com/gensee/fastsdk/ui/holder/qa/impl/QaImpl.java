package com.gensee.fastsdk.ui.holder.qa.impl;

import android.os.Handler;
import android.os.Looper;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.player.OnQaListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The live screen's Q&A: the player's questions, answers and mutes, moved to the main thread, for
 * the Q&A list and the bottom input; this user's questions go out through the player and are
 * listed here, since the player drops their echo. The list shows what the player's Q&A queue keeps.
 */
public class QaImpl implements OnQaListener, QaMsgQueue.OnQaHolderListener {

    /** The bottom input: whether asking is open, and answers to this user's questions as tips. */
    public interface OnQaMsgBottomListener {
        void onQaEnable(boolean enable, boolean isTip);

        void onQaAnswerTip(String answer);
    }

    /** What the Q&A list shows. */
    public interface OnQaMsgListener {
        void onQaMsg(List<QaItem> items);
    }

    public static class QaItem {
        public String questionId;
        public String question;
        public String questionOwner;
        public String answer;
        public String answerOwner;
        public boolean isSelf;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnQaMsgBottomListener bottomListener;
    private OnQaMsgListener msgListener;
    private boolean isMute;
    private boolean isRoomMute;

    public QaImpl() {
    }

    public void setOnQaMsgBottomListener(OnQaMsgBottomListener listener) {
        bottomListener = listener;
    }

    public void setOnQaMsgListener(OnQaMsgListener listener) {
        msgListener = listener;
    }

    public boolean getQaEnable() {
        return !isMute && !isRoomMute;
    }

    /** Asks a question and lists it; false when Q&A is closed or the player refuses it. */
    public boolean question(String text) {
        String id = UUID.randomUUID().toString();
        if (!getQaEnable() || !PlayerLive.getIns().getPlayer().question(id, text)) {
            return false;
        }
        QaItem item = new QaItem();
        item.questionId = id;
        item.question = text;
        item.isSelf = true;
        keep(item);
        notifyMsg();
        return true;
    }

    private void keep(QaItem item) {
        QaMsgQueue.getIns().put(item.questionId, item.questionOwner, item.question, item.answer, item.answerOwner, item.isSelf);
    }

    /** What the Q&A queue holds, oldest first. */
    private List<QaItem> items() {
        List<QaItem> items = new ArrayList<QaItem>();
        for (String[] row : QaMsgQueue.getIns().getMsgs()) {
            QaItem item = new QaItem();
            item.questionId = row[0];
            item.questionOwner = row[1];
            item.question = row[2];
            item.answer = row[3];
            item.answerOwner = row[4];
            item.isSelf = "1".equals(row[5]);
            items.add(item);
        }
        return items;
    }

    private void notifyMsg() {
        if (null != msgListener) {
            msgListener.onQaMsg(items());
        }
    }

    /** The queue was released (a room-mode switch): the list empties. */
    @Override
    public void onQaChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyMsg();
            }
        });
    }

    private QaItem find(String questionId) {
        for (QaItem item : items()) {
            if (item.questionId.equals(questionId)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onQa(final String questionId, final String question, final String questionOwner, String answerId,
                     final String answer, final String answerOwner, int questionTime, int answerTime, long qaOwnerId,
                     final boolean isCancel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                QaItem item = find(questionId);
                if (isCancel) {
                    QaMsgQueue.getIns().remove(questionId);
                } else {
                    if (null == item) {
                        item = new QaItem();
                        item.questionId = questionId;
                        item.question = question;
                        item.questionOwner = questionOwner;
                    }
                    if (null != answer && !answer.isEmpty()) {
                        item.answer = answer;
                        item.answerOwner = answerOwner;
                        if (item.isSelf && null != bottomListener) {
                            bottomListener.onQaAnswerTip(answer);
                        }
                    }
                    keep(item);
                }
                notifyMsg();
            }
        });
    }

    @Override
    public void onQaMute(boolean isMute) {
        this.isMute = isMute;
        notifyEnable();
    }

    @Override
    public void onRoomMute(boolean isMute) {
        isRoomMute = isMute;
        notifyEnable();
    }

    private void notifyEnable() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != bottomListener) {
                    bottomListener.onQaEnable(getQaEnable(), true);
                }
            }
        });
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        bottomListener = null;
        msgListener = null;
    }
}
