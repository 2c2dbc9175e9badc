package com.gensee.fastsdk.util;

import android.content.Context;

/**
 * Finds the SDK's resources by name at run time, so the screens work with whatever ids the host
 * app's build gave them. init must run before the first lookup.
 */
public class ResManager {
    private static final ResManager ins = new ResManager();
    private Context context;

    public static ResManager getIns() {
        return ins;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** No "_night" resources exist: the night skin is the day skin. */
    public static void setIsSkinTypeNight(boolean isNight) {
    }

    public static int getLayoutId(String name) {
        return getResId(name, "layout");
    }

    public static int getId(String name) {
        return getResId(name, "id");
    }

    public static int getStringId(String name) {
        return getResId(name, "string");
    }

    public static int getDimenId(String name) {
        return getResId(name, "dimen");
    }

    public static int getColorId(String name) {
        return getResId(name, "color");
    }

    public static int getDrawableId(String name) {
        return getResId(name, "drawable");
    }

    private static int getResId(String name, String type) {
        Context c = ins.context;
        return null == c ? 0 : c.getResources().getIdentifier(name, type, c.getPackageName());
    }
}
