/*
 * Creates a table app_datausage holding one launch count per package name. The query, insert and
 * update helpers take both the open database and the table name from the caller and pass them
 * straight to SQLiteDatabase.
 */
package com.android.server.wifioffload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The offload service's database: per package, how many launches were checked. */
class WifiOffloadDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "wifioffload.db";
    private static final int DB_VERSION = 1;

    WifiOffloadDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // packagename is the primary key, so a second insert for the same package fails and insert
        // returns -1; existing rows must be changed through update.
        db.execSQL("create table if not exists app_datausage"
                + "(packagename text primary key, launchcount integer)");
    }

    /**
     * Empty, so raising DB_VERSION alone would leave the schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs,
            String orderBy, String table) {
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    long insert(SQLiteDatabase db, ContentValues values, String table) {
        return db.insert(table, null, values);
    }

    int update(SQLiteDatabase db, ContentValues values, String whereClause, String[] whereArgs,
            String table) {
        return db.update(table, values, whereClause, whereArgs);
    }
}
