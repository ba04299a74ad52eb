package com.ixlalor.android.server.iris;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.OemFrameworkResources;
import android.os.SystemClock;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 33: the extreme-MEMC usage timer counts two hours of video, then offers to turn the mode off. */
@RunWith(RobolectricTestRunner.class)
public class OpIrisMEMCTimerTest {
    private final Context mContext = new OemFrameworkResources.Device(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        freshRoot();
    }

    @Test
    public void twoHoursOfExtremeMemcPostTheTurnOffNotification() throws Exception {
        OpIrisService service = new OpIrisService(mContext);
        service.publish(mContext);
        service.systemReady(mContext);
        OpIrisChipManager chip = (OpIrisChipManager) get(service, "mIrisManager");
        chip.setVideoMemcExtremeSwitch(true); // the user turns extreme MEMC on
        OpIrisMEMCTimer timer = (OpIrisMEMCTimer) get(chip, "mTimer");
        timer.setExtremeMEMCStatus(true); // an extreme-MEMC video plays (the chip's handler)
        AlarmManager alarms = mContext.getSystemService(AlarmManager.class);
        assertEquals(SystemClock.elapsedRealtime() + 2 * 60 * 60 * 1000,
                shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        mContext.sendBroadcast(new Intent("stop_memc_120hz")); // the alarm goes off
        ShadowLooper.idleMainLooper();
        NotificationManager nm = mContext.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Extreme MEMC has run for 2 hours", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Turn off", n.actions[0].title.toString());
        mContext.sendBroadcast(new Intent("notification_turn_off")); // the user taps "Turn off"
        ShadowLooper.idleMainLooper();
        assertEquals(0, Settings.System.getInt(mContext.getContentResolver(), "op_iris_video_memc_extreme_status", 1));
        assertNull(shadowOf(nm).getNotification(1));
    }
}
