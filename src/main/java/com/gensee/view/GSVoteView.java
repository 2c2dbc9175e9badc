package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.player.IPlayerVote;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;

/** The vote view: it keeps the vote on show and submits through the player it is given. */
public class GSVoteView extends View implements OnVoteListener {
    private IPlayerVote handle;
    private VotePlayerGroup group;

    public GSVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModuleHandle(IPlayerVote handle) {
        this.handle = handle;
    }

    @Override
    public void onVotePublish(VotePlayerGroup group) {
        this.group = group;
    }

    @Override
    public void onVotePublishResult(VotePlayerGroup group) {
        this.group = group;
    }

    @Override
    public void onVoteSubmitRet(int err) {
    }
}
