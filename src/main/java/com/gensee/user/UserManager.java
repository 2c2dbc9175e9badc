package com.gensee.user;

import com.gensee.routine.UserInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/** The users of the room by id, the local user among them. */
public class UserManager {
    private final Map<Long, UserInfo> users = new LinkedHashMap<>();

    public synchronized void userJoin(UserInfo user, long selfUserId) {
        users.put(user.getUserId(), user);
    }

    public synchronized void userUpdate(UserInfo user, int reason) {
        users.put(user.getUserId(), user);
    }

    public synchronized void userLeave(long userId) {
        users.remove(userId);
    }

    public synchronized void clear() {
        users.clear();
    }
}
