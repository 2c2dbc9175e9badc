package com.gensee.fastsdk.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.fastsdk.core.GSFastConfig;

/**
 * The host's marquee text (GSFastConfig.getMarqueeText) scrolling over the video area. The root is
 * the TextView fsMarqueeView; with no text it stays hidden.
 */
public class MarqueeHolder extends BaseHolder {

    public MarqueeHolder(View rootView, GSFastConfig config) {
        super(rootView, config);
    }

    @Override
    protected void initComp(Object value) {
        TextView tv = (TextView) rootView;
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv.setMarqueeRepeatLimit(-1);
    }

    @Override
    protected void initData(Object value) {
        String text = null == value ? null : ((GSFastConfig) value).getMarqueeText();
        ((TextView) rootView).setText(text);
        rootView.setSelected(true);
        show(!TextUtils.isEmpty(text));
    }

    /** Covers the area the params give (the top area or the full screen). */
    public void layout(RelativeLayout.LayoutParams params) {
        rootView.setLayoutParams(params);
    }
}
