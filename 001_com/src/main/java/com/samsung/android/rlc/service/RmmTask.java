/*
 * Runs remote-lock work one request at a time on a background worker thread. Callers use
 * startTask, which packs an operation code into the "type" extra of an Intent and adds it to the
 * queue of a process-wide instance. That instance starts the worker when needed, and the worker
 * stops after ten idle seconds. For each request, handleIntent picks the handler for the operation
 * code, and drops most operations once the cleared flag is set. The RLC_REG_RCV operation decides
 * whether the service is enabled on this device and, if so, registers its runtime broadcast
 * receivers, while two static helpers register and unregister a connectivity receiver at most once
 * per time window.
 */
package com.samsung.android.rlc.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SemSystemProperties;
import android.os.SystemClock;
import android.text.TextUtils;

import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.rlc.receiver.ConnectivityReceiver;
import com.samsung.android.rlc.receiver.GCMReceiver;
import com.samsung.android.rlc.receiver.InitalizeReceiver;
import com.samsung.android.rlc.receiver.RetryReceiver;
import com.samsung.android.rlc.receiver.SPPReceiver;
import com.samsung.android.rlc.receiver.SYSTEMReceiver;
import com.samsung.android.rlc.receiver.UnlockReceiver;
import com.samsung.android.rlc.receiver.WakeUPReceiver;
import com.samsung.android.rlc.receiver.handler.BootHandler;
import com.samsung.android.rlc.receiver.handler.CheckRegistrationHandler;
import com.samsung.android.rlc.receiver.handler.CompleteHandler;
import com.samsung.android.rlc.receiver.handler.DeliveryReportHandler;
import com.samsung.android.rlc.receiver.handler.GCMHandler;
import com.samsung.android.rlc.receiver.handler.MgRegistrationHandler;
import com.samsung.android.rlc.receiver.handler.PrepareHandler;
import com.samsung.android.rlc.receiver.handler.ReportHandler;
import com.samsung.android.rlc.receiver.handler.RlcClearHandler;
import com.samsung.android.rlc.receiver.handler.SPPHandler;
import com.samsung.android.rlc.receiver.handler.TheftProtectionHandler;
import com.samsung.android.rlc.receiver.handler.UnlockReportHandler;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.PushUtil;
import com.samsung.android.rlc.util.RLCUtil;
import com.samsung.android.rlc.util.RMMSupportCheck;
import com.samsung.android.service.EngineeringMode.EngineeringModeManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Holds the single request queue and the Context that every handler runs with.
 */
public class RmmTask {
    static final String TAG = RmmTask.class.getName();
    /**
     * Operation codes sent in the "type" extra; handleIntent switches on them and getOperationName
     * turns them into log labels.
     */
    public static final int BOOT = 0;
    public static final int INIT = 1;
    public static final int DELIVERY_REPORT = 2;
    public static final int GCM_PUSH_REG = 3;
    public static final int SPP_PUSH_REG = 4;
    public static final int GCM_MG_REGISTRATION = 5;
    public static final int SPP_MG_REGISTRATION = 6;
    public static final int CHECK_INIT_STATUS = 7;
    public static final int UNLOCK_REPORT = 8;
    public static final int RLC_PREPARE = 9;
    public static final int RLC_COMPLETE = 10;
    public static final int RLC_RESULT_REPORT = 11;
    public static final int RLC_NOT_SUPPORT = 12;
    public static final int RLC_CLEAR = 13;
    public static final int RLC_REG_RCV = 14;
    public static final int RLC_THEFT_PROTECTION_RELEASE = 15;
    public static final int TIME_SET =16;
    /**
     * startTask ignores this code, and handleIntent uses it as the default when the "type" extra
     * is missing.
     */
    public static final int UNKNOWN = -1;
    private static final String INTENT_SYS_BOOT_COMPLETE = "android.intent.action.BOOT_COMPLETED";
    private static final String SYS_PERMISSION = "com.sec.pcw.device.permission.PROTECT_SYSTEM";
    private static final String GCM_RCV_PERMISSION = "com.google.android.c2dm.permission.SEND";
    private static final String INTENT_INIT_DVC = "com.samsung.android.rmm.initialize";
    private static final String INTENT_INIT_PERMISSION = "com.samsung.android.permission.RMM_INIT";
    private static final String INTENT_GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String INTENT_GCM_REG_COMPETE = "android.intent.action.REGISTRATION_COMPLETED";
    private static final String INTENT_GCM_REG_ID = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String INTENT_GCM_REG_CANCEL = "android.intent.action.REGISTRATION_CANCELED";
    private static final String INTENT_SYS_NOTI_CANCLE = "android.intent.action.NOTI_CANCELED";
    private static final String INTENT_SPP_MESSAGE = "eb850acb179b3447";
    private static final String INTENT_SPP_ACK_RESULT = "com.sec.spp.NotificationAckResultAction";
    private static final String INTENT_SPP_REG_CHANGE = "com.sec.spp.RegistrationChangedAction";
    private static final String INTENT_SPP_ERROR = "com.sec.spp.ServiceAbnormallyStoppedAction";
    private static final String INTENT_WAKE_UP_CLIENT = "com.samsung.remotelock.CLIENT_WAKEUP";
    private static final String INTENT_RETRY_SPPREG_ = "com.samsung.android.rlc.SPP_REGISTRATION_RETRY";
    private static final String INTENT_RETRY_C2DMREG = "com.samsung.android.rlc.C2DM_REGISTRATION_RETRY";
    private static final String INTENT_RETRY_GCMREG = "com.samsung.android.rlc.GCM_REGISTRATION_RETRY";
    private static final String INTENT_RETRY_TOKEN = "com.samsung.android.rlc.TOKEN_RETRY";
    private static final String INTENT_RETRY_HTTP = "com.samsung.android.rlc.HTTP_REQUEST_RETRY";
    private static final String INTENT_RETRY_COMPETE = "com.samsung.android.rlc.COMPLETE_RETRY";
    private static final String INTENT_RETRY_PREPARE = "com.samsung.android.rlc.PREPARE_RETRY";
    private static final String INTENT_RETRY_UNLOCK_ALERT = "com.samsung.android.rlc.UNLOCK_REPORT_RETRY";
    private static final String INTENT_RETRY_CEHCKDVC = "com.samsung.android.rlc.CHECK_DEVICE_STATUS_RETRY";
    private static final String INTENT_RETRY_REPORT = "com.samsung.android.rlc.REPORT_RETRY";
    private static final String INTENT_RETRY_SPPREQ = "com.samsung.android.rlc.SPP_MG_REGISTRATION_REQUEST_RETRY";
    private static final String INTENT_RETRY_GCMREQ = "com.samsung.android.rlc.GCM_MG_REGISTRATION_REQUEST_RETRY";
    private static final String INTENT_RETRY_DELIVERY = "com.samsung.android.rlc.DELIVERY_REQUEST_RETRY";
    private static final String INTENT_RETRY_THEFT = "com.samsung.android.rlc.THEFT_PROTECTION_RETRY";
    private static final String INTENT_SYS_TIME_CHANGE = Intent.ACTION_TIME_CHANGED;
    private static final String  CscFeature_RMM_EnableCode = "CscFeature_Common_SupportRmm";
    /**
     * Status key passed to EngineeringModeManager.getStatus in registerRcv; a status of 1 counts
     * as enabled.
     */
    private static final int MODE_DEACTIVATE_REMOTE_LOCK = 8;
    protected static final String RMM_PACKAGE_NAME = "com.samsung.android.rlc";
    /**
     * Created lazily by getInstance and never replaced, so the first Context passed in is kept for
     * the life of the process.
     */
    private static RmmTask rmmTask = null;
    private RmmTaskQueue queue = null;
    private Context mContext = null;
    /**
     * The last connectivity receiver registered by regConnReceiver; unregConnReceiver sets it back
     * to null.
     */
    private static ConnectivityReceiver connReceiver = null;
    /**
     * Wall-clock time of the last accepted regConnReceiver call, or -1 if there has been none.
     */
    private static long connRegTime = -1;

    /**
     * The LinkedBlockingQueue has no capacity bound, so put in RmmTaskQueue.add does not wait for
     * space.
     */
    public RmmTask(Context context) {
        Log.d(TAG, "RmmTask created");
        queue = new RmmTaskQueue(context, new LinkedBlockingQueue<RmmTaskObject>());
        mContext = context;
    }

    /**
     * Locks on the class so that concurrent first callers share one instance; later Context
     * arguments are ignored.
     */
    public static RmmTask getInstance(Context context) {
        synchronized (RmmTask.class) {
            if (rmmTask == null) {
                rmmTask = new RmmTask(context);
            }
            return rmmTask;
        }
    }

    /**
     * Wraps the Intent that carries one request through the queue.
     */
    private static class RmmTaskObject implements Comparable {
        public Intent intent;

        RmmTaskObject(Intent intent) {
            this.intent = intent;
        }

        /**
         * Reports every pair as equal; the FIFO LinkedBlockingQueue used here never calls it, so
         * requests run in the order they were added.
         */
        @Override
        public int compareTo(Object another) {
            return 0;
        }
    }

    /**
     * Pairs the blocking queue with at most one worker thread, which is started by add and cleared
     * by the thread itself when it sits idle.
     */
    public class RmmTaskQueue {
        private BlockingQueue<RmmTaskObject> queue = null;
        private RmmTaskThread thread = null;

        /**
         * Also assigns the outer mContext, so the handlers see the Context passed here.
         */
        public RmmTaskQueue(Context context, BlockingQueue<RmmTaskObject> structure) {
            try {
                queue = structure;
                mContext = context;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void add(RmmTaskObject taskData) {
            // Holds the same lock the worker takes before it exits. Checking the thread and
            // putting the item are therefore atomic against the idle shutdown: either the old
            // worker sees the new item, or it has already set thread to null and a new one is
            // started.
            synchronized (this) {
                // Initialize RMM Task thread
                if (thread == null || thread.isAlive() == false) {
                    Log.d(TAG, "[RmmTask] Thread is null");
                    thread = new RmmTaskThread();
                    thread.start();
                }
                try {
                    // Because the queue is unbounded, put only throws if the calling thread is
                    // interrupted, and then the request is dropped after the stack trace is
                    // printed.
                    queue.put(taskData);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "[RmmTask] queue size : " + queue.size());
            }
        }

        /**
         * Consumer loop that runs each queued request on this thread in turn.
         */
        public class RmmTaskThread extends Thread {
            private boolean mQuit = false;

            public void quit() {
                mQuit = true;

                if (isAlive())
                    interrupt();
            }

            @Override
            public void run() {

                while (true) {
                    try {
                        Log.d(TAG, "[RmmTaskQueue] take");
                        // Waits up to ten seconds; null means the wait timed out with nothing
                        // taken.
                        RmmTaskObject taskData = queue.poll(10, TimeUnit.SECONDS);
                        if (taskData == null) {
                            // Checks emptiness under the queue lock so that no add can slip in
                            // between this check and clearing thread; if an item arrived after the
                            // timeout, the loop polls again instead of exiting.
                            synchronized (RmmTaskQueue.this) {
                                if (queue.isEmpty()) {
                                    Log.d(TAG, "[RmmTaskQueue] destroyed by Timer");
                                    RmmTaskQueue.this.thread = null;
                                    break;
                                }
                            }
                            continue;
                        }

                        // Any exception from a handler is caught below and logged, so a failing
                        // request does not stop the worker or the requests behind it.
                        handleIntent(taskData.intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "[RmmTaskQueue] Exception : " + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Maps an operation code to its log label. Any value without a branch here, including -1, is
     * logged as UNKNOWN.
     */
    private static String getOperationName(int operation) {
        if (operation == BOOT)
            return "BOOT";
        else if (operation == INIT)
            return "INIT";
        else if (operation == DELIVERY_REPORT)
            return "DELIVERY_REPORT";
        else if (operation == GCM_PUSH_REG)
            return "GCM_PUSH_REG";
        else if (operation == SPP_PUSH_REG)
            return "SPP_PUSH_REG";
        else if (operation == GCM_MG_REGISTRATION)
            return "GCM_MG_REGISTRATION";
        else if (operation == SPP_MG_REGISTRATION)
            return "SPP_MG_REGISTRATION";
        else if (operation == CHECK_INIT_STATUS)
            return "CHECK_INIT_STATUS";
        else if (operation == UNLOCK_REPORT)
            return "UNLOCK_REPORT";
        else if (operation == RLC_NOT_SUPPORT)
            return "RLC_NOT_SUPPORT";
        else if (operation == RLC_RESULT_REPORT)
            return "RLC_RESULT_REPORT";
        else if (operation == RLC_COMPLETE)
            return "RLC_COMPLETE";
        else if (operation == RLC_PREPARE)
            return "RLC_PREPARE";
        else if (operation == RLC_CLEAR)
            return "RLC_CREAR";
        else if (operation == RLC_REG_RCV)
            return "RLC_REGISTRATION_RECEIVER";
        else if (operation == RLC_THEFT_PROTECTION_RELEASE)
            return "RLC_THEFT_PROTECTION_RELEASE";
        else
            return "UNKNOWN";
    }

    /**
     * Runs one queued request on the worker thread by calling the handler for its operation code.
     */
    private void handleIntent(Intent intent) {
        int operation = intent.getIntExtra("type", -1);

        // Theft-protection release, receiver registration, clear and time-set still run after the
        // cleared flag is set; all other operations return here without being handled.
        if (operation != RLC_THEFT_PROTECTION_RELEASE && operation != RLC_REG_RCV && operation != RLC_CLEAR && operation !=TIME_SET) {
            if (PreferencesUtil.isRlcClear(mContext)) {
                Log.d(TAG, "RLC Cleared !!! ");
                return;
            }
        }

        Log.d(TAG, "onHandleIntent : " + getOperationName(operation));

        switch (operation) {
            case BOOT:
            // A boot and an explicit initialize request do the same thing.
            case INIT:
                BootHandler.init(mContext);
                break;
            case DELIVERY_REPORT:
                DeliveryReportHandler.run(mContext, intent);
                break;
            case GCM_PUSH_REG:
                GCMHandler.registerAtGCM(mContext);
                break;
            case SPP_PUSH_REG:
                SPPHandler.registerAtSPP(mContext);
                break;
            case GCM_MG_REGISTRATION:
            case SPP_MG_REGISTRATION:
                MgRegistrationHandler.run(mContext, intent);
                break;
            case CHECK_INIT_STATUS:
                CheckRegistrationHandler.run(mContext, intent);
                break;
            case UNLOCK_REPORT:
                UnlockReportHandler.run(mContext, intent);
                break;
            case RLC_RESULT_REPORT:
                ReportHandler.run(mContext, intent.getExtras());
                break;
            case RLC_PREPARE:
                // Chains three steps: the result of PrepareHandler is passed to CompleteHandler,
                // and its result goes to ReportHandler, whose boolean decides whether the
                // follow-up below runs.
                if (ReportHandler.run(mContext, CompleteHandler.run(mContext, PrepareHandler.run(mContext, intent)))){
                    // Once the report has succeeded and the status reads "Completed", a
                    // RLC_NOT_SUPPORT request with clearOp false is queued. It runs on this same
                    // worker after the current request, not inline, and reaches RlcClearHandler.
                    if ("Completed".equals(RLCUtil.getInstance(mContext).getRLCStatus())){
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("clearOp", false);
                        startTask(mContext,bundle,RLC_NOT_SUPPORT);
                    }
                }
                break;
            case RLC_REG_RCV:
                registerRcv(mContext);
                break;
            case RLC_NOT_SUPPORT:
            case RLC_CLEAR:
                RlcClearHandler.run(mContext, intent);
                break;
            case RLC_THEFT_PROTECTION_RELEASE:
                TheftProtectionHandler.run(mContext,TheftProtectionHandler.makeTheftBundle(mContext));
                break;
            case TIME_SET:
                String firstCheck = PreferencesUtil.getString(mContext, "1stCheck");
                // Stores the estimated wall-clock boot time only if none is stored yet. Example:
                // now = 1,000,000 ms and elapsedRealtime = 400,000 ms give 600,000.
                if(TextUtils.isEmpty(PreferencesUtil.getString(mContext, "boot_time")))
                    PreferencesUtil.setString(mContext,"boot_time",String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime()));
                // setRetryChangedTime is called first and runs on every time change; the changed
                // time is recorded and the check alarm set only when it returns true and
                // "1stCheck" is "Y".
                if (RMMSupportCheck.setRetryChangedTime(mContext)&&(!TextUtils.isEmpty(firstCheck) && "Y".equals(firstCheck))){
                    RMMSupportCheck.setChangedTime(mContext);
                    RMMSupportCheck.setCheckAlarm(mContext);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Throttles registration to one accepted call per 72,000,000 ms (20 hours); the first call
     * always registers because connRegTime starts at -1.
     */
    public static void regConnReceiver(Context context) {
        Log.d(TAG, "Register Connectivity Receiver");
        try {
            // Outside the window the timestamp is reset and registration goes ahead.
            if (connRegTime == -1 || (System.currentTimeMillis() - connRegTime) > 72000000L) {
                connRegTime = System.currentTimeMillis();
            } else {
                // Calls made within the window return here without registering a receiver.
                if ((System.currentTimeMillis() - connRegTime) < 72000000L) {
                    Log.d(TAG, "Previous register time is small then max back off");
                    return;
                }
            }

            // The new receiver replaces the static reference, so unregConnReceiver can only reach
            // the most recently registered one.
            connReceiver = new ConnectivityReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(connReceiver, intentFilter);
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.toString());
        }
    }

    /**
     * Removes the receiver held in connReceiver; when it is null, nothing is done, so repeated
     * calls are harmless. Exceptions thrown by unregisterReceiver are logged and swallowed.
     */
    public static void unregConnReceiver(Context context) {
        Log.d(TAG, "Unregister Connectivity Receiver");
        try {
            if (connReceiver != null) {
                context.unregisterReceiver(connReceiver);
                connReceiver = null;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.toString());
        }
    }

    /**
     * Compares dotted version strings part by part as integers and returns a negative, zero or
     * positive value. Missing parts count as 0, so "2.0" equals "2.0.00", "2.0.01" is greater than
     * "2.0.00", and "10.0" is greater than "2.0.00".
     */
    private static int compareVersion(String version, String base) {
        String[] v = version.split("\\.");
        String[] b = base.split("\\.");
        for (int i = 0; i < Math.max(v.length, b.length); i++) {
            int diff = Integer.compare(versionPart(v, i), versionPart(b, i));
            if (diff != 0) return diff;
        }
        return 0;
    }

    /**
     * Returns the leading digits of part i as a number, or 0 when the part is missing or starts
     * with a non-digit.
     */
    private static int versionPart(String[] parts, int i) {
        if (i >= parts.length) return 0;
        // Removes everything from the first non-digit onward: "00b" becomes "00" (0) and "7rc"
        // becomes 7. A digit run too long for an int makes parseInt throw NumberFormatException.
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

       /**
        * Decides whether the service is enabled, updates the stored theft-protection and boot-time
        * state, checks the service functions, and only then registers the runtime broadcast
        * receivers. Every early return happens before any receiver is registered.
        */
       private void registerRcv(Context context) {

        String csc = SemSystemProperties.get("ro.csc.sales_code");
        String rmmProp = SemSystemProperties.get("ro.security.vaultkeeper.feature");
        EngineeringModeManager emMgr = new EngineeringModeManager(context);
        Log.d(TAG, "CSC : " + csc + " , Rmm prop : " + rmmProp + ", VaultKeeper : " + rmmProp);


        String enableProp = PushUtil.getRlcDebugProp(context,"rlc.cscFeature");
        // True only when the engineering-mode manager is connected and reports status 1 for the
        // deactivate key.
        boolean enableRMMbyEM =
        (emMgr.isConnected() && emMgr.getStatus(MODE_DEACTIVATE_REMOTE_LOCK) == 1);
        Log.d(TAG, "EM EMEnable : " + enableRMMbyEM);

        boolean enableRMMbyCsc = SemCscFeature.getInstance().getBoolean(CscFeature_RMM_EnableCode);

        // A true CSC feature is saved to secure storage, so a later run still counts as enabled
        // through cscEnable even if the feature reads false.
        if (enableRMMbyCsc){
            RLCUtil.getInstance(context).setStringInSecure("cscEnable",String.valueOf(enableRMMbyCsc));
        }

        String cscEnable = RLCUtil.getInstance(context).getStringInSecure("cscEnable");

        Log.d(TAG, "CscFeature_RMM_EnableCode : " + enableRMMbyCsc + " ," + enableProp + " ," + cscEnable );

        // && binds tighter than ||, so the first test is (cscEnable non-empty and "true"); any one
        // of the four sources enables the service.
        if (!TextUtils.isEmpty(cscEnable) && Boolean.valueOf(cscEnable)  ||  enableRMMbyCsc || "true".equals(enableProp) || RLCUtil.getInstance(context).isRMMEnable()) {
            String currentStatus = RLCUtil.getInstance(context).getRLCStatus();
            try {

                // An empty status ends the method here, inside the try, before any state is
                // written or any receiver is registered.
                if (TextUtils.isEmpty(currentStatus)){
                    Log.d(TAG,"Not target device in P OS");
                    return;
                }

                String rlcPkgVersion = PushUtil.getRLCClientVersionName(context);

                // Theft protection is turned on only when engineering mode is off, the status is
                // "Completed" or "Prenormal", the client version is at least 2.0.00 under
                // compareVersion, and no "factoryReset" value is stored. An unparsable version
                // throws and is caught below.
                if (!enableRMMbyEM && (currentStatus.equals("Completed") || currentStatus.equals("Prenormal") || TextUtils.isEmpty(currentStatus)) && !TextUtils.isEmpty(rlcPkgVersion) && compareVersion(rlcPkgVersion, "2.0.00") >= 0  && TextUtils.isEmpty(PreferencesUtil.getString(context,"factoryReset"))) {
                    Log.d(TAG, "Theft protection support device");
                    RLCUtil.getInstance(context).setTheftProtection();
                    if ("Prenormal".equals(RLCUtil.getInstance(context).getRLCStatus())) {
                        Log.d(TAG, "Device Status is prenormal");
                        PreferencesUtil.setString(context, "theftptc", "Y");
                    }
                }
                // With engineering mode on and the status "Prenormal", the flags are set directly
                // and "factoryReset" is set to "N". That non-empty value keeps the
                // theft-protection branch above from running on later calls.
                if (enableRMMbyEM  && currentStatus.equals("Prenormal")) {
                    Log.d(TAG, "EM Mode enabled");
                    PreferencesUtil.setString(context, "theftptc", "Y");
                    RLCUtil.getInstance(context).setStringInSecure("3rd","Y");
                    PreferencesUtil.setString(context,"factoryReset","N");
                }


            }catch (Exception e) {

                Log.d(TAG, "Exception : " + e.toString());
                e.printStackTrace();
            }

            // Stores the first time this runs as "bootTime" in secure storage and never overwrites
            // it afterwards.
            String tmpSec = RLCUtil.getInstance(context).getStringInSecure("bootTime");
            if (TextUtils.isEmpty(tmpSec)) {
                tmpSec = String.valueOf(System.currentTimeMillis());
                Log.d(TAG, "There is no boot Time : " + tmpSec);

                RLCUtil.getInstance(context).setStringInSecure("bootTime",tmpSec);
            }


            try {
                // A false result or an exception from checkRMMFunctions stops the method before
                // any receiver is registered.
                if (RLCUtil.getInstance(context).checkRMMFunctions() == false) {
                    Log.d(TAG, "Error in RMM Function");
                    return;
                }

            } catch (Exception e) {
                Log.d(TAG, "Exception in RMMManager : " + e.toString());
                return;
            }
            // Unlike the TIME_SET case, this overwrites "boot_time" on every successful run.
            PreferencesUtil.setString(context,"boot_time",String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime()));

            Log.d(TAG, "[registerRcv]");

            IntentFilter intentFilter = new IntentFilter();
            GCMReceiver rcv = new GCMReceiver();
            intentFilter.addAction(INTENT_GCM_RECEIVE);
            intentFilter.addCategory(RMM_PACKAGE_NAME);

            intentFilter.addAction(INTENT_GCM_REG_ID);
            intentFilter.addCategory(RMM_PACKAGE_NAME);

            intentFilter.addAction(INTENT_GCM_REG_COMPETE);

            intentFilter.addAction(INTENT_GCM_REG_CANCEL);
            // Only broadcasters that hold GCM_RCV_PERMISSION can deliver to this receiver.
            context.registerReceiver(rcv, intentFilter, GCM_RCV_PERMISSION, null);

            IntentFilter systemFilter = new IntentFilter();
            SYSTEMReceiver sysRcv = new SYSTEMReceiver();
            systemFilter.addAction(INTENT_SYS_BOOT_COMPLETE);

            systemFilter.addAction(INTENT_SYS_NOTI_CANCLE);
            // Boot-complete and notification-cancel broadcasts are accepted only from senders
            // holding SYS_PERMISSION.
            context.registerReceiver(sysRcv, systemFilter, SYS_PERMISSION, null);

            // The same SYSTEMReceiver instance is registered a second time, with no sender
            // permission, for time-change and user-switch broadcasts.
            systemFilter = new IntentFilter();
            systemFilter.addAction(INTENT_SYS_TIME_CHANGE);

            systemFilter.addAction(Intent.ACTION_USER_SWITCHED);
            context.registerReceiver(sysRcv,systemFilter);

            IntentFilter wakeupFilter = new IntentFilter();
            WakeUPReceiver wakeupRcv = new WakeUPReceiver();
            wakeupFilter.addAction(INTENT_WAKE_UP_CLIENT);
            wakeupFilter.addDataScheme("rlc");
            wakeupFilter.addDataAuthority("operation.initialize", null);
            context.registerReceiver(wakeupRcv, wakeupFilter);

            // One receiver handles every retry action, plus the second and third device-check
            // actions.
            IntentFilter retryFilter = new IntentFilter();
            RetryReceiver retryRcv = new RetryReceiver();
            retryFilter.addAction(INTENT_RETRY_SPPREG_);

            retryFilter.addAction(INTENT_RETRY_C2DMREG);

            retryFilter.addAction(INTENT_RETRY_GCMREG);

            retryFilter.addAction(INTENT_RETRY_TOKEN);

            retryFilter.addAction(INTENT_RETRY_HTTP);

            retryFilter.addAction(INTENT_RETRY_COMPETE);

            retryFilter.addAction(INTENT_RETRY_PREPARE);

            retryFilter.addAction(INTENT_RETRY_UNLOCK_ALERT);

            retryFilter.addAction(INTENT_RETRY_CEHCKDVC);

            retryFilter.addAction(INTENT_RETRY_REPORT);

            retryFilter.addAction(INTENT_RETRY_SPPREQ);

            retryFilter.addAction(INTENT_RETRY_GCMREQ);

            retryFilter.addAction(INTENT_RETRY_DELIVERY);

            retryFilter.addAction(INTENT_RETRY_THEFT);

            retryFilter.addAction("com.samsung.android.rlc.SECOND_CHECK_DEVICE");

            retryFilter.addAction("com.samsung.android.rlc.THIRD_CHECK_DEVICE");
            context.registerReceiver(retryRcv, retryFilter);


            IntentFilter sppFilter = new IntentFilter();
            SPPReceiver sppRcv = new SPPReceiver();
            sppFilter.addAction(INTENT_SPP_MESSAGE);

            sppFilter.addAction(INTENT_SPP_ACK_RESULT);

            sppFilter.addAction(INTENT_SPP_REG_CHANGE);

            sppFilter.addAction(INTENT_SPP_ERROR);
            context.registerReceiver(sppRcv, sppFilter);

            IntentFilter initFilter = new IntentFilter();
            InitalizeReceiver initRcv = new InitalizeReceiver();
            initFilter.addAction(INTENT_INIT_DVC);
            // The initialize and blink-unlock receivers both require senders to hold
            // INTENT_INIT_PERMISSION.
            context.registerReceiver(initRcv, initFilter, INTENT_INIT_PERMISSION, null);

            IntentFilter blink_filter = new IntentFilter();
            UnlockReceiver blink_rcv = new UnlockReceiver();
            blink_filter.addAction("com.samsung.android.action.RMM_BLINK_UNLOCK");
            context.registerReceiver(blink_rcv, blink_filter, INTENT_INIT_PERMISSION, null);


        } else {
            Log.d(TAG, "This device not support rmm service");
        }
    }



    /**
     * Public entry point that queues an operation for the worker thread; it returns right away,
     * without waiting for the operation to run.
     */
    public static void startTask(Context context, Bundle bundle, int operation) {
        // A null context or an UNKNOWN operation is dropped silently.
        if (context == null || operation == UNKNOWN) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("type", operation);

        // The bundle's extras are merged after "type" is set, so a "type" key in the bundle would
        // replace the operation code.
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        Log.d(TAG, "startTask : " + getOperationName(operation));
        // Goes through getInstance, so every request lands in the one queue whatever Context is
        // passed.
        getInstance(context).queue.add(new RmmTaskObject(intent));
    }
}
