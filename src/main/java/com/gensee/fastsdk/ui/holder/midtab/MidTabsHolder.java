package com.gensee.fastsdk.ui.holder.midtab;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.ResManager;

/**
 * The tab strip under the top area: lyTab1 (the content not on top: document or video), lyTab2
 * chat, lyTab3 Q&A, lyTab4 intro. Each tab shows only when the config allows its section, and the
 * intro tab only once there is an intro. A click marks the tab active and goes on to the screen's
 * listener.
 */
public class MidTabsHolder extends BaseHolder {
    private static final String KEY_ACTIVE_TAB = "MID_TAB_ACTIVE";
    private TextView[] tabs;
    private View.OnClickListener onTabClickListener;
    private int activeId;
    private boolean bHaveIntro;

    public MidTabsHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        onTabClickListener = (View.OnClickListener) value;
        tabs = new TextView[4];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = (TextView) findViewById(ResManager.getId("lyTab" + (i + 1)));
            tabs[i].setOnClickListener(this);
        }
    }

    private boolean isTabAllowed(int index) {
        PlayerLive live = PlayerLive.getIns();
        switch (index) {
            case 0:
                return live.isShowDoc();
            case 1:
                return live.isShowChat();
            case 2:
                return live.isShowQa();
            default:
                return live.isShowIntro() && bHaveIntro;
        }
    }

    /** Restores the active tab (or picks the first one the config allows) and marks it. */
    public void layout(Bundle savedInstanceState) {
        activeId = null == savedInstanceState ? 0 : savedInstanceState.getInt(KEY_ACTIVE_TAB, 0);
        if (0 == activeId) {
            for (int i = 0; i < tabs.length; i++) {
                if (isTabAllowed(i)) {
                    activeId = tabs[i].getId();
                    break;
                }
            }
        }
        selectTab(activeId);
    }

    public void onSaveInstence(Bundle outState) {
        outState.putInt(KEY_ACTIVE_TAB, activeId);
    }

    public int getAcitiveId() {
        return activeId;
    }

    private void selectTab(int id) {
        activeId = id;
        for (TextView tab : tabs) {
            tab.setSelected(tab.getId() == id);
            tab.setTextColor(getContext().getResources().getColor(ResManager.getColorId(
                    tab.getId() == id ? "fs_gs_tab_text_selected" : "fs_gs_tab_text")));
        }
    }

    /** Shows the strip with the tabs the config allows. */
    public void showTabs() {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setVisibility(isTabAllowed(i) ? View.VISIBLE : View.GONE);
        }
        show(true);
    }

    /** index 1 is the first tab. */
    public void updateTabText(int index, String text) {
        tabs[index - 1].setText(text);
    }

    public void showIntro(boolean isShow) {
        bHaveIntro = isShow;
        tabs[3].setVisibility(isTabAllowed(3) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        selectTab(v.getId());
        onTabClickListener.onClick(v);
    }
}
