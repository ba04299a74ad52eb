/*
 * Holds a process-wide singleton that opens the predictor database through DBHelper when it is
 * created, using the context registered by init. init must run before the first getInstance;
 * otherwise the cached instance has no database, and isDBClosed reports true until destroyInstance
 * drops it. LOCK_DATABASE serializes creation and teardown, and callers hold it around
 * transactions.
 */
package com.android.server.nextapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.ref.WeakReference;

class DBManager {
	public static final Object LOCK_DATABASE = new Object();
	private static final String TAG = "PkgPredictorService-DBManager";
	private static DBManager mInstance;
	private static volatile WeakReference<Context> mContext;
	private DBHelper mDBHelper;
	private SQLiteDatabase mDB;

	protected String mSampleTable = DBHelper.SAMPLE_TABLE;
	protected String mInfoTable = DBHelper.INFO_TABLE;

	/**
	 * getWritableDatabase runs DBHelper.onCreate when the file is new; if no context is registered
	 * or it has been collected, both fields stay null.
	 */
	private DBManager() {
		if (mContext != null) {
			Context ctx = mContext.get();
			if (ctx != null) {
				mDBHelper = new DBHelper(ctx);
				mDB = mDBHelper.getWritableDatabase();
			}
		}
	}

	protected static void destroyInstance() {
		synchronized (LOCK_DATABASE) {
			if (mInstance != null) {
				mInstance.destroy();
			}
			mInstance = null;
		}
	}

	protected static DBManager getInstance() {
		synchronized (LOCK_DATABASE) {
			if (mInstance == null) {
				mInstance = new DBManager();
			}
			return mInstance;
		}
	}

	protected static void init(Context context) {
		if (context != null) {
			mContext = new WeakReference<Context>(context);
		}
	}

	protected void beginTransaction() {
		if (mDB != null) {
			mDB.beginTransaction();
		}
	}

	/**
	 * Closes the database before its helper and nulls each field even if closing throws; a field
	 * that is already null raises NullPointerException, which is caught and logged like any other
	 * close error.
	 */
	protected void destroy() {		
		try {
			try {
				mDB.close();
			} catch (RuntimeException e) {
				Log.e(TAG, "Error on closing database", e);
			}
		} finally {
			mDB = null;
		}
		try {
			try {
				mDBHelper.close();
			} catch (RuntimeException e) {
				Log.e(TAG, "Error on closing database helper", e);
			}
		} finally {
			mDBHelper = null;
		}
	}

	protected void endTransaction() {
		if (mDB != null) {
			mDB.endTransaction();
		}
	}

	protected void execSQL(String sql) {
		mDB.execSQL(sql);
	}

	/**
	 * Unlike the transaction helpers, this does not check mDB, so callers test isDBClosed first,
	 * as Collector.save2db does.
	 */
	protected long insert(String table, ContentValues values) {
		return mDB.insert(table, null, values);
	}

	protected boolean isDBClosed() {
		synchronized (LOCK_DATABASE) {
			if (mDB == null)
				return true;
			return !mDB.isOpen();
		}
	}

	/**
	 * Returns null when no database is open; a returned cursor belongs to the caller, who must
	 * close it.
	 */
	protected Cursor rawQuery(String sql, String[] selectionArgs) {
		if (mDB == null)
			return null;
		synchronized (LOCK_DATABASE) {
			return mDB.rawQuery(sql, selectionArgs);
		}
	}

	protected void setTransactionSuccessful() {
		if (mDB != null) {
			mDB.setTransactionSuccessful();
		}
	}
}
