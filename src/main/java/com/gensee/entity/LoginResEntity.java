/*
 * Filled only in the constructor, which copies each key of the reply's "response" object through
 * the AbsHandler getters into a typed field. After that, only nickName and runStatus can change,
 * through their setters. The description goes into the LiveInfo parent, so the same object also
 * serves wherever a LiveInfo is expected. The two arrays are turned into lists of ClassGroup and
 * PingEntity.
 */
package com.gensee.entity;

import com.gensee.net.AbsHandler;
import com.gensee.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The site's answer to a live login: who the user is, the room, its nodes and what it offers. */
public class LoginResEntity extends LiveInfo {
    private long siteId;
    private long userId;
    private String nickName;
    private String userData;
    private String servicetype;
    private String webcastId;
    private String webcastSubject;
    private String masterRoomId;
    private String masterSubject;
    private int runStatus;
    private int scene;
    private String albServer;
    private String audioCodec;
    private String groupCode;
    private String groupName;
    private List<ClassGroup> classGroups;
    private List<PingEntity> pingArray;
    private String payNotifyUrl;
    private boolean aliPaySupport;
    private boolean wxPaySupport;
    private String redPacketApi;
    private String sensitiveWordUrl;
    private boolean consoleLogEnabled;
    private boolean httpMode;
    private boolean siteSutChatEnable;

    /** Reads the "response" object of the login reply. */
    public LoginResEntity(JSONObject json) {
        // Ids are read as long; flags such as the payment and chat switches are read through
        // getJsonBool and numbers through getJsonInt.
        siteId = AbsHandler.getJsonLong(json, "siteId");
        userId = AbsHandler.getJsonLong(json, "userId");
        nickName = AbsHandler.getJsonString(json, "nickName");
        userData = AbsHandler.getJsonString(json, "userData");
        servicetype = AbsHandler.getJsonString(json, "servicetype");
        webcastId = AbsHandler.getJsonString(json, "webcastId");
        webcastSubject = AbsHandler.getJsonString(json, "webcastSubject");
        masterRoomId = AbsHandler.getJsonString(json, "masterRoomId");
        masterSubject = AbsHandler.getJsonString(json, "masterSubject");
        runStatus = AbsHandler.getJsonInt(json, "runStatus");
        scene = AbsHandler.getJsonInt(json, "scene");
        albServer = AbsHandler.getJsonString(json, "albServer");
        audioCodec = AbsHandler.getJsonString(json, "audioCodec");
        groupCode = AbsHandler.getJsonString(json, "groupCode");
        groupName = AbsHandler.getJsonString(json, "groupName");
        payNotifyUrl = AbsHandler.getJsonString(json, "payNotifyUrl");
        aliPaySupport = AbsHandler.getJsonBool(json, "aliPaySupport");
        wxPaySupport = AbsHandler.getJsonBool(json, "wxPaySupport");
        redPacketApi = AbsHandler.getJsonString(json, "redPacketApi");
        sensitiveWordUrl = AbsHandler.getJsonString(json, "sensitiveWordUrl");
        consoleLogEnabled = AbsHandler.getJsonBool(json, "consoleLogEnabled");
        httpMode = AbsHandler.getJsonBool(json, "httpMode");
        siteSutChatEnable = AbsHandler.getJsonBool(json, "siteSutChatEnable");
        // Stored in the parent, not here, so getDescription on LiveInfo returns the room's
        // introduction.
        setDescription(AbsHandler.getJsonString(json, "description"));
        // A missing array leaves classGroups null rather than empty, so callers must check for
        // null.
        JSONArray groups = AbsHandler.getArray(json, "classGroups");
        if (groups != null) {
            classGroups = new ArrayList<>();
            for (int i = 0; i < groups.length(); i++) {
                // One empty ClassGroup is made per element, and the element's contents are not
                // read; an array of 3 objects gives 3 ClassGroups.
                classGroups.add(new ClassGroup());
            }
        }
        // As with classGroups, a missing "pingArray" leaves the list null.
        JSONArray pings = AbsHandler.getArray(json, "pingArray");
        if (pings != null) {
            pingArray = new ArrayList<>();
            for (int i = 0; i < pings.length(); i++) {
                // Each element's "idcId" becomes one PingEntity, kept in array order.
                pingArray.add(new PingEntity(AbsHandler.getJsonString(AbsHandler.getJSONObj(pings, i), "idcId")));
            }
        }
    }

    public long getSiteId() {
        return siteId;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserData() {
        return userData;
    }

    public String getServicetype() {
        return servicetype;
    }

    public String getWebcastId() {
        return webcastId;
    }

    public String getWebcastSubject() {
        return webcastSubject;
    }

    public String getMasterRoomId() {
        return masterRoomId;
    }

    public String getMasterSubject() {
        return masterSubject;
    }

    /** 1 while the master room runs. */
    public int getRunStatus() {
        return runStatus;
    }

    /**
     * Lets the run state be updated after login, which also changes what isMasterRoom returns.
     */
    public void setRunStatus(int runStatus) {
        this.runStatus = runStatus;
    }

    /**
     * Only runStatus 1 counts as the master room running; 0, a missing value or any other number
     * gives false.
     */
    public boolean isMasterRoom() {
        return runStatus == 1;
    }

    /** 3 and 4 are the double-teacher and group scenes. */
    public int getScene() {
        return scene;
    }

    public String getAlbServer() {
        return albServer;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getGroupName() {
        return groupName;
    }

    /** A user belongs to a group when the site gave a group code. */
    public boolean isGroupInfoValid() {
        // A missing or empty "groupCode" means the user has no group, so groupName is not used
        // then.
        return !StringUtil.isEmpty(groupCode);
    }

    public List<ClassGroup> getClassGroups() {
        return classGroups;
    }

    public List<PingEntity> getPingArray() {
        return pingArray;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public boolean isAliPaySupport() {
        return aliPaySupport;
    }

    public boolean isWxPaySupport() {
        return wxPaySupport;
    }

    public String getRedPacketApi() {
        return redPacketApi;
    }

    public String getSensitiveWordUrl() {
        return sensitiveWordUrl;
    }

    public boolean isConsoleLogEnabled() {
        return consoleLogEnabled;
    }

    public boolean isHttpMode() {
        return httpMode;
    }

    public boolean isSiteSutChatEnable() {
        return siteSutChatEnable;
    }
}
