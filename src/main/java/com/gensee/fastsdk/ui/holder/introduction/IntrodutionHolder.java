/*
 * Inflates the introduction layout into the root view and keeps its title and content views. The
 * title is picked by the kind of webcast, and the text comes from the room or recording info.
 */
package com.gensee.fastsdk.ui.holder.introduction;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.entity.LiveInfo;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.ResManager;

/** The introduction tab: a title by kind of webcast and the description of the room or recording. */
public class IntrodutionHolder extends BaseHolder {
    private TextView tvTitle;
    private TextView tvContent;

    public IntrodutionHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("fs_introduction_layout"), (ViewGroup) rootView, true);
        tvTitle = (TextView) findViewById(ResManager.getId("fs_intro_title"));
        tvContent = (TextView) findViewById(ResManager.getId("fs_intro_content"));
    }

    public void upateTitle(ServiceType serviceType, boolean isVod) {
        // Training wins over the recording flag: a TRAINING service gets the training title even
        // when isVod is true; otherwise isVod picks the recording title, or else the webcast
        // title.
        String name = serviceType == ServiceType.TRAINING ? "fs_intro_title_training"
                : isVod ? "fs_intro_title_vod" : "fs_intro_title_webcast";
        tvTitle.setText(ResManager.getStringId(name));
    }

    public void setInfo(LiveInfo info) {
        // A null info clears the text instead of failing.
        tvContent.setText(null == info ? null : info.getDescription());
    }
}
