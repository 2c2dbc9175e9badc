package com.gensee.fastsdk.ui.holder.card.impl;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.vote.impl.VoteImpl;
import com.gensee.vote.VotePlayerGroup;

/**
 * The live screen's answer card: a vote group marked "card", handed on by VoteImpl on the main
 * thread, for the card holder; the answer is submitted to the player as a vote.
 */
public class CardImpl implements VoteImpl.OnCardImplListener {

    public interface OnCardHolderListener {
        void onCardPublish(VotePlayerGroup group);
    }

    private OnCardHolderListener holderListener;

    public CardImpl() {
    }

    public void setOnCardHolderListener(OnCardHolderListener listener) {
        holderListener = listener;
    }

    @Override
    public void onCardPublish(VotePlayerGroup group) {
        if (null != holderListener) {
            holderListener.onCardPublish(group);
        }
    }

    public void submit(VotePlayerGroup group) {
        PlayerLive.getIns().getPlayer().voteSubmit(group);
    }
}
