package com.android.server;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IDeviceIdleController;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.ArrayMap;
import android.util.Slog;
import android.util.SparseBooleanArray;
import com.android.server.net.OpNetworkPolicyInjector;
import com.android.server.power.OpPowerManager;
import com.ixlalor.android.power.IOpPowerController;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OpPowerControllerService extends IOpPowerController.Stub {
    private static boolean mDebugOneplus = DEBUG_ONEPLUS;
    /**
     * Static, so every instance shares the one lock.
     */
    private static Object mLock = new Object();

    private ContentResolver mResolver;
    private boolean mSavedWifiState;
    private boolean mSavedWifiScanState;
    private boolean mSavedDataState;
    private boolean mEarlyRestrictionEnabled;
    private WifiManager mWifiManager = null;
    private TelephonyManager mTelephonyManager = null;
    private AudioManager mAudioManager;
    private Context mContext;
    private AlarmManager mAlarmManager;
    private MyHandler mHandler;
    private OpPowerManager mOpPowerManager;
    private boolean mOPSMActive;
    private long mNextAlarmFromOPSM;
    private OpAlarmAlignment mOpAlarmAlignment;
    //black/white list
    private List<String> mDeepCleanWhitelist;
    private Set<String> mRemovedDeviceIdleWhitelist;
    private Set<String> mAddedDeviceIdleWhitelist;

    private final ArrayMap<String, Integer> mOemDeviceIdleWhitelistApps
            = new ArrayMap<String, Integer>();
    private final SparseBooleanArray mOemDeviceIdleWhitelistAppIds
            = new SparseBooleanArray();
    private int[] mOemDeviceIdleWhitelistAppIdArray = new int[0];

    private Set<String> mOemDeviceIdleWhitelist;
    /**
     * In milliseconds. It limits how long dumpDiagnosisRecords keeps copying a file.
     */
    private long timeout = 5000;

    private void dumpDiagnosisRecords(PrintWriter pw, String sourcefile) {
        FileInputStream fis = null;
        int bufSize = 1024;
        byte[] buffer = new byte[bufSize];
        try {
            File f = new File(sourcefile);
            if (f.exists()) {
                fis = new FileInputStream(sourcefile);
                int length = 0;
                long nowELAPSED = SystemClock.elapsedRealtime();
                // Stop reading once the timeout has passed
                while ((length = fis.read(buffer)) != -1) {
                    pw.print(new String(buffer, 0, length));
                    // The elapsed realtime clock is unaffected by wall-clock changes. The check
                    // runs only after each 1024-byte chunk is printed, so the output can run up to
                    // one chunk past the 5000 ms limit, and a read that blocks is not cut short.
                    if (SystemClock.elapsedRealtime() - nowELAPSED >= timeout) {
                        pw.println("**** Exceed read timeout, force exit ***");
                        break;
                    }
                }
            } else {
                pw.println("**** File not found ****");
            }
        } catch (IOException e) {
            pw.println("**** Failed to read, " + e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                Slog.w("OpPowerControllerService", "Error dumpDiagnosisRecords", ex);
            }
        }
    }

    /**
     * Callbacks are empty, so the tethering outcome is ignored.
     */
    private static final class OnStartTetheringCallback extends ConnectivityManager.OnStartTetheringCallback {
	 @Override
	 public void onTetheringStarted(){}

	 @Override
	 public void onTetheringFailed(){}
    }

    public LocalDateTime millisToLocalDateTime( long millis) {
	 Instant instant = Instant.ofEpochMilli(millis);
	 LocalDateTime date = instant.atZone(ZoneId.systemDefault()).toLocalDateTime();
	 return date;
    }

    /**
     * Interprets the date in the system default zone. In a daylight-saving gap the time is shifted
     * forward, for example 02:30 becomes 03:30 on a one-hour jump. In an overlap the earlier
     * offset is used.
     */
    private long convertLocalDateTimeToUtcMillis(LocalDateTime date) {
	 ZonedDateTime zdt = date.atZone(ZoneId.systemDefault());
	 Instant instant = zdt.toInstant();
        return instant.toEpochMilli();
    }

    private boolean isMusicPlaying() {
        final int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final boolean isMusicActive = mAudioManager.isMusicActive();
        if (mDebugOneplus) {
            Slog.d("OpPowerControllerService", "currentVolume: " + currentVolume);
            Slog.d("OpPowerControllerService", "isMusicActive: " + isMusicActive);
        }
        // Muted playback counts as not playing.
        return isMusicActive && (currentVolume != 0);
    }

    /**
     * A pending restriction alarm is cancelled and re-armed. With no alarm pending, an active OPSM
     * state first brings the network back. Either way, the restriction is scheduled again.
     */
    void acquireNetworkTempInternal() {
        if(mNextAlarmFromOPSM != 0) {
               mAlarmManager.cancel(mRestrictAlarmListener);
        } else {
            if(mOPSMActive == true) {
                restoreNetwork();
            }
        }
        // 5 * 60 * 1000 = 300000 ms, which is five minutes of elapsed time from now.
        long mNextAlarmFromOPSM = (long)SystemClock.elapsedRealtime() + 5 * 60 * 1000L;

        // The WAKEUP alarm fires even in deep sleep, and the listener runs on mHandler.
        mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, mNextAlarmFromOPSM,
                "PowerController.RestrictNetwork", mRestrictAlarmListener, mHandler);
    }

    private void enableDisableData(boolean enable) {
        int dataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
        OPLogger.Slog.d("OpPowerControllerService", "dataSubId=" + dataSubId);
        // With no valid default data subscription, for example with no SIM, data is left
        // untouched.
        if (SubscriptionManager.isValidSubscriptionId(dataSubId)) {
            OPLogger.Slog.d("OpPowerControllerService", "setDataEnabled=" + enable + " at subId" + dataSubId);
            mTelephonyManager.setDataEnabled(dataSubId,enable);
        }
    }

    /**
     * This only turns off what the saved flags record as on, so restoreNetwork turns back on
     * exactly those. The flags must be captured before restriction is applied.
     */
    void restrictNetwork() {
        if(mSavedDataState == true) {
            enableDisableData(false);
            OPLogger.Slog.d("OpPowerControllerService", "Disable data network");
        } else {
            OPLogger.Slog.d("OpPowerControllerService", "Data network is disabled");
        }
        OPLogger.Slog.d("OpPowerControllerService", "Wifi state = " + mSavedWifiState);
        if(mSavedWifiState == true) {
            mWifiManager.setWifiEnabled(false);
            OPLogger.Slog.d("OpPowerControllerService", "Disable wifi network");
        } else {
            OPLogger.Slog.d("OpPowerControllerService", "Wifi network is disabled");
        }
        OPLogger.Slog.d("OpPowerControllerService", "Wifi Scan state = " + mSavedWifiScanState);
        if(mSavedWifiScanState == true) {
            Settings.Global.putInt(mResolver, Settings.Global.WIFI_SCAN_ALWAYS_AVAILABLE, 0);
            OPLogger.Slog.d("OpPowerControllerService", "Disable wifi scan");
        } else {
            OPLogger.Slog.d("OpPowerControllerService", "Wifi scan is disabled");
        }
    }

    /**
     * Restores in reverse order of restrictNetwork: scan, then wifi, then data.
     */
    void restoreNetwork() {
        if(mSavedWifiScanState == true) {
            Settings.Global.putInt(mResolver, Settings.Global.WIFI_SCAN_ALWAYS_AVAILABLE, 1);
            OPLogger.Slog.d("OpPowerControllerService", "Restore wifi scan");
        }
        if(mSavedWifiState == true) {
            mWifiManager.setWifiEnabled(mSavedWifiState);
            OPLogger.Slog.d("OpPowerControllerService", "Restore wifi network");
        }
        if(mSavedDataState == true) {
                enableDisableData(mSavedDataState);
            OPLogger.Slog.d("OpPowerControllerService", "Restore data network");
        }
    }

    /**
     * The mEarlyRestrictionEnabled flag makes repeated calls no-ops until a release.
     */
    void applyEarlyRestriction() {
        synchronized (mLock) {
            if (mEarlyRestrictionEnabled) {
                return;
            }
            OPLogger.Slog.d("OpPowerControllerService", "applyEarlyRestriction");
            OpNetworkPolicyInjector.setEarlyRestriction();
            mOpPowerManager.setWakelockRestriction(true);
            // With no alarm alignment, only the network and wakelock restrictions apply.
            if (mOpAlarmAlignment != null) {
                mOpAlarmAlignment.setAlarmRestriction(true);
            }
            mEarlyRestrictionEnabled = true;
       }
    }

    void releaseEarlyRestriction() {
        synchronized (mLock) {
            if (!mEarlyRestrictionEnabled) {
                //there is no early restriction
                mAlarmManager.cancel(mEarlyRestrictionAlarmListener);
                return;
            }
            OPLogger.Slog.d("OpPowerControllerService", "releaseEarlyRestriction");
            mOpPowerManager.setWakelockRestriction(false);
            if (mOpAlarmAlignment != null) {
                mOpAlarmAlignment.setAlarmRestriction(false);
            }
            mEarlyRestrictionEnabled = false;
        }
    }

    private void createNotificationChannel(NotificationManager notificationManager) {
        if (notificationManager == null) {
            return;
        }

        // HIGH importance with no sound or vibration lets the notification show prominently
        // without alerting. Creating the channel again with the same id keeps the importance the
        // user chose.
        NotificationChannel notificationChannel = new NotificationChannel("power_control_notification",
                "Power Control", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setSound(null, null);
        notificationChannel.enableVibration(false);
        notificationChannel.setBlockable(true);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private Notification createNotification() {
        Intent intent = new Intent("com.android.settings.action.BACKGROUND_OPTIMIZE_SWITCH");
        intent.putExtra("classname", "com.ixlalor.settings.backgroundoptimize.funcswitch.BgOptimizeSwitchActivity");
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK shows
        // the settings screen on a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

        String title = mContext.getString(84869356);
        String details = mContext.getString(84869355);

        Notification notification = new Notification.Builder(mContext,
                "power_control_notification")
                .setSmallIcon(84345198)
                .setColor(mContext.getColor(17170460))
                .setContentTitle(title)
                .setContentText(details)
                .setContentIntent(pendingIntent)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSound(null, null)
                .setCategory(Notification.CATEGORY_SYSTEM)
                .setPriority(Notification.PRIORITY_MAX)
                .setFlag(Notification.FLAG_AUTO_CANCEL, true)
                .build();
        return notification;
    }

    /**
     * Reports every app id as whitelisted.
     */
    public boolean isDeepSleepWhitelist(int appId) {
       return true;
    }

    public boolean isOemDeviceIdleWhitelist(String packageName) {
        // Only the system may query this list
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return false;
        }
        synchronized (mLock) {
            if (mOemDeviceIdleWhitelist != null) {
                return mOemDeviceIdleWhitelist.contains(packageName);
            }
            return false;
        }
    }

	private void printStringList(Set<String> list, PrintWriter pw) {
        if (list != null) {
            pw.println("List: " + Arrays.toString(list.toArray()));
        } else {
            pw.println("List is null! ");
        }
    }

    private void updateOemDeviceIdleWhitelistMap() {
        final PackageManager pm = mContext.getPackageManager();
        synchronized (mLock) {
            // mOemDeviceIdleWhitelist must be set before this runs.
            Iterator<String> it = mOemDeviceIdleWhitelist.iterator();
            while (it.hasNext()) {
                String pkg = it.next();
                ApplicationInfo ai;
                try {
                    if (mDebugOneplus) {
                        OPLogger.Slog.d("OpPowerControllerService", "updateOemDeviceIdleWhitelistMap: " + pkg);
                    }
                    // MATCH_ANY_USER also resolves packages that are installed only for another
                    // user. A package that is not found is logged and skipped, and an entry it put
                    // in the map earlier is left in place.
                    ai = pm.getApplicationInfo(pkg, PackageManager.MATCH_ANY_USER);
                    if (ai != null) {
                        // Stores the app id, which drops the user part of the uid. For example,
                        // uid 1010123 (user 10) gives app id 10123, so one entry covers the
                        // package in every user.
                        mOemDeviceIdleWhitelistApps.put(pkg, UserHandle.getAppId(ai.uid));
                        if (mDebugOneplus) {
                            OPLogger.Slog.d("OpPowerControllerService", "updateOemDeviceIdleWhitelistMap: uid=" + ai.uid);
                        }
                     }
                } catch (PackageManager.NameNotFoundException e) {
                        Slog.w("OpPowerControllerService", "Failed to updateOemDeviceIdleWhitelistMap, package name not found: " + pkg);
                }
            }
        // The array is replaced as a whole under mLock and never changed in place afterwards, so a
        // reader of getOemDeviceIdleWhitelist keeps a consistent snapshot.
        mOemDeviceIdleWhitelistAppIdArray =
                buildAppIdArray(null, mOemDeviceIdleWhitelistApps,
                        mOemDeviceIdleWhitelistAppIds);
        if (mDebugOneplus) {
            Slog.d("OpPowerControllerService", "mOemDeviceIdleWhitelistAppIdArray = "
                    + Arrays.toString(mOemDeviceIdleWhitelistAppIdArray));
        }
        }
    }

    /**
     * Merges the app ids of both maps into outAppIds, which is cleared first so ids from an
     * earlier build do not remain. Both maps may be null. Duplicate ids collapse because the
     * SparseBooleanArray is keyed by app id, and keyAt returns keys in ascending order. For
     * example, values {10050, 10050, 10012} give [10012, 10050], and empty or null maps give a
     * zero-length array.
     */
    private static int[] buildAppIdArray(ArrayMap<String, Integer> systemApps,
            ArrayMap<String, Integer> userApps, SparseBooleanArray outAppIds) {
        outAppIds.clear();
        if (systemApps != null) {
            for (int i = 0; i < systemApps.size(); i++) {
                outAppIds.put(systemApps.valueAt(i), true);
            }
        }
        if (userApps != null) {
            for (int i = 0; i < userApps.size(); i++) {
                outAppIds.put(userApps.valueAt(i), true);
            }
        }
        int size = outAppIds.size();
        int[] appids = new int[size];
        for (int i = 0; i < size; i++) {
            appids[i] = outAppIds.keyAt(i);
        }
        return appids;
    }

    private void applyIdleWhitelistForSmart(){
        IDeviceIdleController mIdleController =  null;
        OpSmartPowerControl opSmartPowerControl = (OpSmartPowerControl)OneplusContextStub.queryInterface(
                IOneplusContextStub.EStubType.oneplus_smart_power_control);

        // The additions run before the removals, so a package in both sets ends up removed.
        // Nothing happens if the smart power control interface is missing. A RemoteException skips
        // only the package that caused it.
        for (String packageName : mAddedDeviceIdleWhitelist) {
            if (opSmartPowerControl != null && opSmartPowerControl.isSmartOptApp(packageName)) {
                try {
                    mIdleController =  IDeviceIdleController.Stub.asInterface(ServiceManager.getService("deviceidle"));
                    if(mIdleController != null) {
                        mIdleController.addPowerSaveWhitelistApp(packageName);
                        OPLogger.Slog.d("OpPowerControllerService", "Add " + packageName + "into the idle whitelist");
                    }
                } catch (RemoteException re) {
                        Slog.w("OpPowerControllerService", "addPowerSaveWhitelistApp failed!");
                }
            }
        }

        for(String packageName : mRemovedDeviceIdleWhitelist) {
            if (opSmartPowerControl != null && opSmartPowerControl.isSmartOptApp(packageName)) {
                try{
                    mIdleController = IDeviceIdleController.Stub.asInterface(ServiceManager.getService("deviceidle"));
                    if (mIdleController != null) {
                        mIdleController.removePowerSaveWhitelistApp(packageName);
                        OPLogger.Slog.d("OpPowerControllerService", "Remove " + packageName + "from the idle whitelist");
                    }
                } catch (RemoteException re) {
                        Slog.w("OpPowerControllerService", "removePowerSaveWhitelistApp failed!");
                }
            }
        }
    }

    private void updateDeepCleanWhitelist() {
        DeepCleanWhitelist.setOnlineWhitelist(mDeepCleanWhitelist);
    }

    public int[] getOemDeviceIdleWhitelist() {
        synchronized (mLock) {
            // Returns the internal array itself, so callers must treat it as read-only.
            return mOemDeviceIdleWhitelistAppIdArray;
        }
    }

    public boolean isOemDeviceIdleWhitelistApp(String packageName) {
        boolean ret = false;
        synchronized (mLock) {
            // Expects mOemDeviceIdleWhitelist to be set. This method makes no caller uid check.
            ret = mOemDeviceIdleWhitelist.contains(packageName);
        }
        if (mDebugOneplus) {
            Slog.d("OpPowerControllerService", "isOemDeviceIdleWhitelistApp: " + packageName + ", ret=" + ret);
        }
        return ret;
    }
}
