/*
 * Stand-in for Android 9's com.android.server.AlarmManagerService (Android 15 moved and rewrote it
 * as com.android.server.alarm.AlarmManagerService), as far as the OEM alarm hook reads it: the
 * pending alarms in their delivery batches and the pending idle-until alarm; and as far as the
 * alarm hooks of part 003 (OpAlarmManager, OpAlarmAlignment) read it: the next wake-from-idle
 * alarm, the service lock, the OEM's inner-call surface AmsInner that the host hands the hooks,
 * the alignment reasons and the AOSP maxTriggerTime rule.
 */
package com.android.server;

import android.app.IAlarmListener;
import android.app.PendingIntent;
import android.os.Handler;
import android.os.WorkSource;

import com.android.server.AppStateTrackerImpl;

import java.util.ArrayList;

public class AlarmManagerService {
    public final ArrayList<Batch> mAlarmBatches = new ArrayList<>();
    public Alarm mPendingIdleUntil;
    /** The next alarm that may wake the device from idle, null when none. */
    public Alarm mNextWakeFromIdle;
    /** The service lock. */
    public final Object mLock = new Object();

    /** Why an alarm is handed to the OEM alignment. */
    public enum AlarmAlignmentReason {
        DOZE_SETALARM, DOZE_READDALARMLOCKED, FROZEN_SETALARM, FROZEN_TRIGGERALARM
    }

    /** The service's inner calls the OEM hooks make back into it (the host implements it). */
    public interface AmsInner {
        Handler getAlarmHandler();

        AppStateTrackerImpl getAppStateTracker();

        long convertToElapsedInner(long when, int type);

        long getMaxTriggerTime(long now, long triggerAtTime, long interval);

        void deliverAlarmsLockedInner(ArrayList<Alarm> triggerList, long nowElapsed);

        void removeLockedInner(PendingIntent operation, IAlarmListener listener);

        void setImplLockedInner(Alarm alarm, boolean rebatching, boolean doValidate);

        void reAddAlarmLockedInner(Alarm alarm, long nowElapsed, boolean doValidate);

        void cleanUpPendingWhileIdleAlarmsLocked();

        String getLabelForType(int type);
    }

    /** Alarms this close (ms) are not fuzzed. */
    static final long MIN_FUZZABLE_INTERVAL = 10000;

    /** The latest time a windowed alarm may fire: 3/4 of its interval (or futurity) later. */
    public static long maxTriggerTime(long now, long triggerAtTime, long interval) {
        long futurity = (interval == 0) ? (triggerAtTime - now) : interval;
        if (futurity < MIN_FUZZABLE_INTERVAL) {
            futurity = 0;
        }
        long max = triggerAtTime + (long) (.75 * futurity);
        return max < 0 ? Long.MAX_VALUE : max;
    }

    /** One alarm as the service keeps it. */
    public static class Alarm {
        public final int type;
        public long when;
        public long whenElapsed;
        public long maxWhenElapsed;
        public final long repeatInterval;
        public final PendingIntent operation;
        public final IAlarmListener listener;
        public final int flags;
        public final int uid;
        public final String packageName;
        public long windowLength;
        public long origWhen;
        public long expectedWhenElapsed;
        public long expectedMaxWhenElapsed;
        public String statsTag;
        public String listenerTag;
        public WorkSource workSource;

        public Alarm(int type, long when, long whenElapsed, long maxWhenElapsed, long repeatInterval,
                PendingIntent operation, IAlarmListener listener, int flags, int uid, String packageName) {
            this.type = type;
            this.when = when;
            this.whenElapsed = whenElapsed;
            this.maxWhenElapsed = maxWhenElapsed;
            this.repeatInterval = repeatInterval;
            this.operation = operation;
            this.listener = listener;
            this.flags = flags;
            this.uid = uid;
            this.packageName = packageName;
            this.origWhen = when;
            this.expectedWhenElapsed = whenElapsed;
            this.expectedMaxWhenElapsed = maxWhenElapsed;
            this.windowLength = maxWhenElapsed - whenElapsed;
        }
    }

    /** Alarms delivered together. */
    public static class Batch {
        private final ArrayList<Alarm> mAlarms = new ArrayList<>();

        public boolean add(Alarm alarm) {
            return mAlarms.add(alarm);
        }

        public int size() {
            return mAlarms.size();
        }

        public Alarm get(int index) {
            return mAlarms.get(index);
        }
    }
}
