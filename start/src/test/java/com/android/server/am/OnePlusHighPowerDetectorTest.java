/*
 * Checks that a background power report handed to the detector becomes its power-hungry list, with
 * a level for each app and one notification, and that uninstalling or force-stopping an app takes
 * it back off. The report helper builds the record object itself and posts it as message 66004
 * straight to the detector's handler. It then drains that handler's looper, so the list is filled
 * before any assertion reads it.
 */
package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import com.ixlalor.highpower.HighPowerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import start.Part003Amwm;
import start.Start;

/** Job 12: the background power controller's report (66004) becomes the power-hungry list. */
@RunWith(RobolectricTestRunner.class)
public class OnePlusHighPowerDetectorTest {
    /** What OnePlusBGController.checkAbnBgmAh sends to the handler it was given. */
    private static void report(OnePlusHighPowerDetector detector, Object... records) throws Exception {
        OnePlusBGController.BGCAbnInfo info = new OnePlusBGController.BGCAbnInfo();
        // Records come as flat triples of package, uid and background mAh, so the loop steps by
        // three; the arguments must come in whole triples.
        for (int i = 0; i < records.length; i += 3) {
            // Every record shares the same fixed remaining arguments, including the 30 that the
            // level assertions below treat as the criterion.
            info.insert((String) records[i], (Integer) records[i + 1], 10, 0, (Double) records[i + 2], 30,
                    null, null, false, false, OnePlusBGController.OptType.S);
        }
        // The handler is a private field, so reflection reaches it; posting to it directly needs
        // no running background controller.
        java.lang.reflect.Field f = OnePlusHighPowerDetector.class.getDeclaredField("mHandler");
        f.setAccessible(true);
        Handler handler = (Handler) f.get(detector);
        handler.obtainMessage(66004, 0, 0, info).sendToTarget();
        // Idling the handler's looper runs the message on the test thread, so the list is ready
        // when report returns.
        shadowOf(handler.getLooper()).idle();
    }

    @Test
    public void appsOverTheirBudgetAreListedAndNotified() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes getInstance build a detector for this test's boot instead
        // of reusing one from an earlier test.
        AmHosts003.setStatic(OnePlusHighPowerDetector.class, "sInstance", null);
        Part003Amwm part = new Part003Amwm();
        Start.boot(context, part);
        OnePlusHighPowerDetector detector = OnePlusHighPowerDetector.getInstance(AmHosts003.ams(context), context, null);

        report(detector, "com.drain", 10110, 95.0, "com.widget", 10111, 40.0);
        List<HighPowerApp> hungry = detector.getBgPowerHungryList();
        assertEquals(2, hungry.size());
        assertEquals("com.drain", hungry.get(0).pkgName);
        assertEquals(3, hungry.get(0).powerLevel); // 95 mAh in the background over a 30 mAh criterion
        // 40 mAh over the same criterion gives the lowest level, 1, and the heavier drain is
        // expected first in the list.
        assertEquals(1, hungry.get(1).powerLevel);
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // One notification covers both listed apps.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        detector.informPkgRemoved("com.drain", 0); // uninstalled: off the list
        assertEquals(1, detector.getBgPowerHungryList().size());
        // Removing one app leaves the single notification in place while another app is still
        // listed.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        detector.postProcessOfForceStop("com.widget", 0); // the user stopped it
        // Once the last listed app is force-stopped, the notification is expected to be gone.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
