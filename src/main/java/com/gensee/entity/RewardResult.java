/*
 * The constructor copies each key of one notice object into a typed field, and the class has only
 * getters, so an instance never changes afterwards. Every key is read whatever the msgType, so a
 * field that a given kind of notice lacks simply holds whatever the getter returns for an absent
 * key.
 */
package com.gensee.entity;

import com.gensee.net.AbsHandler;

import org.json.JSONObject;

/**
 * A reward or red-packet notice from the room. msgType "hongbao" is a red packet, whose step is
 * "create" or "grab"; other types are reward tips.
 */
public class RewardResult {
    private String msgType;
    private String step;
    private String id;
    private String comment;
    private long userId;
    private String name;
    /**
     * This is the type passed on with a grab notice, alongside the packet's id.
     */
    private int hongbaoType;
    private int duration;
    /**
     * These are the receiver's id and name, read for every notice.
     */
    private long receiverId;
    private String receiver;
    /**
     * The time and amount are read as long, while hongbaoType and duration are read as int.
     */
    private long time;
    private long amount;

    /**
     * No type check happens here; callers branch on getMsgType and getStep after construction.
     */
    public RewardResult(JSONObject json) {
        msgType = AbsHandler.getJsonString(json, "msgType");
        step = AbsHandler.getJsonString(json, "step");
        id = AbsHandler.getJsonString(json, "id");
        comment = AbsHandler.getJsonString(json, "comment");
        userId = AbsHandler.getJsonLong(json, "userId");
        name = AbsHandler.getJsonString(json, "name");
        hongbaoType = AbsHandler.getJsonInt(json, "hongbaoType");
        duration = AbsHandler.getJsonInt(json, "duration");
        receiverId = AbsHandler.getJsonLong(json, "receiverId");
        receiver = AbsHandler.getJsonString(json, "receiver");
        time = AbsHandler.getJsonLong(json, "time");
        // The amount is read as a long, so large sums do not overflow the way an int could.
        amount = AbsHandler.getJsonLong(json, "amount");
    }

    public String getMsgType() {
        return msgType;
    }

    public String getStep() {
        return step;
    }

    public String getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getHongbaoType() {
        return hongbaoType;
    }

    public int getDuration() {
        return duration;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public String getReceiver() {
        return receiver;
    }

    public long getTime() {
        return time;
    }

    public long getAmount() {
        return amount;
    }
}
