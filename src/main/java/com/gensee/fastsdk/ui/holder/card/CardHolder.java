/*
 * Builds the card from the vote group that CardImpl passes to onCardPublish and shows it. Fold
 * hides the card and leaves the expand text. Submit sends the group through CardImpl once it has
 * an answer, then drops the group so the expand text no longer appears. setTvCardExpand must be
 * called before a card is published, because showCard uses that view.
 */
package com.gensee.fastsdk.ui.holder.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.card.impl.CardImpl;
import com.gensee.fastsdk.ui.holder.vote.VoteReceiverHolder;
import com.gensee.fastsdk.ui.holder.vote.impl.VoteImpl;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.vote.VotePlayerGroup;

/**
 * An answer card: its question and answers, submit. Folding it away leaves the screen's "card"
 * expand text, which opens it again until it is submitted.
 */
public class CardHolder extends BaseHolder implements CardImpl.OnCardHolderListener {
    private CardImpl cardImpl;
    /**
     * Holds the card being answered; it is null before the first publish and after submit.
     */
    private VotePlayerGroup group;
    private LinearLayout llContent;
    private TextView tvCardExpand;

    public CardHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        cardImpl = (CardImpl) value;
        LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("fs_gs_card_layout"), (ViewGroup) rootView, true);
        llContent = (LinearLayout) findViewById(ResManager.getId("gs_card_content_ll"));
        findViewById(ResManager.getId("gs_card_submit_btn")).setOnClickListener(this);
        findViewById(ResManager.getId("gs_card_fold_btn")).setOnClickListener(this);
        cardImpl.setOnCardHolderListener(this);
    }

    @Override
    protected void initData(Object value) {
        show(false);
    }

    public void setTvCardExpand(TextView tv) {
        tvCardExpand = tv;
        tv.setVisibility(View.GONE);
        tv.setOnClickListener(this);
    }

    @Override
    public void onCardPublish(VotePlayerGroup group) {
        this.group = group;
        // A new publish replaces the questions of any earlier card.
        llContent.removeAllViews();
        VoteReceiverHolder.addQuestions(llContent, group, VoteImpl.toJson(group));
        showCard(true);
    }

    private void showCard(boolean isShow) {
        show(isShow);
        // When the card is folded with a group pending, the expand text is VISIBLE; after submit
        // the group is null, so it is GONE.
        tvCardExpand.setVisibility(!isShow && null != group ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == tvCardExpand) {
            showCard(true);
        } else if (v.getId() == ResManager.getId("gs_card_fold_btn")) {
            showCard(false);
        } else if (v.getId() == ResManager.getId("gs_card_submit_btn") && group.haveAnswer()) {
            cardImpl.submit(group);
            group = null;
            showCard(false);
        }
    }
}
