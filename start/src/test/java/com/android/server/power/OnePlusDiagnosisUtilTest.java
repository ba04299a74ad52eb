/*
 * Exercises two power-side helpers against a freshly reset device file tree. A bounded line log
 * preloads an existing file, keeps only its newest lines and writes them back on flush. A logging
 * job is registered with the job scheduler, and its runnable, called directly here, writes a
 * report to the log.
 */
package com.android.server.power;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.readDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Jobs 103 (bounded diagnosis log) and 104 (daily logging job). */
@RunWith(RobolectricTestRunner.class)
public class OnePlusDiagnosisUtilTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Resets the device files before each test so that a file written by one test cannot show
        // up in the next.
        freshRoot();
    }

    @Test
    public void keepsTheLastLinesAndPersistsThem() throws Exception {
        deviceFile("/data/system/power/diag.txt", "old1\nold2\n");
        OnePlusDiagnosisUtil log = new OnePlusDiagnosisUtil("/data/system/power/diag.txt", 3);
        log.log("new1");
        log.log("new2"); // four lines for three places: the oldest goes
        log.flushToFile();
        // Trace: the file supplies old1 and old2, and the two logs make four lines for a size of
        // 3. So old1 is dropped, and the other three are written back in order, each ending in a
        // newline.
        assertEquals("old2\nnew1\nnew2\n", readDevice("/data/system/power/diag.txt"));
        OnePlusDiagnosisUtil none = new OnePlusDiagnosisUtil("/data/system/power/none.txt", -5);
        none.log("x"); // a negative size records nothing
        none.flushToFile();
        assertEquals("", readDevice("/data/system/power/none.txt"));
    }

    @Test
    public void loggingJobIsScheduledAndReportsAfterTheFirstHour() throws Exception {
        OnePlusLoggingService.schedule(mContext);
        // The pending job is looked up by the same id that schedule registers it under, and the
        // next assert checks that id again.
        JobInfo job = mContext.getSystemService(JobScheduler.class).getPendingJob(1497401531);
        assertEquals(1497401531, job.getId());
        assertTrue(job.isRequireDeviceIdle());
        assertTrue(job.isRequireCharging());
        assertEquals(Duration.ofDays(1).toMillis(), job.getIntervalMillis());
        // Turned on before the run, so the report matched below has to carry oc=1.
        Settings.System.putInt(mContext.getContentResolver(), "optimal_power_save_mode_enabled", 1);
        OnePlusLoggingService.MDMRunnable run = new OnePlusLoggingService.MDMRunnable();
        run.setContext(mContext);
        ShadowLog.clear();
        // The log is cleared so that the match below only sees this run. The clock is then moved
        // two hours forward, past the first hour named in the test.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        run.run();
        assertTrue(ShadowLog.getLogsForTag("OpDeviceManagerInjector").stream()
                .anyMatch(l -> l.msg.contains("usersleep") && l.msg.contains("oc=1")));
    }
}
