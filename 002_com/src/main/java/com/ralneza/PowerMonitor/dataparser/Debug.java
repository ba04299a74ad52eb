/*
 * Routes parser logging to android.util.Log under one fixed tag, putting an optional caller tag in
 * brackets before the message. The static block turns DBG on, so debug and info calls print unless
 * DBG is cleared later; the error methods print regardless of DBG.
 */
package com.ralneza.PowerMonitor.dataparser;

public class Debug {
	public static boolean DBG = false;
	private static final String TAG = "LogParser";
	
	static {
		DBG = true;
	}
	
	public static void Log(String msg) {
		if (!DBG) {
			return;
		}
		android.util.Log.d(TAG, msg);
	}
	
	public static void LogI(String msg) {
		if (!DBG) {
			return;
		}
		android.util.Log.i(TAG, msg);
	}
	
	public static void Log(String tag, String msg) {
		if (!DBG) {
			return;
		}
		android.util.Log.d(TAG, "[" + tag + "]: " + msg);
	}
	
	public static void LogI(String tag, String msg) {
		if (!DBG) {
			return;
		}
		android.util.Log.i(TAG, "[" + tag + "]: " + msg);
	}
	
	public static void LogE(String msg) {
		android.util.Log.e(TAG, msg);
	}
	
	public static void LogE(String tag, String msg) {
		android.util.Log.e(TAG, "[" + tag + "]: " + msg);
	}
}
