/*
 * A started Android service that loads logging items and project settings from XML, builds a map
 * of named record objects, and registers each record's receivers so they gather device and power
 * data. Each start command may first refresh the app's copy of LoggingControl.xml, for example
 * after an OTA update, when its item count differs from the system copy. The same pass decides
 * real-time alert support, checks permissions and may trigger C2DM registration. The static
 * context and instance are set when a start command runs. onDestroy unregisters the receivers and
 * empties the shared singleton lists, so the next start reloads them.
 */
package com.ralneza.PowerMonitor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.ralneza.PowerMonitor.statsd.StatsdRecord;
import com.ralneza.Utils.DebugMode;
import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.ProjectConfigManager;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public class LogService extends Service {
    private final static String TAG = "PowerLog";
    /**
     * Registered at the end of each start command for the shutdown and stop actions, and
     * unregistered in onDestroy.
     */
    private EventReceiver mEventReceiver = new EventReceiver();

    /**
     * Static so record objects and helpers share the service context, which is set on every start
     * command before any other work.
     */
    private static Context mContext;
    /**
     * Set on each start command and reset to null in onDestroy, so callers of
     * getStatusLogServiceInstance get null before the first start and after teardown.
     */
    private static LogService mLogServiceInstance = null;

    /**
     * Record objects keyed by name, rebuilt on every full start command; each value's receivers
     * are registered with mContext and later unregistered.
     */
    private HashMap<String, iRecord> mRecordMap;

    /**
     * An inner, non-static class so onReceive can call stopSelf on the enclosing service.
     */
    public class EventReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only a system shutdown or the custom stop action stops the service; any other action
            // is ignored.
            if ((action.equals(Intent.ACTION_SHUTDOWN))
                    || (action.equals("fihtdc.intent.action.stopPwl"))) {
                if (PwlConst.DEBUG.DBG)
                    Log.d("DailyUsage", "Receive shutdown intent!");
                stopSelf();
            }
        }
    }

    /**
     * Returns true when the item state is 99, whatever the debug mode, or when the state is 1 and
     * DebugMode reports 1. For example, a state of 1 with debug mode 0 gives false.
     */
    private boolean IsSupportRealTimeAlert() {
        boolean fihDebug = false;
        boolean boolRealTimeAlert = false;
        String item = "RealTimeAlert";
        ItemloggingManager itemLoggingManager = ItemloggingManager.getInstance();
        int message = itemLoggingManager.GetLoggingItemState(item);
        if (message == 1)
			boolRealTimeAlert = true;
        else if (message == 99) { // now is for test !!
            Log.i(TAG, "SupportRealTimeAlert now is for test,so RealTimeAlert = true");
            return true;
        }

        if (new DebugMode().getDebugMode() == 1)
            fihDebug = true;

        Log.i(TAG,
                "SupportRealTimeAlert FihDebug = " + fihDebug
                        + " Alert = " + boolRealTimeAlert);

        if (fihDebug && boolRealTimeAlert) // only debug builds with RealTimeAlert
            // enabled support RealTimeAlert
            return true;
        else
            return false;
    }

    /**
     * Posts the permission notification only when PwlUtils.totalPermissionsCheck reports false;
     * this runs once per start command.
     */
    private void checkPermissions(Context context) {
        boolean isPermissionsReady = PwlUtils.totalPermissionsCheck(context);
        if (isPermissionsReady) {
            Log.i(TAG, "Check permissions pass");
        } else {
            Log.i(TAG, "Check permissions fail, show notification!");
            showPermissionNotification(context);
        }
    }

    private BroadcastReceiver mShutdownReceiver = new ShutdownReceiver();

    public static LogService getStatusLogServiceInstance() {
        return mLogServiceInstance;
    }

    /**
     * Reads the R.bool.isEmptyService resource; when it is true, onStartCommand sets the static
     * fields and returns without loading lists or records.
     */
    private boolean isEmptyService(Context context) {
        boolean result = getResources().getBoolean(R.bool.isEmptyService);
        Log.i(TAG, "isEmptyService: " + result);

        return result;
    }

    /**
     * Tapping the notification opens PermissionDialogActivity, and auto-cancel removes the
     * notification after the tap.
     */
    private void showPermissionNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String txtNoti = context.getResources().getString(R.string.permission_notification_title, context.getResources().getString(R.string.app_name));
        String summary = context.getResources().getString(R.string.permission_notification_summary);
        mNotificationManager.createNotificationChannel(new NotificationChannel(TAG,
                context.getString(R.string.permission_notice_dialog_title), NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder repeatingNotiBuilder = new Notification.Builder(context, TAG);
        repeatingNotiBuilder.setSmallIcon(android.R.drawable.stat_sys_warning);
        repeatingNotiBuilder.setContentTitle(txtNoti);
        repeatingNotiBuilder.setContentText(summary);
        repeatingNotiBuilder.setTicker(txtNoti);
        repeatingNotiBuilder.setWhen(System.currentTimeMillis());
        repeatingNotiBuilder.setOngoing(false);
        repeatingNotiBuilder.setAutoCancel(true);

        // Start Permission Dialog Activity
        Intent mainIntent = new Intent(context, PermissionDialogActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with an immutable PendingIntent, so the intent's content cannot be
        // changed by whoever fires it.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);
        repeatingNotiBuilder.setContentIntent(mainPendingIntent);
        // The fixed id makes each call replace the earlier permission notification instead of
        // adding another one.
        mNotificationManager.notify(76937, repeatingNotiBuilder.build());
    }

    /**
     * Handles dumpsys arguments: "--timechange <value>" sets the time-change flag and prints it,
     * and "--DebugMode" prints the debug state; any other argument prints nothing. An empty first
     * argument makes charAt throw, and the outer catch handles it.
     */
    protected void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        try {
            if ((args != null) && (args.length > 0) && (args[0].charAt(0) == '-')) {
                if (args[0].equals("--timechange")) {
                    try {
                        // Boolean.valueOf gives true only for "true", in any case, and false for
                        // any other text. If args[1] is missing, the exception is printed, the
                        // flag stays unchanged, and the current value is still printed below.
                        PwlConst.TimeChangeFeature.Enable = Boolean.valueOf(args[1]).booleanValue();
                    } catch (Exception e) {
                        try {
                            pw.println(Log.getStackTraceString(e));
                        } catch (Exception printError) {
                            printError.printStackTrace();
                            return;
                        }
                    }

                    try {
                        pw.println("PwlConst.TimeChangeFeature.Enable = " + PwlConst.TimeChangeFeature.Enable);
                        return;
                    } catch (Exception printError) {
                        printError.printStackTrace();
                        return;
                    }
                }
                if (args[0].equals("--DebugMode")) {
                    DebugMode debugMode = new DebugMode();
                    pw.println("DebugMode = " + debugMode.stateToString(debugMode.getDebugMode()));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is used only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        // The debug log flag is read once each time the service is created, before any start
        // command logs with it.
        PwlConst.DEBUG.DBG = PwlUtils.isEnableDBGLog(this);
        Log.i(TAG, "PowerMonitor DBG log state: " + PwlConst.DEBUG.DBG);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        // The shutdown receiver is registered here, once per creation, and paired with the
        // unregister call in onDestroy.
        registerReceiver(mShutdownReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "LogService onDestroy called");
        mLogServiceInstance = null;

        FileOperateManager.getFileOperateManager().clearAllOperators();

        // If any step in this block throws, the steps after it are skipped, including the list
        // clearing and stopping FloatViewService.
        try {
            unregisterReceiver(mShutdownReceiver);
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, for example when the empty-service path returned early.
            unregisterReceiver(mEventReceiver);

            if (mRecordMap.size() > 0) {
                Collection<iRecord> recordSet = mRecordMap.values();
                for (iRecord record : recordSet) {
                    record.unregisterReceiver(mContext);
                }
                mRecordMap.clear();
            }

            // The singleton lists are cleared because onStartCommand reloads them from XML only
            // when their size is 0.
            ProjectConfigManager configList = ProjectConfigManager.getInstance();
            if (configList.GetConfigItemSize() > 0) {
                configList.ClearConfigList();
            }

            ItemloggingManager loggingList = ItemloggingManager.getInstance();
            if (loggingList.GetLoggingItemSize() > 0) {
                loggingList.ClearLoggingList();
            }

            // FloatViewService is stopped only if its instance is live.
            if (FloatViewService.getInstance() != null)
                stopService(new Intent(this, FloatViewService.class));

        } catch (IllegalArgumentException iae) {
            Log.e(TAG, "unregisterReceiver IllegalArgumentException:", iae);
        } catch (Exception e) {
            Log.e(TAG, "other exception:", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

        if (PwlConst.DEBUG.DBG) {
            Log.d(TAG, "is Qc: " + PwlUtils.isQcPlatform() + ", is Sc: " + PwlUtils.isScPlatform());
        }
        // check log-to-file state
        int logToFileState = Settings.Global.getInt(getContentResolver(),
                "PowerMonitor.debug.tofile", 0);
        // Any nonzero value of the global setting enables logging to file; if the setting is
        // missing, the default 0 disables it.
        PwlConst.LogToFile.ToFile = (logToFileState != 0);
        Log.i(TAG, "LogToFile.ToFile = " + PwlConst.LogToFile.ToFile);
        Log.i(TAG, "PwlConst.TimeChangeFeature.Enable = " + PwlConst.TimeChangeFeature.Enable);

        // The static fields are set before the empty-service check, so the instance stays
        // reachable even when nothing else is loaded.
        mContext = this;
        mLogServiceInstance = this;

        boolean isOTAUpdate = false;

        if (isEmptyService(mContext)) {
            return START_STICKY;
        }

        try {
            // A restart of a sticky service can pass a null intent; the resulting exception is
            // swallowed, and isOTAUpdate stays false.
            isOTAUpdate = intent.getBooleanExtra("isOTA", false);
        } catch (Exception e) {
        }

        if (PwlConst.DEBUG.DBG)
            Log.i(TAG, "isOTAUpdate=" + isOTAUpdate);

        boolean deleteLoggingControl = false;
        // After an OTA update, the system and app copies of LoggingControl.xml are compared by
        // item count. For example, 12 system items against 10 app items, or an unreadable app
        // copy, marks the app copy for deletion. If the system list is missing, the service stops
        // itself.
        if (isOTAUpdate) {
            ItemloggingManager itemLoggingManager = ItemloggingManager.getInstance();

            String loggingXmlPath = PwlConst.PATHNAME.LOGGING_XML_PATH + "LoggingControl.xml";
            boolean result = itemLoggingManager.InitLoggingList(loggingXmlPath);
            if (!result) {
                Log.e(TAG, "system logging list does not exist");
                stopSelf();
                return START_STICKY;
            }
            int systemItemLoggingSize = itemLoggingManager.GetLoggingItemSize();
            if (PwlConst.DEBUG.DBG)
                Log.i(TAG, "systemItemLoggingSize=" + systemItemLoggingSize);

            // The list is emptied before the app copy is loaded, so the second count is read from
            // a fresh list.
            itemLoggingManager.ClearLoggingList();

            String pwlPath = PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml";
            int pwlItemLoggingSize = 0;
            result = itemLoggingManager.InitLoggingList(pwlPath);
            if (result) {
                pwlItemLoggingSize = itemLoggingManager.GetLoggingItemSize();
                if (PwlConst.DEBUG.DBG)
                    Log.i(TAG, "pwlItemLoggingSize=" + pwlItemLoggingSize);

                if (pwlItemLoggingSize != systemItemLoggingSize) {
                    deleteLoggingControl = true;
                }
            } else {
                Log.e(TAG, "logging list does not exist");
                deleteLoggingControl = true;
            }

            // The list is emptied again so the size check below sees 0 and loads the file the
            // service will actually use.
            itemLoggingManager.ClearLoggingList();
        }

        if (PwlConst.DEBUG.DBG)
            Log.i(TAG, "deleteLoggingControl=" + deleteLoggingControl);

        String loggingControlPath = PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml";
        File file = new File(loggingControlPath);

        String loggingControlTemp = PwlConst.PATHNAME.APP_DIR + "temp/LoggingControl.xml";
        File tempFile = new File(loggingControlTemp);

        // The app copy is replaced when it is missing, empty or flagged. A non-empty temp copy is
        // preferred as the source; otherwise the system directory is used.
        if (!file.exists() || file.length() == 0 || deleteLoggingControl) {
            PwlUtils.deletePwlFiles(deleteLoggingControl);

            String systemPath = PwlConst.PATHNAME.LOGGING_XML_PATH;
            if (tempFile.exists() && (tempFile.length() != 0)) {
                systemPath = PwlConst.PATHNAME.APP_DIR + "temp/";
            }

            String copyFileName = "LoggingControl.xml";
            PwlUtils.copyFileFromSystem(copyFileName, systemPath, PwlConst.PATHNAME.APP_DIR + "files/");
        }

        ItemloggingManager itemloggingList = ItemloggingManager.getInstance();
        int loggingSize = itemloggingList.GetLoggingItemSize();
        // The list is loaded only when the singleton is empty, so a repeated start command without
        // OTA keeps the list loaded earlier; if the file cannot be loaded, the service stops.
        if (loggingSize == 0) {
            boolean result = itemloggingList.InitLoggingList(loggingControlPath);
            if (!result) {
                Log.e(TAG, "Logging list does not exist");
                stopSelf();
                return START_STICKY;
            }
        }

        ProjectConfigManager projectConfig = ProjectConfigManager.getInstance();
        loggingSize = projectConfig.GetConfigItemSize();
        if (loggingSize == 0) {
            String projectConfigFullPath = PwlConst.PATHNAME.PROJECT_XML_PATH + "PMProjectCfgFile.xml";
            boolean result = projectConfig.InitProjectConfig(projectConfigFullPath);
            // A missing project config is only logged and does not stop the service, unlike a
            // missing logging list.
            if (!result) {
                Log.e(TAG, "config list is not exist!");
            }
        }

        // The result is stored in the shared flag; the log line below calls the check a second
        // time.
        PwlConst.REALTIME_UPLOAD_WHEN_ISSUE_HAPPEN = IsSupportRealTimeAlert();
        Log.d(TAG, "IsSupportRealTimeAlert = " + IsSupportRealTimeAlert());

        /* init default UID mapping */
        PwlUtils.initDefaultUIDmap();

        checkPermissions(mContext);

        // Records from an earlier start command are unregistered before the map is replaced, so
        // their receivers do not stay registered alongside the new ones.
        if (mRecordMap != null) {
            for (iRecord record : mRecordMap.values()) {
                record.unregisterReceiver(mContext);
            }
        }
        mRecordMap = new HashMap<String, iRecord>();
        mRecordMap.put("DeviceState",
                new DeviceStatusRecord(mContext));
        mRecordMap.put("EventState", EventRecord.getInstance());

        // The Statsd and CPU records are added only when DebugMode reports 1.
        if (new DebugMode().getDebugMode() == 1) {
            mRecordMap.put("StatsdState", StatsdRecord.getInstance(mContext));
            mRecordMap.put("CpuState", new CPUStatusRecord(mContext));
        }

        mRecordMap.put("BrightnessP", new BrightnessStatusRecord(mContext));

        mRecordMap.put("Wakeup", new AlarmRecord());
        mRecordMap.put("WakeupAlarm", new WakeupRecord(mContext));
        mRecordMap.put("DataBatteryUsage",
                DataBatteryUsageRecord.getInstance(mContext));
        mRecordMap.put("PowerCalculator", PowerCalculator.getInstance(mContext));

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction("fihtdc.intent.action.stopPwl");
        registerReceiver(mEventReceiver, filter);

        // Every record registers its own receivers with the shared service context.
        if (mRecordMap.size() > 0) {
            Collection<iRecord> recordSet = mRecordMap.values();
            for (iRecord record : recordSet) {
                record.registerReceiver(mContext);
            }
        }

        SharedPreferences prefs = mContext.getSharedPreferences("PWL_C2DM_PREFERENCE", Context.MODE_PRIVATE);
        // When the stored flag is true, registration is skipped; otherwise PwlUtils.Register runs
        // only if one of the two proxy packages is installed.
        boolean registrationKey = prefs.getBoolean("PWL_C2DM_REGISTRATION", false);
        if (registrationKey) {
            if (PwlConst.DEBUG.DBG)
                Log.d(TAG, "C2DM registered");

        } else {
            /* Check C2DM apps is exist or not */
            boolean result = PwlUtils.isPackageExist(mContext, "com.ralneza.C2DMProxy")
                    || PwlUtils.isPackageExist(mContext, "com.ralneza.C2DMProxy_Infocus");

            if (!result) {
                if (PwlConst.DEBUG.DBG)
                    Log.d(TAG, "no C2DM apps");
            } else {
                if (PwlConst.DEBUG.DBG)
                    Log.d(TAG, "Send C2DM Register");

                PwlUtils.Register(mContext);
            }
        }

        long currentTime = new Date().getTime();
        // The current time in milliseconds and the app version are passed to the pmix file check.
        PwlUtils.checkPmixFiles(currentTime, PwlConst.PWL_VERSION);

        PwlUtils.checkFloatViewService(mContext);

        /* Set Alarm to parse daily wakeup freq for APR */
        DailyParseReceiver.setParseWakeupFreqForAprAlarm(this);

        // START_STICKY asks the system to restart the service after it is killed, which can
        // deliver the null intent handled above.
        return START_STICKY;
    }
}
