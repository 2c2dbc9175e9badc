/*
 * A plain settings holder that the caller fills field by field before handing it on. Because it is
 * Serializable, every field must stay serializable, and Strings, shorts and an enum all are. Only
 * domain and serviceType have defaults; the other fields are null or 0 until they are set.
 */
package com.gensee.entity;

import com.gensee.common.ServiceType;

import java.io.Serializable;

/**
 * What the host hands to the live or recording screen: the site ("host" or "host:port"), the
 * webcast number, who joins and how.
 */
public class InitParam implements Serializable {
    /**
     * Starts as "" rather than null, so string operations on an unset domain do not fail.
     */
    private String domain = "";
    private String number;
    private String nickName;
    private String loginAccount;
    private String loginPwd;
    private String joinPwd;
    /**
     * WEBCAST unless the caller picks TRAINING.
     */
    private ServiceType serviceType = ServiceType.WEBCAST;
    /**
     * A Java short is signed, so ports 32768 to 65535 are stored as negative values and need &
     * 0xFFFF to read back as a port. An unset port reads as 0.
     */
    private short httpPort;
    private short websocketPort;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getJoinPwd() {
        return joinPwd;
    }

    public void setJoinPwd(String joinPwd) {
        this.joinPwd = joinPwd;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public short getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(short httpPort) {
        this.httpPort = httpPort;
    }

    public short getWebsocketPort() {
        return websocketPort;
    }

    public void setWebsocketPort(short websocketPort) {
        this.websocketPort = websocketPort;
    }
}
