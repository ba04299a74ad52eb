/*
 * Checks that the front-app monitor sends the front-package-changed broadcast, addressed to the
 * speech assistant package, only while the driving mode setting is on. Front changes are reported
 * through setFront on a new utility object. The broadcasts are read back from the application
 * after the main looper is idled.
 */
package com.android.server;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 75: per-front-app device tweaks: in car mode the speech assistant hears of every front-app change. */
@RunWith(RobolectricTestRunner.class)
public class OpCommonFrontMonitorTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        // Every test starts with the foreground uid node present but empty.
        deviceFile("/proc/fg_info/fg_uids", "");
        set(OpCommonFrontMonitor.getInstance(), "mContext", null); // a context an earlier test may have left
    }

    @Test
    public void carModeTellsTheSpeechAssistant() {
        // The monitor is a process-wide singleton, which is why setUp clears its context before
        // init is called again.
        OpCommonFrontMonitor monitor = OpCommonFrontMonitor.getInstance();
        monitor.init(mContext);
        OnePlusUtil util = new OnePlusUtil();
        util.setFront("com.a.Main", "com.a", 10100, 100); // not in car mode: nobody told
        // Broadcasts from a front change are recorded only after the main looper runs the work
        // posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(mContext).getBroadcastIntents().stream()
                .noneMatch(i -> "oneplus.action.front_package_changed".equals(i.getAction())));
        // Driving mode is stored for the current user; setting it to 1 before the second front
        // change makes that change the only one announced.
        Settings.Secure.putIntForUser(mContext.getContentResolver(), "driving_mode_state", 1, UserHandle.USER_CURRENT);
        util.setFront("com.b.Main", "com.b", 10200, 200);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> told = shadowOf(mContext).getBroadcastIntents().stream()
                .filter(i -> "oneplus.action.front_package_changed".equals(i.getAction())).toList();
        // Exactly one broadcast arrives: the earlier change, made while driving mode was off, is
        // not sent late.
        assertEquals(1, told.size());
        assertEquals("com.b", told.get(0).getStringExtra("frontpackage"));
        // The previous front package is sent as lfrontpackage, so the monitor kept the first
        // change even though it did not announce it.
        assertEquals("com.a", told.get(0).getStringExtra("lfrontpackage"));
        assertEquals("com.heytap.speechassist", told.get(0).getPackage());
    }
}
