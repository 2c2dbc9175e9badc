package com.gensee.holder.qa.impl;

import com.gensee.holder.chat.impl.MsgQueue;

/** The questions and answers of one webcast, in its own SQLite database. */
public class QaMsgQueue extends MsgQueue {
    private static QaMsgQueue ins;
    private OnQaHolderListener onQaHolderListener;

    /** Told when the queued questions change. */
    public interface OnQaHolderListener {
        void onQaChanged();
    }

    public static synchronized QaMsgQueue getIns() {
        if (ins == null) {
            ins = new QaMsgQueue();
        }
        return ins;
    }

    @Override
    protected String getName() {
        return "qa";
    }

    public void setOnQaHolderListener(OnQaHolderListener listener) {
        onQaHolderListener = listener;
    }

    @Override
    public synchronized void release() {
        super.release();
        OnQaHolderListener l = onQaHolderListener;
        if (l != null) {
            l.onQaChanged();
        }
    }
}
