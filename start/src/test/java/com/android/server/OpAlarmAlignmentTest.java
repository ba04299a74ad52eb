package com.android.server;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IAlarmListener;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Host003Rest;

/** Job 71: with aggressive doze on and the screen off, app heartbeat alarms are aligned to 5-minute slots. */
@RunWith(RobolectricTestRunner.class)
public class OpAlarmAlignmentTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private OpAlarmAlignment mAlignment;

    @Before
    public void setUp() throws Exception {
        freshRoot();
        mAlignment = new OpAlarmAlignment();
        mAlignment.initInstance(new Host003Rest.Alarms(mContext), mContext); // the alarm manager's part
    }

    private static AlarmManagerService.Alarm heartbeat(long when, int uid) {
        IAlarmListener listener = new IAlarmListener.Stub() {
            @Override
            public void doAlarm(android.app.IAlarmCompleteListener callback) {
            }
        };
        AlarmManagerService.Alarm alarm = new AlarmManagerService.Alarm(0, when, when, when, 0, null, listener, 0, uid, "com.chat");
        alarm.listenerTag = "HEART_BEAT";
        return alarm;
    }

    @Test
    public void heartbeatsAlignWhileTheScreenIsOff() {
        Settings.System.putInt(mContext.getContentResolver(), "doze_mode_policy", 1);
        mAlignment.initAlarmAlignment(1000, 1000); // boot completed
        AlarmManagerService.Alarm alarm = heartbeat(1_000_123_456L, 10100);
        mAlignment.setAlarmAlignment(alarm, AlarmManagerService.AlarmAlignmentReason.DOZE_SETALARM, 0, 0);
        assertEquals(1_000_123_456L, alarm.when); // screen on: left as it is
        mContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mAlignment.setAlarmAlignment(alarm, AlarmManagerService.AlarmAlignmentReason.DOZE_SETALARM, 0, 0));
        assertEquals(1_000_200_000L, alarm.when); // the next 5-minute slot
        AlarmManagerService.Alarm system = heartbeat(1_000_123_456L, 1000);
        mAlignment.setAlarmAlignment(system, AlarmManagerService.AlarmAlignmentReason.DOZE_SETALARM, 0, 0);
        assertEquals(1_000_123_456L, system.when); // the system's alarms are not moved
    }
}
