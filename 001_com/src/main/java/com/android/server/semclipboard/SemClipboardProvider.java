/*
 * Keeps the file paths of clipboard images in a SQLite table and hands them out as content URIs
 * built from each row's id. insert stores a path and returns CONTENT_URI with the new id appended.
 * query, update and delete pass through to the table, and rowSelection narrows them to one row
 * when the URI carries an id. openFile runs the same query to find the path and opens that file
 * read-only. The helper opens or creates the database only on the first getReadableDatabase or
 * getWritableDatabase call.
 */
package com.android.server.semclipboard;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The clipboard's image provider: SemClipboardService gives each image clip a content URI
 * (content://com.sec.android.semclipboardprovider/images/&lt;id&gt;) for its bitmap file, so that
 * apps it is pasted into can read the image without access to the clipboard's files. Rows: id,
 * _data (the file path). Opening a row's URI gives the file, read-only. (Own class: the OEM's is
 * not in the decompiled code.)
 */
public class SemClipboardProvider extends ContentProvider {
    public static final String AUTHORITY = "com.sec.android.semclipboardprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/images");
    private static final String TABLE = "images";
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "semclipboard.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // _data is UNIQUE, so inserting an existing path fails, SQLiteDatabase.insert
                // returns -1 and insert returns null; AUTOINCREMENT keeps deleted ids from being
                // reused.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Nothing touches the database here; the helper opens it lazily.
        return true;
    }

    private static String rowSelection(Uri uri, String selection) {
        // For .../images/5 the segments are images and 5, giving id=5, or (x=1) AND id=5 with
        // selection x=1; a collection URI keeps the selection unchanged, and a non-numeric last
        // segment makes parseId throw NumberFormatException.
        if (uri.getPathSegments().size() > 1) {
            String row = "id=" + ContentUris.parseId(uri);
            return selection == null ? row : "(" + selection + ") AND " + row;
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(TABLE, projection, rowSelection(uri, selection), selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only _data is required; any other columns in values go to the table as given.
        if (values == null || values.getAsString("_data") == null) {
            return null;
        }
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        // The URI is built from CONTENT_URI, not from the URI passed in.
        return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(TABLE, rowSelection(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(TABLE, values, rowSelection(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the same type, whether it names one row or the collection.
        return "image/*";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored and the file always opens read-only; for a collection URI
        // the first matching row's path is used, and the cursor closes once the descriptor is
        // open.
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (c == null || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
