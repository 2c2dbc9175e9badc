package com.gensee.fastsdk.ui.holder;

import android.content.Context;
import android.view.View;

/**
 * One region of a screen: its root view and the views under it. The constructor runs initComp
 * (find the views) and then initData (fill them) with the value the screen hands in.
 */
public abstract class BaseHolder implements View.OnClickListener {
    protected View rootView;

    public BaseHolder(View rootView, Object value) {
        this.rootView = rootView;
        initComp(value);
        initData(value);
    }

    protected abstract void initComp(Object value);

    protected void initData(Object value) {
    }

    public void show(boolean isShow) {
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public View getRootView() {
        return rootView;
    }

    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /** The screen the views belong to. */
    protected Context getContext() {
        return rootView.getContext();
    }

    @Override
    public void onClick(View v) {
    }
}
