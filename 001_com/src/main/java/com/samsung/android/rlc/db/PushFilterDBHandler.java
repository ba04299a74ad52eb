package com.samsung.android.rlc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.rlc.util.Log;

/**
 * Filters repeated push messages: the pushfilter table keeps the ids of the messages handled, so a
 * message that arrives again (through the other push type, or redelivered) is handled once.
 */
public class PushFilterDBHandler {
	private static final String TAG = PushFilterDBHandler.class.getName();

	private final PushFilterDBOpenHelper helper;

	public PushFilterDBHandler(Context context) {
		helper = new PushFilterDBOpenHelper(context);
	}

	/**
	 * True when the message id was seen before; otherwise it is recorded and false is returned.
	 * A failing database counts as not seen, so the message is handled.
	 */
	public synchronized boolean isSameMessageID(String messageID, String pushType) {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			try (Cursor cursor = db.query("pushfilter", new String[] {"_id"}, "messageid = ?",
					new String[] {messageID}, null, null, null)) {
				if (cursor.getCount() > 0) {
					return true;
				}
			}
			ContentValues values = new ContentValues();
			values.put("time", System.currentTimeMillis());
			values.put("messageid", messageID);
			db.insert("pushfilter", null, values);
		} catch (Exception e) {
			Log.d(TAG, "[" + pushType + "]push filter failed: " + e);
		}
		return false;
	}
}
