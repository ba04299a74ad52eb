package com.android.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Binder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.OpFeatures;
import android.util.Slog;
import com.android.internal.app.IHypnusService;
import com.android.server.power.OpPowerManager;
import com.ixlalor.android.power.IOpPowerController;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import net.oneplus.odm.OpDeviceManagerInjector;

public class OpPowerControllerService extends IOpPowerController.Stub {

    public static final SimpleDateFormat FULL_DATE_FORMAT
        = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter SIMPLE_DATE_FORMAT
        = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Context mContext;
    private AlarmManager mAlarmManager;
    private OpAlarmManager mOpAlarmManager;
    private OpPowerManager mOpPowerManager;
    private SensorManager mSensorManager;

    private WifiManager mWifiManager = null;
    private ConnectivityManager mConnectivityManager = null;
    private TelephonyManager mTelephonyManager = null;

    private ContentResolver mResolver;

    private OpDeviceManagerInjector mOpDeviceManagerInjector;

    private int mOPSMEnabled = 0;
    private boolean mUserSleep = true;

    private boolean mOPSMActive;
    private boolean mIsCharging;

    private boolean mSensorRestrict = false;
    private boolean mSensorEnabled = true;
    private boolean mBluetoothRestrict = true;

    private LocalDateTime mSleepStartOverridden;
    private LocalDateTime mSleepEndOverridden;

    private LocalDateTime mLastEnterOpsmTime;
    private LocalDateTime mLastExitOpsmTime;

    private int mDozeState = 0;
    private boolean mSavedNfcState;
    private boolean mSavedWifiState;
    private boolean mSavedWifiScanState;

    private boolean mSavedBluetoothState;
    private int mSavedBleScanAlwaysAvailable;
    private boolean mSavedDataState;
    private String [] mSavedTetheredIfaces;

    private OnStartTetheringCallback mStartTetheringCallback;

    private MyHandler mHandler;
    private IdleStats mIdleStats;
    private LocalDateTime mScreenOffStart;

    private static IHypnusService sHypnusService = null;

    // Sleep state: 5566 while inside the predicted sleep window, 7788 outside of it.
    private static int mSleepState = 7788;
    private static int mMinIdleLength;
    private static int mMaxIdleLength;
    private static int mMinIdleItems;
    private static int mMinRecordTime;
    private static int mActivationCount;
    /**
     * 4500000 ms is 75 minutes. The OPSM check alarm fires this long after screen-off, and a check
     * made sooner aborts with reason 6.
     */
    private static int mTimeOutAfterScreenOff = 4500000;
    /**
     * 1800000 ms is 30 minutes. Sleep-end alarms are set this far before the sleep end
     * (1800000/1000 = 1800 s), and doze only sends 5566 while more than this remains.
     */
    private static int mTimeOutBeforeUserAwake = 1800000;

    // MDM parameters for MDM logs.
    // Attributes Name list:
    // "oa": Reason for aborting OPSM
    // "os": Enter opsm or not
    HashMap<String, String> mMdmExtraData = new HashMap<String, String>();

    private static boolean mDebugOneplus = OpPowerControllerService.DEBUG_ONEPLUS;
    private static boolean mDebugSleepState = false;

    /**
     * State 0 means screen off, and any other value is handled as screen on. The Hypnus service is
     * looked up lazily and looked up again on each call while it is null. A RemoteException is
     * only logged and does not stop the rest.
     */
    void notifyScreenStateInternal(int state) {
        if (sHypnusService == null) {
            sHypnusService = (IHypnusService) OneplusContextStub.queryInterface(
                    IOneplusContextStub.EStubType.oneplus_hypnus);
        }

        if (sHypnusService != null) {
            try {
                sHypnusService.hypnusScreenStatus(state);
            } catch (RemoteException e) {
                Slog.d("OpPowerControllerService", "HypnusService: " + e);
            }
        }

        if (state == 0) {
            Slog.d("OpPowerControllerService", "SCREEN is OFF");

            // Only the first off notice of a screen-off period records the start, so a repeated
            // off notice keeps the original start time.
            if (mScreenOffStart == null) {
                mScreenOffStart = LocalDateTime.now();
                Slog.d("OpPowerControllerService", "mScreenOffStart=" + mScreenOffStart.format(SIMPLE_DATE_FORMAT));

                if (OpFeatures.isSupport(new int[] { 69 })) {
                    if (mOPSMEnabled > 0) {
                        // Any pending message 8 is removed first so that only one is queued, 2000
                        // ms after screen-off.
                        if (mHandler.hasMessages(8)) {
                            mHandler.removeMessages(8);
                        }
                        Message msg = mHandler.obtainMessage(8);
                        mHandler.sendMessageDelayed(msg, 2000);
                    }
                }
            }

            // This runs on every off notice. Each call replaces the previous check alarm, so the
            // 75-minute wait restarts.
            if (OpFeatures.isSupport(new int[] { 69 })) {
                scheduleAlarmToEnterOPSM();
            }

        } else {
            Slog.d("OpPowerControllerService", "SCREEN is ON");

            LocalDateTime screenOffEnd = LocalDateTime.now();
            if (mScreenOffStart != null) {
                if (OpFeatures.isSupport(new int[] { 69 })) {
                    // If the screen comes back on while message 8 is still queued, it is dropped.
                    // Once it has been delivered, releaseEarlyRestriction is called instead.
                    if (mHandler.hasMessages(8)) {
                        mHandler.removeMessages(8);
                    } else {
                        releaseEarlyRestriction();
                    }
                }

                long duration = Duration.between(mScreenOffStart, screenOffEnd).toMillis();
                Slog.d("OpPowerControllerService", "screen off duration: " + duration);
                // Both bounds are exclusive. A period of exactly mMinIdleLength or mMaxIdleLength
                // is not recorded.
                if (duration > mMinIdleLength && duration < mMaxIdleLength) {
                    Slog.d("OpPowerControllerService", "mScreenOffStart: " + mScreenOffStart.format(SIMPLE_DATE_FORMAT));
                    Slog.d("OpPowerControllerService", "screenOffEnd: " + screenOffEnd.format(SIMPLE_DATE_FORMAT));
                    mIdleStats.addIdleItem(mScreenOffStart, screenOffEnd);

                    long recordDuration = 0;
                    LocalDateTime last = mIdleStats.getLastRecordTime();
                    if (last == null) {
                        // With no previous record, this makes the first qualifying idle period
                        // always pass the mMinRecordTime check.
                        recordDuration = Long.MAX_VALUE;
                    } else {
                        recordDuration = Duration.between(last, screenOffEnd).toMillis();

                    }
                    Slog.d("OpPowerControllerService", "record duration: " + recordDuration);
                    if (recordDuration > mMinRecordTime) {
                        // Message 4 waits until enough idle items exist. Message 5 is sent either
                        // way, both after 5000 ms.
                        if (mIdleStats.getSize() >= mMinIdleItems) {
                            Message msg = mHandler.obtainMessage(4);
                            mHandler.sendMessageDelayed(msg, 5000);
                        }
                        Message msg = mHandler.obtainMessage(5);
                        mHandler.sendMessageDelayed(msg, 5000);
                    }
                }
            }

            // Cleared on every screen-on, so an on notice without an earlier off records nothing.
            mScreenOffStart = null;

            if (OpFeatures.isSupport(new int[] { 69 })) {
                mHandler.obtainMessage(7788).sendToTarget();
            }
        }
    }

    /**
     * The doze state is always stored, but messages are sent only while mOPSMEnabled > 0. State 5
     * inside the sleep window, with more than 30 minutes left before the predicted end, sends
     * 5566. State 6 sends nothing, and any other state sends 7788.
     */
    void setDozeStateInternal(int state) {
        if (mDebugOneplus) {
            Slog.d("OpPowerControllerService", "setDozeState: " + state);
        }

        mDozeState = state;

        if (mOPSMEnabled > 0) {
            if (mDozeState == 5) {
                LocalDateTime awake = mIdleStats.getNextSleepEnd();
                if (awake != null) {
                    if (mSleepState == 5566) {
                        LocalDateTime now = LocalDateTime.now();
                        Duration duration = Duration.between(now, awake);
                        if (duration.toMillis() > mTimeOutBeforeUserAwake) {
                            mHandler.obtainMessage(5566).sendToTarget();
                        }
                    }
                }
            } else if (mDozeState != 6) {
                mHandler.obtainMessage(7788).sendToTarget();
            }
        }
    }

    void noteCameraOnInternal(boolean on) {
    }

    /**
     * The same action and request code 1 give an equal PendingIntent. Cancelling it and then
     * calling setExact keeps at most one check alarm pending. Example: screen off at 23:00 gives a
     * check at 00:15.
     */
    void scheduleAlarmToEnterOPSM() {
        Intent intent = new Intent("net.oneplus.powercontroller.intent.OPSM");
        PendingIntent pending = PendingIntent.getBroadcast(mContext, 1,
                intent, 0);

        if (pending != null) {
            mAlarmManager.cancel(pending);
        }

        long now = System.currentTimeMillis();
        long next = now + mTimeOutAfterScreenOff;

        mAlarmManager.setExact(AlarmManager.RTC_WAKEUP,
            next, pending);

        if (mDebugSleepState) {
            Date date = new Date(next);
            Slog.d("OpPowerControllerService", "schedule next alarm "
                + " @" + FULL_DATE_FORMAT.format(date) + " for OPSM check");
        }
    }

    /**
     * Does nothing unless mUserSleep is set. mSleepState is refreshed here. Overridden start or
     * end times take precedence over predicted ones. If there is no prediction, the listener stays
     * cancelled and no alarm fires until this is called again.
     */
    void scheduleNextAlarmIfNeededLocked() {
        if (!mUserSleep) {
            return;
        }

        if (mAlarmManager != null) {
            mAlarmManager.cancel(mSleepStateChangeAlarmListener);
        }

        mSleepState = getSleepState(LocalDateTime.now());
        if (mSleepState == 5566) {
            if (mSleepEndOverridden != null) {
                // Inside the window, the next alarm is 30 minutes before the sleep end. Example:
                // end at 07:00 gives an alarm at 06:30.
                scheduleNextAlarmIfNeededLocked(
                    mSleepEndOverridden.minusSeconds(mTimeOutBeforeUserAwake/1000));
            } else {
                LocalDateTime sleepEnd = mIdleStats.getNextSleepEnd();
                if (sleepEnd != null) {
                    scheduleNextAlarmIfNeededLocked(sleepEnd.minusSeconds(
                            mTimeOutBeforeUserAwake/1000));
                } else {
                    Slog.w("OpPowerControllerService", "failed to scheudle the alarm for sleep end");
                }
            }
        } else if (mSleepState == 7788) {
            if (mSleepStartOverridden != null) {
                scheduleNextAlarmIfNeededLocked(mSleepStartOverridden);
            } else {
                LocalDateTime sleepStart = mIdleStats.getNextSleepStart();
                if (sleepStart != null) {
                    scheduleNextAlarmIfNeededLocked(sleepStart);
                } else {
                    Slog.w("OpPowerControllerService", "failed to scheudle the alarm for sleep start");
                }
            }
        }
    }

    /**
     * The local time is converted to UTC millis, and the listener runs on mHandler. The logged
     * reason follows mSleepState, so inside the window the alarm is for END.
     */
    void scheduleNextAlarmIfNeededLocked(LocalDateTime date) {
        if (mAlarmManager != null) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP,
                convertLocalDateTimeToUtcMillis(date),
                "PowerController.SleepStateChange",
                mSleepStateChangeAlarmListener, mHandler);
        }

        if (mDebugSleepState) {
            String reason;
            if (mSleepState == 5566) {
                reason = "END";
            } else {
                reason = "START";
            }

            Slog.d("OpPowerControllerService", "schedule next alarm "
                + " @" + date.format(SIMPLE_DATE_FORMAT) + " for " + reason);
        }
    }

    /**
     * Callers other than the system UID get false or a no-op instead of an exception. The same
     * rule applies to every binder method below.
     */
    public boolean isIndiaRegion() {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return false;
        }
        return isIndiaRegionInternal();
    }

    public boolean isChinaRegion() {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return false;
        }
        return isChinaRegionInternal();
    }

    public boolean isAggressive() {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return false;
        }

        return isAggressiveInternal();
    }

    @Override
    public boolean isInDeepIdle() {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return false;
        }

        return isInDeepIdleInternal();
    }

    @Override
    public boolean isInSleep() {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return false;
        }

        return isInSleepInternal();
    }

    @Override
    public boolean isInDeepSleep() {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return false;
        }

        return isInDeepSleepInternal();
    }

    @Override
    public void shutdown() {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return;
        }
        shutdownInternal();
    }

    @Override
    public void notifyScreenState(int state) {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return;
        }

        Slog.d("OpPowerControllerService", "SCREEN is OFF");
        // Screen events are forwarded only while mUserSleep is set.
        if (mUserSleep) {
            notifyScreenStateInternal(state);
        }
    }

    @Override
    public void setDozeState(int state) {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return;
        }
        setDozeStateInternal(state);
    }

    @Override
    public void noteCameraOn(boolean on) {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return;
        }

        noteCameraOnInternal(on);
    }

    /**
     * Unless forced, the checks run in order and the first failure sets abortReason 1..7. That
     * reason is reported as "oa" and nothing is changed. A forced call skips every check.
     */
    void enterOPSMIfAppropriated(boolean forced) {
        long sleepTimeout = 0;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        NfcAdapter nfcadapter = NfcAdapter.getDefaultAdapter(mContext);
        LocalDateTime now = LocalDateTime.now();
        int abortReason = 0;

        if (!forced) {
            // outside the sleep window
            if (mSleepState == 7788) {
                abortReason = 1;
                OPLogger.Slog.d("OpPowerControllerService", "Abort entering OPSM mode because of " + convertToString(mSleepState));

            // audio playing
            } else if (isMusicPlaying()) {
                abortReason = 2;
                OPLogger.Slog.d("OpPowerControllerService", "Abort entering OPSM mode because of audio playing");

            // check doze state
            } else if (mDozeState != 5) {
                abortReason = 3;
                OPLogger.Slog.d("OpPowerControllerService", "Abort entering OPSM mode because of " + convertToString(mDozeState));

            // charging
            } else if (mIsCharging) {
                abortReason = 4;
                OPLogger.Slog.d("OpPowerControllerService", "Abort entering OPSM mode because of charging");

            // Entered OPSM already
            } else if (mOPSMActive) {
                abortReason = 5;
                OPLogger.Slog.d("OpPowerControllerService", "Abort entering OPSM mode because OPSM is already active.");

            // SCREEN OFF Timeout
            } else if (mScreenOffStart != null) {
                if (Duration.between(mScreenOffStart, LocalDateTime.now()).toMillis()
                    < mTimeOutAfterScreenOff) {
                    abortReason = 6;
                    OPLogger.Slog.d("OpPowerControllerService", "Abort entering OPSM mode because of Screen-off Timeout");
                }
            // Screen is ON
            } else if (mScreenOffStart == null) {
                abortReason = 7;
                OPLogger.Slog.d("OpPowerControllerService", "Abort entering OPSM mode because of screen on");
            }

            if (abortReason > 0) {
                // If abortReason > 0, then abort OPSM.
                HashMap<String, String> eventData = new HashMap<String, String>();
                eventData.put("oa", Integer.toString(abortReason));
                if (mOpDeviceManagerInjector != null) {
                    mOpDeviceManagerInjector.preserveOsData(mContext, "usersleep", eventData, mMdmExtraData);
                }
                return;
            }
        }

        Slog.d("OpPowerControllerService", "Entering OPSM mode");

        mLastEnterOpsmTime = now;

        if (mSleepEndOverridden != null) {
            OPLogger.Slog.d("OpPowerControllerService", "mSleepEndOverridden = " +
                mSleepEndOverridden.format(SIMPLE_DATE_FORMAT));

            LocalDateTime time = mSleepEndOverridden.minusSeconds(mTimeOutAfterScreenOff/1000);
            Duration duration = Duration.between(now, time);
            sleepTimeout = duration.toMillis();
        } else {
            // get next sleep end
            LocalDateTime nextEnd = mIdleStats.getNextSleepEnd();
            if (nextEnd != null) {
                nextEnd = nextEnd.minusSeconds(mTimeOutAfterScreenOff/1000);
            }
            if (nextEnd != null) {
                sleepTimeout = Duration.between(now, nextEnd).toMillis();
            } else {
                sleepTimeout = mIdleStats.getDeepSleepDuration().toMillis();
            }
        }

        // Current states are saved before anything is turned off, so leaveOPSM turns back on only
        // what was on.
        mSavedTetheredIfaces = mConnectivityManager.getTetheredIfaces();

        mSavedWifiState = mWifiManager.isWifiEnabled();
        mSavedWifiScanState = Settings.Global.getInt(mResolver,
                Settings.Global.WIFI_SCAN_ALWAYS_AVAILABLE, 0) == 1;

        mSavedDataState = mTelephonyManager.getDataEnabled();

        // Without a Bluetooth adapter, the saved Bluetooth fields keep whatever values they held
        // before.
        if (adapter != null) {
            mSavedBluetoothState = adapter.isEnabled();
            mSavedBleScanAlwaysAvailable = Settings.Global.getInt(mResolver,
                Settings.Global.BLE_SCAN_ALWAYS_AVAILABLE, 0);
            OPLogger.Slog.d("OpPowerControllerService", "mSavedBluetoothState=" + mSavedBluetoothState
                + ", mSavedBleScanAlwaysAvailable=" + mSavedBleScanAlwaysAvailable);
        }

        OPLogger.Slog.d("OpPowerControllerService", "Tethered interfaces: " + Arrays.toString(mSavedTetheredIfaces));
        for (String iface : mSavedTetheredIfaces) {
            mConnectivityManager.stopTethering(ifaceNameToType(iface));
            OPLogger.Slog.d("OpPowerControllerService", "Disable " + iface + " tethering");
        }

        restrictNetwork();

        BatteryServiceInjector.setDeepSleepMode(true);
        mOpAlarmManager.setDeepSleepMode(true);
        mOpPowerManager.setDeepSleepMode(true);

        if (mSensorManager != null && mSensorRestrict) {
            mSensorManager.enterOPSM();
            mSensorEnabled = false;
        }

        if (nfcadapter != null) {
            mSavedNfcState = nfcadapter.isEnabled();
            if (mSavedNfcState) {
                nfcadapter.disable();
                OPLogger.Slog.d("OpPowerControllerService", "Disable NFC");
            }
        }

        // BLE_SCAN_ALWAYS_AVAILABLE is cleared before the adapter is disabled. leaveOPSM sets it
        // back to 1 only if it was 1 when saved.
        if (adapter != null && mBluetoothRestrict) {
            if (mSavedBleScanAlwaysAvailable == 1) {
                Settings.Global.putInt(mResolver, Settings.Global.BLE_SCAN_ALWAYS_AVAILABLE, 0);
                OPLogger.Slog.d("OpPowerControllerService", "Set BLE_SCAN_ALWAYS_AVAILABLE to 0");
            }
            if (mSavedBluetoothState) {
                adapter.disable(false);
                OPLogger.Slog.d("OpPowerControllerService", "Disable bluetooth");
            }
        }

        // This is set only after every restriction is applied, and leaveOPSM does nothing until it
        // is true.
        mOPSMActive = true;

        // record enter opsm state that used in finding sleep rules.
        HashMap<String, String> applyData = new HashMap<String, String>();
        applyData.put("os", "1");
        if (mOpDeviceManagerInjector != null) {
            mOpDeviceManagerInjector.preserveOsData(mContext, "usersleep", applyData, mMdmExtraData);
        }

        // Message 9 is sent only while the count is still zero. The running count is then stored
        // in Settings.System.
        if (mActivationCount == 0) {
            mHandler.obtainMessage(9).sendToTarget();
        }
        mActivationCount++;

        Settings.System.putInt(mResolver, "optimal_power_save_mode_activation",
                mActivationCount);
    }

    /**
     * Turns back on only what enterOPSMIfAppropriated saved as on, so features that were already
     * off stay off. mOPSMActive is cleared last.
     */
    void leaveOPSM() {
        if (!mOPSMActive) {
            return;
        }

        Slog.d("OpPowerControllerService", "Leaving OPSM mode");
        mLastExitOpsmTime = LocalDateTime.now();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        NfcAdapter nfcadapter = NfcAdapter.getDefaultAdapter(mContext);

        for (String iface : mSavedTetheredIfaces) {
            OPLogger.Slog.d("OpPowerControllerService", "Restore " + iface + " tethering");
            // Tethering restarts with the provisioning UI suppressed (false), using the same
            // interfaces saved on entry.
            mConnectivityManager.startTethering(ifaceNameToType(iface), false, mStartTetheringCallback);
        }

        restoreNetwork();

        if (nfcadapter != null && mSavedNfcState) {
            nfcadapter.enable();
            OPLogger.Slog.d("OpPowerControllerService", "Enable nfc");
        }

        if (adapter != null && mBluetoothRestrict) {
            if (mSavedBleScanAlwaysAvailable == 1) {
                Settings.Global.putInt(mResolver, Settings.Global.BLE_SCAN_ALWAYS_AVAILABLE, 1);
                OPLogger.Slog.d("OpPowerControllerService", "Set BLE_SCAN_ALWAYS_AVAILABLE to 1");
            }

            if (mSavedBluetoothState) {
                adapter.enable();
                OPLogger.Slog.d("OpPowerControllerService", "Enable bluetooth");
            }
        }

        BatteryServiceInjector.setDeepSleepMode(false);
        mOpAlarmManager.setDeepSleepMode(false);
        mOpPowerManager.setDeepSleepMode(false);

        if (mSensorManager != null && mSensorRestrict) {
            mSensorManager.leaveOPSM();
            mSensorEnabled = true;
        }

        mOPSMActive = false;

        // record leave opsm state that used in finding sleep rules.
        HashMap<String, String> applyData = new HashMap<String, String>();
        applyData.put("os", "0");
        if (mOpDeviceManagerInjector != null) {
            mOpDeviceManagerInjector.preserveOsData(mContext, "usersleep", applyData, mMdmExtraData);
        }
    }

}
