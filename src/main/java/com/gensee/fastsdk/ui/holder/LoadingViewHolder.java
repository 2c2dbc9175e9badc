package com.gensee.fastsdk.ui.holder;

import android.view.View;

import com.gensee.fastsdk.util.ResManager;

/**
 * The loading overlay over the video (linLoadView): a progress bar while joining, buffering or
 * reconnecting, or the network-disconnected notice (ll_have_no_video) in its place.
 */
public class LoadingViewHolder extends BaseHolder {
    private View progressBar;
    private View netDisconnectedView;

    public LoadingViewHolder(View rootView, View netDisconnectedView) {
        super(rootView, netDisconnectedView);
    }

    @Override
    protected void initComp(Object value) {
        progressBar = findViewById(ResManager.getId("progress_bar"));
        netDisconnectedView = (View) value;
    }

    public void showLinLoadPb() {
        show(true);
        progressBar.setVisibility(View.VISIBLE);
        netDisconnectedView.setVisibility(View.GONE);
    }

    public void showLinLoadNetDisconnected() {
        show(true);
        progressBar.setVisibility(View.GONE);
        netDisconnectedView.setVisibility(View.VISIBLE);
    }

    /** Hiding the notice hides the overlay too unless the progress bar is showing. */
    public void setLinLoadNetDisconnectedVisible(boolean isVisible) {
        netDisconnectedView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (!isVisible && progressBar.getVisibility() != View.VISIBLE) {
            show(false);
        }
    }
}
