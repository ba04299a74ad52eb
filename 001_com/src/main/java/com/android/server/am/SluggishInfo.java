/*
 * Keeps a bounded, timestamped in-memory history of activity launch events, each stamped with
 * memory counters, for printing through a dumpsys command. Callers post start, end and change
 * events through addStartLaunchLog, addEndLaunchLog and addChangeActivityLog. sendLogToHandler
 * queues them as messages to a background handler thread, whose handleMessage calls the matching
 * addInner method; that method records or suppresses the event and passes it to addLog. addLog
 * trims LogList, appends values read from /proc/meminfo and /proc/vmstat plus the process counters
 * last pushed through refreshDHAStatForSluggishInfo, and prefixes a timestamp. Changes to LogList
 * and LaunchingComponentName are made while holding the class lock, and executeCommand parses the
 * slginfo commands that print, clear or retune this state.
 */
package com.android.server.am;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemProperties;
import android.os.Trace;
import android.util.PerfLog;
import android.util.Slog;

import com.android.server.ServiceThread;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Static facade over one lazily created instance whose role is to own the handler thread and its
 * handler; all log state lives in static fields.
 */
public class SluggishInfo {
	/**
	 * static value (final)
	 */
	private static final String TAG								= SluggishInfo.class.getSimpleName();
	/**
	 * Sentinel meaning no launch is open: addInnerEndLaunchingLog restores it, and
	 * addInnerChangeActivityLog compares incoming names against the current value.
	 */
	private static final String DEFAULT_COMPONENT_NAME		= TAG + "_" + "AAAA";
	/**
	 * addLog drops any event whose component name starts with this package.
	 */
	private static final String TINYM_PACKAGE_NAME		= "com.sec.android.app.tinym";
	/**
	 * Stored for any counter that could not be read or has not been reported yet, so it prints as
	 * -1.
	 */
	private static final int UNKNOWN								= -1;
	/**
	 * Used with the default locale by initDateFormat; the year is left out of each row's
	 * timestamp.
	 */
	private static final String DATE_FORMAT_PATTERN		= "MM-dd HH:mm:ss.SSS"; // date and time
	private static final int DEFAULT_MAXIMUM_LOG_COUNT	= 1000;
	/**
	 * Message codes handled by SluggishInfoHandler, each selecting one addInner method.
	 */
	private static final int MSG_ADD_START_LAUNCHING_LOG	= 1;
	private static final int MSG_ADD_END_LAUNCHING_LOG		= MSG_ADD_START_LAUNCHING_LOG + 1;
	private static final int MSG_ADD_CHANGE_ACTIVITY_LOG	= MSG_ADD_END_LAUNCHING_LOG + 1;
	/**
	 * Master switch, set from a system property in the static initializer and changeable at run
	 * time through slginfo_ENABLE; every entry point returns early while it is false.
	 */
	public static boolean ENABLE 									= false;
	/**
	 * static final and static value
	 */
	private static final boolean SecProductFeature					= true;
	/**
	 * Adds trace sections, verbose log lines and per-source timing text to every stored row.
	 */
	private static boolean DEBUG									= false;
	/**
	 * When true, change events are logged even for the component whose launch is still open.
	 */
	private static boolean ALWAYS									= false;
	/**
	 * Locale the current formatter was built for; addLog compares the default locale against it.
	 */
	private static Locale CurrentLocale								= null; // initialize : initDateFormat()
	private static SimpleDateFormat DateFormat						= null; // initialize : initDateFormat()
	/**
	 * Upper bound on LogList size, enforced by addLog before each append, so a change through
	 * slginfo_MAXIMUM_LOG_COUNT takes effect at the next append.
	 */
	private static int MAXIMUM_LOG_COUNT							= DEFAULT_MAXIMUM_LOG_COUNT;
	/**
	 * Oldest rows first; volatile so the unlocked null checks before initLogList see a list built
	 * on another thread.
	 */
	private static volatile LinkedList<String> LogList				= null; // initialize : initLogList()
	/**
	 * Each flag adds one column group to every stored row and to the legend printed by dump,
	 * always in the order meminfo, DHA, vmstat.
	 */
	private static boolean FLAG_MEMINFO								= SecProductFeature;
	private static boolean FLAG_DHA									= SecProductFeature;
	private static boolean FLAG_VMSTAT								= SecProductFeature;
	private static String LaunchingComponentName						= DEFAULT_COMPONENT_NAME; // 1. mark start // 2. compare start == change // 3. mark end
	/**
	 * Background thread and its handler; every addInner call runs on this thread.
	 */
	private ServiceThread mHandlerThread								= null;
	private SluggishInfoHandler mHandler								= null; // initialize : initSluggishInfo()
	static {
		/* ========== initializing : step 1 related to SluggishInfo ========== */ // initializer block
		if (DEBUG) Slog.d(TAG, "SluggishInfo static initialize");
		// Logging is on unless ro.debug_level equals the literal compared here; a missing property
		// yields the fallback value, which also leaves it on.
		ENABLE			= !("0x4f4c".equalsIgnoreCase(SystemProperties.get("ro.debug_level", "Unknown")));
		// Builds the list, the timestamp format and a first instance so later static calls find
		// them ready.
		initLogList();
		initDateFormat();
		initSluggishInfo();
	}
	// declared after the static block, so the instance created there is reset to null here
	private static volatile SluggishInfo instance					= null;
	/**
	 * Keys looked up in /proc/meminfo; their order fixes the order of values in each row and in
	 * SimpleSluggishInfo.
	 */
	private static final String[] TypeMeminfo				= new String[] { "MemFree", "Cached", "SwapFree" };
	/**
	 * Process counters pushed by refreshDHAStatForSluggishInfo; each stays at UNKNOWN until the
	 * first push.
	 */
	private static int numCached										= UNKNOWN;
	private static int numEmpty										= UNKNOWN;
	private static int numCachedHiddenProcs							= UNKNOWN;
	private static int numNonCachedProcs							= UNKNOWN;
	/**
	 * Column names for the four counters above, printed in the dump legend in the same order as
	 * getCurrentDHAStat returns them.
	 */
	private static final String[] TypeDHA					= new String[] { "numCached", "numEmpty", "numCachedHiddenProcs", "numNonCachedProcs"};
	private static final String[] TypeSimpleDHA			= new String[] { "numCached", "numEmpty" };
	/**
	 * Counter prefixes looked up in /proc/vmstat; a line matches when it starts with one of them,
	 * and the first such line wins.
	 */
	private static final String[] TypeVmstat				= new String[] {
			 "pgpgin", 				// page
			 "pgmajfault",			// fault
			 "pgsteal_kswapd_dma",	// kswapd
			 "pgsteal_kswapd_normal",
			 "pgsteal_kswapd_movable",
			 "pgsteal_direct_dma",	// direct
			 "pgsteal_direct_normal",
			 "pgsteal_direct_movable",
			 "allocstall",			// stall
			 "compact_stall"
	};
	/**
	 * Starts a background-priority service thread before asking for its looper, since the handler
	 * can only be bound to a looper the running thread has prepared.
	 */
	private SluggishInfo() {
		/* ========== initializing : step 2 related to SluggishInfo ========== */ // constructor
		if (DEBUG) Slog.d(TAG, "SluggishInfo()");
		mHandlerThread	= new ServiceThread(TAG, Process.THREAD_PRIORITY_BACKGROUND, true);
		mHandlerThread.start();
		mHandler		= new SluggishInfoHandler(mHandlerThread.getLooper(), this);
	}
	
	/**
	 * Inner local function
	 */
	private static void Clear() {
		// Empties LogList under the class lock; used by slginfo_CLEAR and by each setting that
		// changes what a row contains.
		if (DEBUG) Slog.d(TAG, "Clear()");
		if (LogList == null) initLogList(); // check initialize
		synchronized (SluggishInfo.class) {
			LogList.clear();
		}
	}
	
	/**
	 * Same as Clear() but also reports the clear to the command's output.
	 */
	private static void Clear(PrintWriter pw) {
		Clear();
		pw.println("CLEAR SLUGGISH INFO LOG");
	}
	
	/**
	 * Inner local function (static)
	 */
	static void addChangeActivityLog(String componentName) {
		// Runs on the caller's thread and only checks and queues a message, so no file is read
		// here; the row is built later on the handler thread.
		if ((!ENABLE) || (componentName == null)) return;
		if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "addChangeActivityLog()");
		sendLogToHandler(MSG_ADD_CHANGE_ACTIVITY_LOG, componentName);
		if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
	}

	/**
	 * Queues an end event; the threading is the same as in addChangeActivityLog.
	 */
	static void addEndLaunchLog(String componentName) {
		if ((!ENABLE) || (componentName == null)) return;
		if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "addEndLaunchLog()");
		sendLogToHandler(MSG_ADD_END_LAUNCHING_LOG, componentName);
		if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
	}
	
	/**
	 * Suppresses a change event naming the component whose launch is still open, unless ALWAYS is
	 * set. Example: after a start for A and before its end, a change for A is skipped while a
	 * change for B is logged as "[C] B".
	 */
	private static void addInnerChangeActivityLog(String componentName) {
		synchronized (SluggishInfo.class) {
			if ((!ENABLE) || (componentName == null)) return;
			if ((ALWAYS) || (!(LaunchingComponentName.equals(componentName)))) {
				if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "addInnerChangeActivityLog()");
				addLog("[C] " + componentName);
				if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
			} else {
				if (DEBUG) Slog.d(TAG, "addInnerChangeActivityLog() - LaunchingComponentName == componentName (" + componentName + "), return");
			}
		}
	}
	
	/**
	 * Closes the open launch by restoring the sentinel before logging, so later change events for
	 * the same component are logged again.
	 */
	private static void addInnerEndLaunchingLog(String componentName) {
		synchronized (SluggishInfo.class) {
			if ((!ENABLE) || (componentName == null)) return;
			LaunchingComponentName = DEFAULT_COMPONENT_NAME;
			if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "addInnerEndLaunchingLog()");
			addLog("[E] " + componentName);
			if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
		}
	}
	
	/**
	 * Records the component as the open launch; a second start simply replaces it without an end
	 * row.
	 */
	private static void addInnerStartLaunchingLog(String componentName) {
		synchronized (SluggishInfo.class) {
			if ((!ENABLE) || (componentName == null)) return;
			LaunchingComponentName = componentName;
			if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "addInnerStartLaunchingLog()");
			addLog("[S] " + componentName);
			if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
		}
	}
	
	/**
	 * Rows are built and appended while holding the class lock, so an append never overlaps a
	 * trim, a clear or the snapshot taken by dump.
	 */
	private static void addLog(String log) {
		synchronized (SluggishInfo.class) {
			if ((!ENABLE) || (log == null)) return;
			try {
				// substring(4) skips the four-character tag such as "[S] " that each addInner
				// method prepends; a shorter string throws, which is swallowed so the row is still
				// logged.
				if (log.substring(4).startsWith(TINYM_PACKAGE_NAME)) {
					if (DEBUG) Slog.d(TAG, "addLog() - current log is tinym, return");
					return;
				}
			} catch (Exception e) {}
			if (DEBUG) {
				Slog.d(TAG, "addLog() - log : " + log);
				Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "addLog()");
			}
			try {
				if (LogList == null) initLogList(); // check initialize
				// Removes from the head until there is room for one more row. Example: with the
				// limit 1000 and 1000 rows, one is dropped and the append brings it back to 1000.
				// With a limit of zero or less, the isEmpty check ends the loop on an empty list,
				// so only the newest row is kept.
				while ((LogList.size() >= MAXIMUM_LOG_COUNT) && (!LogList.isEmpty())) { // check max info count
					LogList.removeFirst();
				}
				// Rebuilds the formatter when none exists or the default locale differs from the
				// one it was built with.
				Locale locale	= Locale.getDefault();
				if ((DateFormat == null) || ((locale != null) && (!(locale.equals(CurrentLocale))))) {
					initDateFormat(locale);
				}
				// The perf log receives the row without a timestamp; only the stored copy is
				// prefixed with the wall-clock time.
				String currentLog = log + " " + getCurrentStat();
				PerfLog.d("[ActivityLaunch] " + currentLog);
				if (DateFormat != null) {
					currentLog = DateFormat.format(Long.valueOf(System.currentTimeMillis())) + " " + currentLog;
				} else {
					// Fallback timestamp keeps the column layout when the formatter could not be
					// built.
					currentLog = "00-00 00:00:00.000 " + currentLog;
				}
				LogList.addLast(currentLog);
			} catch (Exception e) {
				Slog.e(TAG, "addLog() - ERROR");
				e.printStackTrace();
			}
			if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
		}
	}
	/**
	 * Opens a launch; the row is written asynchronously on the handler thread.
	 */
	static void addStartLaunchLog(String componentName) {
		if ((!ENABLE) || (componentName == null)) return;
		if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "addStartLaunchLog()");
		sendLogToHandler(MSG_ADD_START_LAUNCHING_LOG, componentName);
		if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
	}
	
	/**
	 * Joins values with a space after each, the last included, so {3, -1} becomes "3 -1 "; a null
	 * array gives an empty string, which leaves that group out of the row.
	 */
	private static String convertIntArrToString(int[] arr) {
		if (arr == null) return "";
		if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "convertIntArrToString()");
		StringBuilder sb = new StringBuilder();
		for (int elem : arr) {
			sb.append(elem).append(" ");
		}
		if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
		return sb.toString();
	}

	/**
	 * Long counterpart of convertIntArrToString with the same trailing-space format.
	 */
	private static String convertLongArrToString(long[] arr) {
		if (arr == null) return "";
		if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "convertIntArrToString()");
		StringBuilder sb = new StringBuilder();
		for (long elem : arr) {
			sb.append(elem).append(" ");
		}
		if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
		return sb.toString();
	}
	/**
	 * Inner static core function
	 */
	static void dump(PrintWriter pw) {
		// Prints a settings header, then, only when enabled, the column legend and the stored rows
		// from oldest to newest.
		if (pw == null) return;
		if (DEBUG) Slog.d(TAG, "dump()");
		boolean traceBegin	= false;
		try {
			pw.println("SLUGGISH INFO (" + "dumpsys activity slginfo" + ")");
			pw.println("===================================================");
			pw.print(" ENABLE:" + ENABLE);
			pw.print(" DEBUG:" + DEBUG);
			pw.print(" ALWAYS:" + ALWAYS);
			pw.print(" MAXIMUM_LOG_COUNT:" + MAXIMUM_LOG_COUNT);
			pw.print(" FLAG_MEMINFO:" + FLAG_MEMINFO);
			pw.print(" FLAG_DHA:" + FLAG_DHA);
			pw.print(" FLAG_VMSTAT:" + FLAG_VMSTAT);
			pw.println();
			pw.println("===================================================");
			// When disabled, stops after the settings header; traceBegin is still false, so no
			// traceEnd is issued.
			if (!ENABLE) return;
			if (DEBUG) {
				traceBegin	= true;
				Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "dump()"); // SLGInfo
			}
			// The legend reflects the flags as they stand now; rows written under other flags
			// would not line up with it, which is why executeCommand clears the log when a flag
			// changes.
			pw.print(" DataFormat : ");
			if (FLAG_MEMINFO) pw.print(getTypeString(TypeMeminfo));
			if (FLAG_DHA) pw.print(getTypeString(TypeDHA));
			if (FLAG_VMSTAT) pw.print(getTypeString(TypeVmstat));
			pw.println();
			pw.println("===================================================");
			pw.println();
			if (LogList == null) initLogList(); // check initialize
			// Copies the list under the lock and prints the copy without it, so a slow output
			// stream does not hold up the handler thread's appends.
			LinkedList<String> snapshot;
			synchronized (SluggishInfo.class) {
				snapshot = new LinkedList<String>(LogList);
			}
			for (String log : snapshot) {
				pw.println(log);
			}
			pw.println();
			pw.println("===================================================");
			pw.println("END OF SLUGGISH INFO");
		} catch (Exception e) {
			Slog.e(TAG, "dump() - ERROR");
			e.printStackTrace();
		}
		if (traceBegin) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
	}
	
	/**
	 * Accepts "slginfo" to dump, "slginfo_CLEAR", or "slginfo_NAME=VALUE" to change a setting;
	 * every slginfo_ form ends with a full dump, even after an error.
	 */
	static void executeCommand(PrintWriter pw, String cmd) {
		if ((pw == null) || (cmd == null)) return;
		if (DEBUG) {
			Slog.d(TAG, "executeCommand() - cmd : " + cmd);
			Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "executeCommand()");
		}
		if ("slginfo".equals(cmd)) {
			dump(pw);
		} else {
			try {
				if (cmd.startsWith("slginfo_")) {
					// Removes the prefix and splits at '='. Example:
					// "slginfo_MAXIMUM_LOG_COUNT=500" gives ["MAXIMUM_LOG_COUNT", "500"]. split
					// drops trailing empty parts, so "slginfo_DEBUG=" gives one part, which the
					// CLEAR check ignores, while "a=b=c" gives three and is reported as unknown.
					String expression[] = cmd.replace("slginfo_", "").trim().split("=");
					if (expression.length == 1) {
						if ((expression[0].equals("CLEAR"))) {
							Clear(pw);
						}
					} else if (expression.length == 2) {
						try {
							switch (expression[0]) {
								case "ENABLE" :
									// Boolean settings become true only for the exact lowercase
									// text "true"; any other value, including "TRUE", sets false.
									ENABLE = ( "true".equals(expression[1]) );
									pw.println("change ENABLE:" + ENABLE);
									break; 							// skip Clear() just only adjust :  "ENABLE"
								case "DEBUG" :
									DEBUG = ( "true".equals(expression[1]) );
									pw.println("change DEBUG:" + DEBUG);
									// Settings that change what a row contains clear the log so
									// old rows do not mix with the new layout.
									Clear(pw);
									break;
								case "ALWAYS" :
									ALWAYS = ( "true".equals(expression[1]) );
									pw.println("change ALWAYS:" + ALWAYS);
									Clear(pw);
									break;
								case "MAXIMUM_LOG_COUNT" :
									// A non-numeric value throws NumberFormatException, caught
									// below, leaving the limit unchanged; no range check is
									// applied, and a smaller limit trims the list only at the next
									// addLog.
									MAXIMUM_LOG_COUNT = Integer.parseInt(expression[1]);
									pw.println("change MAXIMUM_LOG_COUNT:" + MAXIMUM_LOG_COUNT);
									break; 							// skip Clear() just only adjust : "MAXIMUM_LOG_COUNT"
								case "FLAG_MEMINFO" :
									FLAG_MEMINFO = ( "true".equals(expression[1]) );
									pw.println("change FLAG_MEMINFO:" + FLAG_MEMINFO);
									Clear(pw);
									break;
								case "FLAG_DHA" :
									FLAG_DHA = ( "true".equals(expression[1]) );
									pw.println("change FLAG_DHA:" + FLAG_DHA);
									Clear(pw);
									break;
								case "FLAG_VMSTAT" :
									FLAG_VMSTAT = ( "true".equals(expression[1]) );
									pw.println("change FLAG_VMSTAT:" + FLAG_VMSTAT);
									Clear(pw);
									break;
								default :
									String strCmd = "unknown command : " + cmd;
									Slog.e(TAG, "executeCommand() - " + strCmd);
									pw.println(strCmd);
									break; 							// skip Clear() when something wrong
							}
						} catch (NumberFormatException e) {
							Slog.e(TAG, "executeCommand() - ERROR parseInt : " + expression[1]);
							pw.println("unknown value : " + expression[1]);
						}
					} else {
						String strCmd = "unknown command : " + cmd;
						Slog.e(TAG, "executeCommand() - " + strCmd);
						pw.println(strCmd);
					}
				} else {
					String strCmd = "unknown command : " + cmd;
					Slog.e(TAG, "executeCommand() - " + strCmd);
					pw.println(strCmd);
				}
			} catch (Exception e) {
				Slog.e(TAG, "executeCommand() - ERROR");
				e.printStackTrace();
			}
			// Shows the resulting state after any slginfo_ command, recognised or not.
			dump(pw);
		}
		if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
	}
	
	/**
	 * Returns an array parallel to primaryKeys holding, for each key, the first line that starts
	 * with it, or null if none does; cnt counts unmatched keys so scanning stops once all are
	 * found. Example: keys {"MemFree", "Cached"} over lines {"MemTotal: 1", "MemFree: 2", "Cached:
	 * 3"} give {"MemFree: 2", "Cached: 3"}.
	 */
	private static String[] getCommonLines(String[] primaryKeys, String[] lines) {
		if ((primaryKeys == null) || (lines == null)) return null;
		if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "getCommonLines()");
		int cnt						= primaryKeys.length;
		String[] matchList				= new String[primaryKeys.length];
		for (int i=0; ((i < lines.length) && (cnt > 0)); ++i) {
			for (int j=0; ((j < primaryKeys.length) && (cnt > 0)); ++j) {
				if (matchList[j] == null) {
					if (lines[i].startsWith(primaryKeys[j])) {
						matchList[j] = lines[i];
						--cnt;
					}
				}
			}
		}
		if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
		return matchList;
	}
	
	/**
	 * Inner static function
	 */
	private static int[] getCurrentDHAStat() {
		if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "getCurrentDHAStat()");
		// Copies the four counters into a new array in TypeDHA order; each is UNKNOWN until the
		// first refresh.
		int[] currStat = new int[] { numCached, numEmpty, numCachedHiddenProcs, numNonCachedProcs };
		if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
		return currStat;
	}
	
	private static long[] getCurrentMeminfo() { // Observed : /proc/meminfo
		if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "getCurrentMeminfo()");
		// Every slot starts at UNKNOWN, so a key missing from the file, an unreadable file or a
		// value that fails to parse leaves -1.
		long[] result  = getUnknownValueArray(TypeMeminfo);
		if (result != null) {
			String[] lines = getLinesFromFile("/proc/meminfo"); // Observing
			if (lines != null) {
				String[] primaryLines	= getCommonLines(TypeMeminfo, lines);
				if (primaryLines != null) {
					for (int i=0; i<primaryLines.length; ++i) {
						if (primaryLines[i] != null) {
							try {
								// Strips the key with its colon and the unit, then parses.
								// Example: "MemFree:   123456 kB" becomes "123456" and is stored
								// as 123456, in kB.
								primaryLines[i] = primaryLines[i].replace(TypeMeminfo[i] + ":", "");
								primaryLines[i] = primaryLines[i].replace("kB", "").trim();
								result[i] = Long.parseLong(primaryLines[i]);
							} catch (NumberFormatException e) {
								result[i] = UNKNOWN;
							} catch (Exception e) {
								Slog.e(TAG, "getCurrentMeminfo() - ERROR");
								e.printStackTrace();
								result[i] = UNKNOWN;
							}
						}
					}
				}
			}
		}
		if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
		return result;
	}
	
	private static int[] getCurrentSimpleDHAStat() { // only numCached and numEmpty
		if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "getCurrentSimpleDHAStat()");
		int[] currStat = new int[] { numCached, numEmpty };
		if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
		return currStat;
	}
	
	/**
	 * Reads /proc/meminfo on the calling thread, unlike the log entry points, and does not check
	 * ENABLE.
	 */
	static SimpleSluggishInfo getCurrentSimpleSluggishInfo() {
		if (DEBUG) Slog.d(TAG, "getCurrentSimpleSluggishInfo()");
		if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "getCurrentSimpleSluggishInfo()");
		SimpleSluggishInfo currSluggishInfo = new SimpleSluggishInfo();
		if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
		return currSluggishInfo;
	}
	
	/**
	 * Builds the stat part of a row: enabled groups are appended in the fixed order meminfo, DHA,
	 * vmstat, matching the dump legend. Under DEBUG each group is followed by its elapsed time in
	 * milliseconds, nanoTime divided by 1000000.0, and a total closes the text. With every flag
	 * off the result is empty.
	 */
	private static String getCurrentStat() { // Observed : /proc/meminfo, vmstat
		long meminfo_firstStamp 	= 0l;
		long dha_firstStamp 			= 0l;
		long vmstat_firstStamp 		= 0l;
		long stamp 						= 0l;
		StringBuilder sb 				= new StringBuilder();
		if (DEBUG) stamp = System.nanoTime();
		/* ========== ========== MEMINFO ========== ========== */
		if (FLAG_MEMINFO) {
			if (DEBUG) meminfo_firstStamp = System.nanoTime();
			sb.append(convertLongArrToString(getCurrentMeminfo()));
			if (DEBUG) sb.append("(meminfo_Took: " + ((System.nanoTime() - meminfo_firstStamp) / 1000000.0) + " ms) ");
		}
		/* ========== ========== DHA ========== ========== */
		if (FLAG_DHA) {
			if (DEBUG) dha_firstStamp = System.nanoTime();
			sb.append(convertIntArrToString(getCurrentDHAStat()));
			if (DEBUG) sb.append("(dha_Took: " + ((System.nanoTime() - dha_firstStamp) / 1000000.0) + " ms) ");
		}
		/* ========== ========== VMSTAT ========== ========== */
		if (FLAG_VMSTAT) {
			if (DEBUG) vmstat_firstStamp = System.nanoTime();
			sb.append(convertLongArrToString(getCurrentVmstat()));
			if (DEBUG) sb.append("(vmstat_Took: " + ((System.nanoTime() - vmstat_firstStamp) / 1000000.0) + " ms) ");
		}
		if (DEBUG) sb.append("(total_Took: " + ((System.nanoTime() - stamp) / 1000000.0) + " ms)");
		return sb.toString();
	}
	
	private static long[] getCurrentVmstat() { // Observed : vmstat
		if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "getCurrentVmstat()");
		long[] result	= getUnknownValueArray(TypeVmstat);
		if (result != null) {
			String[] lines = getLinesFromFile("/proc/vmstat"); // Observing
			if (lines != null) {
				String[] primaryLines	= getCommonLines(TypeVmstat, lines);
				if (primaryLines != null) {
					for (int i=0; i<primaryLines.length; ++i) {
						if (primaryLines[i] != null) {
							try {
								// vmstat lines carry no colon or unit, so removing the key and
								// trimming leaves the number. Example: "pgmajfault 4521" yields
								// 4521.
								primaryLines[i] = primaryLines[i].replace(TypeVmstat[i], "").trim();
								result[i] = Long.parseLong(primaryLines[i]);
							} catch (NumberFormatException e) {
								result[i] = UNKNOWN;
							} catch (Exception e) {
								Slog.e(TAG, "getCurrentVmstat() - ERROR");
								e.printStackTrace();
								result[i] = UNKNOWN;
							}
						}
					}
				}
			}
		}
		if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
		return result;
	}
	
	/**
	 * Reads to end of stream, one array entry per line; a read error discards the lines read so
	 * far and returns null.
	 */
	private static String[] getLinesFromBufferedReader(BufferedReader buffRdr) {
		if (buffRdr == null) return null;
		if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "getLinesFromFile()");
		try {
			String tempStr;
			LinkedList<String> linkedList = new LinkedList<String>();
			while ((tempStr = buffRdr.readLine()) != null) {
				linkedList.add(tempStr);
			}
			String[] result = linkedList.toArray(new String[linkedList.size()]);
			if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
			return result;
		} catch (IOException e) {
			Slog.e(TAG, "getLinesFromBufferedReader() - ERROR readLine ");
			e.printStackTrace();
		} catch (Exception e) {
			Slog.e(TAG, "getLinesFromBufferedReader() - ERROR");
			e.printStackTrace();
		}
		if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
		return null;
	}
	
	private static String[] getLinesFromFile(String filePath) { // Observed : filePath
		if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "getLinesFromFile()");
		try {
			// The program.root system property, empty by default, is prepended, so when it is
			// unset the absolute /proc path is read.
			FileReader fileRdr = new FileReader(System.getProperty("program.root", "") + filePath);
			BufferedReader buffRdr = new BufferedReader(fileRdr);
			// Any failure returns null, which callers treat as leaving every value at UNKNOWN.
			String[] result = getLinesFromBufferedReader(buffRdr);
			buffRdr.close();
			fileRdr.close();
			if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
			return result;
		} catch (FileNotFoundException e) {
			Slog.e(TAG, "getLinesFromFile() - ERROR FileNotFoundException : " + filePath );
			e.printStackTrace();
		} catch (IOException e) {
			Slog.e(TAG, "getLinesFromFile() - ERROR IOException : " + filePath );
			e.printStackTrace();
		} catch (Exception e) {
			Slog.e(TAG, "getLinesFromFile() - ERROR");
			e.printStackTrace();
		}
		if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
		return null;
	}
	
	/**
	 * Formats legend names in the same space-separated layout as the row values so header and rows
	 * line up; a null array prints "null".
	 */
	private static String getTypeString(String[] arr) {
		if (arr == null) return "null";
		StringBuilder sb = new StringBuilder();
		for (String elem : arr) {
			sb.append(elem).append(" ");
		}
		return sb.toString();
	}

	/**
	 * Allocates one slot per key, each set to UNKNOWN; returns null only for a null key array.
	 */
	private static long[] getUnknownValueArray(String[] arr) {
		if (arr == null) return null;
		if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "getUnknownValueArray()");
		long[] result = new long[arr.length];
		for (int i=0; i<result.length; ++i) {
			result[i] = UNKNOWN;
		}
		if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
		return result;
	}
	
	/**
	 * Static initializing core function
	 */
	private static void initDateFormat() {
		// Uses the current default locale; this is the form the static initializer calls.
		initDateFormat(Locale.getDefault());
	}
	/**
	 * A null locale keeps the previous formatter and locale. On failure the formatter becomes
	 * null, and since addLog rebuilds whenever it is null, the build is retried with the next row.
	 */
	private static void initDateFormat(Locale locale) {
		if (locale == null) return;
		if (DEBUG) Slog.d(TAG, "initDateFormat()");
		CurrentLocale = locale;
		try {
			DateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN, CurrentLocale);
		} catch (Exception e) {
			Slog.e(TAG, "initDateFormat() - ERROR");
			e.printStackTrace();
			DateFormat = null;
		}
	}
	
	/**
	 * Double-checked creation: the unlocked check skips the lock once the list exists, and the
	 * second check under the lock stops two threads from each creating a list.
	 */
	private static void initLogList() {
		if (DEBUG) Slog.d(TAG, "initLogList()");
		if (LogList == null) {
			synchronized (SluggishInfo.class) {
				if (LogList == null) {
					LogList = new LinkedList<String>();
				}
			}
		}
	}
	
	/**
	 * Same double-checked pattern, also rebuilding the instance when its thread or handler is
	 * missing; sendLogToHandler calls this lazily before queuing.
	 */
	private static void initSluggishInfo() {
		if (DEBUG) Slog.d(TAG, "initSluggishInfo()");
		if ((instance == null) || (instance.mHandlerThread == null) || (instance.mHandler == null)) {
			synchronized (SluggishInfo.class) {
				if ((instance == null) || (instance.mHandlerThread == null) || (instance.mHandler == null)) {
					instance = new SluggishInfo();
				}
			}
		}
	}

	/**
	 * Inner local main function : static final and static value and static
	 */
	static void refreshDHAStatForSluggishInfo(int numC, int numE, int numCHP, int numNCP) {
		// Updates are dropped while FLAG_DHA is false, so the counters keep their last values, or
		// UNKNOWN, until it is turned on and a refresh arrives.
		if (!FLAG_DHA) return;
		if (DEBUG) Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "_" + "refreshDHAStatForSluggishInfo()");
		numCached			= numC;
		numEmpty			= numE;
		numCachedHiddenProcs	= numCHP;
		numNonCachedProcs	= numNCP;
		if (DEBUG) Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
	}
	
	/**
	 * Ensures an instance exists before obtaining a message; msg.obj carries the component name
	 * and what selects the addInner method.
	 */
	private static void sendLogToHandler(int what, String log) {
		if ((!ENABLE) || (log == null)) return;
		if (DEBUG) Slog.d(TAG, "sendLogToHandler() - log : " + log);
		if ((instance == null) || (instance.mHandlerThread == null) || (instance.mHandler == null)) initSluggishInfo();
		Message rMsg = instance.mHandler.obtainMessage(what, log);
		if (!(instance.mHandler.sendMessage(rMsg))) {
			Slog.e(TAG, "sendLogToHandler() - failed to send Message");
		}
	}
	
	/**
	 * When the instance is collected, asks its thread's looper to quit after the messages already
	 * due are handled.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (mHandlerThread != null) {
			mHandlerThread.quitSafely();
		}
	}
	
	/**
	 * Handler on the background looper; it holds its owner only through a weak reference, and the
	 * third constructor argument makes its messages asynchronous.
	 */
	private static final class SluggishInfoHandler extends Handler {
		private WeakReference<SluggishInfo> slgInfo;
		SluggishInfoHandler(Looper looper, SluggishInfo obj) {
			super(looper, null, true);
			if (DEBUG) Slog.d(TAG, "SluggishInfoHandler()");
			slgInfo = new WeakReference<SluggishInfo>(obj);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// ENABLE is checked again at handling time, so events queued before logging was
			// switched off are dropped.
			if (!ENABLE) return;
			// Messages are ignored once the static instance is null or the owner has been
			// collected.
			if ((instance == null) || (slgInfo == null) || (slgInfo.get() == null)) return;
			// Only String payloads are accepted, matching what sendLogToHandler sends; unknown
			// what values fall through the switch and are ignored.
			if ((msg == null) || (msg.obj == null) || !(msg.obj instanceof String)) return; // see sendLogToHandler()
			String componentName = (String)msg.obj;
			if (DEBUG) Slog.d(TAG, "handleMessage() - what : " + msg.what + " componentName : " + componentName);
			switch (msg.what) {
				case MSG_ADD_START_LAUNCHING_LOG :
					addInnerStartLaunchingLog(componentName);
					break;
				case MSG_ADD_END_LAUNCHING_LOG :
					addInnerEndLaunchingLog(componentName);
					break;
				case MSG_ADD_CHANGE_ACTIVITY_LOG :
					addInnerChangeActivityLog(componentName);
					break;
			}
		}
	}
	
	/**
	 * Point-in-time snapshot of three meminfo values and two process counters, printed compactly
	 * by toString.
	 */
	public static class SimpleSluggishInfo { // 2 stats : meminfo, numCached/numEmpty-DHA
		private static final String TAG = SluggishInfo.TAG + "_" + SimpleSluggishInfo.class.getSimpleName();
		long[] mMeminfo	= null; // MemFree, Cached, SwapFree
		int[] mDha			= null; // NumCached, NumEmpty
		
		/**
		 * Reads /proc/meminfo immediately, so each construction costs one file read.
		 */
		SimpleSluggishInfo() {
			if (DEBUG) Slog.d(TAG, "SimpleSluggishInfo()");
			mMeminfo	= getCurrentMeminfo();
			mDha		= getCurrentSimpleDHAStat();
		}
		/**
		 * Builds from given values without reading any file; toString divides the meminfo values
		 * by 1024, matching the kB units read from /proc/meminfo.
		 */
		SimpleSluggishInfo(long memFree, long cached, long swapFree, int numCached, int numEmpty) {
			if (DEBUG) Slog.d(TAG, "SimpleSluggishInfo()");
			mMeminfo  = new long[] { memFree, cached, swapFree };
			mDha = new int[] { numCached, numEmpty };
		}
		
		@Override
		public String toString() {
			if (DEBUG) Slog.d(TAG, "toString()");
			StringBuilder sb = new StringBuilder();
			if (mMeminfo != null) {
				for (long memInfo : mMeminfo) {
					// Integer division by 1024 turns kB into MB, so 204800 prints as 200 and
					// UNKNOWN (-1) prints as 0.
					sb.append("/").append(memInfo / 1024);
				}
			}
			if (mDha != null) {
				for (int dha : mDha) {
					sb.append("/").append(dha);
				}
			}
			// Drops the leading separator. Example: meminfo {204800, 102400, 0} and counters {5,
			// 2} give "/200/100/0/5/2", returned as "200/100/0/5/2"; with both arrays null the
			// result is "null".
			String result = sb.toString().replaceFirst("/", "");
			if ("".equals(result)) result = "null";
			return result;
		}
	}
}
