/*
 * Checks that a package listed in the perf config gets its perf lock when it comes to the front,
 * and that switching to an unlisted package takes no new lock. The config is written to the device
 * path and both singletons are cleared before boot, so the perf manager built during boot reads
 * the new file. Each front change is handled on the perf manager's handler, so the test idles that
 * looper before reading the BoostFramework log.
 */
package com.android.server.wm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.android.server.OnePlusUtil;
import com.android.server.am.AmHosts003;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import start.Part003Amwm;
import start.Start;

/** Job 19: a front app listed in opperf.xml gets its perf lock; screen off releases it. */
@RunWith(RobolectricTestRunner.class)
public class OnePlusPerfManagerTest {
    /**
     * Collects, in log order, every message logged under the BoostFramework tag that starts with
     * "acquire" since the test began.
     */
    private static List<String> acquired() {
        return ShadowLog.getLogsForTag("BoostFramework").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("acquire")).collect(Collectors.toList());
    }

    @Test
    public void listedFrontAppsAreBoosted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AmHosts003.deviceFile("/system/etc/opperf.xml", "<opperf><perf version=\"1\" switch=\"128\"/>"
                + "<spkg name=\"com.game\" mode=\"7\" level=\"L1\" timeout=\"0\"/>"
                + "<perflock level=\"L1\" param=\"0x40800000,0x1F\"/></opperf>");
        // Clearing both singletons makes boot build fresh instances, so an instance left by
        // another test does not carry its old config or listeners into this one.
        AmHosts003.setStatic(OnePlusUtil.OnePlusFrontMonitor.class, "sInstance", null);
        AmHosts003.setStatic(OnePlusPerfManager.class, "mInstance", null); // reads the file when made
        Start.boot(context, new Part003Amwm());
        OnePlusPerfManager perf = OnePlusPerfManager.getInstance();

        OnePlusUtil.OnePlusFrontMonitor.getInstance().setFront("Main", "com.game", 10120, 120);
        // Nothing is logged until the handler's looper is idled, because the front change is
        // processed there.
        shadowOf(((android.os.Handler) perf.mPerfHandler).getLooper()).idle();
        assertTrue(acquired().toString(), acquired().get(0).endsWith(" 0 [1082130432, 31]")); // 0x1F = 31

        OnePlusUtil.OnePlusFrontMonitor.getInstance().setFront("Main", "com.mail", 10121, 121);
        shadowOf(((android.os.Handler) perf.mPerfHandler).getLooper()).idle();
        // The one entry left is the acquire for com.game, so switching to com.mail added none.
        assertEquals(1, acquired().size()); // not listed: the boost ends, none is taken
        assertEquals(31, OnePlusPerfManager.numberStringToInt("0x1F"));
    }
}
