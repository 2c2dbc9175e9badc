package com.gensee.entity;

import java.io.Serializable;

/** What a room or recording tells about itself; the login result carries it. */
public class LiveInfo implements Serializable {
    private String description;

    /** The introduction text shown on the intro tab. */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
