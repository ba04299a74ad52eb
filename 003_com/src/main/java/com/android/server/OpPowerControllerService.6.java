package com.android.server;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.OpFeatures;
import android.util.Slog;
import com.android.server.power.OpPowerManagerInjector;
import com.ixlalor.android.power.IOpPowerController;
import com.ixlalor.config.ConfigGrabber;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import org.json.JSONObject;

/**
 * Binder service whose state changes run as messages on MyHandler, so fields touched only there
 * need no locking; mLock guards the sleep state and alarm scheduling.
 */
public class OpPowerControllerService extends IOpPowerController.Stub {

    private static Object mLock = new Object();

    private static boolean mDebugOneplus = DEBUG_ONEPLUS;
    private static boolean mDebugKmeans  = false;

    private static boolean mAggressive   = false;
    private static boolean mShuttingDown = false;
    private static int     mSleepState   = 7788;
    private static int     mMinIdleItems;
    private static int     mNumCluster;
    private static double  mCoefVar;

    private Context mContext;
    private ContentResolver mResolver;

    private IdleStats mIdleStats;

    private KMeans mKMeans;

    private MyHandler mHandler;

    private NotificationManager mNotificationManager;
    private AlarmManager mAlarmManager;

    OnePlusChargingGuarder mOnePlusChargingGuarder;

    private boolean mIsDoneInit = false;

    private int mOPSMEnabled;
    private boolean mUserSleep = true;

    private ConnectivityManager mConnectivityManager = null;
    private boolean mIsWifiProbing = false;
    private boolean mIsNeedToReCheck = false;
    private long    mLatestThreadTimeStamp;
    private boolean mIsConnected = false;
    private PkgRestrictType mIsUnderRestriction = PkgRestrictType.NA;
    private boolean mListenToConnEvent = true;

    public enum PkgRestrictType {
        NA,
        ENABLE,
        DISABLE
    }

    public enum PurposeType {
        NORMAL,
        DEBUG
    }

    private enum TriggerType {
        RECHECK,
        UPDATE_ONLY
    }

    /**
     * Every case runs on this handler's thread, one message at a time. A case that returns early
     * skips the rest of the case, just as break would.
     */
    private class MyHandler extends Handler {
        private static final String TAG = "OpPowerControllerService";

        private static final int MSG_INIT                          = 1;
        private static final int MSG_REGION_CHECK                  = 2;
        private static final int MSG_ADD_EXCLUSIVE_WAKELOCK        = 3;
        private static final int MSG_K_MEANS                       = 4;
        private static final int MSG_RECORD_IDLE_ITEM              = 5;
        private static final int MSG_RESTORE_IDLE_ITEMS            = 6;
        private static final int MSG_GRAB_CONFIG                   = 7;
        private static final int MSG_SETUP_ALARMS                  = 8;
        private static final int MSG_NOTIFY_NEXT_DEEP_SLEEP        = 9;
        private static final int MSG_FLUSH_EXCLUSIVE_WAKELOCK      = 10;
        private static final int MSG_SEND_HTTP_PROBE               = 11;
        private static final int MSG_ADD_NET_RESTRICT_WAKELOCK     = 12;
        private static final int MSG_UPDATE_LATEST_PUBLIC_DOMAIN_REACHABLE_SETTINGS = 13;
        private static final int MSG_CONNECTIVITY_ACTION           = 15;
        private static final int MSG_SEND_INET_CONDITION_ACTION    = 16;
        private static final int MSG_PROBING_OK                    = 17;
        private static final int MSG_PROBING_FAIL                  = 18;
        private static final int MSG_ENTER_OPSM_IF_APPROPRIATED    = 5566;
        private static final int MSG_LEAVE_OPSM                    = 7788;

        @Override
        public void handleMessage(Message msg) {
            if (mDebugOneplus) {
                Slog.d(TAG, "handleMessage(" + msg.what + ")");
            }

            switch (msg.what) {
                case MSG_SEND_HTTP_PROBE:
                    Slog.v(TAG, "=== MSG_SEND_HTTP_PROBE ===");
                    checkConnectivity(TriggerType.UPDATE_ONLY);
                    // The same stamp is stored and handed to the thread, so each probe carries the
                    // time of the request that started it, and a later request replaces the stored
                    // value.
                    long stamp = SystemClock.elapsedRealtime();
                    mLatestThreadTimeStamp = stamp;
                    Slog.v(TAG, "Update mLatestThreadTimeStamp to " + mLatestThreadTimeStamp);
                    MyThread myThread = new MyThread(stamp);
                    myThread.start();
                    break;

                case MSG_CONNECTIVITY_ACTION:
                    Slog.v(TAG, "=== MSG_CONNECTIVITY_ACTION ===");
                    if (mConnectivityManager != null) {
                        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
                        mIsConnected = (info != null && info.isConnected());
                        Slog.v(TAG, "mIsConnected : " + mIsConnected);
                        if (mIsConnected) {
                            // Restriction is lifted as soon as a link comes up. The probe result
                            // then decides whether to enable it again.
                            if (OpFeatures.isSupport(new int[]{117})) {
                                Slog.v(TAG, "Once connected, should first disable any restriction.");
                                enableRestriction(PkgRestrictType.DISABLE, PurposeType.NORMAL);
                            }
                            Slog.v(TAG, "Try to probe public google domain....");
                            // Leaves at most one probe message queued per connection event.
                            if (mHandler.hasMessages(MSG_SEND_HTTP_PROBE))
                                mHandler.removeMessages(MSG_SEND_HTTP_PROBE);
                            Message httpMsg =
                                    mHandler.obtainMessage(MSG_SEND_HTTP_PROBE);
                            httpMsg.sendToTarget();
                        } else {
                            if (OpFeatures.isSupport(new int[]{117})) {
                                Slog.v(TAG, "Still keep-restrict due to no connection.");
                                // When mListenToConnEvent is false, a disconnect leaves the
                                // restriction state unchanged.
                                if (!mListenToConnEvent) {
                                    Slog.v(TAG, "oops, should skip this change to enable restriction, mIsUnderRestriction="
                                                    + mIsUnderRestriction.toString());
                                    return;
                                }
                                enableRestriction(PkgRestrictType.ENABLE, PurposeType.NORMAL);
                            }
                        }
                    } else {
                        Slog.v(TAG, "mConnectivityManager is null");
                    }
                    break;

                case MSG_SEND_INET_CONDITION_ACTION:
                    Slog.v(TAG, "=== MSG_SEND_INET_CONDITION_ACTION ===");
                    checkConnectivity(TriggerType.RECHECK);
                    break;

                case MSG_PROBING_OK:
                case MSG_PROBING_FAIL: {
                    String threadName = (String) msg.obj;
                    boolean isProbeOk;
                    if (msg.what == MSG_PROBING_OK) {
                        isProbeOk = true;
                        Slog.v(TAG, "=== MSG_PROBING_OK === from " + threadName);
                    } else {
                        isProbeOk = false;
                        Slog.v(TAG, "=== MSG_PROBING_FAIL === from " + threadName);
                    }

                    // A recheck is requested only when a probe fails while Wi-Fi probing is
                    // active. Any success, or a failure outside Wi-Fi probing, clears it.
                    if (!isProbeOk && mIsWifiProbing) {
                        mIsNeedToReCheck = true;
                    } else {
                        mIsNeedToReCheck = false;
                    }
                    Slog.d(TAG, "Update mIsNeedToReCheck to " + mIsNeedToReCheck);

                    // mIsNeedToReCheck has already been updated, so it is kept even when the
                    // feature is off.
                    if (!OpFeatures.isSupport(new int[]{117})) {
                        return;
                    }
                    // A probe result that arrives while disconnected changes no restriction.
                    if (mIsConnected) {
                        if (isProbeOk) {
                            Slog.v(TAG, "Probe OK, disable restriction");
                            if (!mListenToConnEvent) {
                                Slog.v(TAG, "oops, should skip this change to disable restriction, mIsUnderRestriction="
                                                + mIsUnderRestriction.toString());
                                return;
                            }
                            // Any pending write is replaced, so several successes within 3 s give
                            // one write, stamped with the wall-clock time it runs.
                            mHandler.removeMessages(MSG_UPDATE_LATEST_PUBLIC_DOMAIN_REACHABLE_SETTINGS);
                            Message lastMsg = mHandler.obtainMessage(MSG_UPDATE_LATEST_PUBLIC_DOMAIN_REACHABLE_SETTINGS);
                            mHandler.sendMessageDelayed(lastMsg, 3000);

                            enableRestriction(PkgRestrictType.DISABLE, PurposeType.NORMAL);
                        } else {
                            Slog.v(TAG, "Probe Failed, enable restriction if needed");
                            if (!mListenToConnEvent) {
                                Slog.v(TAG, "oops, should skip this change to enable restriction, mIsUnderRestriction="
                                                + mIsUnderRestriction.toString());
                                return;
                            }
                            enableRestriction(PkgRestrictType.ENABLE, PurposeType.NORMAL);
                        }
                    }
                    break;
                }

                case MSG_NOTIFY_NEXT_DEEP_SLEEP:
                    Notification nw = createNotification();
                    if (nw != null) {
                        // The fixed tag and id mean each new notification replaces the previous
                        // one. A null notification posts nothing.
                        mNotificationManager.notifyAsUser("powercontrol", 5408887, nw, UserHandle.ALL);
                    }
                    break;

                case MSG_FLUSH_EXCLUSIVE_WAKELOCK:
                    if (mDebugOneplus) {
                        Slog.d(TAG, "MSG_FLUSH_EXCLUSIVE_WAKELOCK");
                        OpPowerManagerInjector.flushExclusiveWakeLock();
                    }
                    break;

                case MSG_INIT:
                    String propVersion = SystemProperties.get("persist.sys.op_power_version", "0");
                    Slog.d(TAG, "propVersion: "+propVersion);
                    // Any value other than "1.1", including the default "0", counts as first boot.
                    // The defaults are then written once and the property is set so later boots
                    // skip them.
                    boolean isFirstBoot = !"1.1".equals(propVersion);
                    // These are read before the first-boot defaults below are written, so on first
                    // boot the fields keep the earlier values (0 gives false, and -2 means unset).
                    mAggressive = Settings.System.getInt(mContext.getContentResolver(), "doze_mode_policy", 0) == 1;
                    mOPSMEnabled = Settings.System.getInt(mContext.getContentResolver(), "optimal_power_save_mode_enabled", -2);
                    Slog.d(TAG, "isFirstBoot: "+isFirstBoot);

                    if (isFirstBoot) {
                        if (OpFeatures.isSupport(new int[]{0})) {
                            Settings.System.putInt(mResolver, "doze_mode_policy", 1);
                            Settings.System.putInt(mContext.getContentResolver(), "optimal_power_save_mode_enabled", 2);
                        } else {
                            Settings.System.putInt(mResolver, "doze_mode_policy", 0);
                            Settings.System.putInt(mContext.getContentResolver(), "optimal_power_save_mode_enabled", -1);
                        }
                        SystemProperties.set("persist.sys.op_power_version", "1.1");
                    }

                    if (mDebugOneplus) {
                        Slog.d(TAG, "INITIALIZE_STATE: mAggressive = " + mAggressive
                                + ", mOPSMEnabled = " + convertOPSMEnabledToString(mOPSMEnabled)
                                + ", mUserSleep = " + mUserSleep);
                    }
                    List<SubscriptionInfo> subInfoList =
                            mSubscriptionManager.getAllSubscriptionInfoList();
                    if (mDebugOneplus) {
                        Slog.d(TAG, "subInfoList: " + subInfoList);
                    }
                    // MSG_REGION_CHECK waits on this flag.
                    mIsDoneInit = true;
                    break;

                case MSG_REGION_CHECK:
                    // Re-posts itself every 5 s, with no limit, until MSG_INIT has run.
                    if (!mIsDoneInit) {
                        Slog.d(TAG, "oops, not yet process MSG_INIT event, so re-schedule in 5 sec later.");
                        msg = mHandler.obtainMessage(MSG_REGION_CHECK);
                        mHandler.sendMessageDelayed(msg, 5000);
                        break;
                    }
                    if (mDebugOneplus) {
                        Slog.d(TAG, "isChinaRegionInternal() = " + isChinaRegionInternal() + ", isIndiaRegionInternal() = " + isIndiaRegionInternal());
                    }
                    if (isChinaRegionInternal() || isIndiaRegionInternal()) {
                        Settings.System.putInt(mResolver, "doze_mode_policy", 1);
                        Slog.d(TAG, "put 1 to Settings.System.DOZE_MODE_POLICY");
                        Settings.System.putInt(mResolver, "optimal_power_save_mode_enabled", 2);
                        Slog.d(TAG, "put 2 to Settings.System.OPTIMAL_POWER_SAVE_MODE_ENABLED");
                    }
                    // Written whatever the region is; only the region match overrides the policy
                    // settings.
                    Settings.System.putString(mContext.getContentResolver(), "doze_mode_policy_1st_sim_confirm", "1.1");
                    break;

                case MSG_ADD_EXCLUSIVE_WAKELOCK:
                case MSG_ADD_NET_RESTRICT_WAKELOCK:
                    String msgName = msg.what == MSG_ADD_NET_RESTRICT_WAKELOCK
                            ? "MSG_ADD_NET_RESTRICT_WAKELOCK" : "MSG_ADD_EXCLUSIVE_WAKELOCK";
                    try {
                        // msg.obj must be a JSONObject with "packageName"; "tag" is optional and
                        // stays null when absent. A wrong type or a missing key is logged, and the
                        // request is dropped.
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        String pkg = jsonObject.getString("packageName");
                        String tag = null;
                        if (jsonObject.has("tag")) {
                            tag = jsonObject.getString("tag");
                        }
                        if (mDebugOneplus) {
                            Slog.d(TAG, msgName + ": " + (JSONObject) msg.obj);
                            Slog.d(TAG, msgName + ": packageName = " + pkg
                                    + ", tag = " + tag);
                        }
                        // The last argument is true only for the net-restrict variant.
                        OpPowerManagerInjector.addExclusiveWakeLock(pkg, tag, msg.what == MSG_ADD_NET_RESTRICT_WAKELOCK);
                    } catch (Exception e) {
                        Slog.e(TAG, msgName + " error " + e);
                    }
                    break;

                case MSG_K_MEANS:
                    // When user sleep tracking is off, this break also skips recording the idle
                    // item below.
                    if (!mUserSleep) {
                        break;
                    }
                    // Clustering needs at least mMinIdleItems samples. With fewer, control falls
                    // through and only records the current item.
                    if (mIdleStats.getSize() >= mMinIdleItems && mKMeans != null) {
                        mKMeans.processKMeans(mIdleStats.getDataSet(), mIdleStats.getSize(), 2, mNumCluster, 100);
                        // Picks the cluster with the most members; ties go to the one with the
                        // longest duration. Sizes {5, 9, 9} with durations {3000, 25200, 28800}
                        // pick cluster 2 (8 h). If no matching center has a duration above 0, row
                        // 0 is kept.
                        int largest_size = 0;
                        for (int i = 0; i < mNumCluster; i++) {
                            if (mKMeans.getClusterSize(i) > largest_size) {
                                largest_size = mKMeans.getClusterSize(i);
                            }
                        }
                        long max_period = 0;
                        int max_period_row = 0;
                        for (int i = 0; i < mNumCluster; i++) {
                            if (mKMeans.getClusterSize(i) == largest_size &&
                                    mKMeans.getClusterCenterY(i) > max_period) {
                                max_period = mKMeans.getClusterCenterY(i);
                                max_period_row = i;
                            }
                        }

                        // Only the start-time spread of the chosen cluster is checked. When it
                        // exceeds mCoefVar the break leaves the switch, so this pass neither sets
                        // a sleep window nor records an idle item.
                        double coef_var_start = mKMeans.getClusterCoefVar(max_period_row, 0);
                        OPLogger.Slog.d(TAG, "coefVarStart=" + String.format("%.3f", coef_var_start) + ", threshold=" + String.format("%.3f", mCoefVar));
                        if (coef_var_start > mCoefVar) {
                            Slog.d(TAG, "The variation of start time is too large, so discard that result of computation.");
                            break;
                        }

                        if (mIdleStats != null) {
                            // X is taken as seconds since midnight and must be 0..86399, or
                            // ofSecondOfDay throws; 82800 gives 23:00. Y is the sleep length in
                            // seconds.
                            LocalTime sleep_start = LocalTime.ofSecondOfDay(
                                    mKMeans.getClusterCenterX(max_period_row));
                            Duration sleep_duration = Duration.ofSeconds(
                                    mKMeans.getClusterCenterY(max_period_row));
                            mIdleStats.setDeepSleepStart(sleep_start);
                            mIdleStats.setDeepSleepDuration(sleep_duration);

                            if (mOnePlusChargingGuarder != null) {
                                mOnePlusChargingGuarder.setDeepSleepStart(sleep_start);
                                mOnePlusChargingGuarder.setDeepSleepDuration(
                                        mKMeans.getClusterCenterY(max_period_row));
                            }
                        }

                        // The alarm is rescheduled only after a new sleep window has been stored.
                        scheduleNextAlarmIfNeededLocked();

                        if (mDebugKmeans) {
                            for (int i = 0; i < mNumCluster; i++) {
                                Slog.d(TAG, "Size of Cluster " + i + ": " + mKMeans.getClusterSize(i));
                                Slog.d(TAG, "Center of Cluster " + i + ": " + mKMeans.getClusterCenterX(i) + ", " + mKMeans.getClusterCenterY(i));
                            }
                            Slog.d(TAG, ">>> Choose Cluster " + max_period_row);
                        }
                    }
                    // falls through to record an idle item

                case MSG_RECORD_IDLE_ITEM:
                    // Nothing is recorded during shutdown or while user sleep tracking is off.
                    if (!mUserSleep || mShuttingDown) {
                        break;
                    }
                    // Reads and writes of the idle file are serialized on mIdleStats.mFile.
                    synchronized (mIdleStats.mFile) {
                        mIdleStats.recordIdleItemLocked();
                    }
                    break;

                case MSG_RESTORE_IDLE_ITEMS:
                    if (!mUserSleep || mShuttingDown) {
                        break;
                    }
                    synchronized (mIdleStats.mFile) {
                        mIdleStats.restoreIdleItemsLocked();
                    }
                    synchronized (mLock) {
                        // Sleep state is recomputed from the current time once the stored items
                        // are back.
                        mSleepState = getSleepState(LocalDateTime.now());
                        if (OpFeatures.isSupport(new int[]{69})) {
                            scheduleNextAlarmIfNeededLocked();
                        }
                    }
                    break;

                case MSG_SETUP_ALARMS:
                    // Cancelling first keeps at most one early-restriction alarm pending.
                    mAlarmManager.cancel(mEarlyRestrictionAlarmListener);
                    LocalDateTime start_dt = mIdleStats.getNextSleepStart();

                    if (start_dt != null) {
                        // Fires 30 min before the next sleep start, so a 23:00 start gives a 22:30
                        // alarm.
                        LocalDateTime alarm_dt = start_dt.minusMinutes(30);

                        // RTC_WAKEUP uses wall-clock UTC millis, hence the conversion. Passing
                        // mHandler runs the listener on this thread.
                        mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, // always triggers even the device is asleep
                                convertLocalDateTimeToUtcMillis(alarm_dt),
                                "PowerController.EarlyRestriction",
                                mEarlyRestrictionAlarmListener,
                                mHandler);

                    } else {
                        OPLogger.Slog.d(TAG, "No sleep start time, so pass the early restriction!");
                    }

                    break;

                case MSG_ENTER_OPSM_IF_APPROPRIATED:
                    enterOPSMIfAppropriated(false);
                    break;

                case MSG_LEAVE_OPSM:
                    // Leaving also drops any pending early-restriction alarm.
                    mAlarmManager.cancel(mEarlyRestrictionAlarmListener);
                    leaveOPSM();
                    break;

                case MSG_GRAB_CONFIG:
                    ConfigGrabber grabber = new ConfigGrabber(mContext, "PowerControl");
                    resolveConfigFromJSON(grabber.grabConfig());
                    break;

                case MSG_UPDATE_LATEST_PUBLIC_DOMAIN_REACHABLE_SETTINGS:
                    Settings.System.putLong(mContext.getContentResolver(),
                            "latest_public_domain_reachable",
                            System.currentTimeMillis());
                    break;

                default:
                    break;
            }
        }
    }

    private SubscriptionManager mSubscriptionManager = null;
}
