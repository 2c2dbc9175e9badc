package com.gensee.callback;

import com.gensee.hongbao.GrabInfo;
import com.gensee.hongbao.HongbaoInfo;
import com.gensee.hongbao.UserGrabInfo;

/**
 * Results of RedEnvelopes, on the thread that delivers the HTTP reply. An rc is the server's "rc"
 * (0 ok, -1 an unparsable reply) or, on a connection error, the transport's error type; a list is
 * null on error and may hold null slots.
 */
public interface IHongbaoCallBack {

    void onHongbaoQueryBalance(boolean ok, int balance);

    void onHongbaoCreate(int rc, String hongbaoId);

    void onHongbaoGrabHongbao(int rc, String hongbaoId, int amount);

    void onHongbaoQueryHongbaoGrabList(String hongbaoId, GrabInfo[] infos);

    void onHongbaoQueryHongbaoList(HongbaoInfo[] infos);

    void onHongbaoQuerySelfGrabList(UserGrabInfo[] infos);

    /** A packet was sent in the room (notify step "create"). */
    void onHongbaoComingNotify(HongbaoInfo info);

    /** Someone grabbed a packet (notify step "grab"). */
    void onHongbaoGrabbedNotify(String hongbaoId, GrabInfo info, int hongbaoType);
}
