package com.gensee.user;

import com.gensee.routine.UserInfo;

/** The room's user events; nothing reads the users back, so none is kept. */
public class UserManager {
    public void userJoin(UserInfo user, long selfUserId) {
    }

    public void userUpdate(UserInfo user, int reason) {
    }

    public void userLeave(long userId) {
    }

    public void clear() {
    }
}
