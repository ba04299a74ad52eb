/*
 * Watches app launches and, when a foreground app's average data use per recorded launch reaches a
 * megabyte threshold while Wi-Fi is on but not connected, schedules a dialog activity for nearby
 * access points. Binder calls to checkAppForWiFiOffloading post the package to a Handler, whose
 * handleMessage runs checkWifiOffloadConditions. That check filters the package, bumps its launch
 * count in a SQLite table, tests the cached device state, sums the app's network-stats usage, and
 * compares visible scan results with the last set before posting a delayed dialog message. The
 * cached flags are kept current by a broadcast receiver for Wi-Fi, network and hotspot changes and
 * by a settings observer for airplane mode and the popup setting. Each check builds one text
 * record in a shared buffer, which is flushed into a static logger that dump prints.
 */
package com.android.server.wifioffload;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkInfo;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.net.wifi.IWifiOffloadManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.secutil.Log;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiOffloadService extends IWifiOffloadManager.Stub {
    /**
     * 43,200,000 ms is 12 hours: after startTimer, isTimerRunning keeps the popup suppressed for
     * this long.
     */
    private static final long DONT_SHOW_WIFI_POPUP_TIMER = 43200000;
    /**
     * Milliseconds between deciding to show the dialog and handleMessage launching it.
     */
    private static final long WIFIOFFLOAD_APDIALOG_LAUNCH_DELAYTIME = 1000;
    private static final String TAG = "WifiOffloadService";
    /**
     * Default per-launch threshold in megabytes, used when the system property is unset.
     */
    private static final int DATA_USAGE_THRESHOLD = 1;
    private static final String PROPERTY_DATA_USAGE_THREHOLD = "app.offload.datausage.limit";
    private static final int MSG_CHECK_WIFIOFFLOADING_CONDITIONS_FOR_PACKAGE = 101;
    private static final int MSG_START_WIFIOFFLOAD_DIALOG_DELAYED_MSG = 102;
    /**
     * Packages that are never offloaded; seeded from the resource array and grown at runtime when
     * isOffloadNeeded meets a system-uid package.
     */
    private final List<String> mblackListedApps;
    private WifiOffloadDB mDBHelper = null;
    private SQLiteDatabase mWifiOffloadDB = null;
    private Context mContext;
    private WifiManager mWifiManager = null;
    /**
     * Device-state flags read by areAllPreConditionsPassed; the Wi-Fi, connection and hotspot
     * flags are written only by mWifiEventsReceiver, and the airplane and popup flags by the
     * constructor and mSettingsObserver.
     */
    private boolean mWifiEnabled = false;
    private boolean mWifiConnectedToAP = false;
    private boolean mMobileHotSpotEnabled = false;
    private boolean mShowWifiPopupEnabled = false;
    private boolean mAirPlaneModeEnabled = false;
    /**
     * Reset at the start of each check and set when checkNetworksAndShowAPDialog posts a dialog
     * message; it is only written to the dump record.
     */
    private boolean mIsWifiOffloadDialogIntentSent = false;
    /**
     * Suppression window state: cleared when isTimerRunning finds it expired or when Wi-Fi turns
     * on.
     */
    private boolean mIsTimerRunning = false;
    /**
     * Launch count of the package under check; getAppLaunchCount fills it from the database, and
     * isAppDataUsageLimitExceeded divides usage totals by it, so it must be loaded before the
     * usage check.
     */
    private int mAppLaunchCount = 0;
    private long mStartTime = 0;

    /**
     * Package of the most recent check message, read only when the delayed dialog message fires,
     * so a newer check within the delay changes which package the dialog receives.
     */
    private String mPackageName = null;
    private SimpleDateFormat mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final ContentObserver mSettingsObserver;

    /**
     * Text record for the current check, guarded by synchronizing on the builder itself.
     */
    private StringBuilder mWifiOffloadLog = new StringBuilder();
    private final BroadcastReceiver mWifiEventsReceiver;
    /**
     * BSSIDs of the usable networks seen when the last dialog was scheduled; emptied whenever
     * preconditions fail, so the next usable scan schedules a dialog.
     */
    private Set<String> mPreviousSsidResult = new HashSet<>();

    private Handler mMessageHandler;

    public WifiOffloadService(Context context) {

        // Built with the no-argument constructor, so it is bound to the looper of the thread
        // running this constructor, and every check and dialog launch runs on that thread one at a
        // time.
        mMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, "Message received" + ", msg=" + msg.what);
                if (msg.what == MSG_CHECK_WIFIOFFLOADING_CONDITIONS_FOR_PACKAGE) {
                    // Stored before checking so startWifiOffloadActivity can put it into the
                    // dialog intent.
                    mPackageName = (String) msg.obj;
                    checkWifiOffloadConditions(mPackageName);
                } else if (msg.what == MSG_START_WIFIOFFLOAD_DIALOG_DELAYED_MSG) {
                    startWifiOffloadActivity();
                }
            }
        };

        mWifiEventsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action))
                    return;

                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equalsIgnoreCase(action)) {
                    int currentWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN);
                    // ENABLING counts as enabled, so checks can pass while Wi-Fi is still coming
                    // up.
                    mWifiEnabled = (currentWifiState == WifiManager.WIFI_STATE_ENABLING
                            || currentWifiState == WifiManager.WIFI_STATE_ENABLED) ? true : false;
                    // Turning Wi-Fi on ends any 12-hour suppression window early.
                    if (mWifiEnabled)
                        mIsTimerRunning = false;
                    Log.d(TAG, "Wi-Fi status=" + mWifiEnabled + " currentWifiState="
                            + currentWifiState);
                } else if (action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo networkInfo = intent
                            .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null) {
                        // Other states, such as connecting, leave the flag as it was.
                        if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                            mWifiConnectedToAP = true;
                        } else if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                            mWifiConnectedToAP = false;
                        }
                    }
                    Log.d(TAG, "Wi-Fi network state change, connected ? = " + mWifiConnectedToAP);
                } else if (action.equalsIgnoreCase(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)) {
                    int currentWifiApState = intent.getIntExtra(WifiManager.EXTRA_WIFI_AP_STATE,
                            WifiManager.WIFI_AP_STATE_FAILED);
                    mMobileHotSpotEnabled = (currentWifiApState == WifiManager.WIFI_AP_STATE_ENABLED
                            || currentWifiApState == WifiManager.WIFI_AP_STATE_ENABLING) ? true
                            : false;
                    Log.d(TAG, "Mobile Hotspot setting changed, Enabled ? = "
                            + mMobileHotSpotEnabled);
                }
            }
        };

        mSettingsObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // The values are read in order, so if the airplane setting is missing, the
                // exception also skips the popup setting and leaves its old value.
                try {
                    int airplaneModeOn = Settings.System.getInt(mContext.getContentResolver(),
                            Settings.Global.AIRPLANE_MODE_ON);
                    mAirPlaneModeEnabled = (airplaneModeOn == 1) ? true : false;

                    int enableWifiPopup = Settings.System.getInt(mContext.getContentResolver(),
                            "wifi_offload_network_notify");
                    mShowWifiPopupEnabled = (enableWifiPopup == 1) ? true : false;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception in getting 'AirplaneMode' setting " + e);
                }
            }
        };

        // The receiver and observer above read mContext only when they fire, which can happen only
        // after the registrations below.
        mContext = context;
        Log.d(TAG, "WifiOffloadService onCreate()");
        mDBHelper = new WifiOffloadDB(mContext);
        // Opened once and kept for the life of the service for every launch-count read and write.
        mWifiOffloadDB = mDBHelper.getWritableDatabase();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
        // Registered without a scheduler, so onReceive runs on the main thread.
        mContext.registerReceiver(mWifiEventsReceiver, filter);

        // Initial values; a missing popup setting throws before the airplane value is read,
        // leaving both flags false.
        try {
            mShowWifiPopupEnabled = (1 == Settings.System.getInt(mContext.getContentResolver(),
                    "wifi_offload_network_notify"));
            mAirPlaneModeEnabled = 1 == Settings.System.getInt(mContext.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // framework string-array of packages excluded from offloading
        mblackListedApps = new ArrayList<String>(
                Arrays.asList(mContext.getResources().getStringArray(17235974)));

        // Both settings share one observer, so a change to either re-reads both.
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.Global.AIRPLANE_MODE_ON), true,
                mSettingsObserver);

        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("wifi_offload_network_notify"), true, mSettingsObserver);

        // Must run before any check finishes, otherwise logStats drops the records.
        WifiOffloadLogStats.initStats();
    }

    @Override
    public void checkAppForWiFiOffloading(String packageName) {
        if (packageName == null) {
            Log.i(TAG, "checkAppForWiFiOffloading package name is null");
            return;
        }

        Log.d(TAG, "Package is " + packageName);

        // isAppInBackground returns true when the package has any running task, and in that case
        // no check is posted.
        if (isAppInBackground(packageName)) {
            return;
        }

        // Posting moves the database and stats work off the binder thread onto the handler's
        // thread.
        if (mMessageHandler != null) {
            mMessageHandler.sendMessage(mMessageHandler.obtainMessage(
                    MSG_CHECK_WIFIOFFLOADING_CONDITIONS_FOR_PACKAGE, packageName));
        }
    }

    @Override
    public void checkAppNeedsMoveToFront(int taskId) {
        IActivityManager iam = ActivityManagerNative.getDefault();
        Log.d(TAG, "Move task to front..!!");
        try {
            // Asks the activity manager, under this service's op package name, to bring the given
            // task forward; a remote failure is only logged.
            iam.moveTaskToFront(null, mContext.getOpPackageName(), taskId, 2, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "SecurityException move task to front " + e);
        }
    }

    private boolean isAppInBackground(String packageName) {
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        boolean appinbg = false;
        // The calling identity is cleared so getRunningTasks is answered for this service rather
        // than the binder caller.
        final long identity = Binder.clearCallingIdentity();
        try {
            // Scans up to 500 tasks and stops at the first whose base activity belongs to the
            // package; a SecurityException leaves the result false.
            List<RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(500);
            for (RunningTaskInfo task : tasksInfo) {
                if (task != null && packageName.equals(task.baseActivity.getPackageName())) {
                    appinbg = true;
                    break;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        Binder.restoreCallingIdentity(identity);

        addDumpLogs("appinbg=" + appinbg);
        return appinbg;
    }

    /**
     * Prepends a space; callers add their own newlines.
     */
    private void addDumpLogs(String line) {
        synchronized (mWifiOffloadLog) {
            mWifiOffloadLog.append(" " + line);
        }
    }

    private void checkWifiOffloadConditions(String packageName) {
        // Per-check state is reset here; getAppLaunchCount then replaces mAppLaunchCount with the
        // stored value.
        mIsWifiOffloadDialogIntentSent = false;
        mAppLaunchCount = 0;
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        addDumpLogs("time=" + mDateFormatter.format(calendar.getTime()) + "\npackage="
                + packageName);

        ApplicationInfo info;
        try {
            // An unknown package returns before the flush at the end, so the record started above
            // is prepended to the next check's record.
            info = mContext.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        int appStatsUid = info.uid;
        if (isOffloadNeeded(packageName, appStatsUid)) {
            // A zero count means no row yet: the first launch is stored with count 1 and usage is
            // not judged. For example, a stored count of 3 becomes 4, and the usage totals are
            // divided by 4.
            if (getAppLaunchCount(packageName) == 0) {
                insertDataUsage(packageName);
            } else {
                mAppLaunchCount = mAppLaunchCount + 1;
                updateAppLaunchCount(packageName, mAppLaunchCount);
                if (areAllPreConditionsPassed()) {
                    if (isAppDataUsageLimitExceeded(packageName, appStatsUid)) {
                        // Identity is cleared so the scan-result and startScan calls run as this
                        // service.
                        final long callingIdentity = Binder.clearCallingIdentity();
                        if (mWifiEnabled) {
                            checkNetworksAndShowAPDialog();
                        }
                        Binder.restoreCallingIdentity(callingIdentity);
                    }
                } else {
                    addDumpLogs("mWifiEnabled=" + mWifiEnabled);
                    addDumpLogs("mWifiConnectedToAP=" + mWifiConnectedToAP);
                    addDumpLogs("mMobileHotSpotEnabled=" + mMobileHotSpotEnabled);
                    addDumpLogs("mAirPlaneModeEnabled=" + mAirPlaneModeEnabled);
                    addDumpLogs("mShowWifiPopupEnabled=" + mShowWifiPopupEnabled);
                    // Clearing the remembered BSSIDs makes the next passing check treat any usable
                    // scan as new.
                    mPreviousSsidResult.clear();
                }
            }
        }
        // Closes the record and hands it to the static logger as one entry, then empties the
        // buffer for the next check.
        addDumpLogs("dialogInvoked=" + mIsWifiOffloadDialogIntentSent + "\n");
        synchronized (mWifiOffloadLog) {
            WifiOffloadLogStats.logStats(mWifiOffloadLog.toString());
            mWifiOffloadLog.delete(0, mWifiOffloadLog.length());
        }
    }

    /**
     * Returns 0 when the package has no row, because checkWifiOffloadConditions reset
     * mAppLaunchCount to 0 before calling.
     */
    private int getAppLaunchCount(String packageName) {
        Cursor cursor = null;
        try {
            cursor = mDBHelper.query(mWifiOffloadDB, null, "packagename = ?",
                    new String[] { packageName }, null, "app_datausage");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mAppLaunchCount = cursor.getInt(cursor.getColumnIndex("launchcount"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "launch count in DB: " + mAppLaunchCount);
        addDumpLogs("launchCount=" + mAppLaunchCount);
        return mAppLaunchCount;
    }

    private void insertDataUsage(String packageName) {
        Log.d(TAG, "insertDataUsage for pkg " + packageName);
        ContentValues values = new ContentValues();
        values.put("packagename", packageName);
        values.put("launchcount", 1);
        // New rows start at count 1, so the second launch is the first one compared against the
        // threshold.
        mDBHelper.insert(mWifiOffloadDB, values, "app_datausage");
    }

    private void updateAppLaunchCount(String package_name, int launchCount) {
        ContentValues values = new ContentValues();
        values.put("launchcount", launchCount);
        // Overwrites the stored count of the matching package row with the incremented value.
        mDBHelper.update(mWifiOffloadDB, values, "packagename = ?", new String[] { package_name },
                "app_datausage");
    }

    private boolean isAppDataUsageLimitExceeded(String packageName, int uid) {
        // System and invalid uids never count as exceeding.
        if (uid == Process.SYSTEM_UID || Process.INVALID_UID == uid) {
            return false;
        }

        int userDataUsage = DATA_USAGE_THRESHOLD;
        // The property, in megabytes, overrides the default; for example, 5 gives 5 × 1,048,576 =
        // 5,242,880 bytes per launch.
        userDataUsage = SystemProperties.getInt(PROPERTY_DATA_USAGE_THREHOLD, userDataUsage);
        // convert MB to bytes
        int datausageThresholdLimit = userDataUsage * (1024 * 1024);
        boolean dataUsageExceeded = false;

        addDumpLogs(" PROPERTY_DATA_USAGE_THREHOLD " + DATA_USAGE_THRESHOLD);

        final long callingIdentity = Binder.clearCallingIdentity();
        // Wi-Fi usage is tested first. For example, 3,000,000 bytes over 2 launches gives
        // 1,500,000 ≥ 1,048,576, so the limit is exceeded without querying mobile usage.
        long totalWifiUsage = calculateDataUsageforInterface(uid, packageName,
                NetworkTemplate.buildTemplateWifiWildcard());
        Log.d(TAG, "Data Usage for Wi-fi Interface :" + totalWifiUsage);
        addDumpLogs("\n     wifiUsage: total=" + totalWifiUsage + " perLaunch="
                + (totalWifiUsage / mAppLaunchCount));
        Log.d(TAG, "Data Usage per launch count = " + (totalWifiUsage / mAppLaunchCount));
        // Integer division, so the per-launch average is truncated.
        if ((totalWifiUsage / mAppLaunchCount) >= datausageThresholdLimit) {
            Log.d(TAG, "App's datausage exceeds the threshold so Offload");
            dataUsageExceeded = true;
            addDumpLogs("\n");
        } else {
            Log.d(TAG, "Data Usage does not reach threshold yet");
            // Otherwise, mobile usage for the active subscriber is added. For example, Wi-Fi
            // 600,000 plus mobile 700,000 over 2 launches gives 650,000, which is under 1,048,576.
            long totalMobileUsage = calculateDataUsageforInterface(uid, packageName,
                    NetworkTemplate.buildTemplateMobileAll(getActiveSubscriberId(mContext)));
            // check if combination of wifi+mobile usage also exceed the threshold
            long wifiAndMobileUsage = totalWifiUsage + totalMobileUsage;
            addDumpLogs("wifiAndMobileUsage: total=" + wifiAndMobileUsage + " perLaunch="
                    + (wifiAndMobileUsage / mAppLaunchCount) + "\n");
            Log.d(TAG, "Data Usage for Wi-Fi + Mobile Interface :" + wifiAndMobileUsage);
            Log.d(TAG, "Data Usage per launch count = " + (wifiAndMobileUsage / mAppLaunchCount));
            if ((wifiAndMobileUsage / mAppLaunchCount) >= datausageThresholdLimit) {
                Log.d(TAG, "DataUsage exceeds the threshold");
                dataUsageExceeded = true;
            }
        }
        Binder.restoreCallingIdentity(callingIdentity);
        addDumpLogs("    dataUsageExceeded=" + dataUsageExceeded);
        Log.d(TAG, "dataUsageCrossed ? " + dataUsageExceeded);
        return dataUsageExceeded;
    }

    private long calculateDataUsageforInterface(int uid, String packageName,
            NetworkTemplate template) {
        return getDataUsageForUid(uid, template);
    }

    /**
     * Returns received plus transmitted bytes for the uid on networks matching the template. It
     * returns 0 when the stats service, session or history is unavailable or any error is thrown.
     */
    private long getDataUsageForUid(int uid, NetworkTemplate template) {
        INetworkStatsService networkStatsService;
        INetworkStatsSession statsSession = null;
        NetworkStatsHistory history = null;

        try {
            networkStatsService = INetworkStatsService.Stub.asInterface(ServiceManager
                    .getService(Context.NETWORK_STATS_SERVICE));

            if (networkStatsService != null) {
                statsSession = networkStatsService.openSession();
            }
            if (statsSession != null) {
                history = statsSession.getHistoryForUid(template, uid, NetworkStats.SET_ALL,
                        NetworkStats.TAG_NONE, NetworkStatsHistory.FIELD_ALL);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e(TAG, "OutOfMemoryError in getting UID history " + e);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception in getting history for uid = " + uid + e);
        }
        // The session is closed whether or not the query succeeded, and before the history is
        // read.
        if (statsSession != null) {
            try {
                statsSession.close();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "Ex in closing statsSession " + e);
            }
        }

        if (history != null) {
            // The MIN to MAX range covers every bucket, so the total spans the whole stored
            // history, not just recent launches.
            NetworkStatsHistory.Entry entry = history.getValues(Long.MIN_VALUE, Long.MAX_VALUE,
                    null);
            if (entry != null) {
                Log.d(TAG, "DataUsage for app with uid = " + uid + " is "
                        + (entry.rxBytes + entry.txBytes));
                return entry.rxBytes + entry.txBytes;
            }
        }
        return 0;
    }

    private static String getActiveSubscriberId(Context context) {
        final TelephonyManager tele = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Null when no telephony service is available; the mobile template is then built with
        // null.
        return tele != null ? tele.getSubscriberId() : null;
    }

    private boolean isOffloadNeeded(String packageName, int uid) {
        boolean isBlackList = mblackListedApps.contains(packageName);
        addDumpLogs("package is in blacklist=" + isBlackList + " uid=" + uid);
        if (isBlackList) {
            return !isBlackList;
        }
        if (uid == Process.SYSTEM_UID) {
            addDumpLogs("its System uid =" + uid);
            // Caching the system package makes later checks stop at the blacklist test.
            mblackListedApps.add(packageName);
            return false;
        }

        // A package without the INTERNET permission cannot use network data, so it is never
        // offloaded.
        if (PackageManager.PERMISSION_DENIED == mContext.getPackageManager().checkPermission(
                Manifest.permission.INTERNET, packageName)) {
            addDumpLogs("package=" + packageName + " have no internet permission");
            return false;
        }

        return true;
    }

    private void checkNetworksAndShowAPDialog() {
        // Does nothing until the system is ready.
        if (ActivityManagerNative.isSystemReady()) {
            List<ScanResult> networks = mWifiManager.getScanResults();
            // With no results, a scan is requested and no dialog is shown; a later check uses the
            // fresh results.
            if (networks == null || networks.isEmpty()) {
                // no ext Wi-Fi networks , start scanning
                Log.d(TAG, "No networks. Start scanning.");
                mWifiManager.startScan();
            } else {
                Set<String> currentSsidResult = new HashSet<String>();
                for (ScanResult network : networks) {
                    if (network != null) {
                        if (!isHiddenOrPoorNetwork(network)) {
                            currentSsidResult.add(network.BSSID);
                        }
                    }
                }

                // Returning here keeps the remembered set unchanged.
                if (currentSsidResult.isEmpty()) {
                    // ScanResults contain only hidden/adhoc networks. That will
                    // not help the offloading
                    Log.i(TAG, "All scanresults are hidden or ad-hoc networks");
                    return;
                }

                // The dialog is scheduled whenever the usable set differs from the remembered one.
                // For example, with {A,B} remembered, a current set of {A,B,C} or {A} schedules it
                // and becomes the new remembered set, while {B,A} only logs.
                if (currentSsidResult.containsAll(mPreviousSsidResult)) {
                    if (mPreviousSsidResult.containsAll(currentSsidResult)) {
                        addDumpLogs("scanresults are same \n");
                    } else {
                        mPreviousSsidResult.clear();
                        mPreviousSsidResult.addAll(currentSsidResult);
                        mIsWifiOffloadDialogIntentSent = true;
                        // The delayed message reaches handleMessage, which calls
                        // startWifiOffloadActivity.
                        mMessageHandler.sendEmptyMessageDelayed(
                                MSG_START_WIFIOFFLOAD_DIALOG_DELAYED_MSG,
                                WIFIOFFLOAD_APDIALOG_LAUNCH_DELAYTIME);
                    }
                } else {
                    mPreviousSsidResult.clear();
                    mPreviousSsidResult.addAll(currentSsidResult);
                    mIsWifiOffloadDialogIntentSent = true;
                    mMessageHandler.sendEmptyMessageDelayed(
                            MSG_START_WIFIOFFLOAD_DIALOG_DELAYED_MSG,
                            WIFIOFFLOAD_APDIALOG_LAUNCH_DELAYTIME);
                }
            }
        }
    }

    private boolean isHiddenOrPoorNetwork(ScanResult result) {
        // Excludes networks with an empty SSID, ad-hoc networks, and networks with a signal below
        // -85 dBm; for example, -86 is excluded and -85 is kept.
        return (result.SSID == null || result.SSID.length() == 0
                || result.capabilities.contains("[IBSS]") || result.level < -85) ? true : false;
    }

    private boolean areAllPreConditionsPassed() {
        // Every condition must hold: Wi-Fi on but not associated, no hotspot, no airplane mode,
        // popup setting on, and no active suppression window.
        return (mWifiEnabled && !mWifiConnectedToAP && !mMobileHotSpotEnabled
                && !mAirPlaneModeEnabled && mShowWifiPopupEnabled && !isTimerRunning()) ? true
                : false;
    }

    private boolean isTimerRunning() {
        // Expiry is lazy and happens only when checked. For example, with a timer started at T, a
        // check at T plus 43,200,001 ms clears the window.
        if (mIsTimerRunning && ((System.currentTimeMillis() - mStartTime) > DONT_SHOW_WIFI_POPUP_TIMER)) {
            mIsTimerRunning = false;
        }
        addDumpLogs("12hrstimer=" + mIsTimerRunning);
        return mIsTimerRunning;
    }

    /**
     * Arms the 12-hour window during which areAllPreConditionsPassed fails.
     */
    public void startTimer() {
        Log.d(TAG, "12hrs Timer started ");
        mStartTime = System.currentTimeMillis();
        mIsTimerRunning = true;
    }

    private void startWifiOffloadActivity() {
        Log.d(TAG, "startWifiOffloadActivity () ");
        Intent intent = new Intent("com.samsung.wifioffload.WIFI_OFFLOAD_DIALOG");
        // Launched only if some activity resolves the action; NEW_TASK is needed because the
        // service context is not an activity.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.putExtra("EXTRA_PACKAGE_NAME", mPackageName);
            mContext.startActivity(intent);
        } else {
            Log.e(TAG, "There  is no associated handler for intent, Cann't resolve the activity ");
        }
    }

    /**
     * Dump service contents in human readable format.
     */
    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        Log.v(TAG, "dump started");

        // Check if caller has the DUMP permission
        Log.v(TAG, "check if the caller has DUMP permission");
        // Callers without DUMP get only a denial line naming their pid and uid.
        if (mContext.checkCallingOrSelfPermission(android.Manifest.permission.DUMP) != PackageManager.PERMISSION_GRANTED) {
            writer.println("Permission Denial: can't dump WifiOffloadService from pid="
                    + Binder.getCallingPid() + ", uid=" + Binder.getCallingUid());
            return;
        }

        writer.println("WifiOffloadService");

        WifiOffloadLogStats.dumpStats(writer);

        Log.v(TAG, "dump finished");
    }

    /**
     * Static holder, so records survive independently of any service instance; initStats replaces
     * any existing logger.
     */
    public static class WifiOffloadLogStats {
        static WifiOffloadLogger sCriticalStats = null;

        public static void initStats() {
            sCriticalStats = new WifiOffloadLogger(25, false);
        }

        public static void logStats(String log) {
            // Records are dropped until initStats has run.
            if (sCriticalStats != null) {
                sCriticalStats.logString(log);
            }
        }

        /**
         * Both dump variants do nothing before initStats; this one takes no writer, and the other
         * one passes the writer with a two-space prefix.
         */
        public static void dumpStats() {
            if (sCriticalStats != null)
                sCriticalStats.logLastDiscourse(true);
        }

        public static void dumpStats(PrintWriter pw) {
            if (sCriticalStats != null)
                sCriticalStats.logLastDiscourse(pw, "  ");
        }
    }
}
