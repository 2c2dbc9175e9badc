package com.gensee.view;

import com.gensee.player.IPlayerChat;
import com.gensee.player.OnChatListener;
import com.gensee.routine.UserInfo;

/** A chat view that sends through the player it is given. */
public interface IChatView extends OnChatListener {
    void setModuleHandle(IPlayerChat handle);

    void release();

    /** isLeave is true when the user left, false when it changed. */
    void updateChatTarget(UserInfo user, boolean isLeave);
}
