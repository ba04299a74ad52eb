/*
 * Stand-in for the TV platform's user-setting content provider (authority mstar.tv.usersetting; the
 * vendor's TV apps are not rebuilt). It keeps the one table the TV service reads and writes,
 * soundsetting (Volume, HPVolume), in a SQLite database: content://mstar.tv.usersetting/soundsetting.
 */
package com.mstar.tv.usersetting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Only the soundsetting table exists, created with one row of _id 0 whose Volume and HPVolume
 * start at 0; any other table name throws IllegalArgumentException, insert and delete always
 * throw, and only update notifies the URI's observers.
 */
public class UserSettingProvider extends ContentProvider {
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "usersetting.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE soundsetting (_id INTEGER PRIMARY KEY, Volume INTEGER DEFAULT 0,"
                        + " HPVolume INTEGER DEFAULT 0)");
                db.execSQL("INSERT INTO soundsetting (_id) VALUES (0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!"soundsetting".equals(table)) {
            throw new IllegalArgumentException("unknown table " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the sound setting row is fixed");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the sound setting row is fixed");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
