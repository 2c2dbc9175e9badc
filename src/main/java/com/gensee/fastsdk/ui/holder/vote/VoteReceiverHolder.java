/*
 * Shows a live vote to the viewer and sends the answers back. VoteImpl calls onVotePublish,
 * onVotePublishResult and onVoteSubmitRet. A publish rebuilds the content from the group's JSON as
 * answerable questions and keeps the group; a result replaces the content with answer totals and
 * drops the group; a submit result shows an error message. Submit hands the kept group, with the
 * choices the buttons marked in it, to VoteImpl.
 */
package com.gensee.fastsdk.ui.holder.vote;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.vote.impl.VoteImpl;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.vote.VotePlayerGroup;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A published vote: its questions with their answers to choose (several for a "multi" question),
 * submit and the submit errors; then its result, each answer with its "total" of votes.
 */
public class VoteReceiverHolder extends BaseHolder implements VoteImpl.OnVoteHolderListener {
    private VoteImpl voteImpl;
    /**
     * Non-null only from a publish until its result arrives; a submit tap does nothing while this
     * is null.
     */
    private VotePlayerGroup group;
    private TextView tvTitle;
    private LinearLayout llContent;
    private TextView tvError;
    private View btnSubmit;

    public VoteReceiverHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        voteImpl = (VoteImpl) value;
        // The vote layout is inflated into rootView itself, so the views found below are its
        // children.
        LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("fs_gs_vote_layout"), (ViewGroup) rootView, true);
        tvTitle = (TextView) findViewById(ResManager.getId("gs_vote_title_tv"));
        llContent = (LinearLayout) findViewById(ResManager.getId("gs_vote_content_ll"));
        tvError = (TextView) findViewById(ResManager.getId("gs_vote_error_tv"));
        btnSubmit = findViewById(ResManager.getId("gs_vote_submit_btn"));
        btnSubmit.setOnClickListener(this);
        findViewById(ResManager.getId("gs_vote_close_btn")).setOnClickListener(this);
        voteImpl.setOnVoteHolderListener(this);
    }

    @Override
    protected void initData(Object value) {
        // Hidden until a vote is published.
        show(false);
    }

    /** Adds question q of group under parent: its subject and one button per answer, which marks the choice in group. */
    private static void addQuestion(ViewGroup parent, final VotePlayerGroup group, final int q, JSONObject question) {
        TextView tvSubject = new TextView(parent.getContext());
        // Numbering is one-based: question index 0 shows as "1. " followed by its subject.
        tvSubject.setText((q + 1) + ". " + question.optString("subject"));
        parent.addView(tvSubject);
        boolean isMulti = question.optBoolean("multi");
        // Single-choice answers go in a RadioGroup, so checking one unchecks the others; that
        // uncheck also reaches the listener and clears the old choice in group. Multi-choice
        // answers are independent check boxes. A RadioGroup is a LinearLayout, so the cast below
        // works for both.
        ViewGroup answersView = isMulti ? new LinearLayout(parent.getContext()) : new RadioGroup(parent.getContext());
        ((LinearLayout) answersView).setOrientation(LinearLayout.VERTICAL);
        JSONArray answers = question.optJSONArray("answers");
        // A question with no answers array still shows its subject, with an empty answer area.
        for (int i = 0; null != answers && i < answers.length(); i++) {
            final int a = i;
            CompoundButton button = isMulti ? new CheckBox(parent.getContext()) : new RadioButton(parent.getContext());
            button.setText(answers.optJSONObject(i).optString("text"));
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // Marks answer a of question q, both indexes in JSON order; any exception
                        // here is rethrown unchecked, since the listener cannot throw checked
                        // ones.
                        group.setSelected(q, a, isChecked);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            answersView.addView(button);
        }
        parent.addView(answersView);
    }

    /** Adds each question of group (json, its text form) under parent. */
    public static void addQuestions(ViewGroup parent, VotePlayerGroup group, JSONObject json) {
        JSONArray questions = json.optJSONArray("questions");
        for (int i = 0; null != questions && i < questions.length(); i++) {
            addQuestion(parent, group, i, questions.optJSONObject(i));
        }
    }

    /** Adds the result of the vote json under parent: each question with each answer's "total" of votes. */
    public static void addResult(ViewGroup parent, JSONObject json) {
        JSONArray questions = json.optJSONArray("questions");
        for (int q = 0; null != questions && q < questions.length(); q++) {
            StringBuilder text = new StringBuilder((q + 1) + ". " + questions.optJSONObject(q).optString("subject"));
            JSONArray answers = questions.optJSONObject(q).optJSONArray("answers");
            for (int a = 0; null != answers && a < answers.length(); a++) {
                // For example, answers Yes with total 3 and No with total 1 give the lines "Yes:
                // 3" and "No: 1" under the numbered subject; a missing total shows as 0.
                text.append("\n").append(answers.optJSONObject(a).optString("text")).append(": ")
                        .append(answers.optJSONObject(a).optInt("total"));
            }
            TextView tv = new TextView(parent.getContext());
            tv.setText(text);
            parent.addView(tv);
        }
    }

    @Override
    public void onVotePublish(VotePlayerGroup group) {
        this.group = group;
        JSONObject json = VoteImpl.toJson(group);
        tvTitle.setText(json.optString("subject"));
        // Drops any earlier vote or result before the new questions are added; the error text and
        // submit button are then reset for a fresh answer.
        llContent.removeAllViews();
        addQuestions(llContent, group, json);
        tvError.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.VISIBLE);
        btnSubmit.setEnabled(true);
        show(true);
    }

    @Override
    public void onVotePublishResult(VotePlayerGroup group) {
        // Clearing the group makes a later submit tap do nothing, since answers are no longer
        // taken.
        this.group = null;
        JSONObject json = VoteImpl.toJson(group);
        tvTitle.setText(getContext().getString(ResManager.getStringId("fs_gs_vote_result"), json.optString("subject")));
        llContent.removeAllViews();
        addResult(llContent, json);
        tvError.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.GONE);
        show(true);
    }

    @Override
    public void onVoteSubmitRet(int err) {
        // An err of 1 shows the forced-vote message and any other value shows the nothing-answered
        // one; the button is then enabled for another try.
        tvError.setText(ResManager.getStringId(1 == err ? "fs_gs_vote_err_force" : "fs_gs_vote_err_none"));
        tvError.setVisibility(View.VISIBLE);
        btnSubmit.setEnabled(true);
        show(true);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit && null != group) {
            // A local error comes back through onVoteSubmitRet and enables the button again.
            btnSubmit.setEnabled(false);
            tvError.setText(ResManager.getStringId("fs_gs_vote_submitted"));
            tvError.setVisibility(View.VISIBLE);
            voteImpl.submit(group);
        } else if (v.getId() == ResManager.getId("gs_vote_close_btn")) {
            // Only hides the holder; the questions and the kept group stay as they are.
            show(false);
        }
    }
}
