/*
 * Boots the system with fake /proc/meminfo and GPU memory files and lets the background looper run
 * past the tracker's start delay. It then feeds the tracker counts of cached and empty processes.
 * A total of four is expected to write no report. A total of three writes one DropBox entry
 * holding dumpstate, total memory and the GPU file's line. A later low count inside the report
 * interval writes none. Each call is followed by idling the background looper because the report
 * is built there.
 */
package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.DropBoxManager;
import android.os.Looper;

import com.android.internal.os.BackgroundThread;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import start.Part003Amwm;
import start.Start;

/** Job 17: the memory tracker reports low cached/empty process counts to DropBox. */
@RunWith(RobolectricTestRunner.class)
public class OnePlusMemoryTrackerTest {
    @Test
    public void fewCachedProcessesGiveOneReportPerInterval() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null singleton forces a fresh tracker that reads this test's device files.
        AmHosts003.setStatic(OnePlusMemoryTracker.class, "mInstance", null);
        AmHosts003.deviceFile("/proc/meminfo", "MemTotal:        7759000 kB\nMemFree:          100000 kB\n");
        // The pid 1234 GPU line is expected verbatim in the report, which shows the GPU section
        // reads this file.
        AmHosts003.deviceFile("/sys/kernel/debug/kgsl/proc/1234/mem", "gpumem 4096\n");
        Start.boot(context, new Part003Amwm());
        Looper bg = BackgroundThread.getHandler().getLooper();
        shadowOf(bg).idleFor(Duration.ofMinutes(3)); // the tracker starts reporting 2 min after boot
        OnePlusMemoryTracker tracker =
                (OnePlusMemoryTracker) OneplusContextStub.queryInterface(EStubType.oneplus_memorytracker);
        DropBoxManager dropbox = context.getSystemService(DropBoxManager.class);

        tracker.checkIfNeedReport(2, 2, null); // 4 cached+empty: enough memory
        shadowOf(bg).idle();
        assertNull(dropbox.getNextEntry("memory_tracker", 0));

        // Two cached plus one empty makes three, below the limit, so a report is expected.
        tracker.checkIfNeedReport(2, 1, null);
        shadowOf(bg).idle();
        DropBoxManager.Entry entry = dropbox.getNextEntry("memory_tracker", 0);
        assertNotNull(entry);
        String text = entry.getText(100000);
        assertTrue(text, text.contains("== dumpstate: ") && text.contains("DeviceTotalMemory: ")
                && text.contains("gpumem 4096"));

        tracker.checkIfNeedReport(0, 0, null); // within the report interval
        shadowOf(bg).idle();
        // Asking only for entries newer than the first one's time checks that no second report was
        // written.
        assertNull(dropbox.getNextEntry("memory_tracker", entry.getTimeMillis()));
    }
}
