package com.android.server.enterprise.securetimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.ServiceManager;
import android.os.SystemClock;

import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.securetimer.ISecureTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import start.Part001Enterprise;
import start.Start;

/** The secure timer: a timer set on the tamper-resistant counter fires to its creator. */
@RunWith(RobolectricTestRunner.class)
public class SecureTimerServiceTest {
    private static final String TIMEOUT = "com.samsung.android.knox.intent.action.SECURE_TIMER_TIMEOUT";

    @Test
    public void timerFiresToItsCreatorAndIsForgotten() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SecureTimerService.class, "sInstance", null);
        Start.boot(context, new Part001Enterprise());
        ISecureTimer timer = ISecureTimer.Stub.asInterface(ServiceManager.getService("knox_securetimer"));
        ShadowBinder.setCallingUid(10050);
        shadowOf(context.getPackageManager()).setNameForUid(10050, "com.a.app");
        assertFalse("no permission", timer.setSecureTimerEnabled(true));
        shadowOf(context).grantPermissions(Binder.getCallingPid(), 10050, SecureTimerService.SECURE_TIMER_PERMISSION);

        assertTrue(timer.setSecureTimerEnabled(true));
        assertEquals("1.0", timer.getVersion());
        EdmStorageProvider db = new EdmStorageProvider(context);
        assertEquals("com.a.app", db.getString("SecureTimerStatusTable", "callerUid", "10050", "pkgName"));
        assertTrue(timer.setTimer(5000, " t "));
        assertFalse(timer.setTimer(5000, " "));
        assertEquals("t", timer.getTimers().get(0).tag);
        long remaining = timer.getRemainingTime("t");
        assertTrue(remaining > 0 && remaining <= 5000);
        assertTrue(timer.getRemainingTime(" t ") > 0);
        assertEquals("10050", db.getString("SecureTimerTable", "tag", "t", "creatorUid"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        long deadline = System.currentTimeMillis() + 5000;
        Intent fired = null;
        while (fired == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            for (Intent sent : new ArrayList<>(shadowOf(context).getBroadcastIntents())) { // the timer's thread sends
                if (TIMEOUT.equals(sent.getAction())) {
                    fired = sent;
                }
            }
        }
        assertEquals("t", fired.getStringExtra("com.samsung.android.knox.intent.extra.SECURE_TIMER_TAG"));
        assertEquals("com.a.app", fired.getPackage());
        assertNull(db.getString("SecureTimerTable", "tag", "t", "creatorUid"));
        assertEquals(-1, timer.getRemainingTime("t"));

        assertTrue(timer.setTimer(60000, "u"));
        assertTrue(timer.cancelTimer("u"));
        assertTrue(timer.getTimers().isEmpty());
        assertTrue(timer.setSecureTimerEnabled(false));
        assertFalse(timer.isSecureTimerEnabled());
        assertFalse(timer.setTimer(1000, "v"));
    }
}
