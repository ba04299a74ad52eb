/*
 * Builds the alarm policy hook directly over a bare host alarm service, with no boot, and calls
 * its checks one by one. It covers the maximum interval cap, the doze whitelist flag rewrite, the
 * listener-keyed alarm map, and the per-uid alarm count guard read from the host's batches. It
 * also checks how a new idle-until alarm replaces the batch of the pending one. The guard and the
 * idle-until step read and change the host's batch list and pending alarm fields directly.
 */
package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlarmManager;
import android.app.IAlarmListener;
import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** The OEM alarm policy hook: interval cap, too-many-alarms guard, doze whitelist, idle-until handling. */
@RunWith(RobolectricTestRunner.class)
public class SamsungAlarmManagerServiceTest {
    /**
     * Every alarm uses the same times and package; only the uid and the listener vary, and those
     * are what the checks key on.
     */
    private static AlarmManagerService.Alarm alarm(int uid, IAlarmListener listener) {
        return new AlarmManagerService.Alarm(AlarmManager.ELAPSED_REALTIME, 1000L, 1000L, 2000L, 0L, null, listener, 0, uid,
                "com.example.app");
    }

    private static IAlarmListener listener() {
        return new IAlarmListener.Stub() {
            @Override
            public void doAlarm(android.app.IAlarmCompleteListener callback) {
            }
        };
    }

    @Test
    public void alarmPolicies() {
        AlarmManagerService host = new AlarmManagerService();
        SamsungAlarmManagerService hook = new SamsungAlarmManagerService(RuntimeEnvironment.getApplication(), host);
        hook.onStart();
        // 1825 days is 1825 × 86,400,000 = 157,680,000,000 ms; that exact interval is returned
        // unchanged, and one millisecond more gives -1.
        long fiveYears = 1825L * 24 * 60 * 60 * 1000;
        assertEquals(fiveYears, hook.checkMaxInterval(fiveYears));
        assertEquals(-1L, hook.checkMaxInterval(fiveYears + 1));
        // The listed messaging package has flags 4 raised to 9, an unlisted package keeps 4, and 0
        // for the mms package comes back as 0.
        assertEquals(9, hook.applyDozeModeWhitelist("com.samsung.android.messaging", 4, null, null));
        assertEquals(4, hook.applyDozeModeWhitelist("com.example.app", 4, null, null));
        assertEquals(0, hook.applyDozeModeWhitelist("com.android.mms", 0, null, null));

        IAlarmListener l = listener();
        AlarmManagerService.Alarm a = alarm(10800, l);
        hook.putAlarmMaps(a);
        // Alarms are found by listener; the second removal is null because the first took the only
        // entry.
        assertSame(a, hook.removeAlarmMaps(null, l));
        assertNull(hook.removeAlarmMaps(null, l));

        // 500 alarms from one app uid: its next set is refused; 499 is fine, and system uids pass
        AlarmManagerService.Batch batch = new AlarmManagerService.Batch();
        // 499 alarms for uid 10800 pass the guard. The one added after makes 500, and the same
        // check then throws, with 500 in the message.
        for (int i = 0; i < 499; i++) {
            batch.add(alarm(10800, l));
        }
        host.mAlarmBatches.add(batch);
        ShadowBinder.setCallingUid(10800);
        hook.checkMaliciousAppLocked();
        batch.add(alarm(10800, l));
        try {
            hook.checkMaliciousAppLocked();
            fail("500 alarms");
        } catch (SecurityException expected) {
            assertTrue(expected.getMessage().contains("500"));
        }
        // The calling uid is now 1000, and 500 alarms under that uid in the same batch pass the
        // check.
        ShadowBinder.setCallingUid(1000);
        for (int i = 0; i < 500; i++) {
            batch.add(alarm(1000, l));
        }
        hook.checkMaliciousAppLocked();

        // a new idle-until alarm drops the batch of the one pending
        AlarmManagerService.Batch idle = new AlarmManagerService.Batch();
        host.mPendingIdleUntil = alarm(1000, l);
        idle.add(host.mPendingIdleUntil);
        host.mAlarmBatches.add(idle);
        // The host holds the 1000-alarm batch and the batch with the pending idle-until alarm;
        // setting a new idle-until alarm drops the latter, leaving one batch.
        hook.setPendingIdleUntilLocked(alarm(1000, l), false);
        assertEquals(1, host.mAlarmBatches.size());
    }
}
