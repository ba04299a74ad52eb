/*
 * Counts repeated kills of a process through handleAppKilledLocked and checks when the start-app
 * control force-stops its package. The activity manager's forceStopPackage is shadowed, so each
 * stop lands in the static STOPPED list as "package user". Boot clears that list, and killed
 * advances the clock between kills and then runs the control's handler, so each assertion sees
 * every stop made since boot.
 */
package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.Part003Amwm;
import start.Start;

/** Job 27: a care process killed again and again is force-stopped through the activity manager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessKilledTrackerTest.StoppingAms.class)
public class ProcessKilledTrackerTest {
    /** The host activity manager's force stop, recorded (the start's host has no package manager internals for it). */
    @Implements(value = ActivityManagerService.class, isInAndroidSdk = false)
    public static class StoppingAms {
        /**
         * Static, so it outlives a single test; boot clears it, and every access locks the list
         * itself.
         */
        static final List<String> STOPPED = new ArrayList<>();

        @Implementation
        protected void forceStopPackage(String packageName, int userId) {
            synchronized (STOPPED) {
                STOPPED.add(packageName + " " + userId);
            }
        }
    }

    private IOpStartAppControl mControl;
    private ActivityManagerService mAms;

    private void boot() {
        Context context = RuntimeEnvironment.getApplication();
        Part003Amwm part = new Part003Amwm();
        Start.boot(context, part);
        mAms = part.ams;
        mControl = (IOpStartAppControl) OneplusContextStub.queryInterface(EStubType.oneplus_start_app_control);
        synchronized (StoppingAms.STOPPED) {
            StoppingAms.STOPPED.clear();
        }
    }

    /** The process dies n times, gapSeconds apart (the host's appDiedLocked). */
    private List<String> killed(ProcessRecord app, int n, int gapSeconds) {
        for (int i = 0; i < n; i++) {
            // Under Robolectric, SystemClock.sleep moves the virtual clock forward instead of
            // waiting, so gaps of 61 s cost no real time.
            SystemClock.sleep(gapSeconds * 1000L);
            mControl.handleAppKilledLocked(app);
        }
        // One millisecond of idling runs whatever is due on the control's handler before the list
        // is read.
        shadowOf(OnePlusStartAppControl.mHandler.getLooper()).idleFor(Duration.ofMillis(1));
        synchronized (StoppingAms.STOPPED) {
            // Returns a copy, so later stops cannot change a list that has already been asserted
            // on.
            return new ArrayList<>(StoppingAms.STOPPED);
        }
    }

    @Test
    public void aProcessKilledEightTimesInAMinuteIsStopped() throws Exception {
        boot();
        ProcessRecord app = AmHosts003.process(mAms, "com.crashy", 10401, 4401, 900);
        // Seven kills a second apart stop nothing, so the threshold is the eighth kill.
        assertEquals(List.of(), killed(app, 7, 1));
        assertEquals(List.of("com.crashy -2", "com.crashy -2"), killed(app, 1, 1)); // by time and by order
    }

    @Test
    public void whichKillsCount() throws Exception {
        boot();
        // Built with 200 instead of 900, this process is never stopped, even after nine kills one
        // second apart.
        ProcessRecord visible = AmHosts003.process(mAms, "com.visible", 10411, 4411, 200);
        assertEquals(List.of(), killed(visible, 9, 1));
        // a minute or more apart: only the unbroken order of kills counts
        ProcessRecord slow = AmHosts003.process(mAms, "com.slow", 10413, 4413, 900);
        assertEquals(List.of("com.slow -2"), killed(slow, 8, 61));
        ProcessRecord other = AmHosts003.process(mAms, "com.other", 10414, 4414, 900);
        // The list is not cleared here. Seven more kills of com.slow, then one of com.other, then
        // an eighth of com.slow add no stop, because the other process's kill breaks com.slow's
        // unbroken run.
        killed(slow, 7, 61);
        killed(other, 1, 61);
        assertEquals(List.of("com.slow -2"), killed(slow, 1, 61));
    }
}
