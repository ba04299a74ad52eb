package com.android.server.am;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import start.HostStops;
import start.Hosts001Ui;
import start.Part003Amwm;
import start.Start;

/**
 * Job 27: a care process killed again and again is force-stopped through the host activity manager, which
 * drops the package's processes from its list.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessKilledTrackerTest {
    private IOpStartAppControl mControl;
    private ActivityManagerService mAms;

    private void boot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Part003Amwm part = new Part003Amwm();
        AmHosts003.setStatic(ProcessKilledTracker.class, "mInstance", null); // an earlier boot's, with its AMS
        Start.boot(context, part);
        mAms = part.ams;
        mControl = (IOpStartAppControl) OneplusContextStub.queryInterface(EStubType.oneplus_start_app_control);
    }

    /**
     * The process dies n times, gapSeconds apart (the host's appDiedLocked); whether its package runs still (a stop
     * the tracker asked for may end on another thread: waited for up to a second).
     */
    private boolean killed(ProcessRecord app, int n, int gapSeconds) throws Exception {
        for (int i = 0; i < n; i++) {
            SystemClock.sleep(gapSeconds * 1000L);
            mControl.handleAppKilledLocked(app);
        }
        shadowOf(OnePlusStartAppControl.mHandler.getLooper()).idleFor(Duration.ofMillis(1));
        for (int i = 0; i < 500 && HostStops.listed(app.processName, app.uid); i++) {
            Thread.sleep(20);
        }
        return HostStops.listed(app.processName, app.uid);
    }

    /** A care process of the installed app, in the activity manager's list and as the tracker gets it. */
    private ProcessRecord process(String pkg, int uid, int pid, int adj) throws Exception {
        Hosts001Ui.install(RuntimeEnvironment.getApplication(), pkg, uid);
        HostStops.process(pkg, uid);
        return AmHosts003.process(mAms, pkg, uid, pid, adj);
    }

    @Test
    public void aProcessKilledEightTimesInAMinuteIsStopped() throws Exception {
        boot();
        ProcessRecord app = process("com.crashy", 10401, 4401, 900);
        assertTrue(killed(app, 7, 1));
        assertFalse(killed(app, 1, 1));
    }

    @Test
    public void whichKillsCount() throws Exception {
        boot();
        ProcessRecord visible = process("com.visible", 10411, 4411, 200);
        assertTrue(killed(visible, 9, 1));
        // a minute or more apart: only the unbroken order of kills counts
        ProcessRecord slow = process("com.slow", 10413, 4413, 900);
        assertFalse(killed(slow, 8, 61));
        slow = process("com.slow", 10413, 4413, 900);
        ProcessRecord other = process("com.other", 10414, 4414, 900);
        killed(slow, 7, 61);
        killed(other, 1, 61);
        assertTrue(killed(slow, 1, 61));
    }
}
