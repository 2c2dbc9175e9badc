package com.gensee.fastsdk.util;

import android.content.Context;

/**
 * Finds the SDK's resources by name at run time, so the screens work with whatever ids the host
 * app's build gave them. init must run before the first lookup.
 */
public class ResManager {
    private static final ResManager ins = new ResManager();
    private static boolean isSkinTypeNight = false;
    private Context context;

    public static ResManager getIns() {
        return ins;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The night skin prefers a "<name>_night" colour or drawable where one exists. */
    public static void setIsSkinTypeNight(boolean isNight) {
        isSkinTypeNight = isNight;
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
        return getSkinResId(name, "color");
    }

    public static int getDrawableId(String name) {
        return getSkinResId(name, "drawable");
    }

    private static int getSkinResId(String name, String type) {
        int id = isSkinTypeNight ? getResId(name + "_night", type) : 0;
        return 0 != id ? id : getResId(name, type);
    }

    private static int getResId(String name, String type) {
        Context c = ins.context;
        return null == c ? 0 : c.getResources().getIdentifier(name, type, c.getPackageName());
    }
}
