package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.HostStops;
import start.Hosts001Ui;
import start.Start;

/** The host activity manager's OOM adjustments: lmkd takes each at once. */
@RunWith(RobolectricTestRunner.class)
public class OomAdjustTest {
    /** An app that comes to the top runs as the top process, adjusted without waiting for a connection to lmkd. */
    @Test
    public void anAppAtTheTopIsAdjustedWithoutWaitingForLmkd() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Hosts001Ui.install(context, "com.example.top", 10740);
        Start.boot(context, new Start.Part[0]);
        long began = System.currentTimeMillis();
        HostStops.top("com.example.top", 10740, 5040);
        assertTrue(System.currentTimeMillis() - began < 2000); // lmkd's wait for a connection is 3 s
        ActivityManager.RunningAppProcessInfo top = null;
        for (ActivityManager.RunningAppProcessInfo p : context.getSystemService(ActivityManager.class).getRunningAppProcesses()) {
            top = p.pid == 5040 ? p : top;
        }
        assertEquals(ActivityManager.PROCESS_STATE_TOP, top.processState);
        assertEquals(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND, top.importance);
    }
}
