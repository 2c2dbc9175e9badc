/*
 * Gives the line list the white background and text colours, while IdcBaseHolder builds the rows
 * and handles the selection.
 */
package com.gensee.fastsdk.ui.holder.idc;

import android.view.View;

import com.gensee.fastsdk.util.ResManager;

/** The line choice in white, for the portrait screen. */
public class IdcWhiteHolder extends IdcBaseHolder {

    public IdcWhiteHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected int getBgColorId() {
        return ResManager.getColorId("fs_gs_idc_white_bg");
    }

    @Override
    protected int getTextColorId() {
        return ResManager.getColorId("fs_gs_idc_white_text");
    }
}
