package com.gensee.entity;

/** A reward the user wants to give: the amount in cents and a comment. */
public class Reward {
    private int amount;
    private String comment;

    public Reward(int amount, String comment) {
        this.amount = amount;
        this.comment = comment;
    }

    public int getAmount() {
        return amount;
    }

    public String getComment() {
        return comment;
    }
}
