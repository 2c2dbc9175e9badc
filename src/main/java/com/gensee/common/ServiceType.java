package com.gensee.common;

/** The kind of webcast site a room or recording belongs to. */
public enum ServiceType {
    WEBCAST, TRAINING
}
