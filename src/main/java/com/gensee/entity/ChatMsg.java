package com.gensee.entity;

import com.gensee.utils.StringUtil;

/** One chat message: its id, text, rich text and receiver (0 for public chat). */
public class ChatMsg {
    private String id;
    private String content;
    private String sendRichText;
    private int chatId;

    public ChatMsg(String content, String sendRichText, int chatId, String id) {
        this.content = content;
        this.sendRichText = sendRichText;
        this.chatId = chatId;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getSendRichText() {
        return sendRichText;
    }

    public int getChatId() {
        return chatId;
    }

    /** A public message needs an id and some text or rich text. */
    public boolean isPubValid() {
        return !StringUtil.isEmpty(id) && !(StringUtil.isEmpty(content) && StringUtil.isEmpty(sendRichText));
    }

    /** A private message also needs a receiver. */
    public boolean isPlayerPriValid() {
        return isPubValid() && chatId > 0;
    }

    @Override
    public String toString() {
        return "ChatMsg{id=" + id + ", chatId=" + chatId + ", content=" + content + "}";
    }
}
