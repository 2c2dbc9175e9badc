package com.gensee.entity;

/** A broadcast message of the room, handed from the engine to the play listener. */
public class BroadCastMsg {
}
