/*
 * Lists a recording's chapters, each row showing the chapter's text. A row click seeks the player
 * to that chapter's time, and each onChapters call replaces the whole list.
 */
package com.gensee.fastsdk.ui.holder.vod;

import android.view.View;
import android.widget.AdapterView;

import com.gensee.fastsdk.core.VodPlayerImp;
import com.gensee.fastsdk.entity.VodRecord;
import com.gensee.fastsdk.ui.holder.VodListHolder;

import java.util.List;

/** The chapters tab: a click on a chapter plays the recording from there. */
public class VodChapterHolder extends VodListHolder implements VodPlayerImp.OnVodChapterListener {
    private VodPlayerImp player;

    public VodChapterHolder(View rootView, VodPlayerImp player) {
        super(rootView, player);
    }

    @Override
    protected void initComp(Object value) {
        player = (VodPlayerImp) value;
        initList("vod_chapter_lv");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row position indexes records directly, so the rows must stay in the
                // same order as records.
                player.seekTo(records.get(position).time);
            }
        });
    }

    @Override
    protected String format(VodRecord record) {
        return record.text;
    }

    @Override
    public void onChapters(List<VodRecord> chapters) {
        showRecords(chapters);
    }
}
