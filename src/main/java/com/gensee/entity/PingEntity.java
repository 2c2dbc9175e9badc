package com.gensee.entity;

/** One node (IDC) that the login result offers. */
public class PingEntity {
    private String idcId;

    public PingEntity(String idcId) {
        this.idcId = idcId;
    }

    public String getIdcId() {
        return idcId;
    }
}
