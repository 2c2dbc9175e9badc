package com.gensee.fastsdk.ui.holder.vote.impl;

import android.os.Handler;
import android.os.Looper;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;

import org.json.JSONObject;

/**
 * The live screen's votes: the player's vote events, moved to the main thread, for the vote
 * holder; a published group marked "card" goes to the card instead. Submitting goes to the player.
 */
public class VoteImpl implements OnVoteListener {

    public interface OnCardImplListener {
        void onCardPublish(VotePlayerGroup group);
    }

    public interface OnVoteHolderListener {
        void onVotePublish(VotePlayerGroup group);

        void onVotePublishResult(VotePlayerGroup group);

        /** 1: a forced vote has unanswered questions; 2: nothing is answered. */
        void onVoteSubmitRet(int err);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCardImplListener cardListener;
    private OnVoteHolderListener holderListener;

    public VoteImpl() {
    }

    public void setOnCardImplListener(OnCardImplListener listener) {
        cardListener = listener;
    }

    public void setOnVoteHolderListener(OnVoteHolderListener listener) {
        holderListener = listener;
    }

    /** The group as JSON (its text form), to read its subject, questions and answers. */
    public static JSONObject toJson(VotePlayerGroup group) {
        try {
            return new JSONObject(group.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public void submit(VotePlayerGroup group) {
        PlayerLive.getIns().getPlayer().voteSubmit(group);
    }

    @Override
    public void onVotePublish(final VotePlayerGroup group) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (toJson(group).optBoolean("card")) {
                    if (null != cardListener) {
                        cardListener.onCardPublish(group);
                    }
                } else if (null != holderListener) {
                    holderListener.onVotePublish(group);
                }
            }
        });
    }

    @Override
    public void onVotePublishResult(final VotePlayerGroup group) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != holderListener) {
                    holderListener.onVotePublishResult(group);
                }
            }
        });
    }

    @Override
    public void onVoteSubmitRet(final int err) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != holderListener) {
                    holderListener.onVoteSubmitRet(err);
                }
            }
        });
    }
}
