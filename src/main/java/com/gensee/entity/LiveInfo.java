package com.gensee.entity;

import java.io.Serializable;

/** What a room or recording tells about itself; the login result carries it. */
public class LiveInfo implements Serializable {
}
