package com.gensee.view;

import com.gensee.player.IPlayerQA;
import com.gensee.player.OnQaListener;

/** A Q&A view that sends through the player it is given. */
public interface IQaView extends OnQaListener {
    void setModuleHandle(IPlayerQA handle);

    void release();

    void onReconnection();
}
