/*
 * Receives Q&A entries, each a question with its answer, their owners and times, plus the Q&A mute
 * and room mute states.
 */
package com.gensee.player;

public interface OnQaListener {
    void onQa(String questionId, String question, String questionOwner, String answerId, String answer,
              String answerOwner, int questionTime, int answerTime, long qaOwnerId, boolean isCancel);

    void onQaMute(boolean isMute);

    void onRoomMute(boolean isMute);
}
