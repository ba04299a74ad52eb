package com.android.server;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IAlarmListener;
import android.content.res.OemFrameworkResources;
import android.provider.Settings;

import com.android.internal.os.BackgroundThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Host003Rest;

/** Job 72: the OEM alarm policy hooks as the alarm manager calls them. */
@RunWith(RobolectricTestRunner.class)
public class OpAlarmManagerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private OpAlarmManager mAlarms;

    @Before
    public void setUp() throws Exception {
        freshRoot();
        mAlarms = new OpAlarmManager();
        Host003Rest.Alarms host = new Host003Rest.Alarms(mContext); // the alarm manager's part
        mAlarms.initInstance(host.service, new OemFrameworkResources.Device(mContext));
        mAlarms.onStart(host);
    }

    private static IAlarmListener listener() {
        return new IAlarmListener.Stub() {
            @Override
            public void doAlarm(android.app.IAlarmCompleteListener callback) {
            }
        };
    }

    @Test
    public void minimumTriggerDelays() {
        assertArrayEquals(new long[] {2000, 9000}, mAlarms.modifyMinTrigger(1000, 1500, 9000, 2, null, 10100,
                "com.android.deskclock", 5000)); // the clock: one second
        assertArrayEquals(new long[] {6000, 9000}, mAlarms.modifyMinTrigger(1000, 1500, 9000, 2, null, 1000,
                "android", 5000)); // a system uid: the default minimum
    }

    @Test
    public void aBadFrequentAlarmEntryLeavesTheBackgroundThreadRunning() {
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_ProcessManagement",
                "[{\"name\":\"config_oemBlackFrequentAlarm\",\"value\":[\"soon,com.app,TICK\",\"60000,com.app,SYNC\"]}]");
        shadowOf(BackgroundThread.get().getLooper()).idle(); // the entry without a number is skipped
        assertTrue(BackgroundThread.get().isAlive());
    }

    @Test
    public void alarmClocksWakeAndWhileIdleRules() {
        AlarmManager.AlarmClockInfo clock = new AlarmManager.AlarmClockInfo(0, null);
        assertEquals(3, mAlarms.updateFlag("com.app", 0, clock));
        assertEquals(1, mAlarms.updateFlag("com.iflytek.cmcc", 0, clock));
        assertEquals(4, mAlarms.updateFlag("com.app", 4, null));
        AlarmManagerService.Alarm plain = new AlarmManagerService.Alarm(2, 0, 0, 0, 0, null, listener(), 0, 10100, "com.app");
        assertTrue(mAlarms.ifNeedPending(plain)); // no while-idle flag: waits for the idle window
        AlarmManagerService.Alarm idle = new AlarmManagerService.Alarm(2, 0, 0, 0, 0, null, listener(), 8, 10100, "com.app");
        idle.statsTag = "*alarm*:com.app.TICK";
        assertFalse(mAlarms.ifNeedPending(idle));
        // an app's unrestricted while-idle repeat alarm loses the flag unless white-listed
        assertEquals(0, mAlarms.checkRepeatAlarmInWhiteList(idle, 10050, null));
        AlarmManagerService.Alarm system = new AlarmManagerService.Alarm(2, 0, 0, 0, 0, null, listener(), 8, 1000, "android");
        assertEquals(8, mAlarms.checkRepeatAlarmInWhiteList(system, 10050, null));
    }

    @Test
    public void networkAlarmsOfTheRestrictedPackageAreDropped() {
        AlarmManagerService.Alarm gms = new AlarmManagerService.Alarm(2, 0, 0, 0, 0, null, listener(), 0, 10010,
                "com.google.android.gms");
        gms.listenerTag = "GmsHeartbeat";
        assertTrue(mAlarms.ifDropPkgAlarm(gms, true)); // feature 117: GMS alarms dropped while restricted
        mAlarms.setPkgNetworkAlarmRestriction(false);
        assertFalse(mAlarms.ifDropPkgAlarm(gms, true));
        AlarmManagerService.Alarm other = new AlarmManagerService.Alarm(2, 0, 0, 0, 0, null, listener(), 0, 10100, "com.app");
        mAlarms.setPkgNetworkAlarmRestriction(true);
        assertFalse(mAlarms.ifDropPkgAlarm(other, true));
    }
}
