package com.gensee.fastsdk.ui.holder;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.ui.holder.vdbar.VDBarHolder;
import com.gensee.fastsdk.util.ResManager;

/**
 * A view of the recording screen (video or document) with a float button over it, shown and
 * dismissed as VDBarHolder's right bar. Float mode: 1 = in the top area, 2 = in the lower area,
 * 3 = full screen. In full screen a tap on the view shows the "exit full screen" button for a while.
 */
public abstract class FloatBtnHolder extends VDBarHolder {
    private int floatMode;
    private boolean isBtnShown;

    public FloatBtnHolder(View rootView, Object value) {
        super(rootView, value);
    }

    /** Finds the float button of the given id name; subclasses call it from initComp. */
    protected void initFloatBtn(String idName) {
        super.initComp(null); // VDBarHolder's dismiss handler
        rightBar = findViewById(ResManager.getId(idName));
        rightBar.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    /** Hides the other view's float button when this one shows its own. */
    protected abstract void dismissOtherFloatBtns();

    protected void setFloatMode(int mode) {
        floatMode = mode;
        setFloatRightBtnsVisible(isBtnShown);
    }

    public void dismissOwnBtn() {
        dismisssFloatBtns();
    }

    /** The button shows only in full screen. */
    @Override
    public void setFloatRightBtnsVisible(boolean isVisible) {
        isBtnShown = isVisible;
        rightBar.setVisibility(isVisible && floatMode == 3 ? View.VISIBLE : View.GONE);
    }

    public void layout(RelativeLayout.LayoutParams params) {
        rootView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        if (v == rightBar) {
            // Back leaves full screen first (VodTopFloatHolder.onBackNorScreen).
            ((Activity) getContext()).onBackPressed();
        } else {
            dismissOtherFloatBtns();
            continueShowBtn();
            delayDismissFloatBtns();
        }
    }
}
