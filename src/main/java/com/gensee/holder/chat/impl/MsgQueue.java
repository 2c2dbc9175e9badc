package com.gensee.holder.chat.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gensee.utils.GenseeLog;

/**
 * The chat messages of one webcast, kept in an SQLite database of that webcast. The player owns
 * one instance; the screens use the shared one from getIns().
 */
public class MsgQueue {
    private static MsgQueue ins;
    private SQLiteOpenHelper helper;

    public static synchronized MsgQueue getIns() {
        if (ins == null) {
            ins = new MsgQueue();
        }
        return ins;
    }

    /** The table and database-name prefix; the Q&A queue uses its own. */
    protected String getName() {
        return "chat";
    }

    /** Opens the database of a screen that names no webcast. */
    public void initMsgDb(Context appCtx) {
        initMsgDb(appCtx, null);
    }

    /** Opens (creating when missing) the database of this webcast, closing any earlier one. */
    public synchronized void initMsgDb(Context appCtx, String webcastId) {
        final String name = getName();
        String dbName = "gs_" + name + (webcastId == null || webcastId.isEmpty() ? "" : "_" + webcastId) + ".db";
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(appCtx, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + name + " (id TEXT PRIMARY KEY, sender TEXT, content TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        GenseeLog.d(name, "open " + helper.getWritableDatabase().getPath());
    }

    /** Discards the queued messages. */
    public synchronized void release() {
        if (helper != null) {
            helper.getWritableDatabase().delete(getName(), null, null);
        }
    }
}
