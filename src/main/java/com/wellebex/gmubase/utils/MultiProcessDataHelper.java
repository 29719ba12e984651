package com.wellebex.gmubase.utils;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 多进程共享的持久化 key-value 数据（字符串）。
 * 以应用私有的SQLite库保存，每次读写都直接访问数据库，各进程看到的是同一份数据；
 * 不依赖HybridCore，HybridCore创建之前（如启动页清理全局事件）即可使用。
 */
public class MultiProcessDataHelper {

    private static final String TAG = "MultiProcessDataHelper";
    private static final String DB_NAME = "gmu_multiprocess_data.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "data";
    private static final String COLUMN_KEY = "k";
    private static final String COLUMN_VALUE = "v";

    private static MultiProcessDataHelper mInstance;

    private DataOpenHelper mOpenHelper;

    private MultiProcessDataHelper() {
    }

    public static synchronized MultiProcessDataHelper getInstance() {
        if (mInstance == null) {
            mInstance = new MultiProcessDataHelper();
        }
        return mInstance;
    }

    /**
     * @return key对应的值，不存在时返回""
     */
    public String get(String key) {
        if (key == null) {
            return "";
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return "";
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, new String[]{COLUMN_VALUE}, COLUMN_KEY + "=?", new String[]{key},
                    null, null, null);
            if (cursor.moveToFirst()) {
                String value = cursor.getString(0);
                return value == null ? "" : value;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "get " + key + " failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    public void set(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            delete(key);
            return;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_KEY, key);
            values.put(COLUMN_VALUE, value);
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            LogUtils.e(TAG, "set " + key + " failed: " + e.getMessage());
        }
    }

    public void delete(String key) {
        if (key == null) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        try {
            db.delete(TABLE, COLUMN_KEY + "=?", new String[]{key});
        } catch (Exception e) {
            LogUtils.e(TAG, "delete " + key + " failed: " + e.getMessage());
        }
    }

    private synchronized SQLiteDatabase getDatabase() {
        if (mOpenHelper == null) {
            Context context = getApplicationContext();
            if (context == null) {
                LogUtils.e(TAG, "no application context");
                return null;
            }
            mOpenHelper = new DataOpenHelper(context);
        }
        try {
            return mOpenHelper.getWritableDatabase();
        } catch (Exception e) {
            LogUtils.e(TAG, "open database failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 当前进程的Application，不经过HybridCore获取
     */
    private static Context getApplicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app instanceof Application) {
                return (Application) app;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "currentApplication failed: " + e.getMessage());
        }
        return null;
    }

    private static class DataOpenHelper extends SQLiteOpenHelper {

        DataOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, "
                    + COLUMN_VALUE + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
