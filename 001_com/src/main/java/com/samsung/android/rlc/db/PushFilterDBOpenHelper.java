/*
 * Creates and versions an SQLite file holding one pushfilter table. Each row stores a message id
 * with an integer time and a savetime that defaults to the current date.
 */
package com.samsung.android.rlc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.rlc.util.Log;

public class PushFilterDBOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "PCWCLIENTTRACE_PushFilterDBOpenHelper";

    static String name = "pushfilter.db";
    static SQLiteDatabase.CursorFactory factory = null;
    static int version = 2;

    public PushFilterDBOpenHelper(Context context) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {
        // A failing CREATE is caught and only logged, so the open still succeeds with a database
        // that may lack the table.
        try {
            sqliteDatabase
                    .execSQL("CREATE TABLE pushfilter ( " +
                            "_id INTEGER PRIMARY KEY autoincrement, " +
                            "time INTEGER , " +
                            "messageid TEXT," +
                            "savetime DATETIME DEFAULT (date('now')))");

        } catch (Exception e) {
            Log.d(TAG, "Create DB FAIL");
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        // Upgrading discards every stored pushfilter row, because the table is dropped and
        // onCreate rebuilds it empty.
        database.execSQL("DROP TABLE IF EXISTS pushfilter");
        // Recreate new database:
        onCreate(database);
    }
}
