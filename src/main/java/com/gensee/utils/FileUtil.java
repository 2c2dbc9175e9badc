package com.gensee.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /** The app's cache folder for {@code name}, made when missing; the path ends with a separator. */
    public static String getCachDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists() && !dir.mkdirs()) {
            GenseeLog.w("FileUtil", "can not make " + dir);
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
