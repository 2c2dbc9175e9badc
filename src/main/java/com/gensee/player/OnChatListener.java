/*
 * Receives the room's chat for a view: private and public messages, the mute, room-mute and
 * publish states, and reconnection and censorship notices.
 */
package com.gensee.player;

import com.gensee.entity.ChatMsg;

public interface OnChatListener {
    void onStuPriChat(boolean enabled);

    void onReconnection();

    void onChatWithPerson(ChatMsg msg);

    void onChatWithPublic(ChatMsg msg);

    void onMute(boolean isMute);

    void onRoomMute(boolean isMute);

    void onPublish(boolean isPublish);

    void onChatcensor(String type, String id);
}
