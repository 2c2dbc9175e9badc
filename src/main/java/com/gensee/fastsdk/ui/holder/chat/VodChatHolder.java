/*
 * Fills the chat tab from the player's recording callbacks. onChatHistory lists the records as
 * "name: text" lines through VodListHolder and shows the empty notice only when none arrived.
 * onRecordInfo sets the notice's wording from the recording's chat count.
 */
package com.gensee.fastsdk.ui.holder.chat;

import android.view.View;
import android.widget.TextView;

import com.gensee.fastsdk.core.VodPlayerImp;
import com.gensee.fastsdk.entity.VodRecord;
import com.gensee.fastsdk.ui.holder.VodListHolder;
import com.gensee.fastsdk.util.ResManager;

import java.util.List;

/** The chat tab: the recording's chat messages as playback reaches them. */
public class VodChatHolder extends VodListHolder implements VodPlayerImp.OnVodChatListener, VodPlayerImp.OnVodRecordInfoListener {
    private TextView tvEmpty;

    public VodChatHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        // The list must be set up here, before any history arrives, because showRecords uses its
        // adapter.
        initList("vod_chat_lv");
        tvEmpty = (TextView) findViewById(ResManager.getId("vod_chat_empty"));
    }

    @Override
    protected String format(VodRecord record) {
        return record.name + ": " + record.text;
    }

    @Override
    public void onChatHistory(List<VodRecord> chats) {
        showRecords(chats);
        tvEmpty.setVisibility(chats.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRecordInfo(int chatCount) {
        // A count of 0 gives the "none" wording; any other count gives the "wait" wording, which
        // shows until a non-empty history hides the notice.
        tvEmpty.setText(ResManager.getStringId(chatCount == 0 ? "fs_vod_chat_none" : "fs_vod_chat_wait"));
    }
}
