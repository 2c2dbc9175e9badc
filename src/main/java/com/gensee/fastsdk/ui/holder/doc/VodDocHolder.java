/*
 * Holds the recording screen's document area. It finds the text view the player draws pages into
 * and the page counter, then sets up the float button. onPage keeps the counter in step with the
 * player. The layout helpers place the area below the tabs or across the whole screen and switch
 * the text size between 28 and 18.
 */
package com.gensee.fastsdk.ui.holder.doc;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.fastsdk.core.VodPlayerImp;
import com.gensee.fastsdk.ui.VodActivity;
import com.gensee.fastsdk.ui.holder.FloatBtnHolder;
import com.gensee.fastsdk.util.ResManager;

/** The recording's document: the view the player renders the pages into, and the page number. */
public class VodDocHolder extends FloatBtnHolder implements VodPlayerImp.OnVodDocListener {
    private TextView docView;
    private TextView tvPage;

    public VodDocHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        docView = (TextView) findViewById(ResManager.getId("vod_doc_view"));
        tvPage = (TextView) findViewById(ResManager.getId("vod_doc_page"));
        initFloatBtn("vod_doc_float_btn");
    }

    public TextView getDocView() {
        return docView;
    }

    @Override
    public void onPage(int index, int count) {
        // Page indexes start at 0 and a negative index counts as the first page, so index 2 of 5
        // shows "3/5" and index -1 of 5 shows "1/5"; a count of 0 or less clears the counter.
        tvPage.setText(count > 0 ? (Math.max(index, 0) + 1) + "/" + count : "");
    }

    /** The lower area, below the tabs. */
    public RelativeLayout.LayoutParams getLayoutParam() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // BELOW puts this area's top under the tab strip's id, so the document takes the space the
        // tabs leave.
        params.addRule(RelativeLayout.BELOW, ResManager.getId("midTabs"));
        return params;
    }

    public void showFullScreen() {
        showPortraitDocFullScreen();
    }

    public void showPortraitDocFullScreen() {
        // Fills the parent and enlarges the text to 28; showPortraitDocNorScreen only sets the
        // size back to 18 and leaves the layout to its caller.
        layout(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        show(true);
        docView.setTextSize(28);
    }

    public void showPortraitDocNorScreen() {
        docView.setTextSize(18);
    }

    public void showDocFloatBtn(int mode) {
        setFloatMode(mode);
    }

    /** The player draws the page again from its own restored position: nothing to keep here. */
    public void onSaveInstence(Bundle outState) {
    }

    /**
     * The context must be a VodActivity or the cast fails; the video's float buttons are hidden
     * through it.
     */
    @Override
    protected void dismissOtherFloatBtns() {
        ((VodActivity) getContext()).dismissVideoFloatButtons();
    }
}
