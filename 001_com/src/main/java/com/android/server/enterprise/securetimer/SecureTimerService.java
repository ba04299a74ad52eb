/*
 * Runs a binder service that lets permitted callers set, cancel and query tagged timers held by
 * the native SecureTimerCounter. Each timer's counter slot index, creator and tag are stored as a
 * row in SecureTimerTable and cached in two maps, one keyed by ID hash and one by slot. Enabling
 * the service writes a caller status row to SecureTimerStatusTable, enables the counter and starts
 * an update thread. That thread repeatedly calls updateTick, sleeps until the reported next tick,
 * and turns the returned bitmask into timeout broadcasts to the creating packages. Handler
 * messages move database cleanup and failure notices off that thread, and broadcast receivers
 * purge rows on package or user removal and forward wall-clock changes to the counter. The
 * Lifecycle class publishes the binder at start and reloads state when boot completes.
 */
package com.android.server.enterprise.securetimer;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Log;

import com.android.server.SystemService;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.securetimer.ISecureTimer;
import com.samsung.android.knox.securetimer.SecureTimerCounter;
import com.samsung.android.knox.securetimer.TimerInfo;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SecureTimerService extends ISecureTimer.Stub {
    private static final byte DEFAULT_UPDATE_TICK_FLAG = 0;
    /**
     * Longest sleep between tick updates.
     */
    private static final long FIXED_TICK_UPDATE_PERIOD = 86400000; //24hours in millisecond
    /**
     * Added to MIN_INTERVAL, this bounds the retry delay after a failed tick update: 2000 +
     * nextInt(6000) gives a delay from 2000 to 7999 ms.
     */
    private static final int INTERVAL_RANGE = Math.abs(6000);
    private static final int MAX_INTERVAL = 8000;
    private static final int MIN_INTERVAL = 2000;
    private static final long RETRY_THRESHOLD_TIME_MS = 120000;
    public static final String SECURE_TIMER_PERMISSION = "com.samsung.android.knox.permission.KNOX_SECURE_TIMER";
    /**
     * The counter reports nextTick, referenceTime, remainingTime and timerTime in seconds. The
     * code multiplies each by this value before sleeping on it or returning it, so 90 seconds
     * becomes 90000 ms.
     */
    private static final long SECOND2MILLISECOND = 1000;
    private static final String SECURE_TIMER_CACHE_LOCATION = "/data/system/arcounter";
    private static final String SECURE_TIMER_VERSION="1.0";
    /**
     * Created lazily in getInstance under the class lock, so every caller shares one service with
     * one set of caches and one update thread.
     */
    private static SecureTimerService sInstance = null;
    private static final String TAG = "[SecureTimerService:] ";
    /**
     * Removes the database rows of an uninstalled package. Package updates are ignored, so timers
     * and status survive an update of the same app.
     */
    private BroadcastReceiver mBroadCastReceiverForPackageChange = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.d(TAG, "In Package Change Receiver " + action);
            if (action.equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED")) {
                LogUtils.d(TAG, "ACTION_PACKAGE_REMOVED");
                //We only delete the Alarms / statusPolicy when the app is removed, not updated with a new version of the same app.
                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    return;
                }
                Uri data = intent.getData();
                // The package name is the scheme-specific part of the package: data URI. A missing
                // URI leaves it null, and then nothing is deleted.
                String packageName = data != null ? data.getSchemeSpecificPart() : null;
                // This uid is matched against creatorUid in the timer table and against callerUid
                // in the status table.
                int adminUid = intent.getIntExtra(Intent.EXTRA_UID, -1);
                boolean result = false;
                // Both the uid and the package name are needed. If either is missing, no row is
                // touched and the logged result stays false.
                if (adminUid != -1 && packageName != null) {
                    boolean result1 = SecureTimerService.this.deleteAlarmRecords(adminUid, packageName);
                    LogUtils.d(TAG, "In Package Change Receiver deleteAlarmRecords result = " + result1);
                    boolean result2 = SecureTimerService.this.deleteStatusPolicy(adminUid, packageName);
                    LogUtils.d(TAG, "In Package Change Receiver deleteStatusPolicy result = " + result2);
                    // The two deletions run independently, so a failure in the first still lets
                    // the status rows be removed.
                    result = result1 && result2;
                }
                LogUtils.d(TAG, "In Package Change ACTION_PACKAGE_REMOVED Receiver result = " + result);
            }
        }
    };
    private BroadcastReceiver mBroadCastReceiverForTimeChange = new BroadcastReceiver() {
        // Hands the new wall-clock time in milliseconds to the counter with flag 0. It returns 0
        // on success and -1 when the counter result is missing or non-zero; the caller only logs
        // this value.
        private int changeTime() {
            long currentTime = System.currentTimeMillis();
            LogUtils.d(TAG, "In changeTime Input: " + currentTime);
            Result res = (Result) SecureTimerService.arcounter_changeTime(currentTime, (byte) 0);
            if (res == null || res.returnCode != 0) {
                LogUtils.d(TAG, "changeTime failed!" + (res == null ? "Result is null" : res.toString()));
                return -1;
            }
            LogUtils.d(TAG, "changeTime succeeded!");
            return 0;
        }

        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "In TimeChangeReceiver");
            // This receiver is only registered while the update thread is enabled, so time changes
            // are forwarded only in that state.
            if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
                LogUtils.d(TAG, "In TimeChangeReceiver Start Calling changeTime");
                int res = changeTime();
                LogUtils.d(TAG, "In TimeChangeReceiver changeTime res = " + res);
            }
        }
    };
    /**
     * When a user is removed, deletes that user's timer rows by userId and that user's status rows
     * by userId.
     */
    private BroadcastReceiver mBroadCastReceiverForUserChange = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.d(TAG, "In User Change Receiver " + action);
            boolean result = false;
            if (action.equalsIgnoreCase("android.intent.action.USER_REMOVED")) {
                LogUtils.d(TAG, "ACTION_USER_REMOVED");
                int uID = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, UserHandle.USER_NULL);
                // USER_NULL is both the default and the sentinel, so an intent without a user
                // handle deletes nothing.
                if (uID != UserHandle.USER_NULL) {
                    boolean result1 = SecureTimerService.this.deleteAlarmRecords(uID);
                    LogUtils.d(TAG, "In User Change Receiver deleteAlarmRecords result = " + result1);
                    boolean result2 = SecureTimerService.this.deleteStatusPolicy(uID);
                    LogUtils.d(TAG, "In User Change Receiver deleteStatusPolicy result = " + result2);
                    result = result1 && result2;
                }
            }
            LogUtils.d(TAG, "In User Change Receiver result = " + result);
        }
    };
    /**
     * Cache of active alarms keyed by SecureTimerAlarm.hashCode(), which is the hash of the
     * uid_package_tag ID. A caller's tag is looked up here to find its existing timer.
     */
    private ConcurrentHashMap<Integer, SecureTimerAlarm> mIdMap = new ConcurrentHashMap<>();
    /**
     * Cache of the same alarms keyed by counter slot index. triggerAlarm maps set bits to alarms
     * here, and notifyUpdateTickException iterates it. addTimer, removeTimer, triggerAlarm and
     * syncTimersFromDb update both maps together.
     */
    private ConcurrentHashMap<Byte, SecureTimerAlarm> mIndexMap = new ConcurrentHashMap<>();
    /**
     * Receives TRIGGER_ALARM_EVENT, UPDATE_TICK_THREAD_INIT_EVENT and
     * UPDATE_TICK_THREAD_EXCEPTION_EVENT as plain numbers 1, 2 and 3, so that follow-up work does
     * not run on the update thread.
     */
    private SecureTimerHandler mHandler;
    /**
     * Tracks whether the time-change receiver is registered, so repeated enables register it once
     * and a disable does not unregister a receiver that was never registered.
     */
    private boolean mIsTimeChangeReceiverRegistered;
    private Context mServiceContext;
    /**
     * Replaced by a new Thread only when it is null or no longer alive. isSecureTimerEnabled
     * treats a dead thread as disabled.
     */
    private Thread mUpdateThread;
    private EdmStorageProvider mEdmStorageProvider = null;
    /**
     * Written on binder and handler threads and read by the update loop and triggerAlarm. It is
     * volatile so a disable is seen without locking and stops the loop after its current sleep or
     * interrupt.
     */
    private volatile boolean isThreadEnabled = false;

    //Alarm struct in database
    class SecureTimerAlarm {
        /**
         * The ID is always rebuilt by getID from creatorUid, creatorPackage and tag. It is never
         * set directly, so hashCode stays consistent with those three fields.
         */
        public String ID;
        public int adminUid;
        public String creatorPackage;
        public int creatorUid;
        public byte indexIneSE;
        public String tag;
        public int userId;
        /**
         * Empty alarm, filled in afterwards by loadFromDb when the caches are rebuilt from the
         * database.
         */
        public SecureTimerAlarm() {
            this.indexIneSE = (byte) -1;
            this.tag = null;
            this.userId = -1;
            this.creatorUid = -1;
            this.adminUid = -1;
            this.creatorPackage = null;
            this.ID = null;
        }
        /**
         * Full alarm for a newly set timer. The creator package is resolved from creatorUid
         * through the package manager before the ID is computed, so two uids sharing a tag still
         * get different IDs.
         */
        public SecureTimerAlarm(byte index, String tag, int userId, int creatorUid, int adminUid) {
            this.indexIneSE = (byte) -1;
            this.tag = null;
            this.userId = -1;
            this.creatorUid = -1;
            this.adminUid = -1;
            this.creatorPackage = null;
            this.ID = null;
            this.indexIneSE = (byte) index;
            this.tag = tag;
            this.userId = userId;
            this.creatorUid = creatorUid;
            this.adminUid = adminUid;
            this.creatorPackage = SecureTimerService.this.mServiceContext.getPackageManager().getNameForUid(creatorUid);
            this.ID = getID();
            LogUtils.d(SecureTimerService.TAG, "create alarm: " + toString());
        }
        /**
         * Lookup-only alarm: it carries just enough data (uid, resolved package, tag) to compute
         * the same ID hash as a stored alarm. It is used to probe mIdMap in setTimerInternal and
         * cancelTimerInternal.
         */
        public SecureTimerAlarm(String tag, int creatorUid) {
            this.indexIneSE = (byte) -1;
            this.tag = null;
            this.userId = -1;
            this.creatorUid = -1;
            this.adminUid = -1;
            this.creatorPackage = null;
            this.ID = null;
            this.creatorPackage = SecureTimerService.this.mServiceContext.getPackageManager().getNameForUid(creatorUid);
            this.creatorUid = creatorUid;
            this.tag = tag;
            this.ID = getID();
        }

        /**
         * For creatorUid 10123, package pkg and tag t1, this yields 10123_pkg_t1.
         */
        private String getID() {
            return this.creatorUid + "_" + this.creatorPackage + "_" + this.tag;
        }

        /**
         * Relies on ID being non-null, which holds after the two data constructors and after
         * loadFromDb, but not for the empty constructor alone.
         */
        public int hashCode() {
            return this.ID.hashCode();
        }

        /**
         * Columns other than timerIndex are stored as strings and parsed back to ints here. The ID
         * is recomputed from the stored creator name, not from a fresh package lookup.
         */
        public void loadFromDb(ContentValues data) {
            this.indexIneSE = data.getAsByte("timerIndex").byteValue();
            this.userId = Integer.valueOf(data.getAsString("userId")).intValue();
            this.creatorUid = Integer.valueOf(data.getAsString("creatorUid")).intValue();
            this.adminUid = Integer.valueOf(data.getAsString("adminUid")).intValue();
            this.tag = data.getAsString("tag");
            this.creatorPackage = data.getAsString("creator");
            this.ID = getID();
            LogUtils.d(SecureTimerService.TAG, "loadFromDb: " + toString());
        }

        /**
         * Deletes by slot index alone, which matches the row because each index identifies one
         * counter timer.
         */
        public boolean removeFromDb() {
            return SecureTimerService.this.deleteAlarmRecords(String.valueOf(this.indexIneSE));
        }

        /**
         * Writes one row per timer. It returns false if the provider reports failure or throws,
         * and addTimer then leaves the caches unchanged.
         */
        public boolean saveIntoDb() {
            boolean result = false;
            ContentValues values = new ContentValues();
            // The index is stored as an Integer, while the other ids are stored as strings;
            // loadFromDb and getRemainingTime read them back the same way.
            values.put("timerIndex", Integer.valueOf(this.indexIneSE));
            values.put("userId", String.valueOf(this.userId));
            values.put("creatorUid", String.valueOf(this.creatorUid));
            values.put("adminUid", String.valueOf(this.adminUid));
            values.put("tag", this.tag);
            values.put("creator", this.creatorPackage);
            try {
                result = SecureTimerService.this.mEdmStorageProvider.putValuesNoUpdate("SecureTimerTable", values);
            } catch (Exception e) {
                LogUtils.d(TAG, "saveIntoDb - Exception" + e.getMessage());
            }
            LogUtils.d(TAG, "saveIntoDb: " + result + " " + this.indexIneSE);
            return result;
        }

        public String toString() {
            return "Alarm{" + " which " + this.indexIneSE + " userId " + this.userId + " adminUid " + this.adminUid + " creatorUid " + this.creatorUid + " creatorPackage " + this.creatorPackage + " ID " + this.ID + '}';
        }
    }

    /**
     * Serializes follow-up work posted by the update thread and by systemReady.
     */
    private class SecureTimerHandler extends Handler {
        public static final int TRIGGER_ALARM_EVENT = 1;
        public static final int UPDATE_TICK_THREAD_EXCEPTION_EVENT = 3;
        public static final int UPDATE_TICK_THREAD_INIT_EVENT = 2;

        private SecureTimerHandler() {
        }

        /**
         * Case 1 deletes a fired timer's row by the index in the bundle. Case 2 starts or wakes
         * the update thread. Case 3 broadcasts the update failure to creators. Null or unknown
         * messages are ignored.
         */
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 1: {
                        Bundle data = msg.getData();
                        SecureTimerService.this.deleteAlarmRecords(String.valueOf(data.getByte("index")));
                        return;
                    }
                    case 2: {
                        SecureTimerService.this.initUpdateTickThread();
                        return;
                    }
                    case 3: {
                        SecureTimerService.this.notifyUpdateTickException();
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Unpacked form of the counter's long[] answer. The numeric fields hold seconds until callers
     * multiply them by SECOND2MILLISECOND.
     */
    private static class Result {
        public static final int ERROR = -1;
        /**
         * Matches the 16 slot bits that triggerAlarm scans in alarmState.
         */
        public static final int MAX_TIMER_NUM = 16;
        public static final int SUCCESS = 0;
        public static final int TZ_ARCOUNTER_ALREADY_INITIALIZED = 1;
        public static final int TZ_ARCOUNTER_DATA_TOO_LONG = 5;
        public static final int TZ_ARCOUNTER_FUNCTION_FAILED = 3;
        public static final int TZ_ARCOUNTER_INIT_FAILED = 7;
        public static final int TZ_ARCOUNTER_INTERNAL_ERROR = 4;
        public static final int TZ_ARCOUNTER_NOT_INITIALIZED = 2;
        public static final int TZ_ARCOUNTER_NO_TIMER = -2;
        public static final int TZ_ARCOUNTER_SETTIMER_EXPIRED = 27264;
        public static final int TZ_ARCOUNTER_UPDATETICK_OVERFLOW = Integer.MAX_VALUE;
        public static final int TZ_ARCOUNTER_WRONG_DATA = 6;
        long alarmState;
        byte index;
        long nextTick;
        long referenceTime;
        long remainingTime;
        int returnCode;
        long timerTime;

        /**
         * Logs the time fields converted to milliseconds and appends a name for the return code.
         */
        public String toString() {
            String result = "Result{returnCode=" + this.returnCode + ", index=" + ((int) this.index) + ", alarmState=" + this.alarmState + ", nextTick=" + (this.nextTick * SecureTimerService.SECOND2MILLISECOND) + ", referenceTime=" + (this.referenceTime * SecureTimerService.SECOND2MILLISECOND) + ", remainingTime=" + (this.remainingTime * SecureTimerService.SECOND2MILLISECOND) + ", timerTime=" + (this.timerTime * SecureTimerService.SECOND2MILLISECOND);
            switch (this.returnCode) {
                case -2:
                    result = result + " TZ_ARCOUNTER_NO_TIMER";
                    break;
                case 0:
                    result = result + " SUCCESS";
                    break;
                case 1:
                    result = result + " TZ_ARCOUNTER_ALREADY_INITIALIZED";
                    break;
                case 2:
                    result = result + " TZ_ARCOUNTER_ALREADY_INITIALIZED";
                    break;
                case 3:
                    result = result + " TZ_ARCOUNTER_FUNCTION_FAILED";
                    break;
                case 4:
                    result = result + " TZ_ARCOUNTER_INTERNAL_ERROR";
                    break;
                case 5:
                    result = result + " TZ_ARCOUNTER_DATA_TOO_LONG";
                    break;
                case 6:
                    result = result + " TZ_ARCOUNTER_WRONG_DATA";
                    break;
                case 7:
                    result = result + " TZ_ARCOUNTER_INIT_FAILED";
                    break;
                case TZ_ARCOUNTER_SETTIMER_EXPIRED:
                    result = result + " TZ_ARCOUNTER_SETTIMER_EXPIRED";
                    break;
                case Integer.MAX_VALUE:
                    result = result + " TZ_ARCOUNTER_UPDATETICK_OVERFLOW";
                    break;
                default:
                    result = result + " Invalid Error Code";
                    break;
            }
            return result + "}";
        }
    }

    /**
     * Debug logging that is emitted only on builds whose ro.build.type is eng. Log.e calls
     * elsewhere bypass it and log on every build.
     */
    private static class LogUtils {
        static final boolean isEngMode = "eng".equals(SystemProperties.get("ro.build.type"));

        public static void d(String TAG, String msg) {
            if (isEngMode) {
                Log.d(TAG, msg);
            }
        }
    }

    /**
     * Body of the update thread. It owns the retry counter and the random source used for retry
     * delays, and it runs until isThreadEnabled is cleared.
     */
    private class UpdateTickRunnable implements Runnable {
        private final int MAX_RETRY_ATTEMPTS;
        private UncaughtExceptionHandler exceptionHandler;
        private SecureRandom randomGen;
        private int updateTickRetry;

        /**
         * Created with 60 attempts in changeUpdateTickThreadStatus. At 2000 to 7999 ms per retry,
         * the failure notice fires after roughly 120000 to 479940 ms of consecutive failures.
         */
        public UpdateTickRunnable(int retryAttempts) {
            this.updateTickRetry = 0;
            this.exceptionHandler = new UncaughtExceptionHandler();
            this.randomGen = new SecureRandom();
            this.MAX_RETRY_ATTEMPTS = retryAttempts;
            LogUtils.d(SecureTimerService.TAG, "UpdateTickRunnable is created: MAX_RETRY_ATTEMPTS = " + this.MAX_RETRY_ATTEMPTS);
        }

        public void run() {
            Result result;
            // Installing the handler means an unexpected throwable is logged before the thread
            // dies. After that, isSecureTimerEnabled reports false because the thread is no longer
            // alive.
            Thread.currentThread().setUncaughtExceptionHandler(this.exceptionHandler);
            while (SecureTimerService.this.isThreadEnabled) {
                try {
                    // Clears an interrupt left from an earlier wake-up, so the coming sleep is not
                    // cut short by a stale flag.
                    Thread.interrupted();
                    // Sleep at most 24 hours until the next tick update
                    long nextTick = SecureTimerService.FIXED_TICK_UPDATE_PERIOD;
                    result = (Result) SecureTimerService.arcounter_updateTick();
                    // A failed update retries after a short random interval. After
                    // MAX_RETRY_ATTEMPTS failures in a row, the counter resets and
                    // creators are notified, but the loop keeps running.
                    if (result == null || result.returnCode != 0) {
                        LogUtils.d(SecureTimerService.TAG, "updateTick failed!" + (result == null ? "Result is null" : result.toString()));
                        // A fresh random delay per failure spreads retries, for example 2000 +
                        // 3417 = 5417 ms.
                        nextTick = SecureTimerService.MIN_INTERVAL + this.randomGen.nextInt(SecureTimerService.INTERVAL_RANGE);
                        this.updateTickRetry++;
                        // When the counter reaches the limit, it is reset before throwing, so the
                        // next failure starts a new run of 60 attempts.
                        if (this.updateTickRetry >= this.MAX_RETRY_ATTEMPTS) {
                            this.updateTickRetry = 0;
                            throw new UpdateTickException(result == null ? "UpdateTick Result is null!" : result.toString());
                        }
                    } else {
                        this.updateTickRetry = 0;
                        // If the counter reports nextTick 30, the thread sleeps 30000 ms. If it
                        // reports 100000, the product of 100000000 is capped at 86400000.
                        nextTick = Math.min(SecureTimerService.FIXED_TICK_UPDATE_PERIOD, result.nextTick * SecureTimerService.SECOND2MILLISECOND);
                        // Slots reported as fired are dispatched before the sleep, so timeouts are
                        // broadcast as soon as updateTick reports them.
                        SecureTimerService.this.triggerAlarm(result.alarmState);
                    }
                    // An interrupt from changeUpdateTickThreadStatus or from disabling ends this
                    // sleep early. The loop then rechecks isThreadEnabled and calls updateTick
                    // again at once.
                    Thread.sleep(nextTick);
                } catch (InterruptedException e) {
                    LogUtils.d(SecureTimerService.TAG, "UpdateTickRunnable: interrupted with new NextTick ");
                } catch (UpdateTickException ue) {
                    Log.e(SecureTimerService.TAG, "UpdateException " + ue.toString());
                    // Posts message 3 so the creator notification runs through the handler. The
                    // loop keeps going with the next attempt.
                    Message msg = SecureTimerService.this.mHandler.obtainMessage(3);
                    SecureTimerService.this.mHandler.sendMessage(msg);
                }
            }
        }

        /**
         * Only logs the throwable; per Java semantics the thread still terminates afterwards.
         */
        private class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e(SecureTimerService.TAG, "uncaughtException " + ex.toString());
            }
        }

        /**
         * Internal signal used to leave the try block once retries are exhausted; it is caught in
         * run and never escapes.
         */
        private class UpdateTickException extends Exception {
            public UpdateTickException() {
            }

            public UpdateTickException(String message) {
                super(message);
            }
        }
    }

    /**
     * Thin bridges to SecureTimerCounter. The int ones return the raw status code, and the rest
     * wrap the long[] answer through result().
     */
    static int arcounter_cancelTimer(byte index) { return SecureTimerCounter.cancelTimer(index); }

    int arcounter_disableCounter() { return SecureTimerCounter.disableCounter(); }

    int arcounter_enableCounter(long time) { return SecureTimerCounter.enableCounter(time); }

    /**
     * Called from the time-change receiver with the current wall-clock time in milliseconds.
     */
    static Object arcounter_changeTime(long time, byte flag) { return result(SecureTimerCounter.changeTime(time, flag)); }

    static Object arcounter_getRefTime() { return result(SecureTimerCounter.getRefTime()); }

    static Object arcounter_getRemainTime(byte index, byte flag) { return result(SecureTimerCounter.getRemainTime(index, flag)); }

    static Object arcounter_getTimer(byte index, byte flag) { return result(SecureTimerCounter.getTimer(index, flag)); }

    /**
     * The flag is 1 when the caller asks for freeze time and 0 otherwise; setTimer always requests
     * 1.
     */
    static Object arcounter_setTimer(long time, byte flag) { return result(SecureTimerCounter.setTimer(time, flag)); }

    static int arcounter_storeRtcTime(long time) { return SecureTimerCounter.storeRtcTime(time); }

    static Object arcounter_updateTick() { return result(SecureTimerCounter.updateTick()); }

    /** The counter's answer {returnCode, index, alarmState, nextTick, referenceTime, remainingTime, timerTime} as a Result. */
    private static Result result(long[] r) {
        // Reads seven fixed positions, so the counter array must hold at least seven entries.
        // returnCode is narrowed to int and index to byte.
        Result res = new Result();
        res.returnCode = (int) r[0];
        res.index = (byte) r[1];
        res.alarmState = r[2];
        res.nextTick = r[3];
        res.referenceTime = r[4];
        res.remainingTime = r[5];
        res.timerTime = r[6];
        return res;
    }

    /**
     * Private because instances come only from getInstance. Package and user removal receivers are
     * registered at once, while the time-change receiver waits until the update thread is enabled.
     */
    private SecureTimerService(Context context) {
        this.mEdmStorageProvider = null;
        this.isThreadEnabled = false;
        this.mIsTimeChangeReceiverRegistered = false;
        LogUtils.d(TAG, "In SecureTimerService Constructor");
        this.mServiceContext = context;
        this.mEdmStorageProvider = new EdmStorageProvider(this.mServiceContext);
        // Created with no arguments, so it binds to the Looper of the thread running this
        // constructor.
        this.mHandler = new SecureTimerHandler();
        registerBroadcastReceiverForPackageChange();
        registerBroadcastReceiverForUserChange();
    }

    /**
     * Asks the counter for a new timer, records the returned slot with the calling uid as both
     * creator and admin, saves the row and caches it. It is true only when the counter, the
     * database and both maps all hold the new alarm.
     */
    private boolean addTimer(long time, String tag, boolean useFreezeTime) {
        LogUtils.d(TAG, "In addTimer input: " + time + " " + tag.hashCode() + " " + useFreezeTime);
        Result res = (Result) arcounter_setTimer(time, useFreezeTime ? (byte) 1 : (byte) 0);
        // A zero index is treated as no slot even with return code 0; real slots are 1 through 16,
        // as triggerAlarm scans them.
        if (res != null && res.returnCode == 0 && res.index != (byte) 0) {
            LogUtils.d(TAG, "In addTimer Timer is added in ese with index = " + ((int) res.index));
            // Runs within the binder call, so the calling uid and its user id name the timer's
            // owner.
            int creatorUid = Binder.getCallingUid();
            int userId = UserHandle.getUserId(creatorUid);
            SecureTimerAlarm newAlarm = new SecureTimerAlarm(res.index, tag, userId, creatorUid, creatorUid);
            // The database write comes before caching, so a failed save leaves the counter timer
            // set but absent from both maps.
            if (newAlarm.saveIntoDb()) {
                LogUtils.d(TAG, "In addTimer Timer is added in db");
                this.mIdMap.put(newAlarm.hashCode(), newAlarm);
                this.mIndexMap.put(newAlarm.indexIneSE, newAlarm);
                LogUtils.d(TAG, "In addTimer Timer is added in CACHE:mIdMap: " + this.mIdMap.toString() + "mIndexMap " + this.mIndexMap.toString());
                if (!this.mIdMap.containsKey(newAlarm.hashCode()) || !this.mIndexMap.containsKey(newAlarm.indexIneSE)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        LogUtils.d(TAG, "addTimer failed!" + (res == null ? "Result is null" : res.toString()));
        return false;
    }

    /**
     * Finds the caller's timer by rebuilding its ID from the tag and calling uid. An unknown tag
     * gives false without touching the counter.
     */
    private boolean cancelTimerInternal(String tag) {
        boolean result = false;
        SecureTimerAlarm checkAlarm = (SecureTimerAlarm) this.mIdMap.getOrDefault(new SecureTimerAlarm(tag, Binder.getCallingUid()).hashCode(), null);
        if (checkAlarm == null) {
            result = false;
        } else {
            result = removeTimer(checkAlarm);
        }
        return result;
    }

    /**
     * Enabling sets the flag, starts a new thread if none is alive, or interrupts the live one
     * when crucialUpdate asks it to re-read the next tick, and then registers the time receiver.
     * Disabling clears the flag, interrupts the sleeper so it exits, and unregisters the receiver.
     */
    private void changeUpdateTickThreadStatus(boolean enable, boolean crucialUpdate) {
        if (enable) {
            this.isThreadEnabled = true;
            // A thread that died from an uncaught throwable is replaced here rather than
            // restarted, since a Java thread cannot be started twice.
            if (this.mUpdateThread == null || !this.mUpdateThread.isAlive()) {
                LogUtils.d(TAG, "changeUpdateTickThreadStatus start thread");
                this.mUpdateThread = new Thread(new UpdateTickRunnable(60));
                this.mUpdateThread.start();
            }else if (crucialUpdate && this.mUpdateThread != null && this.mUpdateThread.isAlive()) {
                LogUtils.d(TAG, "changeUpdateTickThreadStatus interrupt thread");
                this.mUpdateThread.interrupt();
            }
            registerBroadcastReceiverForTimeChange();
            return;
        }
        // The flag is cleared before the interrupt, so the woken thread sees false and leaves its
        // loop instead of calling updateTick again.
        this.isThreadEnabled = false;
        if (this.mUpdateThread != null && this.mUpdateThread.isAlive()) {
            this.mUpdateThread.interrupt();
        }
        unregisterBroadcastReceiverForTimeChange();
    }

    /**
     * Deletes every timer row of one user. Having no matching row counts as success, and any
     * exception counts as failure.
     */
    private boolean deleteAlarmRecords(int userId) {
        LogUtils.d(TAG, "In deleteAlarmRecords by userId = " + userId);
        try {
            String userIdStr = String.valueOf(userId);
            ContentValues columnValue = new ContentValues();
            columnValue.put("userId", userIdStr);
            // Probes for at least one matching row first, so that an empty match returns true
            // without calling the delete.
            ContentValues timerExist = this.mEdmStorageProvider.getValue("SecureTimerTable", "timerIndex", columnValue);
            if (timerExist == null || timerExist.size() == 0) {
                return true;
            }
            return this.mEdmStorageProvider.deleteDataByFields("SecureTimerTable", new String[]{"userId"}, new String[]{userIdStr});
        } catch (Exception e) {
            LogUtils.d(TAG, "deleteAlarmRecords() failed" + e.toString());
            return false;
        }
    }

    /**
     * Deletes the row for one counter slot. It is used by removeFromDb and by the handler after a
     * timer fires.
     */
    private boolean deleteAlarmRecords(String index) {
        LogUtils.d(TAG, "In deleteAlarmRecords by index = " + index);
        try {
            ContentValues columnValue = new ContentValues();
            columnValue.put("timerIndex", index);
            ContentValues timerExist = this.mEdmStorageProvider.getValue("SecureTimerTable", "timerIndex", columnValue);
            if (timerExist == null || timerExist.size() == 0) {
                return true;
            }
            return this.mEdmStorageProvider.deleteDataByFields("SecureTimerTable", new String[]{"timerIndex"}, new String[]{index});
        } catch (Exception e) {
            LogUtils.d(TAG, "deleteAlarmRecords() failed" + e.toString());
            return false;
        }
    }

    /**
     * Probes by creatorUid alone but deletes only rows matching both creatorUid and the creator
     * package name.
     */
    private boolean deleteAlarmRecords(int uid, String packageName) {
        LogUtils.d(TAG, "In deleteAlarmRecords by uid = " + uid + " pknName = " + packageName);
        try {
            String userIdStr = String.valueOf(uid);
            ContentValues columnValue = new ContentValues();
            columnValue.put("creatorUid", userIdStr);
            ContentValues timerExist = this.mEdmStorageProvider.getValue("SecureTimerTable", "timerIndex", columnValue);
            if (timerExist == null || timerExist.size() == 0) {
                return true;
            }
            return this.mEdmStorageProvider.deleteDataByFields("SecureTimerTable", new String[]{"creatorUid", "creator"}, new String[]{userIdStr, packageName});
        } catch (Exception e) {
            LogUtils.d(TAG, "deleteAlarmRecords() failed" + e.toString());
            LogUtils.d(TAG, "In deleteAlarmRecords return false");
            return false;
        }
    }

    /**
     * Deletes every enable-status row recorded for one user. It returns true when there is none
     * and false on an exception.
     */
    private boolean deleteStatusPolicy(int userId) {
        LogUtils.d(TAG, "In deleteStatusPolicy by userId = " + userId);
        try {
            String userIdStr = String.valueOf(userId);
            ContentValues columnValue = new ContentValues();
            columnValue.put("userId", userIdStr);
            ContentValues statusExist = this.mEdmStorageProvider.getValue("SecureTimerStatusTable", "status", columnValue);
            if (statusExist == null || statusExist.size() == 0) {
                return true;
            }
            return this.mEdmStorageProvider.deleteDataByFields("SecureTimerStatusTable", new String[]{"userId"}, new String[]{userIdStr});
        } catch (Exception e) {
            LogUtils.d(TAG, "deleteStatusPolicy() failed" + e.toString());
            return false;
        }
    }

    /**
     * Probes by callerUid, then deletes only status rows matching both that uid and pknName.
     */
    private boolean deleteStatusPolicy(int uid, String pknName) {
        LogUtils.d(TAG, "In deleteStatusPolicy by uid = " + uid + " pknName = " + pknName);
        try {
            String adminUid = String.valueOf(uid);
            ContentValues columnValue = new ContentValues();
            columnValue.put("callerUid", adminUid);
            ContentValues statusExist = this.mEdmStorageProvider.getValue("SecureTimerStatusTable", "status", columnValue);
            if (statusExist == null || statusExist.size() == 0) {
                return true;
            }
            return this.mEdmStorageProvider.deleteDataByFields("SecureTimerStatusTable", new String[]{"callerUid", "pkgName"}, new String[]{adminUid, pknName});
        } catch (Exception e) {
            LogUtils.d(TAG, "deleteStatusPolicy() failed" + e.toString());
            return false;
        }
    }

    /**
     * Turns the counter off. It is true only for return code 0, and setSecureTimerEnabled stops
     * before touching the thread or status row when this fails.
     */
    private boolean disableCounter() {
        int res = arcounter_disableCounter();
        if (res == 0) {
            LogUtils.d(TAG, "enableCounter succeeded!");
            return true;
        }
        LogUtils.d(TAG, "enableCounter failed: return code: " + res);
        return false;
    }

    /**
     * Makes sure the cache directory exists, then starts the counter with the current wall-clock
     * time in milliseconds. A directory failure is only logged, and the counter call still decides
     * the result.
     */
    private boolean enableCounter() {
        long currentTime = System.currentTimeMillis();
        LogUtils.d(TAG, "In enableCounter Input: " + currentTime);
        // The path is built under the data directory, with an optional program.root prefix that
        // defaults to an empty string.
        File file = new File(new File(System.getProperty("program.root", "") + Environment.getDataDirectory(), "system"), "arcounter");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                LogUtils.d(TAG, "Error!!! Cannot create cache directory: " + file.getAbsolutePath());
            }
        }

        int res = arcounter_enableCounter(currentTime);
        boolean z = res == 0;
        if (z) {
            LogUtils.d(TAG, "enableCounter succeeded!");
            return true;
        }
        LogUtils.d(TAG, "enableCounter failed: return code: " + res);
        return false;
    }

    /**
     * Lets through calls from uid 1000, uid 0, or any caller for which checkCallingPermission
     * returns 0 for SECURE_TIMER_PERMISSION. Each binder method returns its failure value
     * otherwise.
     */
    private boolean enforceSecureTimerPermission() {
        boolean result = false;
        int uid = Binder.getCallingUid();
        if (uid == 1000 || uid == 0 || this.mServiceContext.checkCallingPermission(SECURE_TIMER_PERMISSION) == 0) {
            result = true;
        }
        return result;
    }

    /**
     * Keeps only the leading major.minor part. 10.1.2 parses as 10.1, while 9 has no dot, so the
     * regex leaves it unchanged and it parses as 9.0.
     */
    private double getAndroidVersion() {
        return Double.parseDouble(Build.VERSION.RELEASE.replaceAll("(\\d+[.]\\d+)(.*)", "$1"));
    }

    /**
     * The first caller's context is kept for the life of the process; later contexts are ignored.
     */
    public static SecureTimerService getInstance(Context context) {
        SecureTimerService secureTimerService;
        synchronized (SecureTimerService.class) {
            if (sInstance == null) {
                sInstance = new SecureTimerService(context);
            }
            secureTimerService = sInstance;
        }
        return secureTimerService;
    }

    private String getProduct() {
        return SystemProperties.get("ro.build.product");
    }

    /**
     * Runs on the handler for message 2 and passes true for crucialUpdate, so a thread that is
     * already alive is interrupted to poll at once.
     */
    private void initUpdateTickThread() {
        LogUtils.d(TAG, "In initUpdateTickThread ");
        changeUpdateTickThreadStatus(true, true);
    }

    /**
     * Reads the status rows of all callers and returns true as soon as any row has status 1. No
     * rows, or an exception while reading, give false.
     */
    private boolean isSecureTimerEnabledInDb() {
        boolean result = false;
        ArrayList<ContentValues> statusExist = new ArrayList<>();
        try {
            statusExist = this.mEdmStorageProvider.getDataByFields("SecureTimerStatusTable", null, null, new String[]{"callerUid", "userId", "status", "pkgName"});
        } catch (Exception e) {
            LogUtils.d(TAG, "isSecureTimerEnabledInDb - Exception" + e.getMessage());
            return false;
        }
        if (statusExist == null || statusExist.size() < 1) {
            LogUtils.d(TAG, "isSecureTimerEnabledInDb: No record found in status db");
        } else {
            int i;
            int mainIndex = -1;
            for (i = 0; i < statusExist.size(); i++) {
                ContentValues data = (ContentValues) statusExist.get(i);
                if (data != null) {
                    mainIndex = data.getAsInteger("status").intValue();
                    String userId = data.getAsString("userId");
                    String adminUid = data.getAsString("callerUid");
                    String callerPkg = data.getAsString("pkgName");
                    LogUtils.d(TAG, "isSecureTimerEnabledInDb: 1 record found in status db userId = " + userId + "adminUid=" + adminUid + "callerPkg=" + callerPkg + " status = " + mainIndex);
                }
                // The check sits inside the loop, so the first enabled row ends the scan
                // regardless of how many rows follow.
                if (mainIndex == 1) {
                    return true;
                }
            }
            // Reached only after no row matched 1, so mainIndex holds the last row's non-enabled
            // status and the result is false.
            if (mainIndex == 1) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Sends one failure broadcast to each distinct creator package among the cached alarms,
     * addressed to all users. With no cached alarms, nothing is sent.
     */
    private void notifyUpdateTickException() {
        LogUtils.d(TAG, "In notifyUpdateTickException ");
        Set<String> creatorPackageSet = new HashSet<>();
        Collection<SecureTimerAlarm> activeAlarms = this.mIndexMap.values();
        Intent intent = null;
        for (SecureTimerAlarm alarmItem : activeAlarms) {
            // The set collapses several timers from one package into a single notice.
            if (!creatorPackageSet.contains(alarmItem.creatorPackage)) {
                creatorPackageSet.add(alarmItem.creatorPackage);
                intent = new Intent("com.samsung.android.knox.intent.action.SECURE_TIMER_TIME_UPDATE_EXCEPTION");
                intent.setPackage(alarmItem.creatorPackage);
                intent.addFlags(268435456);
                this.mServiceContext.sendBroadcastAsUser(intent, UserHandle.ALL, null);
            }
        }
    }

    private void registerBroadcastReceiverForPackageChange() {
        IntentFilter deviceStateFilter = new IntentFilter();
        deviceStateFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Without the package data scheme, PACKAGE_REMOVED intents, whose data is a package: URI,
        // would not match this filter.
        deviceStateFilter.addDataScheme("package");
        this.mServiceContext.registerReceiver(this.mBroadCastReceiverForPackageChange, deviceStateFilter, null, null);
    }

    /**
     * Guarded by the flag, so repeated enables from setTimerInternal do not register the same
     * receiver twice.
     */
    private void registerBroadcastReceiverForTimeChange() {
        if (!this.mIsTimeChangeReceiverRegistered) {
            LogUtils.d(TAG, "registerBroadcastReceiverForTimeChange");
            IntentFilter deviceStateFilter = new IntentFilter();
            deviceStateFilter.addAction(Intent.ACTION_TIME_CHANGED);
            this.mServiceContext.registerReceiver(this.mBroadCastReceiverForTimeChange, deviceStateFilter, null, null);
            this.mIsTimeChangeReceiverRegistered = true;
        }
    }

    private void registerBroadcastReceiverForUserChange() {
        IntentFilter deviceStateFilter = new IntentFilter();
        deviceStateFilter.addAction("android.intent.action.USER_REMOVED");
        this.mServiceContext.registerReceiver(this.mBroadCastReceiverForUserChange, deviceStateFilter, null, null);
    }

    /**
     * Cancels the slot in the counter, then deletes the row and evicts both cache entries. It
     * returns true when neither map still holds the alarm's keys.
     */
    private boolean removeTimer(SecureTimerAlarm oldAlarm) {
        if (oldAlarm == null) {
            LogUtils.d(TAG, "requested remove() of null oldAlarm");
            return false;
        }
        LogUtils.d(TAG, "In removeTimer" + oldAlarm.toString());
        int result = arcounter_cancelTimer(oldAlarm.indexIneSE);
        // Return code -2 means the counter holds no timer at that slot. It is treated like
        // success, so the row and cache entries are still cleaned up.
        if (result == 0 || result == -2) {
            LogUtils.d(TAG, "In removeTimer Timer is removed from ese");
            // The caches are evicted only after the row is gone, so a failed delete leaves the
            // alarm cached and the method returns false.
            if (oldAlarm.removeFromDb()){
                LogUtils.d(TAG, "In removeTimer Timer is removed from db");
                this.mIdMap.remove(Integer.valueOf(oldAlarm.hashCode()));
                this.mIndexMap.remove(Byte.valueOf(oldAlarm.indexIneSE));
            }
            boolean z2 = !this.mIdMap.containsKey(oldAlarm.hashCode()) && !this.mIndexMap.containsKey(oldAlarm.indexIneSE);
            return z2;
        }
        LogUtils.d(TAG, "In removeTimer failed ! Result: " + result);
        return false;
    }

    /**
     * Stores the calling uid, its user id, its package name and the status, 1 for enabled and -1
     * for disabled. It returns the provider's result, or false if it throws.
     */
    private boolean setSecureTimerEnabledInDb(boolean value) {
        int mCallingUid = Binder.getCallingUid();
        int callingUserId = UserHandle.getUserId(mCallingUid);
        boolean result = false;
        try {
            String callerPkg = this.mServiceContext.getPackageManager().getNameForUid(Binder.getCallingUid());
            ContentValues values = new ContentValues();
            values.put("callerUid", String.valueOf(mCallingUid));
            values.put("userId", String.valueOf(callingUserId));
            values.put("pkgName", callerPkg);
            // isSecureTimerEnabledInDb looks only for the value 1, so -1 and any other value read
            // as disabled.
            values.put("status", Integer.valueOf(value ? 1 : -1));
            result = this.mEdmStorageProvider.putValues("SecureTimerStatusTable", values);
        } catch (Exception e) {
            LogUtils.d(TAG, "setSecureTimerEnabledInDb - Exception" + e.getMessage());
        }
        LogUtils.d(TAG, "saveStatusIntoDb: " + result + " value = " + value);
        return result;
    }

    /**
     * Replaces any existing timer that has the same tag from the same caller. If the old timer
     * cannot be removed, the new one is not added.
     */
    private boolean setTimerInternal(long time, String tag, boolean freezeTime) {
        SecureTimerAlarm newAlarm = new SecureTimerAlarm(tag, Binder.getCallingUid());
        LogUtils.d(TAG, "check idMap for id = " + newAlarm.ID);
        SecureTimerAlarm checkAlarm = (SecureTimerAlarm) this.mIdMap.getOrDefault(newAlarm.hashCode(), null);
        // The short-circuit runs removeTimer only when an old alarm exists, and proceeds when
        // there is none or it was removed.
        if (checkAlarm == null || removeTimer(checkAlarm)) {
            if (!addTimer(time, tag, freezeTime)) {
                return false;
            }
            // Passes true so the live update thread is interrupted and calls updateTick at once,
            // picking up the new timer's next tick instead of finishing a sleep of up to 24 hours.
            changeUpdateTickThreadStatus(isSecureTimerEnabledInDb(), true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds both caches from SecureTimerTable. They are cleared first, so on a read exception
     * or with no rows they are left empty.
     */
    private void syncTimersFromDb() {
        LogUtils.d(TAG, "In syncFromDb");
        if (this.mIndexMap == null) {
            this.mIndexMap = new ConcurrentHashMap();
        } else {
            this.mIndexMap.clear();
        }
        if (this.mIdMap == null) {
            this.mIdMap = new ConcurrentHashMap();
        } else {
            this.mIdMap.clear();
        }
        ArrayList<ContentValues> dbAlarms = new ArrayList<>();

        try {
            dbAlarms = this.mEdmStorageProvider.getDataByFields("SecureTimerTable", null, null, new String[]{"timerIndex", "userId", "creatorUid", "adminUid", "tag", "creator"});
        } catch (Exception e) {
            LogUtils.d(TAG, "syncTimersFromDb - Exception" + e.getMessage());
            return;
        }
        if (dbAlarms == null || dbAlarms.size() == 0) {
            LogUtils.d(TAG, "In syncFromDb  Nothing to sync from db");
            return;
        }
        for (int i = 0; i < dbAlarms.size(); i++) {
            ContentValues data = (ContentValues) dbAlarms.get(i);
            SecureTimerAlarm dbAlarm = new SecureTimerAlarm();
            dbAlarm.loadFromDb(data);
            // If two rows share a slot index, or two rows share an ID hash, the row read later
            // replaces the earlier entry.
            if (this.mIndexMap.containsKey(dbAlarm.indexIneSE)) {
                this.mIndexMap.remove(Byte.valueOf(dbAlarm.indexIneSE));
            }
            this.mIndexMap.put(dbAlarm.indexIneSE, dbAlarm);
            int alarmId = dbAlarm.hashCode();
            if (this.mIdMap.containsKey(alarmId)) {
                this.mIdMap.remove(Integer.valueOf(alarmId));
            }
            this.mIdMap.put(alarmId, dbAlarm);
        }
        LogUtils.d(TAG, "In syncFromDb  Complete sync from db. Number of alarms in Cache mIdMap = " + this.mIdMap.toString() + " mIndexMap = " + this.mIndexMap.toString());
    }

    /**
     * Does work only if some status row is enabled. It then reloads the caches and posts message 2
     * so the handler starts the update thread.
     */
    private void systemReady() {
        if (isSecureTimerEnabledInDb()) {
            syncTimersFromDb();
            Message msg = this.mHandler.obtainMessage(2);
            this.mHandler.sendMessage(msg);
        }
    }

    /**
     * Maps each set bit of alarmState to a slot, lowest bit to slot 1, and collects the cached
     * alarms for those slots. It then evicts each one, broadcasts its timeout and posts its row
     * deletion.
     */
    private void triggerAlarm(long alarmState) {
        List<SecureTimerAlarm> alarmsToTrigger = new ArrayList<>();
        // For alarmState 5 (binary 101), slots 1 and 3 fire and slot 2 does not. Only the low 16
        // bits are examined.
        byte i = (byte) 1;
        while (i <= 16) {
            // Checked before each bit and each dispatch, so disabling mid-scan drops the remaining
            // timeouts.
            if (!this.isThreadEnabled) {
                return;
            }
            if ((alarmState & 1) == 1) {
                SecureTimerAlarm alarmItem = (SecureTimerAlarm) this.mIndexMap.getOrDefault(Byte.valueOf(i), null);
                // Slots with no cached alarm, or an alarm without a tag, are skipped even when
                // their bit is set.
                if (!(alarmItem == null || alarmItem.tag == null)) {
                    LogUtils.d(TAG, "find trigger alarm: " + alarmItem.indexIneSE);
                    alarmsToTrigger.add(alarmItem);
                }
            }
            alarmState >>= 1;
            i = (byte) (i + 1);
        }
        for (int j = 0; j < alarmsToTrigger.size(); j++) {
            if (!this.isThreadEnabled) {
                return;
            }
            SecureTimerAlarm alarmItem2 = (SecureTimerAlarm) alarmsToTrigger.get(j);
            LogUtils.d(TAG, "send intent for trigger alarm: " + alarmItem2.indexIneSE);
            try {
                // The alarm leaves both caches before the broadcast, so a lookup for the same tag
                // during delivery finds no timer.
                this.mIndexMap.remove(Byte.valueOf(alarmItem2.indexIneSE));
                this.mIdMap.remove(Integer.valueOf(alarmItem2.hashCode()));
                Intent intent = new Intent("com.samsung.android.knox.intent.action.SECURE_TIMER_TIMEOUT");
                // The timeout carries the caller's tag as an extra and goes only to the creator
                // package, for all users.
                intent.putExtra("com.samsung.android.knox.intent.extra.SECURE_TIMER_TAG", alarmItem2.tag);
                intent.setPackage(alarmItem2.creatorPackage);
                intent.addFlags(268435456);
                this.mServiceContext.sendBroadcastAsUser(intent, UserHandle.ALL, null);
                // The row deletion is posted to the handler rather than run here, keeping database
                // writes off the update thread.
                Message msg = this.mHandler.obtainMessage(1);
                Bundle data = new Bundle();
                data.putString("packageName", alarmItem2.creatorPackage);
                data.putString("tag", alarmItem2.tag);
                data.putByte("index", alarmItem2.indexIneSE);
                msg.setData(data);
                this.mHandler.sendMessage(msg);
            } catch (Exception e) {
                LogUtils.d(TAG, "triggerAlarm - Exception" + e.getMessage());
            }
        }
    }

    /**
     * Unregistering only when registered avoids the IllegalArgumentException that
     * unregisterReceiver throws for an unknown receiver.
     */
    private void unregisterBroadcastReceiverForTimeChange() {
        if (this.mIsTimeChangeReceiverRegistered) {
            this.mServiceContext.unregisterReceiver(this.mBroadCastReceiverForTimeChange);
            this.mIsTimeChangeReceiverRegistered = false;
        }
    }

    /**
     * Requires permission, an enabled service and a non-blank tag. The tag is trimmed, so " a "
     * and "a" name the same timer.
     */
    public boolean cancelTimer(String tag) {
        if (!enforceSecureTimerPermission()) {
            LogUtils.d(TAG, "cancelTimer failed! No permission!");
            return false;
        } else if (isSecureTimerEnabled()) {
            if (tag == null) {
                LogUtils.d(TAG, "requested cancelTimer() of null tag");
                return false;
            }
            String tag2 = tag.trim();
            if (tag2.length() != 0) {
                return cancelTimerInternal(tag2);
            }
            LogUtils.d(TAG, "requested cancelTimer() of empty tag");
            return false;
        } else {
            LogUtils.d(TAG, "cancelTimer failed! SecureTimer is not enabled!");
            return false;
        }
    }

    /**
     * Returns the counter's reference time converted to milliseconds, or -1 when permission is
     * missing, the service is disabled or the counter fails.
     */
    public long getReferenceTime() {
        if (!enforceSecureTimerPermission()) {
            LogUtils.d(TAG, "getReferenceTime failed! No permission!");
            return -1;
        } else if (isSecureTimerEnabled()) {
            LogUtils.d(TAG, "in getReferenceTime");
            Result res = (Result) arcounter_getRefTime();
            if (res != null && res.returnCode == 0) {
                LogUtils.d(TAG, "getReferenceTime succeeded!" + (res == null ? "Result is null" : res.toString()));
                // A referenceTime of 1700 seconds becomes 1700000 ms.
                return res.referenceTime * SECOND2MILLISECOND;
            }
            LogUtils.d(TAG, "getReferenceTime failed!" + (res == null ? "Result is null" : res.toString()));
            return -1;
        } else {
            LogUtils.d(TAG, "getReferenceTime failed! SecureTimer is not enabled!");
            return -1;
        }
    }

    /**
     * Unlike the other timer methods, this does not check isSecureTimerEnabled. It looks up the
     * caller's slot in the database and asks the counter for the time left, returning -1 on any
     * failure.
     */
    public long getRemainingTime(String tag) {
        if (!enforceSecureTimerPermission()) {
            LogUtils.d(TAG, "getRemainingTime failed! No permission!");
            return -1;
        }
        LogUtils.d(TAG, "In getRemainingTime by tag = " + tag);
        long res = -1;
        if (tag == null || tag.trim().length() == 0) {
            LogUtils.d(TAG, "In getRemainingTime: empty tag or null tag string ! return = " + -1);
            return -1;
        }
        try {
            ContentValues selection = new ContentValues();
            selection.put("tag", tag.trim());
            // Matching on the calling uid keeps callers from reading timers set by others under
            // the same tag.
            selection.put("creatorUid", String.valueOf(Binder.getCallingUid()));
            ContentValues data = this.mEdmStorageProvider.getValue("SecureTimerTable", "timerIndex", selection);
            if (data == null || data.size() == 0) {
                LogUtils.d(TAG, "In getRemainingTime: tag doesn't exist in db ! return = " + -1);
                return -1;
            }
            // The index is read as an Integer and narrowed to byte, the same form stored by
            // saveIntoDb.
            byte index = (byte) data.getAsInteger("timerIndex").intValue();
            LogUtils.d(TAG, "In getRemainingTime: calling arcounter_getRemainTime by index = " + index);
            Result result = (Result) arcounter_getRemainTime(index, (byte) 0);
            if (result == null || result.returnCode != 0) {
                LogUtils.d(TAG, "In getRemainingTime: arcounter_getRemainTime return error ! return = " + -1);
                return res;
            }
            // Remaining time is reported in seconds, so 90 becomes 90000 ms.
            res = result.remainingTime * SECOND2MILLISECOND;
            LogUtils.d(TAG, "In getRemainingTime: return = " + res);
            return res;
        } catch (Exception e) {
            LogUtils.d(TAG, "getRemainingTime() exception" + e.toString());
            return res;
        }
    }

    /**
     * Lists the caller's timers, filtered by both user id and uid, with each trigger time read
     * from the counter. No rows gives an empty list, while a missing index or any counter failure
     * gives null for the whole call.
     */
    public List<TimerInfo> getTimers() {
        if (!enforceSecureTimerPermission()) {
            LogUtils.d(TAG, "getTimers failed! No permission!");
            return null;
        } else if (isSecureTimerEnabled()) {
            LogUtils.d(TAG, "in getTimers");
            int mCallingUid = Binder.getCallingUid();
            int callingUserId = UserHandle.getUserId(mCallingUid);
            String mCallingUidString = String.valueOf(mCallingUid);
            String callingUserIdString = String.valueOf(callingUserId);
            ArrayList<ContentValues> dbAlarms = this.mEdmStorageProvider.getDataByFields("SecureTimerTable", new String[]{"userId", "creatorUid"}, new String[]{callingUserIdString, mCallingUidString}, new String[]{"timerIndex", "tag"});
            List<TimerInfo> timersForCaller = new ArrayList<>();
            if (dbAlarms == null || dbAlarms.size() == 0) {
                return timersForCaller;
            }
            for (int i = 0; i < dbAlarms.size(); i++) {
                TimerInfo itemInfo = new TimerInfo();
                ContentValues data = (ContentValues) dbAlarms.get(i);
                Byte index = data.getAsByte("timerIndex");
                if (index == null) {
                    LogUtils.d(TAG, "getTimers failed! indexIneSE == null");
                    return null;
                }
                Result res = (Result) arcounter_getTimer(index.byteValue(), (byte) 0);
                if (res == null || res.returnCode != 0) {
                    LogUtils.d(TAG, "getTimers failed!" + (res == null ? "Result is null" : res.toString()));
                    return null;
                }
                // The counter gives timerTime in seconds, so a value of 3600 is reported as
                // 3600000 ms.
                itemInfo.triggerTime = SECOND2MILLISECOND * res.timerTime;
                itemInfo.tag = data.getAsString("tag");
                LogUtils.d(TAG, "in getTimers: load timer = " + itemInfo.triggerTime + "  " + itemInfo.tag + " indexIneSE = " + index.byteValue());
                timersForCaller.add(itemInfo);
            }
            return timersForCaller;
        } else {
            LogUtils.d(TAG, "getTimers failed! SecureTimer is not enabled!");
            return null;
        }
    }

    /**
     * Returns the fixed version string only when permission holds, the Android release is at least
     * 9.0 and the product name does not start with star. Otherwise it returns null.
     */
    public String getVersion() {
        if (!enforceSecureTimerPermission()) {
            LogUtils.d(TAG, "getVersion failed! No permission!");
            return null;
        }
        LogUtils.d(TAG, "getVersion");
        double androidVersion = getAndroidVersion();
        String product = getProduct();
        LogUtils.d(TAG, "android version = " + androidVersion + " Product = " + product);
        if (androidVersion < 9.0d || product.startsWith("star")) {
            return null;
        }
        return SECURE_TIMER_VERSION;
    }

    /**
     * True only when some status row is enabled and the update thread is alive. The stored flag
     * alone is not enough, so a thread that died makes the service report disabled.
     */
    public boolean isSecureTimerEnabled() {
        boolean isEnabledInDb;
        if (enforceSecureTimerPermission()) {
            boolean result = false;
            LogUtils.d(TAG, "isSecureTimerEnabled");
            isEnabledInDb = isSecureTimerEnabledInDb();
            boolean isThreadRunning = this.mUpdateThread != null ? this.mUpdateThread.isAlive() : false;
            LogUtils.d(TAG, "isSecureTimerEnabled isThreadRunning = " + isThreadRunning + " isEnabledInDb:" + isEnabledInDb);
            if (isEnabledInDb && !isThreadRunning) {
                LogUtils.d(TAG, "isSecureTimerEnabled return false: SecureTimer is enabled but thread is not running");
            }
            if (isThreadRunning && isEnabledInDb) {
                result = true;
            }
            return result;
        }
        LogUtils.d(TAG, "isSecureTimerEnabled failed! No permission!");
        return false;
    }

    public boolean setSecureTimerEnabled(boolean enable) {
        boolean success = true;
        if (enforceSecureTimerPermission()) {
            LogUtils.d(TAG, "setSecureTimerEnabled " + enable);
            // A request for the state already in effect returns true without touching the counter,
            // thread or database.
            if (isSecureTimerEnabled() == enable) {
                return true;
            }
            if (enable) {
                success = enableCounter();
            } else {
                success = disableCounter();
            }
            // If the counter call fails, the method returns before the thread or status row
            // changes, so the stored state keeps matching the counter.
            if (!success) {
                return false;
            }
            // The thread is started before the status row is written. isSecureTimerEnabled needs
            // both, so the re-check after the write sees a thread that is already alive.
            changeUpdateTickThreadStatus(enable, false);
            setSecureTimerEnabledInDb(enable);
            // Re-reads the real state, which needs both the stored status and a live update
            // thread, and reports whether it matches the requested state.
            return isSecureTimerEnabled() == enable;
        }
        LogUtils.d(TAG, "setSecureTimerEnabled failed! No permission!");
        return false;
    }

    /**
     * Requires permission, an enabled service and a non-blank trimmed tag. It always asks the
     * counter for freeze time, and the milliseconds value is passed to the counter unchanged.
     */
    public boolean setTimer(long milliseconds, String tag) {
        if (!enforceSecureTimerPermission()) {
            LogUtils.d(TAG, "setTimer failed! No permission!");
            return false;
        } else if (isSecureTimerEnabled()) {
            LogUtils.d(TAG, "In setTimer");
            if (tag == null) {
                LogUtils.d(TAG, "requested setTimer() of null tag");
                return false;
            }
            String tag2 = tag.trim();
            if (tag2.length() != 0) {
                return setTimerInternal(milliseconds, tag2, true);
            }
            LogUtils.d(TAG, "requested setTimer() of empty tag");
            return false;
        } else {
            LogUtils.d(TAG, "setTimer failed! SecureTimer is not enabled!");
            return false;
        }
    }

    /**
     * System-server hook: the constructor creates the singleton, onStart publishes it as a binder
     * service, and boot completion triggers systemReady.
     */
    public static final class Lifecycle extends SystemService {
        private SecureTimerService mService = null;

        public Lifecycle(Context context) {
            super(context);
            LogUtils.d(SecureTimerService.TAG, " LifeCycle creator");
            this.mService = SecureTimerService.getInstance(getContext());
        }

        @Override
        public void onStart() {
            LogUtils.d(SecureTimerService.TAG, " LifeCycle onStart");
            // Publishing makes the binder methods reachable to clients before systemReady has
            // reloaded any timers.
            publishBinderService("knox_securetimer", this.mService);
        }

        @Override
        public void onBootPhase(int phase) {
            // All other boot phases are ignored, so caches and the update thread are restored only
            // once boot has completed.
            if (phase == SystemService.PHASE_BOOT_COMPLETED) {
                LogUtils.d(SecureTimerService.TAG, " LifeCycle PHASE_BOOT_COMPLETED");
                this.mService.systemReady();
            }
        }
    }
}
