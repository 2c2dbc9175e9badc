package com.gensee.vote;

public interface OnVoteListener {
    void onVotePublish(VotePlayerGroup group);

    void onVotePublishResult(VotePlayerGroup group);

    /** 1 a forced vote has unanswered questions; 2 nothing was answered. */
    void onVoteSubmitRet(int err);
}
