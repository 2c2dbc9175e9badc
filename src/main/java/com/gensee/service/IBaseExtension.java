package com.gensee.service;

import com.gensee.entity.LoginResEntity;

/** An add-on that the app registers on the player; it receives the room's extended messages. */
public interface IBaseExtension {
    void init(LoginResEntity entity);

    void notify(String payload);
}
