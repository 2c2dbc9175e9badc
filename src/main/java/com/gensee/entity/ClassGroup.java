package com.gensee.entity;

/** One class group of a grouped webcast, as the login result lists them. */
public class ClassGroup {
}
