/*
 * Stores device uuid strings as rows of the SQLite table uuidinfo through DBHelper, using one
 * shared instance. Each call first runs checkDBFileExsist, then opens the database and keeps the
 * handle in a field that the next call overwrites. Saving always inserts a new row, and reading
 * takes the row with the highest id, so getUuid returns the most recent save. Deleting removes
 * every row whose uuid equals the argument.
 */
package com.valrovan.sdk.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrovan.sdk.common.DBHelper;

/**
 * 数据库读写uuid
 */
public class UuidDaoDbImpl implements IUuidDao {
    private DBHelper mDbHelper;
    private SQLiteDatabase mSqliteDatabase;
    private Context mContext;
    private Cursor mCursor;
    private static UuidDaoDbImpl sInstance;

    private UuidDaoDbImpl(Context context) {
        mContext = context;
        mDbHelper = new DBHelper(mContext);
    }

    /**
     * Only the first call's context is kept. Later calls get the same instance whatever context
     * they pass.
     */
    public synchronized static IUuidDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UuidDaoDbImpl(context);
        }

        return sInstance;
    }

    @Override
    public boolean delUuid(String uuid) {
        mDbHelper.checkDBFileExsist();

        mSqliteDatabase = mDbHelper.getWritableDatabase();
        String sql = "delete from " + "uuidinfo" + " where " + "uuid" + " = ?;";
        mSqliteDatabase.execSQL(sql, new Object[]{uuid});
        return true;
    }

    @Override
    public String getUuid() {
        mDbHelper.checkDBFileExsist();
        mSqliteDatabase = mDbHelper.getReadableDatabase();
        String sqlQuery = "select * from " + "uuidinfo" + " order by id desc;";
        mCursor = mSqliteDatabase.rawQuery(sqlQuery, null);

        String uuid = "";
        // With an empty table moveToNext is false, so the method returns "".
        if (null != mCursor && mCursor.moveToNext()) {
            uuid = mCursor.getString(mCursor.getColumnIndex("uuid"));
        }
        mDbHelper.safeClose(mCursor, mSqliteDatabase);

        return uuid;
    }

    @Override
    public boolean saveOrUpdateUUid(String uuid) {
        mDbHelper.checkDBFileExsist();
        mSqliteDatabase = mDbHelper.getWritableDatabase();

        mSqliteDatabase.execSQL("insert into " + "uuidinfo" + "(uuid" + ") values(?);", new Object[]{uuid});

        mDbHelper.safeClose(mCursor, mSqliteDatabase);
        return true;
    }
}
