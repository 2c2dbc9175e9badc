package com.gensee.fastsdk.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.gensee.fastsdk.util.ResManager;

/**
 * The hand-raise button (imgHand) of a float bar. A click goes to the listener (the bar, which
 * hands it to the video holder); the video holder's one count shows the same state on every bar.
 */
public class HandHolder extends BaseHolder {
    private TextView imgHand;
    private OnHandHolderListener onHandHolderListener;

    public interface OnHandHolderListener {
        void onImageHandSelect();
    }

    public HandHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        imgHand = (TextView) findViewById(ResManager.getId("imgHand"));
        imgHand.setOnClickListener(this);
    }

    @Override
    protected void initData(Object value) {
        updateHand("", false);
    }

    public void setOnHandHolderListener(OnHandHolderListener l) {
        onHandHolderListener = l;
    }

    public void setImageHandVisible(boolean bVisible) {
        imgHand.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    public void updateHand(String timeCount, boolean isHandUp) {
        imgHand.setSelected(isHandUp);
        imgHand.setText(isHandUp ? getContext().getString(ResManager.getStringId("fs_gs_hand_down")) + " " + timeCount
                : getContext().getString(ResManager.getStringId("fs_gs_hand")));
    }

    @Override
    public void onClick(View v) {
        if (null != onHandHolderListener) {
            onHandHolderListener.onImageHandSelect();
        }
    }
}
