package com.gensee.fastsdk.ui.holder;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gensee.fastsdk.entity.VodRecord;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;

import java.util.ArrayList;
import java.util.List;

/** A tab panel of the recording screen that lists timed records (chat, Q&A, chapters). */
public abstract class VodListHolder extends BaseHolder {
    protected ListView listView;
    protected List<VodRecord> records;
    private ArrayAdapter<String> adapter;

    public VodListHolder(View rootView, Object value) {
        super(rootView, value);
    }

    /** Finds the list of the given id name; subclasses call it from initComp. */
    protected void initList(String idName) {
        listView = (ListView) findViewById(ResManager.getId(idName));
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        records = new ArrayList<>();
    }

    protected abstract String format(VodRecord record);

    protected void showRecords(List<VodRecord> list) {
        records = new ArrayList<>(list);
        adapter.clear();
        for (VodRecord r : records) {
            adapter.add("[" + GenseeUtils.formatTime(r.time) + "] " + format(r));
        }
        if (!records.isEmpty()) {
            listView.setSelection(records.size() - 1);
        }
    }

    /** Drops the cached records; the panel stays usable. */
    public void release() {
        showRecords(new ArrayList<VodRecord>());
    }
}
