package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IApplicationThread;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.SystemClock;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.HostServices;

/** The dynamic hidden app limits (DHA): process limits, hotness, parameters sent to lmkd. */
@RunWith(RobolectricTestRunner.class)
public class DynamicHiddenAppTest {
    private Application ctx;
    private String root;
    private ActivityManagerService ams;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        root = ctx.getFilesDir() + "/root";
        System.setProperty("program.root", root);
        new File(root + "/proc").mkdirs();
        new File(root + "/data/log").mkdirs();
        Files.write(new File(root + "/proc/meminfo").toPath(),
                "MemTotal: 3800000 kB\nMemFree: 102400 kB\nCached: 307200 kB\nRbinTotal: 81920 kB\nRbinAlloced: 30720 kB\n".getBytes());
        ams = HostServices.ams(ctx);
        // The host's task manager asks the package manager (not started here) for the system UI
        // service when it makes a process controller: answer it beforehand.
        java.lang.reflect.Field sysUi = ams.mActivityTaskManager.getClass().getDeclaredField("mSysUiServiceComponent");
        sysUi.setAccessible(true);
        sysUi.set(ams.mActivityTaskManager, new android.content.ComponentName("com.android.systemui", "SystemUIService"));
    }

    private ProcessRecord process(String name, int uid, int state, boolean running) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = name;
        ai.uid = uid;
        ProcessRecord app = new ProcessRecord(ams, ai, name, uid);
        app.mState.setCurProcState(state);
        if (running) {
            IApplicationThread thread = (IApplicationThread) Proxy.newProxyInstance(IApplicationThread.class.getClassLoader(),
                    new Class<?>[] {IApplicationThread.class}, new java.lang.reflect.InvocationHandler() {
                        final Binder binder = new Binder();

                        @Override
                        public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) {
                            return "asBinder".equals(m.getName()) ? binder : null;
                        }
                    });
            app.makeActive(thread, ams.mProcessStats);
        }
        return app;
    }

    private DynamicHiddenApp dha() {
        return new DynamicHiddenApp(ams, ams.mProcessList, ctx, ams.mConstants);
    }

    private void meminfo(long freeKb, long cachedKb) throws Exception {
        Files.write(new File(root + "/proc/meminfo").toPath(), ("MemTotal: 3800000 kB\nMemFree: " + freeKb + " kB\nCached: "
                + cachedKb + " kB\nRbinTotal: 81920 kB\nRbinAlloced: 30720 kB\n").getBytes());
    }

    /** Job 36: the empty/cached limits follow free memory in steps; old empty processes are killed. */
    @Test
    public void limitsFollowMemoryAndOldEmptyProcessesDie() throws Exception {
        DynamicHiddenApp dha = dha();
        // the combined budget grows by the step (2) up to MAX_EMPTY_APPS (24)
        dha.mMax_ES_Total = 20;
        assertEquals(22, dha.increment_ES_AppCount(20));
        dha.mMax_ES_Total = 23;
        assertEquals(24, dha.increment_ES_AppCount(23));
        // and shrinks from the current count, never under MIN_EMPTY_APPS + MIN_CACHED_APPS (8 + 4)
        dha.mMax_ES_Total = 24;
        assertEquals(14, dha.decrement_ES_AppCount(6, 10));
        assertEquals(12, dha.decrement_ES_AppCount(5, 4));

        // Low memory (10 MiB free, rbin 50 MiB unused): the empty limit steps down from 20 to 18.
        assertEquals(24, dha.mMaxEmpty);
        meminfo(10240, 0);
        assertEquals(18, dha.updateHiddenAppNum(3, 20));
        // At the floor (8 empty) the cached limit shrinks instead.
        assertEquals(8, dha.updateHiddenAppNum(10, 8));
        assertEquals(9, dha.mMaxCached);
        // Plenty (100 MiB free + 300 MiB cached - 50 MiB rbin) with the limit reached: back to the maximum.
        meminfo(102400, 307200);
        dha.mMaxEmpty = 18;
        assertEquals(24, dha.updateHiddenAppNum(3, 18));
        assertEquals(DynamicHiddenApp.MAX_CACHED_APPS, dha.mMaxCached);

        // Empty processes idle since before the cutoff (30 min ago) die when more than the trim
        // count (8) are empty.
        long cutoff = SystemClock.uptimeMillis() - 1800000L;
        ProcessRecord old = process("com.example.old", 10101, ActivityManager.PROCESS_STATE_CACHED_EMPTY, true);
        old.setLastActivityTime(cutoff - 1000);
        dha.killTimeOverEmptyProcess(old, 8, cutoff);
        assertFalse(old.isKilledByAm());
        dha.killTimeOverEmptyProcess(old, 9, cutoff);
        assertTrue(old.isKilledByAm());
        ProcessRecord recent = process("com.example.recent", 10102, ActivityManager.PROCESS_STATE_CACHED_EMPTY, true);
        recent.setLastActivityTime(cutoff + 1000);
        dha.killTimeOverEmptyProcess(recent, 9, cutoff);
        assertFalse(recent.isKilledByAm());
        // a cached process with activities is not an empty one
        ProcessRecord cached = process("com.example.cached", 10103, ActivityManager.PROCESS_STATE_CACHED_ACTIVITY, true);
        cached.setLastActivityTime(cutoff - 1000);
        dha.killTimeOverEmptyProcess(cached, 9, cutoff);
        assertFalse(cached.isKilledByAm());

        // The pass over the LRU list: with a limit of 2 empty processes, the least recent of
        // three (index 0) is killed; processes without a thread are not counted.
        dha.mMaxEmpty = 2;
        ProcessRecord e0 = process("com.example.e0", 10110, ActivityManager.PROCESS_STATE_CACHED_EMPTY, true);
        ProcessRecord gone = process("com.example.gone", 10111, ActivityManager.PROCESS_STATE_CACHED_EMPTY, false);
        ProcessRecord e1 = process("com.example.e1", 10112, ActivityManager.PROCESS_STATE_CACHED_EMPTY, true);
        ProcessRecord e2 = process("com.example.e2", 10113, ActivityManager.PROCESS_STATE_CACHED_EMPTY, true);
        long now = SystemClock.uptimeMillis();
        for (ProcessRecord p : Arrays.asList(e0, gone, e1, e2)) {
            p.setLastActivityTime(now);
        }
        dha.dhaProcessesLocked(new ArrayList<>(Arrays.asList(e0, gone, e1, e2)), null);
        assertTrue(e0.isKilledByAm());
        assertFalse(gone.isKilledByAm());
        assertFalse(e1.isKilledByAm());
        assertFalse(e2.isKilledByAm());
        assertEquals(2, dha.getBgProcCount(DynamicHiddenApp.BG_COUNT_EMPTY));
    }

    /** Job 37: launches raise a process's hotness; the two hottest are protected; kept processes. */
    @Test
    public void hotnessAndKeptProcesses() {
        DynamicHiddenApp dha = dha();
        ProcessRecord a = process("com.example.a", 10201, ActivityManager.PROCESS_STATE_CACHED_ACTIVITY, true);
        ProcessRecord b = process("com.example.b", 10202, ActivityManager.PROCESS_STATE_CACHED_ACTIVITY, true);
        ProcessRecord c = process("com.example.c", 10203, ActivityManager.PROCESS_STATE_CACHED_ACTIVITY, true);
        // a repeated update for the same process counts once: a 4, b 2, c 1
        for (ProcessRecord p : Arrays.asList(a, b, a, c, a, b, a, a)) {
            dha.updateHotnessAdj(p, DynamicHiddenApp.HOTNESS_ACTIVITY);
        }
        android.util.ArrayMap<?, ?> top = dha.getTopHotProcess();
        assertEquals(2, top.size());
        assertEquals(Arrays.asList("com.example.a"), top.get(10201));
        assertEquals(Arrays.asList("com.example.b"), top.get(10202));
        assertNull(top.get(10203));

        // kept: 0 none, 1 exception (sandboxed), 3 active launch, 4 ML launch (wins)
        assertEquals(0, dha.checkKeptProcess(c));
        ProcessRecord web = process("com.example.web:sandboxed_process0", 99001,
                ActivityManager.PROCESS_STATE_CACHED_ACTIVITY_CLIENT, true);
        assertEquals(1, dha.checkKeptProcess(web));
        DynamicHiddenApp.dha(c).isActiveLaunch = true;
        assertEquals(3, dha.checkKeptProcess(c));
        DynamicHiddenApp.dha(c).isMlLaunch = true;
        assertEquals(4, dha.checkKeptProcess(c));
    }

    /** Job 38: parameter overrides from the file; lmkd gets its parameters; the exception lists. */
    @Test
    public void parameterFileReachesLmkdAndLimits() throws Exception {
        DynamicHiddenApp dha = dha();
        ProcessList list = ams.mProcessList;
        int updates = ProcessListExt.getThresholdUpdates(list);
        Files.write(new File(root + "/data/log/dha_parameter.dat").toPath(), ("ro.cfg.low=900\n"
                + "ro.cfg.enable_multi_kill=true\n"
                + "ro.config.fha_cached_max=20\n"
                + "ro.config.fha_empty_rate=0.25\n"
                + "ro.config.dha_lmk_scale=1.5\n"
                + "ro.config.ams_exception_enable=true\n"
                + "mSzDHAStep:3\n"
                + "unknown.name=1\n").getBytes());
        dha.updateDHAParameter();
        assertEquals(Integer.valueOf(900), ProcessListExt.getLmkdParameter(list, DynamicHiddenApp.LmkdParameter.LMK_LOW_ADJ.ordinal()));
        assertEquals(Integer.valueOf(1), ProcessListExt.getLmkdParameter(list, DynamicHiddenApp.LmkdParameter.LMK_ENABLE_MULTI_KILL.ordinal()));
        assertNull(ProcessListExt.getLmkdParameter(list, DynamicHiddenApp.LmkdParameter.LMK_MEDIUM_ADJ.ordinal()));
        assertEquals(updates + 1, ProcessListExt.getThresholdUpdates(list));
        assertEquals(20, ams.mConstants.CUR_MAX_CACHED_PROCESSES);
        assertEquals(5, ams.mConstants.CUR_MAX_EMPTY_PROCESSES);
        dha.mMax_ES_Total = 18;
        assertEquals(21, dha.increment_ES_AppCount(18));
        StringWriter out = new StringWriter();
        dha.dumpLMKDParameter(new PrintWriter(out, true));
        assertTrue(out.toString().contains("ro.cfg.low 900"));

        // the static exception list: acore (flag 2) is kept by the AMS exception rule
        assertEquals(2, DynamicHiddenApp.isAMSExceptionProcess("android.process.acore"));
        assertEquals(-1, DynamicHiddenApp.isAMSExceptionProcess("com.example.a"));
        ProcessRecord acore = process("android.process.acore", 10001, ActivityManager.PROCESS_STATE_CACHED_EMPTY, true);
        assertEquals(1, dha.checkKeptProcess(acore));
        ProcessRecord other = process("com.example.z", 10301, ActivityManager.PROCESS_STATE_CACHED_EMPTY, true);
        assertEquals(0, dha.checkKeptProcess(other));
    }
}
