/*
 * Builds the vote panel at runtime: a published vote becomes its subject, the questions from
 * VoteReceiverHolder, a submit button and a status line, and a published result replaces all of
 * it. Each callback posts its work to the main looper; the submit hands the group to the player
 * set through setModuleHandle, and the player's answer then lands in the status line.
 */
package com.gensee.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.fastsdk.ui.holder.vote.VoteReceiverHolder;
import com.gensee.fastsdk.ui.holder.vote.impl.VoteImpl;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.player.IPlayerVote;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;

import org.json.JSONObject;

/**
 * The vote view: the published vote to answer, with a submit through the player it is given and
 * the submit's answer, then the result; drawn as the live screen's vote panel draws them.
 */
public class GSVoteView extends LinearLayout implements OnVoteListener {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * the listener.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IPlayerVote handle;
    private TextView tvRet;

    public GSVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Done before any callback looks up a string id through ResManager.
        ResManager.getIns().init(context);
        setOrientation(VERTICAL);
    }

    public void setModuleHandle(IPlayerVote handle) {
        this.handle = handle;
    }

    private TextView addText(CharSequence text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        addView(tv);
        return tv;
    }

    @Override
    public void onVotePublish(final VotePlayerGroup group) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = VoteImpl.toJson(group);
                removeAllViews();
                addText(json.optString("subject"));
                VoteReceiverHolder.addQuestions(GSVoteView.this, group, json);
                Button btnSubmit = new Button(getContext());
                btnSubmit.setText(ResManager.getStringId("fs_gs_vote_submit"));
                btnSubmit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The status line shows the submitted text at once; an error from
                        // onVoteSubmitRet later overwrites it.
                        tvRet.setText(ResManager.getStringId("fs_gs_vote_submitted"));
                        handle.voteSubmit(group);
                    }
                });
                addView(btnSubmit);
                // Added last so the status line sits below the button; onVoteSubmitRet writes
                // here.
                tvRet = addText("");
            }
        });
    }

    @Override
    public void onVotePublishResult(final VotePlayerGroup group) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = VoteImpl.toJson(group);
                removeAllViews();
                addText(getContext().getString(ResManager.getStringId("fs_gs_vote_result"), json.optString("subject")));
                VoteReceiverHolder.addResult(GSVoteView.this, json);
            }
        });
    }

    /** 1: a forced vote has unanswered questions; 2: nothing is answered. */
    @Override
    public void onVoteSubmitRet(final int err) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // tvRet stays null until the first publish has built the panel, so a submit answer
                // arriving before then is dropped.
                if (null != tvRet) {
                    // err 1 picks the forced-vote message; every other value, 2 included, picks
                    // the nothing-answered one.
                    tvRet.setText(ResManager.getStringId(1 == err ? "fs_gs_vote_err_force" : "fs_gs_vote_err_none"));
                }
            }
        });
    }
}
