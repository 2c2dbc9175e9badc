package com.gensee.player;

import com.gensee.entity.ChatMsg;
import com.gensee.taskret.OnTaskRet;

/** What a chat view may send through the player. */
public interface IPlayerChat {
    boolean chatToPersion(ChatMsg msg, OnTaskRet ret);

    boolean chatToPublic(ChatMsg msg, OnTaskRet ret);

    String textFilter(String src);
}
