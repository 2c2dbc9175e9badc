package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.util.TypedValue;

import com.gensee.fastsdk.util.ResManager;
import com.gensee.master.flame.danmaku.controller.IDanmakuView;
import com.gensee.master.flame.danmaku.model.BaseDanmaku;

/**
 * Others' rewards scrolling over the video: the higher the level, the larger the text and the
 * warmer its colour.
 */
public class RewardDanmaku {
    private final Context context;
    private final IDanmakuView danmakuView;

    public RewardDanmaku(Context context, IDanmakuView danmakuView) {
        this.context = context;
        this.danmakuView = danmakuView;
        danmakuView.prepare();
    }

    /**
     * @param total the reward in cents
     * @return 0 under 10 yuan, 1 under 100 yuan, 2 from 100 yuan
     */
    public static int getLevelByTotalReword(long total) {
        if (total < 1000) {
            return 0;
        }
        return total < 10000 ? 1 : 2;
    }

    public void addRewardDanmaku(int level, String text) {
        danmakuView.addDanmaku(new BaseDanmaku(text,
                context.getResources().getColor(ResManager.getColorId("fs_gs_reward_danmaku_level" + level)),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14 + 3 * level, context.getResources().getDisplayMetrics())));
    }
}
