package com.gensee.holder.chat.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat messages of one webcast, kept in an SQLite database of that webcast. The player and
 * the screens use the shared one from getIns().
 */
public class MsgQueue {
    private static MsgQueue ins;
    private SQLiteOpenHelper helper;
    private Runnable onRelease;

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
                db.execSQL("CREATE TABLE " + name + " (id TEXT PRIMARY KEY, sender TEXT, content TEXT, rich TEXT, answerer TEXT, self INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        GenseeLog.d(name, "open " + helper.getWritableDatabase().getPath());
    }

    /** Keeps a message, or updates it in place; rich is the chat's rich text or the question's answer. */
    public synchronized void put(String id, String sender, String content, String rich, String answerer, boolean self) {
        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL("INSERT OR IGNORE INTO " + getName() + " (id) VALUES (?)", new Object[]{id});
            db.execSQL("UPDATE " + getName() + " SET sender = ?, content = ?, rich = ?, answerer = ?, self = ? WHERE id = ?",
                    new Object[]{sender, content, rich, answerer, self ? 1 : 0, id});
        }
    }

    public synchronized void remove(String id) {
        if (helper != null) {
            helper.getWritableDatabase().execSQL("DELETE FROM " + getName() + " WHERE id = ?", new Object[]{id});
        }
    }

    /** The kept messages, oldest first, each as id, sender, content, rich, answerer and self ("1" or "0"). */
    public synchronized List<String[]> getMsgs() {
        List<String[]> msgs = new ArrayList<String[]>();
        if (helper != null) {
            Cursor c = helper.getReadableDatabase().rawQuery("SELECT id, sender, content, rich, answerer, self FROM "
                    + getName() + " ORDER BY rowid", null);
            while (c.moveToNext()) {
                String[] row = new String[6];
                for (int i = 0; i < 6; i++) {
                    row[i] = c.getString(i);
                }
                msgs.add(row);
            }
            c.close();
        }
        return msgs;
    }

    /** Posted to the main looper after each release. */
    public void setOnRelease(Runnable run) {
        onRelease = run;
    }

    /** Discards the queued messages. */
    public synchronized void release() {
        if (helper != null) {
            helper.getWritableDatabase().delete(getName(), null, null);
        }
        if (onRelease != null) {
            new Handler(Looper.getMainLooper()).post(onRelease);
        }
    }
}
