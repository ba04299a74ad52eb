package com.android.server.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.ServiceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import start.Part001Ui;
import start.Start;

/** The knox container keyguard scrim, as the persona service shows and hides it. */
@RunWith(RobolectricTestRunner.class)
public class KnoxKeyguardScrimViewTest {
    private Context mContext;
    private KnoxKeyguardScrimView mScrim;

    @Before
    public void boot() {
        mContext = RuntimeEnvironment.getApplication();
        Start.boot(mContext, new Part001Ui());
        mScrim = ((PersonaManagerService) ServiceManager.getService("persona")).getKeyguardScrim();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the scrim's timeout thread (5 s of the clock) to have run its check. */
    private void afterTimeout() throws InterruptedException {
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Shown black over everything; with no container keyguard coming up within 5 s it goes and the device returns to user 0. */
    @Test
    public void scrimWithoutKeyguardGivesUp() throws Exception {
        assertEquals(View.GONE, mScrim.getVisibility());
        mScrim.showScrim(false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, mScrim.getVisibility());
        afterTimeout();
        assertEquals(View.GONE, mScrim.getVisibility());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("knox.container.proxy.COMMAND_SWITCH_PROFILE", last.getAction());
        assertEquals(0, last.getIntExtra(Intent.EXTRA_USER_HANDLE, -1));
    }

    /** With the container keyguard service running the scrim stays until hidden; a second show while shown is ignored. */
    @Test
    public void scrimStaysWhileKeyguardRuns() throws Exception {
        assertFalse(mScrim.isKnoxKeyguardServiceRunning(0));
        ActivityManager.RunningServiceInfo keyguard = new ActivityManager.RunningServiceInfo();
        keyguard.service = new ComponentName("com.samsung.android.knox.containeragent",
                "com.samsung.android.knox.containeragent.knoxkeyguard.KeyguardService");
        keyguard.uid = 1000;
        shadowOf(mContext.getSystemService(ActivityManager.class)).setServices(List.of(keyguard));
        assertTrue(mScrim.isKnoxKeyguardServiceRunning(0));
        assertFalse(mScrim.isKnoxKeyguardServiceRunning(150));

        mScrim.showScrimWithoutFreeze(false);
        mScrim.showScrim(false);
        afterTimeout();
        assertEquals(View.VISIBLE, mScrim.getVisibility());
        mScrim.hideScrim();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, mScrim.getVisibility());
    }
}
