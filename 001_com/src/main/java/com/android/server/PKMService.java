/*
 * Runs a native kernel measurement every five minutes, keeps a bounded history of results, and
 * reports detected modifications by writing that history to a log file and broadcasting a
 * notification. The constructor starts a handler thread and, only if its looper is obtained, a
 * Timer whose task posts an empty message to the handler and calls checkEvent. checkEvent holds a
 * partial wake lock only around the native call, then passes the result to displayEvent, which
 * parses it. checkEvent and getEventList both lock on the service instance, while the event list
 * itself is static and therefore shared by every instance.
 */
package com.android.server;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.service.tima.IPKMService;
import android.service.tima.TimaNative;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PKMService extends IPKMService.Stub {
    /**
     * Timer period in milliseconds: 300000 ms is five minutes between measurements.
     */
    private static final long PKM_TIMER_CHECK_INTERVAL = 300000;
    /**
     * Opcode and subcode are passed unchanged to the native check in checkEvent.
     */
    private static final int PKM_OPCODE_MEASUREMENT = 50000;
    private static final int PKM_SUBCODE_PKM = 10000;
    private static final String TAG = "PKMService";
    private static final boolean DBG = Build.IS_DEBUGGABLE;

    /**
     * Keys searched for in the native result; each value runs from the end of its key to the next
     * ';'.
     */
    private static final String TIMA_EVENT_MSG = "MSG=";
    private static final String TIMA_EVENT_STATUS = "TIMA_STATUS=";
    private static final String TIMA_ALERT_TITLE = "TIMA security measurement";
    /**
     * Both broadcasts in displayEvent reach only receivers holding this permission.
     */
    private static final String TIMA_INTENT_PERMISSION = "com.sec.enterprise.knox.permission.MDM_ENTERPRISE_TIMA_NOTIFICATION";
    private static final String PACKAGE_SECURITY_LOGUPLOAD_AGENT = "com.samsung.android.securitylogagent";
    private static final String TIMA_LOG_DIR = "/data/misc/tima";
    /**
     * Appended to the log directory together with a yyyyMMddHHmmss timestamp to form the log file
     * path.
     */
    private static final String TIMA_LOG_STEM = "/tima.log.";

    private Context mContext;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private HandlerThread pkmThread = null;
    PKMServiceHandler mPKMServiceHandler;

    private static final int PKM_START_ID = 0x01;
    private static final long PKM_TIMER_START_DELAY_FIRST_TIME = 300000;

    private static final String TIMA_EVENT_LKM_MODIFIED = "lkm_modified";
    private static final String TIMA_EVENT_KERNEL_MODIFIED = "kern_modified";
    private static final String TIMA_EVENT_SELINUX_OFF = "seandroid_off";
    private static final String TIMA_EVENT_KERNEL_METADATA_MODIFIED = "kern_metadata_modified";

    /**
     * Codes stored in the notification intent under the extra key "TIMA_STATUS=", chosen by the
     * MSG value.
     */
    private static final int EVENT_MSG_LKM_MODIFIED = 1;
    private static final int EVENT_MSG_SELINUX_OFF = 2;
    private static final int EVENT_MSG_KERNEL_MODIFIED = 3;
    private static final int EVENT_MSG_KERNEL_METADATA_MODIFIED = 4;

    /**
     * Cap on mEventList; displayEvent drops the oldest entry before appending, so the list never
     * holds more than 100.
     */
    private static final int TIMA_MAX_EVENTS = 100;
    private static final LinkedList<String> mEventList = new LinkedList<String>();

    public PKMService(Context context) {
        mContext = context;
        // Without a handler the timer is never started, so no periodic checks run.
        if(true == makePKMHandler()){
            startPKMTimer();
        }
    }

    /**
     * Every non-null result is recorded first; status 0 or 1 stops there, and only a known MSG
     * value leads to the log file rewrite and the broadcasts.
     */
    private void displayEvent(String result) {
        if(DBG) {
            Log.d(TAG, "TIMA MEASUREMENT Result: " + result);
        }
        if(result == null) {
            return;
        }

        if(mEventList.size() >= TIMA_MAX_EVENTS) {
            mEventList.removeFirst();
        }
        String dateTimeString;
        try {
            dateTimeString = Calendar.getInstance().getTime().toLocaleString();
        } catch (Exception e) {
            // A single space keeps the entry recordable when formatting the time fails.
            dateTimeString =" ";
            if(DBG) {
                Log.e(TAG, "toLocalString() exception");
            }
        }
        mEventList.add(dateTimeString + ": " + result);

        // If the key is absent, start is -1 and indexOf(';', -1) searches from 0, so end can still
        // be found; that is why start is checked as well.
        int start = result.indexOf(TIMA_EVENT_STATUS);
        int end = result.indexOf(';', start);

        if ( start == -1 || end == -1 ) {
            Log.w(TAG,"TIMA MEASUREMENT invalid status: " + result);
            return;
        }

        // Status "0" means the measurement passed.
        if ( "0".equals(result.substring(start + TIMA_EVENT_STATUS.length(), end))) {
            if(DBG) {
                Log.d(TAG,"TIMA MEASUREMENT success status: " + result);
            }
            return;
        }

        // Status "1" is an internal error and is not reported to the user.
        if ( "1".equals(result.substring(start + TIMA_EVENT_STATUS.length(), end))) {
            if(DBG) {
                Log.d(TAG,"TIMA Internal Error: " + result);
            }
            return;
        }

        // Any other status value counts as a detection, whose kind is read from the MSG field.
        start = result.indexOf(TIMA_EVENT_MSG);
        end = result.indexOf(';', start);
        if ( start == -1 || end == -1 ) {
            if(DBG) {
                Log.w(TAG, "TIMA MEASUREMENT invalid result: " + result);
            }
            return;
        }
        Intent it = new Intent("samsung.intent.action.knox.TIMA_NOTIFICATION");
        String message = result.substring(start + TIMA_EVENT_MSG.length(), end);
        // An unrecognised message returns before any file is written, although its entry is
        // already in mEventList.
        if (TIMA_EVENT_LKM_MODIFIED.equals(message)) {
            it.putExtra(TIMA_EVENT_STATUS, EVENT_MSG_LKM_MODIFIED);
        } else if (TIMA_EVENT_SELINUX_OFF.equals(message)) {
            it.putExtra(TIMA_EVENT_STATUS, EVENT_MSG_SELINUX_OFF);
        } else if (TIMA_EVENT_KERNEL_MODIFIED.equals(message)) {
            it.putExtra(TIMA_EVENT_STATUS, EVENT_MSG_KERNEL_MODIFIED);
        } else if (TIMA_EVENT_KERNEL_METADATA_MODIFIED.equals(message)) {
            it.putExtra(TIMA_EVENT_STATUS, EVENT_MSG_KERNEL_METADATA_MODIFIED);
        } else {
            if(DBG) {
                Log.w(TAG, "TIMA: Unknown message from TIMA APPs. Not notifying the user");
            }
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = sdf.format(new Date());
        try {
            // The "program.root" property prefixes every path and defaults to empty, which gives
            // the plain /data/misc/tima location.
            runCommand("mkdir -p " + System.getProperty("program.root", "") + TIMA_LOG_DIR);
        } catch (IOException ioe) {
            Log.e(TAG,"Failed to create " + TIMA_LOG_DIR);
        }
        try {
            runCommand("chmod 701 " + System.getProperty("program.root", "") + TIMA_LOG_DIR);
        } catch (IOException ioe) {
            Log.e(TAG,"Failed to change permissions of " + TIMA_LOG_DIR);
        }
        File tlog = null;
        File tima_dir = new File(System.getProperty("program.root", "") + TIMA_LOG_DIR);
        try {
          // Every existing file in the directory is removed, so only the newest log remains;
          // listFiles returns null when the directory is missing.
          File[] fileList = tima_dir.listFiles();
          if(fileList != null) {
            for (int i = 0; i< fileList.length ; i++) {
                tlog = fileList[i];
                tlog.delete();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        String fileloc = System.getProperty("program.root", "") + TIMA_LOG_DIR + TIMA_LOG_STEM + timestamp;
        try {
            // Each list entry becomes one line, so the file holds the whole history of up to 100
            // results, not just this one.
            java.nio.file.Files.write(new File(fileloc).toPath(), mEventList);
        } catch (IOException ioe) {
            Log.e(TAG,"Failed to write " + fileloc);
        }
        try {
            runCommand("chmod 640 " + fileloc);
        } catch (IOException ioe) {
            Log.e(TAG,"Failed to change permissions of " + fileloc);
        }
        // Until boot completes, the log is still written but no broadcast is sent.
        if(!TimaService.iBootCompleted) {
            Log.w(TAG,"displayEvent(): iBootCompleted==false");
            return;
        }
        // The first broadcast has no target package and carries the new log path.
        it.setPackage(null);
        it.putExtra("TIMA_LOG_FILE", fileloc);
        mContext.sendBroadcast(it, TIMA_INTENT_PERMISSION);
        // A second, targeted broadcast goes to the package named by the floating feature, or to
        // the default name; it carries no extras.
        String smART = SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_SMARTMANAGER_CONFIG_PACKAGE_NAME", "com.samsung.android.sm");
        if (isPackageExisted(mContext, smART)) {
            Intent dmit = new Intent("samsung.intent.action.knox.TIMA_NOTIFICATION");
            dmit.setPackage(smART);
            mContext.sendBroadcast(dmit, TIMA_INTENT_PERMISSION);
        }
    }

    /**
     * Runtime.exec splits the command string on whitespace, so arguments cannot contain spaces. If
     * the wait is interrupted, the thread's interrupt flag is set again, and the process and its
     * streams are released either way.
     */
    static void runCommand(String cmd) throws IOException {
        Process p = Runtime.getRuntime().exec(cmd);
        try {
            p.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            p.destroy();
            p.getOutputStream().close();
            p.getInputStream().close();
            p.getErrorStream().close();
        }
    }

    /**
     * Any package the package manager can resolve counts as existing; NameNotFoundException yields
     * false.
     */
    private boolean isPackageExisted(Context mContext, String packageName) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo != null) {
            return true;
        }
        return false;
    }

    private boolean makePKMHandler() {
        if (DBG) Log.d(TAG, "makePKMHandler");
        Looper msLooper = null;
        pkmThread = new HandlerThread("PKMService");
        pkmThread.start();
        // getLooper blocks until the started thread has prepared its looper and returns null if
        // the thread is no longer alive.
        msLooper = pkmThread.getLooper();
        if (msLooper != null) {
            mPKMServiceHandler = new PKMServiceHandler(msLooper);
            Log.d(TAG, "Success to get looper for PKMServiceHandler");
            return true;
        }else {
            Log.e(TAG, "Failed to get looper for PKMServiceHandler");
            return false;
        }
    }

    private void startPKMTimer() {
        if (DBG) Log.d(TAG, "startPKMTimer");
        mTimer = new Timer();
        mTimerTask = new PKMTimerTask();
        // The first run comes after the same five-minute delay as the period.
        mTimer.schedule(mTimerTask,
                PKM_TIMER_START_DELAY_FIRST_TIME, PKM_TIMER_CHECK_INTERVAL);
    }

    /**
     * Runs on the Timer's own thread, so checkEvent executes there rather than on the handler
     * thread.
     */
    private class PKMTimerTask extends TimerTask {

        private static final String TAG = "PKMTimerTask";

        @Override
        public void run() {
            if(DBG) Log.d(TAG, "PKM : PKMService scheduler is initialized");

            if (mPKMServiceHandler != null) {
                // The message is only delivered to the handler, while the measurement itself runs
                // synchronously on this timer thread.
                mPKMServiceHandler.sendEmptyMessage(PKMService.PKM_START_ID);
                checkEvent();
            } else {
                Log.e(TAG, "PKM Service Handler is not ready");
            }
        }
    }

    /**
     * Timer ticks and other callers are serialised by the lock. The wake lock keeps the CPU awake
     * only during the native call and is released before the parsing and file work in
     * displayEvent.
     */
    public String checkEvent() {
        synchronized (this) {
            PowerManager pm = (PowerManager) mContext.getSystemService(
                    Context.POWER_SERVICE);

            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wl.acquire();
            String result = timaCheckEvent(PKM_OPCODE_MEASUREMENT, PKM_SUBCODE_PKM);
            wl.release();
            displayEvent(result);
            return result;
        }
    }

    /**
     * Returns a copy of the list that displayEvent appends to.
     */
    public List<String> getEventList(int maxCount) {
        // The copy is taken under the same lock that checkEvent holds while appending, so it never
        // sees an append half-done.
        synchronized (this) {
            return new LinkedList<String>(mEventList);
        }
    }

    /**
     * Delegates directly to TimaNative and returns its result string unchanged, which may be null.
     */
    static String timaCheckEvent(int opCode, int opSubCode) { return TimaNative.timaCheckEvent(opCode, opSubCode); }

    /**
     * Handles messages on pkmThread's looper; handleMessage only defers to the base Handler.
     */
    private static class PKMServiceHandler extends Handler {

        public PKMServiceHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
