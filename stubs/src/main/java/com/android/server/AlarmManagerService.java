/*
 * Stand-in for Android 9's com.android.server.AlarmManagerService (Android 15 moved and rewrote it
 * as com.android.server.alarm.AlarmManagerService), as far as the OEM alarm hook reads it: the
 * pending alarms in their delivery batches and the pending idle-until alarm.
 */
package com.android.server;

import android.app.IAlarmListener;
import android.app.PendingIntent;

import java.util.ArrayList;

public class AlarmManagerService {
    public final ArrayList<Batch> mAlarmBatches = new ArrayList<>();
    public Alarm mPendingIdleUntil;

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
