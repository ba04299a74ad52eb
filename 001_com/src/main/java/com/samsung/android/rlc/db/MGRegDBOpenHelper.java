/*
 * Creates and versions the SQLite file behind MGRegDBHandler with two tables: rmmreg for push
 * registrations and rmmpref for key/value pairs. Each table has an autoincrement id and a savetime
 * that defaults to the current date.
 */
package com.samsung.android.rlc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.rlc.util.Log;

public class MGRegDBOpenHelper extends SQLiteOpenHelper {

	private static final String TAG = MGRegDBOpenHelper.class.getName();
	
	static String name = "rmmreg.db";
	static SQLiteDatabase.CursorFactory factory = null;
	/**
	 * When an existing file has a lower version, SQLiteOpenHelper calls onUpgrade.
	 */
	static int version = 2;

	public MGRegDBOpenHelper(Context context) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase) {
		try {
			sqliteDatabase
					.execSQL("CREATE TABLE rmmreg ( "+
							"_id INTEGER PRIMARY KEY autoincrement, "+
							"pushreg TEXT,"+
							"pushtype TEXT,"+
							"dlvurl TEXT,savetime DATETIME DEFAULT (date('now')))");
			
			sqliteDatabase
			.execSQL("CREATE TABLE rmmpref ( "+
					"_id INTEGER PRIMARY KEY autoincrement, "+
					"key TEXT,"+
					"value TEXT,savetime DATETIME DEFAULT (date('now')))");
		} catch (Exception e) {
			Log.d(TAG, "Create DB FAIL");
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Only rmmreg is dropped. When onCreate runs again, the CREATE for an existing rmmpref
		// throws; onCreate catches and logs that, so rmmpref keeps its rows.
		database.execSQL("DROP TABLE IF EXISTS rmmreg");
		// Recreate new database:
		onCreate(database);
	}
}
