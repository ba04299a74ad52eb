package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.Part003Amwm;
import start.Start;

/** Job 10: the CPU load class (average of 3 samples of /proc/stat) goes to listeners when it changes. */
@RunWith(RobolectricTestRunner.class)
public class OPSystemCpuLoadMonitorTest {
    private long mBusy;
    private long mIdle;

    /** Runs the sampling for n periods (200 ms) of a CPU that is busy percent of the time. */
    private void load(int percent, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            mBusy += percent;
            mIdle += 100 - percent;
            AmHosts003.deviceFile("/proc/stat", "cpu  " + mBusy + " 0 0 " + mIdle + " 0 0 0\n");
            shadowOf(OPBroadcast.sThread.getLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void loadClassChangesReachListeners() throws Exception {
        Start.boot(RuntimeEnvironment.getApplication(), new Part003Amwm());
        List<OPSystemCpuLoadMonitor.SystemLoadType> heard = new ArrayList<>();
        OPSystemCpuLoadMonitor monitor = OPSystemCpuLoadMonitor.getInstance();
        OPSystemCpuLoadMonitor.ISystemLoadListener listener = heard::add;
        monitor.registerListener(listener);
        AmHosts003.set(monitor, "mHasSample", false); // sampling outlives a test, due at an earlier test's time
        AmHosts003.set(monitor, "mSampleStep", 0); // and so does its step: a sample, then a verdict on it
        monitor.scheduleSample(); // as the broadcast dispatch does when its delay strategy is on
        load(5, 8);
        heard.clear();
        load(90, 8); // over the very-high threshold (80)
        assertEquals(List.of(OPSystemCpuLoadMonitor.SystemLoadType.VERYHIGH), heard);
        load(90, 8); // same class: not told again
        assertEquals(1, heard.size());
        load(40, 8); // over medium (30)
        assertEquals(OPSystemCpuLoadMonitor.SystemLoadType.MEDIMU, heard.get(1));
        monitor.unregisterListener(listener);
    }
}
