/*
 * Keeps alarm bookkeeping and diagnostics for the AlarmManagerService passed in as mService,
 * reading its batch list and pending idle-until alarm directly. Alarms are indexed by
 * PendingIntent target binder or by listener. Per-uid counts are rebuilt from the service's
 * batches to reject apps that reach a multiple of 500 alarms. A package whitelist rewrites alarm
 * flags, a set collects canceled PendingIntents, and alarm-clock changes are kept in a short
 * history and broadcast through a handler. Most remaining methods only log, converting
 * elapsed-realtime values to wall-clock text; onStart fills the whitelist, so whitelist checks
 * match nothing until it runs.
 */
package com.android.server;

import android.app.IAlarmListener;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.os.UserHandle;
import android.text.format.Time;
import android.util.Slog;
import android.util.SparseArray;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SamsungAlarmManagerService {
    static final boolean DEBUG;
    static final boolean DEBUG_SAFE;
    /**
     * 157,680,000,000 ms is 5 × 365 days × 86,400,000 ms per day, a five-year cap.
     */
    private static final long DEFAULT_MAX_INTERVAL = 157680000000L;
    static final boolean FEATURE_RESTRICT_ALARM_COUNT = true;
    private static final int MAX_RECENT_ALARMCLOCK_DUMP_SIZE = 10;
    static final int ALARM_STAT_MAX_ALARMS_ALLOWED = 500;
    static final String TAG = "SamsungAlarmManager";
    static final String[] defaultWhitelistPackages = {"com.samsung.android.messaging", "com.android.mms", "com.samsung.android.app.cocktailbarservice", "com.samsung.sec.mtv", "com.samsung.android.app.dtv.isdbt", "com.samsung.android.app.dtv.sbtvd"};
    /**
     * Insertion-ordered and duplicate-free, so re-adding a canceled PendingIntent keeps its first
     * position.
     */
    private final Set<PendingIntent> canceledList = new LinkedHashSet();
    Context mContext;
    /**
     * Keyed by uid; entries are reused across checks and only their counts are reset, so a uid
     * that has no alarms left stays with a count of 0.
     */
    final SparseArray<AlarmStat> mAlarmStats = new SparseArray<>();
    private final Map<IAlarmListener, AlarmManagerService.Alarm> mAlarmListenersMap = new HashMap();
    private final Map<IBinder, AlarmManagerService.Alarm> mOperationsMap = new HashMap();
    private ArrayList<String> mRecentAlarmClockInfoList = new ArrayList<>();
    final Set<String> mWhitelistPackages = new HashSet();
    final SamsungAlarmHandler mHandler = new SamsungAlarmHandler();
    AlarmManagerService mService;

    static {
        boolean isProductDev = Build.IS_DEBUGGABLE;
        // On debuggable builds the longer log forms that include elapsed times and raw fields are
        // chosen below.
        DEBUG_SAFE = isProductDev;
        DEBUG = isProductDev | true;
    }

    /**
     * Holds one uid's alarm total, recomputed from scratch on every checkMaliciousAppLocked call.
     */
    static class AlarmStat {
        public int count;
        public final int uid;

        public AlarmStat(int _uid) {
            this.uid = _uid;
        }
    }

    public SamsungAlarmManagerService(Context ctx, AlarmManagerService service) {
        this.mContext = ctx;
        this.mService = service;
        Slog.v(TAG, "SamsungAlarmManagerService created.");
    }

    public void onStart() {
        buildWhitelistForDozeMode();
    }

    /**
     * Repeated calls add no duplicates since the target is a set; the log loop prints every entry
     * in hash order.
     */
    void buildWhitelistForDozeMode() {
        this.mWhitelistPackages.addAll(Arrays.asList(defaultWhitelistPackages));
        for (String packageName : this.mWhitelistPackages) {
            Slog.v(TAG, "Add Dozemode Whitelist Package: " + packageName);
        }
    }

    public void clearAlarmMaps() {
        this.mOperationsMap.clear();
        this.mAlarmListenersMap.clear();
    }

    /**
     * PendingIntent alarms take precedence over listener alarms, and a later alarm with the same
     * key replaces the earlier entry. Keying by the target binder lets two PendingIntent objects
     * for the same target resolve to one entry.
     */
    public void putAlarmMaps(AlarmManagerService.Alarm a) {
        if (a.operation != null) {
            this.mOperationsMap.put(a.operation.getTarget().asBinder(), a);
        } else if (a.listener != null) {
            this.mAlarmListenersMap.put(a.listener, a);
        } else {
            Slog.d(TAG, "Alarm setImplLocked error because the alarm has no PendingIntent and listener : alarm : " + a);
        }
    }

    /**
     * Uses the same precedence and keys as putAlarmMaps; returns null when nothing matches or both
     * arguments are null.
     */
    public AlarmManagerService.Alarm removeAlarmMaps(PendingIntent op, IAlarmListener listener) {
        if (op != null) {
            return this.mOperationsMap.remove(op.getTarget().asBinder());
        }
        if (listener != null) {
            return this.mAlarmListenersMap.remove(listener);
        }
        Slog.d(TAG, "Alarm removeLocked error because the alarm has no PendingIntent and listener");
        return null;
    }

    public boolean isAlarmCountRestrictionSupported() {
        return FEATURE_RESTRICT_ALARM_COUNT;
    }

    /**
     * Rebuilds every uid's count by walking all batches, then tests only the calling uid. The
     * check fires on positive multiples of 500: with 499 or 501 alarms nothing happens, with 500
     * or 1000 it warns, dumps that uid's alarms and, for app uids only, throws SecurityException;
     * system uids are logged but not blocked.
     */
    public void checkMaliciousAppLocked() {
        int callingUid = Binder.getCallingUid();
        boolean checkAPK = UserHandle.isApp(callingUid);
        // Counts are zeroed rather than the array cleared, so existing AlarmStat objects are
        // refilled below.
        for (int i = 0; i < this.mAlarmStats.size(); i++) {
            this.mAlarmStats.valueAt(i).count = 0;
        }
        // Recount the registered alarms per uid
        Iterator<AlarmManagerService.Batch> it = this.mService.mAlarmBatches.iterator();
        while (it.hasNext()) {
            AlarmManagerService.Batch b = it.next();
            int n = b.size();
            for (int j = 0; j < n; j++) {
                AlarmManagerService.Alarm a = b.get(j);
                int uid = a.uid;
                AlarmStat as = this.mAlarmStats.get(uid);
                if (as == null) {
                    as = new AlarmStat(uid);
                    this.mAlarmStats.put(uid, as);
                }
                as.count++;
            }
        }
        AlarmStat as = this.mAlarmStats.get(callingUid);
        if (as != null && as.count > 0 && as.count % ALARM_STAT_MAX_ALARMS_ALLOWED == 0) {
            String errorMsg = "!@Too many alarms (" + as.count + ") registered from uid " + as.uid;
            Slog.w(TAG, errorMsg);
            dumpAlarmsLocked(callingUid);
            if (checkAPK) {
                throw new SecurityException(errorMsg);
            }
        }
    }

    /**
     * Intervals up to and including five years pass unchanged; anything longer is logged and
     * replaced by -1, which the caller has to treat as rejected.
     */
    public long checkMaxInterval(long interval) {
        if (interval <= DEFAULT_MAX_INTERVAL) {
            return interval;
        }
        Slog.w(TAG, "Suspiciously long interval " + interval + " millis; Max interval is " + DEFAULT_MAX_INTERVAL + " / CU:" + Binder.getCallingUid() + " / CP:" + Binder.getCallingPid());
        return -1L;
    }

    void dumpAlarmsLocked(int uid) {
        Iterator<AlarmManagerService.Batch> it = this.mService.mAlarmBatches.iterator();
        while (it.hasNext()) {
            AlarmManagerService.Batch b = it.next();
            int n = b.size();
            for (int j = 0; j < n; j++) {
                AlarmManagerService.Alarm a = b.get(j);
                if (a.uid == uid) {
                    // The printed index is the position inside the current batch, so numbering
                    // restarts for each batch.
                    Slog.v(TAG, "#" + j + ":  alarm(s) for " + a.operation);
                }
            }
        }
    }

    public void notifySetAlarm(AlarmManagerService.Alarm a, boolean allowWhileIdle) {
        String labelExactness;
        Time t = new Time();
        // Wall-clock time of boot: current time minus time since boot, used to turn elapsed-based
        // trigger times into dates.
        long curBootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // Types 0 and 1 are wall-clock alarms and are used as is; higher types are
        // elapsed-realtime alarms. Example: now 1,000,000 and elapsed 400,000 give boot at
        // 600,000, so a type-2 alarm with when 50,000 prints as 650,000.
        t.set((a.type > 1 ? curBootTime : 0) + a.when);
        String time = t.format2445();
        // An alarm with no delivery window (earliest equals latest elapsed time) is labeled exact.
        if (a.whenElapsed == a.maxWhenElapsed) {
            labelExactness = "setExact";
        } else {
            labelExactness = "setInexact";
        }
        String label = labelExactness + (a.operation != null ? " Intent" : " Listener");
        try {
            if (!DEBUG_SAFE) {
                Slog.d(TAG, label + " (T:" + a.type + "/F:" + a.flags + "/AC:" + allowWhileIdle + ") " + time + " - CU:" + Binder.getCallingUid() + "/CP:" + Binder.getCallingPid());
            } else if (a.operation != null) {
                Slog.d(TAG, label + " (T:" + a.type + "/F:" + a.flags + "/AC:" + allowWhileIdle + ") " + time + " (O:" + a.when + "/E:" + a.whenElapsed + "/ME:" + a.maxWhenElapsed + "/RI:" + a.repeatInterval + ") nowELAPSED=" + SystemClock.elapsedRealtime() + " - CU:" + Binder.getCallingUid() + "/CP:" + Binder.getCallingPid() + "/op:" + a.operation);
            } else {
                Slog.d(TAG, label + " (T:" + a.type + "/F:" + a.flags + "/AC:" + allowWhileIdle + ") " + time + " (O:" + a.when + "/E:" + a.whenElapsed + "/ME:" + a.maxWhenElapsed + "/RI:" + a.repeatInterval + ") nowELAPSED=" + SystemClock.elapsedRealtime() + " - CU:" + Binder.getCallingUid() + "/CP:" + Binder.getCallingPid() + "/listener:" + a.listener);
            }
        } catch (Exception e) {
            // Failures while building the log line are printed and swallowed, so logging never
            // aborts setting the alarm.
            e.printStackTrace();
        }
    }

    public void notifySetLocked(int type, long triggerElapsed) {
        Time t = new Time();
        // triggerElapsed is always treated as elapsed realtime and shifted by the same boot offset
        // as notifySetAlarm.
        t.set((System.currentTimeMillis() - SystemClock.elapsedRealtime()) + triggerElapsed);
        Slog.i(TAG, "setLocked to kernel - T:" + type + " / " + t.format2445() + ", SetElapsed=" + triggerElapsed + ", nowELAPSED=" + SystemClock.elapsedRealtime());
    }

    public void notifyWaitForAlarm(int triggerList) {
        if (!DEBUG_SAFE) {
            Slog.d(TAG, "Expired : " + triggerList);
            return;
        }
        Slog.d(TAG, "Expired : " + triggerList + ", nowELAPSED=" + SystemClock.elapsedRealtime() + " newRTC=" + System.currentTimeMillis());
    }

    public void notifyRemoveAlarmAction(String action, String packageName) {
        Slog.d(TAG, "Remove alarm for next reason : " + action + " : package: " + packageName);
    }

    public void notifyRemoveCancelAlarmAction(String action, String packageName) {
        Slog.d(TAG, "Remove Cancel alarm for android package : " + action + " : package: " + packageName);
    }

    public void notifyRemoveAlarmActionFromMARs(String action, String packageName, int uid) {
        Slog.d(TAG, "Remove alarm for next reason : " + action + " : package: " + packageName + " : uid : " + uid);
    }

    public void notifySetTime(long millis) {
        Slog.w(TAG, "setTime : " + millis + " CU:" + Binder.getCallingUid() + "/CP:" + Binder.getCallingPid());
    }

    public void notifySetTimeZone(String tz) {
        Slog.w(TAG, "setTimeZone : " + tz + " CU:" + Binder.getCallingUid() + "/CP:" + Binder.getCallingPid());
    }

    public void notifySendAlarmEvent() {
        Slog.w(TAG, "send alarm event :  CU:" + Binder.getCallingUid() + "/CP:" + Binder.getCallingPid());
    }

    public void notifySetAutoPowerUp(String action) {
        Slog.w(TAG, "setAutoPowerUp : " + action + " CU:" + Binder.getCallingUid() + "/CP:" + Binder.getCallingPid());
    }

    public void notifyAlarmClockChanged(AlarmManagerService.Alarm alarm, String type) {
        // Dropping any queued message first coalesces bursts of changes into a single broadcast.
        this.mHandler.removeMessages(1);
        this.mHandler.sendEmptyMessage(1);
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date(System.currentTimeMillis()));
        this.mRecentAlarmClockInfoList.add(time + " [" + type + "] " + alarm + ", callingUid=" + Binder.getCallingUid());
        // Keeps at most the 10 newest entries by dropping the oldest after each add.
        if (this.mRecentAlarmClockInfoList.size() > 10) {
            this.mRecentAlarmClockInfoList.remove(0);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs this service and runs handleMessage there.
     */
    private class SamsungAlarmHandler extends Handler {
        public static final int SEND_ALRM_CLOCK_CHANGED = 1;

        public SamsungAlarmHandler() {
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            // Only code 1 (SEND_ALRM_CLOCK_CHANGED) is handled; the broadcast goes to all users.
            if (msg.what == 1) {
                Intent intent = new Intent("com.samsung.android.action.ALARM_CLOCK_CHANGED");
                SamsungAlarmManagerService.this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
            }
        }
    }

    /**
     * Reads alarm.operation without a null check, so it expects a PendingIntent alarm; listener
     * alarms go through notifyDeliverListenerLocked.
     */
    public void notifyDeliverLocked(AlarmManagerService.Alarm alarm, long nowELAPSED, boolean allowWhileIdle) {
        if (alarm == null) {
            return;
        }
        if (DEBUG_SAFE) {
            Slog.v(TAG, "Sending to uid : " + alarm.uid + " nowELAPSED=" + nowELAPSED + ", action=" + alarm.operation.getIntent().getAction() + " alarm=" + alarm + " allowWhileIdle=" + allowWhileIdle);
        } else {
            Slog.v(TAG, "Sending to uid : " + alarm.uid + " action=" + alarm.operation.getIntent().getAction() + " alarm=" + alarm);
        }
        // Bit 8 is the bit applyDozeModeWhitelist sets, so this logs alarms the whitelist rewrote
        // and that are still flagged.
        if ((alarm.flags & 8) != 0 && this.mWhitelistPackages.contains(alarm.packageName)) {
            Slog.d(TAG, "Send whitelist package alarm: " + alarm.operation);
        }
    }

    public void notifyDeliverListenerLocked(AlarmManagerService.Alarm alarm, long nowELAPSED, boolean allowWhileIdle) {
        if (alarm == null) {
            return;
        }
        if (DEBUG_SAFE) {
            Slog.v(TAG, "Sending to uid : " + alarm.uid + " nowELAPSED=" + nowELAPSED + ", listener=" + alarm.listener.asBinder() + " alarm=" + alarm + " allowWhileIdle=" + allowWhileIdle);
        } else {
            Slog.v(TAG, "Sending to uid : " + alarm.uid + " listener=" + alarm.listener.asBinder() + " alarm=" + alarm);
        }
        if ((alarm.flags & 8) != 0 && this.mWhitelistPackages.contains(alarm.packageName)) {
            // Prints whichever target the alarm has, preferring the PendingIntent.
            Slog.d(TAG, "Send whitelist package alarm: " + (alarm.operation == null ? alarm.listener : alarm.operation));
        }
    }

    public void dumpRecentAlarmClockInfo(PrintWriter pw) {
        // Nothing is written, not even the heading, when no alarm-clock change has been recorded.
        if (this.mRecentAlarmClockInfoList.size() > 0) {
            pw.println();
            pw.print("  ");
            pw.print("Recent AlarmClock Info:\n");
            Iterator<String> it = this.mRecentAlarmClockInfoList.iterator();
            while (it.hasNext()) {
                pw.println("    " + it.next());
            }
            pw.println();
        }
    }

    public void notifyCancelAlarm(PendingIntent operation, IAlarmListener listener) {
        // A non-null PendingIntent takes precedence; the listener is logged only when operation is
        // null.
        if (operation != null) {
            Slog.d(TAG, "Cancel Alarm calling from uid:" + Binder.getCallingUid() + " pid :" + Binder.getCallingPid() + " / op:" + operation);
            return;
        }
        Slog.d(TAG, "Cancel Alarm calling from uid:" + Binder.getCallingUid() + " pid :" + Binder.getCallingPid() + " / listener:" + listener);
    }

    /**
     * Only whitelisted packages whose flags include bit 4 are changed: bit 4 is cleared and bits 1
     * and 8 set. Example: flags 6 becomes (6 & ~4) | 9 = 2 | 9 = 11; flags 2 is returned
     * unchanged.
     */
    public int applyDozeModeWhitelist(String packageName, int flags, PendingIntent operation, IAlarmListener listener) {
        int newFlags = flags;
        // Whitelisted packages get flag 4 replaced by flags 1 and 8
        if (this.mWhitelistPackages.contains(packageName) && (flags & 4) != 0) {
            newFlags = (flags & -5) | 9;
            Slog.d(TAG, "Add whitelist package alarm: " + (operation == null ? listener : operation));
        }
        return newFlags;
    }

    /**
     * Returns the live set, not a copy, so changes made by the caller or by clearCancelAlarmList
     * are seen by both sides.
     */
    public Set<PendingIntent> getCancelAlarmList() {
        return this.canceledList;
    }

    public void clearCancelAlarmList() {
        this.canceledList.clear();
    }

    public void putCancelAlarmList(PendingIntent operation) {
        this.canceledList.add(operation);
    }

    /**
     * When an idle-until alarm is already set and this is not a rebatch, the batch holding it is
     * removed from the service's list and the method returns at once, so the loops never continue
     * over shifted indices. In every other case it only logs the new assignment; mAlarm.when is
     * converted as an elapsed time.
     */
    public void setPendingIdleUntilLocked(AlarmManagerService.Alarm mAlarm, boolean isRebatching) {
        Time format = new Time();
        format.set(mAlarm.when + (System.currentTimeMillis() - SystemClock.elapsedRealtime()));
        String formatTime = format.format2445();
        if (this.mService.mPendingIdleUntil != null && !isRebatching) {
            int numBatches = this.mService.mAlarmBatches.size();
            for (int nextBatch = 0; nextBatch < numBatches; nextBatch++) {
                AlarmManagerService.Batch batch = this.mService.mAlarmBatches.get(nextBatch);
                int numAlarms = batch.size();
                for (int nextAlarm = 0; nextAlarm < numAlarms; nextAlarm++) {
                    if (batch.get(nextAlarm) == this.mService.mPendingIdleUntil) {
                        this.mService.mAlarmBatches.remove(nextBatch);
                        Slog.d(TAG, "mPendingIdleUntil is already registered : " + this.mService.mPendingIdleUntil + ", Assign new mPendingIdleUntil " + formatTime + " : " + mAlarm);
                        return;
                    }
                }
            }
        }
        Slog.d(TAG, "Rebatching(" + isRebatching + ") Assign mPendingIdleUntil " + formatTime + " : " + mAlarm);
    }

    public void restorePendingWhileIdleAlarmsLocked(String reason) {
        Slog.d(TAG, "restore mPendingIdleUntil , Reason: " + reason);
    }

    /**
     * Only logs; when is treated as elapsed realtime and shown as wall-clock time using the boot
     * offset.
     */
    public void cancelPendingIdleUntil(AlarmManagerService.Alarm mPendingIdleUntil, String reason) {
        Time format = new Time();
        format.set(mPendingIdleUntil.when + (System.currentTimeMillis() - SystemClock.elapsedRealtime()));
        Slog.d(TAG, "Cancel mPendingIdleUntil " + format.format2445() + " : " + mPendingIdleUntil + " , Reason: " + reason);
    }
}
