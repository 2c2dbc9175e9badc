package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.gensee.fastsdk.util.ResManager;
import com.gensee.master.flame.danmaku.controller.IDanmakuView;
import com.gensee.master.flame.danmaku.model.BaseDanmaku;

/**
 * Public chat scrolling over the video. The view is prepared at once; the wrapper layout decides
 * whether it is seen, and hiding it also clears what is on screen.
 */
public class Danmaku {
    private final Context context;
    private final IDanmakuView danmakuView;

    public Danmaku(Context context, IDanmakuView danmakuView) {
        this.context = context;
        this.danmakuView = danmakuView;
        danmakuView.prepare();
    }

    public void showDanmaku(boolean isShow, View wrapper) {
        wrapper.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (!isShow) {
            danmakuView.clearDanmakusOnScreen();
        }
    }

    /**
     * @param isSelf this user's own message, framed
     * @param type   1 scrolls from right to left, the only kind the view draws
     */
    public void addDanmaku(String text, boolean isSelf, byte type) {
        BaseDanmaku item = new BaseDanmaku(text,
                context.getResources().getColor(ResManager.getColorId("fs_gs_danmaku_text")),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
        if (isSelf) {
            item.borderColor = context.getResources().getColor(ResManager.getColorId("fs_gs_danmaku_self_border"));
        }
        danmakuView.addDanmaku(item);
    }
}
