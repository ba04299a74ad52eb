/*
 * Defines the SQLite schema for the predictor database: version 1 of a file holding a per-event
 * sample table and a summary table, both created on first open, with upgrades left as a no-op.
 */
package com.android.server.nextapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;

class DBHelper extends SQLiteOpenHelper {
	private static final String LOG_TAG = "PkgPredictorService-DBHelper";

	private static final String DB_NAME = "PkgPredictions.db";
	private static final int DB_VERSION = 1;

	public static final String SAMPLE_TABLE = "tbl_Sample";
	public static final String INFO_TABLE = "tbl_Summary";

	/**
	 * Column names here must match the keys Collector.save2db puts in ContentValues; id is
	 * assigned by autoincrement.
	 */
	private String CREATE_SAMPLE_TABLE = "create table if not exists "
			+ SAMPLE_TABLE
			+ "("
			+ "id integer primary key autoincrement,"
			+ "hour_of_day integer,"
			+ "day_of_week integer,"
			+ "previous_one varchar(128),"
			+ "previous_two varchar(128),"
			+ "previous_three varchar(128),"
			+ "running_pkg varchar(128),"
			+ "activity_name varchar(128),"
			+ "screen_orientation integer,"
			+ "wifi_status integer,"
			+ "bt_status integer,"
			+ "prediction varchar(512)," + "predict_time integer,"
			+ "apk_version varchar(128)," + "launch_time integer,"		
			+ "consume_time integer," + "success integer,"
			+ "is_preloaded integer," + "error varchar(512)" + ")";

	private String CREATE_INFO_TABLE = "create table if not exists "
			+ INFO_TABLE + "(" + "id integer primary key autoincrement,"
			+ "build_time integer," + "total_num integer,"
			+ "right_num integer," + "train_time integer" + ")";

	private final WeakReference<Context> contextReference;

	protected DBHelper(Context context) {
		// Null selects the default cursor factory; the file itself is opened lazily on the first
		// getReadableDatabase or getWritableDatabase call.
		super(context, DB_NAME, null, DB_VERSION);
		this.contextReference = new WeakReference<Context>(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both statements use "if not exists", so running them against a file that already has the
		// tables is harmless.
		db.execSQL(CREATE_SAMPLE_TABLE);
		db.execSQL(CREATE_INFO_TABLE);
	}

	/**
	 * Does nothing, so raising DB_VERSION would leave existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
	}
}
