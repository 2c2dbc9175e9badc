/*
 * Gives the line list the black background and text colours, while IdcBaseHolder builds the rows
 * and handles the selection.
 */
package com.gensee.fastsdk.ui.holder.idc;

import android.view.View;

import com.gensee.fastsdk.util.ResManager;

/** The line choice in black, for the landscape screen. */
public class IdcBlackHolder extends IdcBaseHolder {

    public IdcBlackHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected int getBgColorId() {
        return ResManager.getColorId("fs_gs_idc_black_bg");
    }

    @Override
    protected int getTextColorId() {
        return ResManager.getColorId("fs_gs_idc_black_text");
    }
}
