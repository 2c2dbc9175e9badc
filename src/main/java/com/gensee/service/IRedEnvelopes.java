package com.gensee.service;

import com.gensee.entity.LoginResEntity;
import com.gensee.entity.RewardResult;

/** Red packets of a room: the player hands it the login and the room's red-packet notices. */
public interface IRedEnvelopes {
    void init(LoginResEntity entity);

    void notify(RewardResult reward);

    void queryBalance();

    String createRandomHongbao(int money, int randomCount, int duration, boolean isGroup, String comment);

    String createHongbaoForSomeBody(int money, int duration, long sendTo, String sendToName, String comment);

    void grabHongbao(String hongbaoId);

    void queryHongbaoGrabList(String hongbaoId);

    void queryHongbaoList();

    void querySelfGrabList();
}
