package com.gensee.player;

import com.gensee.vote.VotePlayerGroup;

/** What a vote view may send through the player. */
public interface IPlayerVote {
    void voteSubmit(VotePlayerGroup group);
}
