package com.valrovan.sdk.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrovan.sdk.util.LogUtil;

import java.io.File;

/**
 * 融合SDK数据库: table uuidinfo (id, uuid) keeps the device's uuid (InitRequest.foreign_uuid).
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";
    public static final String DB_NAME = "valrovan_fusion.db";
    private static final int DB_VERSION = 1;

    private final Context mContext;

    public DBHelper(Context context) {
        // Uses the application context when there is one, so the helper never keeps an activity
        // alive.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, DB_NAME, null, DB_VERSION);
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" lets onUpgrade call this again without failing on the table that is
        // already there.
        db.execSQL("create table if not exists uuidinfo (id integer primary key autoincrement, uuid text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: existing rows stay as they are, and only a missing table is made.
        onCreate(db);
    }

    /**
     * When the database file was deleted while a handle is still open, closes the handle so the
     * next getWritableDatabase/getReadableDatabase makes the file and the table again.
     */
    public synchronized void checkDBFileExsist() {
        File file = mContext.getDatabasePath(DB_NAME);
        if (!file.exists()) {
            LogUtil.Info.i(TAG, "database file missing, reopening: " + file);
            // Dropping the open handle is what makes the next open create the file again and run
            // onCreate.
            close();
        }
    }

    /**
     * Closes the cursor (may be null) and the database handle.
     */
    public void safeClose(Cursor cursor, SQLiteDatabase db) {
        // Each close has its own try, so a failing cursor close still lets the database close.
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "close cursor: " + e);
        }
        try {
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "close db: " + e);
        }
    }
}
