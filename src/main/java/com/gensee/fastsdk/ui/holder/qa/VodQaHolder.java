/*
 * Lists the recording's questions and answers through VodListHolder. The player's history callback
 * and refreshQaHistory both pass records to showRecords, and format turns each record into a
 * question line and an answer line.
 */
package com.gensee.fastsdk.ui.holder.qa;

import android.view.View;

import com.gensee.fastsdk.core.VodPlayerImp;
import com.gensee.fastsdk.entity.VodRecord;
import com.gensee.fastsdk.ui.holder.VodListHolder;

import java.util.List;

/** The Q&A tab: questions and their answers as playback reaches them. */
public class VodQaHolder extends VodListHolder implements VodPlayerImp.OnVodQaHistoryListener {
    private VodPlayerImp player;

    public VodQaHolder(View rootView, VodPlayerImp player) {
        super(rootView, player);
    }

    @Override
    protected void initComp(Object value) {
        player = (VodPlayerImp) value;
        initList("vod_qa_lv");
    }

    @Override
    protected String format(VodRecord record) {
        // Both lines are always built, whether or not the record has an answer yet.
        return record.name + ": " + record.text + "\n" + record.answerer + ": " + record.answer;
    }

    @Override
    public void onQaHistory(List<VodRecord> qas) {
        showRecords(qas);
    }

    /** Shows again the Q&A the player has reached. */
    public void refreshQaHistory() {
        showRecords(player.getQaHistory());
    }
}
