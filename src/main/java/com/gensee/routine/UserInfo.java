/*
 * Holds one room user's id, name and role bits, with the group fields set after construction; each
 * is- method tests a single bit of role, so one role may carry several at once.
 */
package com.gensee.routine;

/** One user of the room. role holds the ROLE_ bits; 16 is a plain attendee. */
public class UserInfo {
    /**
     * Each constant is one bit: a role of 3 makes isHost and isPresenter both true, while 16
     * shares no bit with any of them, so all three return false.
     */
    public static final int ROLE_HOST = 1;
    public static final int ROLE_PRESENTOR = 2;
    public static final int ROLE_ASSISTANT = 4;

    private long userId;
    private String name;
    private int role;
    private String strUserData;
    private String groupId;
    private String groupName;

    public UserInfo(long userId, String name, int role, int status) {
        this.userId = userId;
        this.name = name;
        this.role = role;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Returns the same userId as getUserId.
     */
    public long getId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStrUserData(String strUserData) {
        this.strUserData = strUserData;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isHost() {
        return (role & ROLE_HOST) != 0;
    }

    public boolean isPresenter() {
        return (role & ROLE_PRESENTOR) != 0;
    }

    public boolean isAssistant() {
        return (role & ROLE_ASSISTANT) != 0;
    }
}
