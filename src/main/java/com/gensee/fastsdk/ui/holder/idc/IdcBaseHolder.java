/*
 * Builds the line list inside the root view each time it is shown: one text row per line that
 * PlayerLive holds, with the current line in the selected colour and the rest in the subclass's
 * text colour. Subclasses supply only the background and text colours. A tap gives the row's line
 * id to the player and hides the list, and the list starts hidden.
 */
package com.gensee.fastsdk.ui.holder.idc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.entity.PingEntity;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.ResManager;

import java.util.List;

/**
 * The line (IDC) choice: one row per line the login offered, the current one marked. Choosing a
 * row switches the player to that line and closes the list. The subclasses give the colours.
 */
public abstract class IdcBaseHolder extends BaseHolder {

    public IdcBaseHolder(View rootView, Object value) {
        super(rootView, value);
    }

    protected abstract int getBgColorId();

    protected abstract int getTextColorId();

    @Override
    protected void initComp(Object value) {
        rootView.setBackgroundColor(getContext().getResources().getColor(getBgColorId()));
    }

    @Override
    protected void initData(Object value) {
        show(false);
    }

    /** Shows the list anew, or hides it. */
    @Override
    public void show(boolean isShow) {
        if (isShow) {
            fillLines();
        }
        super.show(isShow);
    }

    private void fillLines() {
        ViewGroup list = (ViewGroup) rootView;
        // Old rows are removed first, so showing the list again rebuilds it from the current lines
        // instead of adding duplicates.
        list.removeAllViews();
        List<PingEntity> lines = PlayerLive.getIns().getIdcList();
        String cur = PlayerLive.getIns().getPlayer().getCurIdc();
        for (PingEntity line : lines) {
            TextView tv = new TextView(getContext());
            tv.setText(line.getIdcId());
            // The id is stored as the tag so onClick can read the chosen line back from the tapped
            // view.
            tv.setTag(line.getIdcId());
            tv.setPadding(40, 24, 40, 24);
            tv.setTextColor(getContext().getResources().getColor(
                    line.getIdcId().equals(cur) ? ResManager.getColorId("fs_gs_idc_selected") : getTextColorId()));
            tv.setOnClickListener(this);
            list.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        PlayerLive.getIns().getPlayer().setIdcId((String) v.getTag(), null);
        show(false);
    }
}
