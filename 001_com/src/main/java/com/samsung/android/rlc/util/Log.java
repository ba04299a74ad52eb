/*
 * Wraps android.util.Log so every message goes out under RLCCLIENTTRACE_LOG_ followed by the
 * caller's tag, for example RLCCLIENTTRACE_LOG_PCWCLIENTTRACE_MUMUtils from MUMUtils. The static
 * block turns logging on before any call and records the settings, and d, e, i, v and w all funnel
 * through log.
 */
package com.samsung.android.rlc.util;

public class Log {
	/**
	 * Mirrors the platform priority values so callers can pass them to log and they match its
	 * switch cases.
	 */
	public static final int VERBOSE = android.util.Log.VERBOSE;
	public static final int DEBUG = android.util.Log.DEBUG;
	public static final int INFO = android.util.Log.INFO;
	public static final int WARN = android.util.Log.WARN;
	public static final int ERROR = android.util.Log.ERROR;
	public static final int ASSERT = android.util.Log.ASSERT;
	
	/**
	 * Starts false but the static initializer sets it to true; while false, log writes nothing.
	 */
	private static boolean DEFAULT_LOGON = false;
	private static int DEFAULT_LOGLEVEL = android.util.Log.DEBUG;

	private static final String TAG = "RLCCLIENTTRACE_LOG";
	
	static {
		DEFAULT_LOGON = true;
		DEFAULT_LOGLEVEL = DEBUG;

		StringBuilder builder1 = new StringBuilder();
		builder1.append("DEFAULT_LOGON : ");
		builder1.append(DEFAULT_LOGON);
		android.util.Log.i(TAG, builder1.toString());

		StringBuilder builder2 = new StringBuilder();
		builder2.append("DEFAULT_LOGLEVEL : ");
		builder2.append(DEFAULT_LOGLEVEL);
		android.util.Log.i(TAG, builder2.toString());
	}
	
	public static void d(String tag, String msg) {
		log(tag, msg, Log.DEBUG);
	}

	public static void e(String tag, String msg) {
		log(tag, msg, Log.ERROR);
	}
	
	public static void i(String tag, String msg) {
		log(tag, msg, Log.INFO);
	}

	/**
	 * Each known level goes to the matching android.util.Log method; any other value, ASSERT
	 * included, is written at info level.
	 */
	public static void log(String tag, String msg, int level) {
		if (DEFAULT_LOGON) {
			switch (level) {
			case Log.VERBOSE:
				StringBuilder builder500 = new StringBuilder();
				builder500.append(TAG);
				builder500.append("_");
				builder500.append(tag);
				android.util.Log.v(builder500.toString(), msg);
				break;

			case Log.DEBUG:
				StringBuilder builder501 = new StringBuilder();
				builder501.append(TAG);
				builder501.append("_");
				builder501.append(tag);
				android.util.Log.d(builder501.toString(), msg);
				break;

			case Log.ERROR:
				StringBuilder builder502 = new StringBuilder();
				builder502.append(TAG);
				builder502.append("_");
				builder502.append(tag);
				android.util.Log.e(builder502.toString(), msg);
				break;

			case Log.INFO:
				StringBuilder builder503 = new StringBuilder();
				builder503.append(TAG);
				builder503.append("_");
				builder503.append(tag);
				android.util.Log.i(builder503.toString(), msg);
				break;

			case Log.WARN:
				StringBuilder builder504 = new StringBuilder();
				builder504.append(TAG);
				builder504.append("_");
				builder504.append(tag);
				android.util.Log.w(builder504.toString(), msg);
				break;

			default:
				StringBuilder builder505 = new StringBuilder();
				builder505.append(TAG);
				builder505.append("_");
				builder505.append(tag);
				android.util.Log.i(builder505.toString(), msg);
				break;
			}
		}
	}

	public static void v(String tag, String msg) {
		log(tag, msg, Log.VERBOSE);
	}

	public static void w(String tag, String msg) {
		log(tag, msg, Log.WARN);
	}

}
