/*
 * Stores push registration rows in table rmmreg and key/value preferences in table rmmpref through
 * one process-wide instance that owns a MGRegDBOpenHelper. Public methods lock on that instance,
 * get a database from the helper, then call the private select, insert and update helpers, which
 * take that open database as a parameter. Lookups scan every row and compare in Java, returning
 * the first match. Each write runs in its own transaction, and exceptions inside it are logged
 * rather than rethrown.
 */
package com.samsung.android.rlc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.samsung.android.rlc.util.Log;

public class MGRegDBHandler {
	private static final String TAG = MGRegDBHandler.class.getName();

	MGRegDBOpenHelper helper;
	/**
	 * Created lazily by getInstance. The Context passed on the first call builds the helper, and
	 * Contexts passed on later calls are ignored.
	 */
	static MGRegDBHandler mInstance = null;

	private MGRegDBHandler(Context context) {
		super();
		helper = new MGRegDBOpenHelper(context);
	}

	private void close(SQLiteDatabase db) {
		db.close();
	}

	/**
	 * The static synchronized lock stops two threads from each creating a handler.
	 */
	public static synchronized MGRegDBHandler getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MGRegDBHandler(context);
		}
		return mInstance;
	}

	/**
	 * endTransaction in finally commits only if setTransactionSuccessful was reached and rolls
	 * back otherwise. isSuccess is set once db.insert returns.
	 */
	private boolean insert(String pushReg, String pushType, String dlvUrl,
			SQLiteDatabase db) {
		boolean isSuccess = false;
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("pushreg", pushReg);
			values.put("pushtype", pushType);
			values.put("dlvurl", dlvUrl);
			db.insert("rmmreg", null, values);
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "DB insert fail");
		} finally {
			db.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * Returns column col of the first rmmreg row whose pushtype equals pushType. It returns null
	 * when the cursor is null, no row matches, or a read throws. A null pushType throws inside the
	 * try and so also yields null.
	 */
	private String select(String pushType, SQLiteDatabase db, String col) {
		String matText = null;
		Cursor regCursor = db.query("rmmreg", null, null, null, null, null,
				null);
		if (regCursor == null) {
			return matText;
		}

		try {
			while (regCursor.moveToNext()) {
				String db_pushType = regCursor.getString(regCursor
						.getColumnIndex("pushtype"));

				if (pushType.equals(db_pushType)) {
					matText = regCursor.getString(regCursor.getColumnIndex(col));
					return matText;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "DB select fail");
		} finally {
			if (regCursor != null) {
				regCursor.close();
			}
		}
		return null;
	}

	/**
	 * Only pushreg is rewritten on rows matching pushType, so dlvurl keeps the value written by
	 * the first insert.
	 */
	private boolean update(String regId, String pushType, SQLiteDatabase db) {
		boolean isSuccess = false;
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("pushreg", regId);
			db.update("rmmreg", values, "pushtype=?", new String[] { pushType });
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "DB update fail");
		} finally {
			db.endTransaction();
		}
		return isSuccess;
	}

	public String getDeliveryURL(String pushType) {
		String messageUrl = null;
		synchronized (this) {
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null) {
				messageUrl = select(pushType, db, "dlvurl");
				close(db);
			}
		}
		return messageUrl;
	}

	/**
	 * Does the same scan as select, over rmmpref by key, but leaves the database open. insertValue
	 * calls it while already holding this lock, and Java monitors are reentrant, so that nested
	 * block does not wait.
	 */
	public String getValue(String key) {
		String val = null;
		synchronized (this) {
			SQLiteDatabase db = helper.getReadableDatabase();

			Cursor cursor = db.query("rmmpref", null, null, null, null, null,
					null);
			if (cursor == null) {
				return val;
			}

			try {
				while (cursor.moveToNext()) {
					String keyFromDB = cursor.getString(cursor.getColumnIndex("key"));

					if (key.equals(keyFromDB)) {
						val = cursor.getString(cursor.getColumnIndex("value"));
						return val;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "DB getValue fail : " + e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return null;
		}
	}

	/**
	 * Inserts when no value is stored for key and otherwise delegates to updateValue. Only the
	 * insert branch sets the result. For example, insertValue("a","1") on an empty table returns
	 * true, and a later insertValue("a","2") stores 2 but returns false.
	 */
	public boolean insertValue(String key, String val) {
		boolean isSuccess = false;
		synchronized (this) {
			SQLiteDatabase db = helper.getWritableDatabase();
			String stored = getValue(key);
			if (stored == null) {
				try {
					db.beginTransaction();

					ContentValues values = new ContentValues();
					values.put("key", key);
					values.put("value", val);

					db.insert("rmmpref", null, values);
					db.setTransactionSuccessful();
					isSuccess = true;

				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "DB insertValue fail : " + e.toString());
				} finally {
					db.endTransaction();
				}
			} else {
				updateValue(key, val);
			}
		}
		return isSuccess;

	}

	public String isRegistered(String pushType) {
		String regid = null;
		synchronized (this) {
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null) {
				regid = select(pushType, db, "pushreg");
				close(db);
			}
		}
		return regid;
	}

	/**
	 * Inserts when select finds no row or an empty pushreg, since TextUtils.isEmpty covers both
	 * null and "", and updates otherwise. dlvUrl is written only on the insert path.
	 */
	public void updateRegStatus(String registered_id, String pushType,
			String dlvUrl) {
		synchronized (this) {
			SQLiteDatabase db = helper.getWritableDatabase();
			String regInfo = select(pushType, db, "pushreg");

			if (TextUtils.isEmpty(regInfo)) {
				Log.d(TAG, "Insert new row");
				insert(registered_id, pushType, dlvUrl, db);
			} else {
				Log.d(TAG, "Update row : " + pushType);
				update(registered_id, pushType, db);
			}
		}
	}

	/**
	 * Every row with this key gets the new value. A missing key updates zero rows and still
	 * returns true, because the affected count is not checked.
	 */
	public boolean updateValue(String key, String val) {
		boolean isSuccess = false;
		synchronized (this) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("value", val);
				db.update("rmmpref", values, "key=?", new String[] { key });
				db.setTransactionSuccessful();
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "DB updateValue fail");
			} finally {
				db.endTransaction();
			}
		}

		return isSuccess;
	}
}
