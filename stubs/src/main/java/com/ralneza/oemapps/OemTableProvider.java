package com.ralneza.oemapps;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the content providers of the OEM apps that the power log reads and clears: the power
 * saving app's (content://com.ralneza.powersaving.g3/settings and its ForceStopAppListProvider,
 * ProcessMonitorProvider, MotionTimeTableProvider, wakeupprovider, whitelistprovider and
 * disautoprovider) and the device-ML app's PowerLogTableProvider. Those apps are not part of the
 * project. Each authority keeps one SQLite database and the first path segment of a URI names the
 * table. Rows come in through insert (the owning app's writes), which makes the table and any new
 * column; query, update and delete work on them, and a table that was never written reads as empty.
 * Every change notifies the observers of the URI.
 */
public class OemTableProvider extends ContentProvider {
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase db(Uri uri) {
        if (mHelper == null) {
            mHelper = new SQLiteOpenHelper(getContext(), uri.getAuthority() + ".db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return mHelper.getWritableDatabase();
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            while (c.moveToNext()) names.add(c.getString(1));
        }
        return names;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        SQLiteDatabase db = db(uri);
        if (table == null || columns(db, table).isEmpty()) {
            return new MatrixCursor(projection == null ? new String[0] : projection);
        }
        Cursor c = db.query("\"" + table + "\"", projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) return null;
        SQLiteDatabase db = db(uri);
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> known = columns(db, table);
        for (String key : values.keySet()) {
            if (!known.contains(key)) db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + key + "\"");
        }
        long id = db.insert("\"" + table + "\"", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        SQLiteDatabase db = db(uri);
        if (table == null || columns(db, table).isEmpty()) return 0;
        int count = db.update("\"" + table + "\"", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        SQLiteDatabase db = db(uri);
        if (table == null || columns(db, table).isEmpty()) return 0;
        int count = db.delete("\"" + table + "\"", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
