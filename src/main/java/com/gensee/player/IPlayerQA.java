package com.gensee.player;

import com.gensee.taskret.OnTaskRet;

/** What a Q&A view may send through the player. */
public interface IPlayerQA {
    boolean question(String uuid, String question);

    boolean sameQuestion(String questionId, OnTaskRet ret);
}
