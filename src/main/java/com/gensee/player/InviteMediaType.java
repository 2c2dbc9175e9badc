package com.gensee.player;

/** The answer to one kind (audio or video) of an invitation. */
public enum InviteMediaType {
    AGREE, NO_PERMISSION, REFUSE
}
