/*
 * Holds one outgoing chat message in three forms: the raw editor text, the rich text and the plain
 * chat text. Each field starts as an empty string, so getters return null only after a setter
 * stores null.
 */
package com.gensee.entity;

/**
 * 发送聊天文本实体类
 * ，包含聊天框原始内容信息，richText,聊天发送文本内容
 */
public class SendText {
    /**
     * 发送的聊天文本信息
     */
    private String chatText = "";
    /**
     * 发送的富文本信息
     */
    private String richText = "";

    /**
     * 输入的源内容信息
     */
    private String src = "";

    public String getChatText() {
        return chatText;
    }

    public String getRichText() {
        return richText;
    }

    public String getSrc() {
        return src;
    }

    /**
     * The raw text is the cache key that ChatEditText.getSendText compares against before
     * rebuilding the other two fields.
     */
    public void setSrc(String src) {
        this.src = src;
    }

    public void setChatText(String chatText) {
        this.chatText = chatText;
    }

    public void setRichText(String richText) {
        this.richText = richText;
    }

}
