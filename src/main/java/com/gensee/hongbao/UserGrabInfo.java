package com.gensee.hongbao;

/** One grab in a user's own log: the packet's id, and as user the packet's sender. */
public class UserGrabInfo extends GrabInfo {
    private String hongbaoId;

    public String getHongbaoId() {
        return hongbaoId;
    }

    public void setHongbaoId(String hongbaoId) {
        this.hongbaoId = hongbaoId;
    }
}
