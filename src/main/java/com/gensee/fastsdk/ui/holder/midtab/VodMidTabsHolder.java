package com.gensee.fastsdk.ui.holder.midtab;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.ResManager;

/**
 * The tabs of the recording screen: 1 document or video, 2 chat, 3 Q&A, 4 chapters, 5 intro (once
 * the recording has one). A click marks the tab active and goes on to the screen's listener.
 */
public class VodMidTabsHolder extends BaseHolder {
    private static final String KEY_ACTIVE_TAB = "VOD_ACTIVE_TAB";
    private TextView[] tabs;
    private View.OnClickListener listener;
    private int activeId;
    private boolean isShowIntro;

    public VodMidTabsHolder(View rootView, View.OnClickListener listener) {
        super(rootView, listener);
    }

    @Override
    protected void initComp(Object value) {
        listener = (View.OnClickListener) value;
        tabs = new TextView[5];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = (TextView) findViewById(ResManager.getId("lyTab" + (i + 1)));
            tabs[i].setOnClickListener(this);
        }
    }

    @Override
    protected void initData(Object value) {
        activeId = tabs[0].getId();
    }

    /** Takes the active tab from the saved state (if any) and shows the tabs that apply. */
    public void layout(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            activeId = savedInstanceState.getInt(KEY_ACTIVE_TAB, activeId);
        }
        tabs[4].setVisibility(isShowIntro ? View.VISIBLE : View.GONE);
        if (!isShowIntro && activeId == tabs[4].getId()) {
            activeId = tabs[0].getId();
        }
        for (TextView tab : tabs) {
            tab.setTextColor(getContext().getResources().getColor(ResManager.getColorId(
                    tab.getId() == activeId ? "fs_vod_tab_active" : "fs_text_dim")));
        }
        if (null != savedInstanceState) {
            // The restored tab opens its panel.
            listener.onClick(findViewById(activeId));
        }
    }

    public void showTabs() {
        show(true);
    }

    public void updateTabText(int tabIndex, String text) {
        tabs[tabIndex - 1].setText(text);
    }

    public int getAcitiveId() {
        return activeId;
    }

    public void showIntro(boolean isShow) {
        isShowIntro = isShow;
    }

    public void onSaveInstence(Bundle outState) {
        outState.putInt(KEY_ACTIVE_TAB, activeId);
    }

    @Override
    public void onClick(View v) {
        activeId = v.getId();
        layout(null);
        listener.onClick(v);
    }
}
