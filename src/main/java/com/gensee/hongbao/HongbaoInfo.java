/*
 * A plain holder of one red packet's data, with a getter and a setter for each field and no logic
 * or checks. Values are stored exactly as they are set, and fields never set keep Java's defaults:
 * 0 for numbers and null for strings.
 */
package com.gensee.hongbao;

/**
 * A red packet: its sender, type (0 random, 1 random for a group, 2 for one person with a time
 * limit, 3 for one person), receiver, sum and count with what is left, time limit, creation time
 * (seconds) and state (0 open, 1 all grabbed).
 */
public class HongbaoInfo {
    /**
     * The packet's id is a String, while the user ids below are longs.
     */
    private String hongbaoId;
    private long userId;
    private String userName;
    private int type;
    /**
     * The receiver's user id, which only matters for the one-person types 2 and 3 listed in the
     * class comment.
     */
    private long toUser;
    private String toUserName;
    private int moneySum;
    private int count;
    /**
     * Nothing here keeps leftMoney within moneySum or leftCount within count, so whatever fills
     * this object must keep them consistent.
     */
    private int leftMoney;
    private int leftCount;
    private int timeLimit;
    /**
     * Seconds held in an int, not milliseconds.
     */
    private int createtime;
    /**
     * The setter accepts any int, not only 0 or 1, so a reader should not assume those are the
     * only values.
     */
    private int state;
    /**
     * A free-text string, stored and returned as is.
     */
    private String comment;

    public String getHongbaoId() {
        return hongbaoId;
    }

    public void setHongbaoId(String hongbaoId) {
        this.hongbaoId = hongbaoId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getToUser() {
        return toUser;
    }

    public void setToUser(long toUser) {
        this.toUser = toUser;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public int getMoneySum() {
        return moneySum;
    }

    public void setMoneySum(int moneySum) {
        this.moneySum = moneySum;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLeftMoney() {
        return leftMoney;
    }

    public void setLeftMoney(int leftMoney) {
        this.leftMoney = leftMoney;
    }

    public int getLeftCount() {
        return leftCount;
    }

    public void setLeftCount(int leftCount) {
        this.leftCount = leftCount;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public int getCreatetime() {
        return createtime;
    }

    public void setCreatetime(int createtime) {
        // Stored unconverted: a value in milliseconds would be taken as seconds.
        this.createtime = createtime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        // null is kept as null, with no default text put in its place.
        this.comment = comment;
    }
}
