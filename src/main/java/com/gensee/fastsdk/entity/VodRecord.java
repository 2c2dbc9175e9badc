package com.gensee.fastsdk.entity;

/** One timed entry of a recording: a chat message, a question with its answer, or a chapter. */
public class VodRecord {
    /** Milliseconds from the start of the recording. */
    public final long time;
    /** Who wrote the message or asked the question; empty for a chapter. */
    public final String name;
    /** The message, the question or the chapter title. */
    public final String text;
    public final String answer;
    public final String answerer;

    public VodRecord(long time, String name, String text, String answer, String answerer) {
        this.time = time;
        this.name = name;
        this.text = text;
        this.answer = answer;
        this.answerer = answerer;
    }
}
