/*
 * Declares setup with the alarm service and its inner object, shell-command and log-dump hooks,
 * and adjustment of an alarm's minimum trigger and flags. It also covers the deep-sleep whitelist
 * and mode, per-alarm drop, pending and repeat-whitelist checks, and a check on doze operation
 * tags.
 */
package com.android.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import java.io.PrintWriter;
import java.util.ArrayList;

/** The hook surface of OpAlarmManager, as its host calls it. */
public interface IOpAlarmManager {
    void initInstance(AlarmManagerService ams, Context context);

    void onStart(AlarmManagerService.AmsInner amsInner);

    boolean ifHandleCommand(PrintWriter pw, String[] args);

    boolean ifEnableLogDump();

    long[] modifyMinTrigger(long nowElapsed, long nominalTrigger, long triggerAtTime, int type, PendingIntent operation, int callingUid, String callingPackage, long defaultMin);

    int updateFlag(String callingPackage, int flags, AlarmManager.AlarmClockInfo alarmClock);

    boolean ifNeedPending(AlarmManagerService.Alarm alarm);

    void dumpNextWakeFromIdleInfo();

    void setDeepSleepWhitelist(int[] appids);

    void setDeepSleepMode(boolean enabled);

    /**
     * OpAlarmManagerInjector reaches this method by casting the oneplus_alarm_manager registration
     * to OpAlarmManager.
     */
    void setPkgNetworkAlarmRestriction(boolean enabled);

    boolean ifDropPkgAlarm(AlarmManagerService.Alarm alarm, boolean isHead);

    int checkRepeatAlarmInWhiteList(AlarmManagerService.Alarm alarm, int mSystemUiUid, AppStateTrackerImpl mAppStateTracker);

    boolean alleviateFirePendingLocked(ArrayList<AlarmManagerService.Alarm> pendingWhileIdleAlarms);

    boolean isBlackDozeOperation(String tag);
}
