/*
 * Exercises the activity manager hooks with no service behind them. Changes to the su white list
 * are posted to the given handler and show up only after the main looper runs. The other hooks
 * shown return their defaults.
 */
package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The AMS hooks as AMS calls them, with the su white list. */
@RunWith(RobolectricTestRunner.class)
public class HwActivityManagerServiceTest {
    @Test
    public void suWhiteListKeepsWhatIsAddedOnTheHandler() {
        HwActivityManagerService hooks = new HwActivityManagerService(null);
        Handler handler = new Handler(Looper.getMainLooper());
        hooks.addPackageNameToSuWhiteList(handler, "com.a");
        hooks.addPackageNameToSuWhiteList(handler, "com.b");
        // Still absent because the add is only posted; idling the main looper on the next line
        // applies both adds.
        assertFalse(hooks.isInWhiteList("com.a"));
        ShadowLooper.idleMainLooper();
        assertTrue(hooks.isInWhiteList("com.a"));
        // The list is joined with commas in the order the packages were added.
        assertEquals("com.a,com.b", hooks.getAllPackageNamesOfSuWhiteList());
        hooks.removePackageNameFromSuWhiteList(handler, "com.a");
        ShadowLooper.idleMainLooper();
        assertFalse(hooks.isInWhiteList("com.a"));
        // A null name is reported as not in the list.
        assertFalse(hooks.isInWhiteList(null));
        hooks.clearSuWhiteList(handler);
        ShadowLooper.idleMainLooper();
        assertEquals("", hooks.getAllPackageNamesOfSuWhiteList());
        assertFalse(hooks.startProcessLocked(null));
        Object lookup = new Object();
        // The service hook hands back the very object it was given as its first argument.
        assertEquals(lookup, HwActiveServices.startServiceLocked(lookup, null, 1, 2, "p", true, true));
    }

    @Test
    public void shellCommandHookHandlesNothing() {
        HwActivityManagerShellCommand cmd = new HwActivityManagerShellCommand(null, null);
        // The shell command hook returns -1 for the command and false for the option, so the
        // host's own handling applies.
        assertEquals(-1, cmd.onCommand("start"));
        assertFalse(cmd.handleOption("--user"));
    }
}
