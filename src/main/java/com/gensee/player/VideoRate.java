package com.gensee.player;

/** The video rate the player asks for. */
public enum VideoRate {
    RATE_NORMAL(0), RATE_LOW(1);

    private final int value;

    VideoRate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
