package com.android.server.watchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.android.server.Board;
import com.android.server.LocalServices;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class WatchdogServiceImplTest {
    private IWatchdogService watchdog;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void boot() throws Exception {
        Board.root();
        Board.file("/dev/watchdog", "");
        Board.boot();
        watchdog = IWatchdogService.Stub.asInterface(Board.binder(IWatchdogService.class.getName()));
    }

    @Test
    public void systemWatchdogTakesWholeSeconds() throws Exception {
        Board.grant(WatchdogServiceImpl.WATCHDOG_PERMISSION);
        assertEquals(2000, watchdog.initSystemWatchdog(2999));
        assertEquals(2000, watchdog.getSystemWatchdogTimeout());
        assertTrue(watchdog.isSystemWatchdogRunning());
        watchdog.refreshSystemWatchdog();
        assertEquals(1000, watchdog.initSystemWatchdog(10));
    }

    @Test
    public void withoutTheDeviceOrPermissionNothingStarts() throws Exception {
        ShadowBinder.setCallingUid(10100); // an app
        assertThrows(SecurityException.class, () -> watchdog.initSystemWatchdog(5000));
        Board.grant(WatchdogServiceImpl.WATCHDOG_PERMISSION);
        new java.io.File(com.android.server.HardwareUtils.path("/dev/watchdog")).delete();
        assertEquals(0, watchdog.initSystemWatchdog(5000));
        assertFalse(watchdog.isSystemWatchdogRunning());
    }

    @Test
    public void applicationThatStopsRefreshingIsRestartedAndKilled() throws Exception {
        Board.grant(WatchdogServiceImpl.WATCHDOG_PERMISSION);
        // the app's process, as the host lists it
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(List.of(
                new ActivityManager.RunningAppProcessInfo(context.getPackageName(), Process.myPid(), null)));
        PendingIntent restart = PendingIntent.getBroadcast(context, 0, new Intent("test.RESTART"), PendingIntent.FLAG_IMMUTABLE);
        AppWatchdogServiceImpl apps = LocalServices.getService(AppWatchdogServiceImpl.class);
        apps.registerApplication(context, 1000, restart);
        assertTrue(apps.isApplicationWatchdogRunning(context));
        assertEquals(1000, apps.getApplicationWatchdogTimeout(context));
        ShadowSystemClock.advanceBy(Duration.ofMillis(800));
        apps.refreshApplicationWatchdog(context);
        ShadowSystemClock.advanceBy(Duration.ofMillis(800));
        Thread.sleep(1500);
        assertTrue(apps.isApplicationWatchdogRunning(context));
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        for (int i = 0; i < 100 && apps.isApplicationWatchdogRunning(context); i++) {
            Thread.sleep(100);
        }
        assertFalse(apps.isApplicationWatchdogRunning(context));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
        for (int i = 0; i < 100 && !restarted(); i++) {
            Thread.sleep(100);
        }
        assertTrue(restarted());
    }

    @Test
    public void anApplicationRegisteredWhileTheThreadFindsNoneStillExpires() throws Exception {
        Board.grant(WatchdogServiceImpl.WATCHDOG_PERMISSION);
        AppWatchdogServiceImpl apps = LocalServices.getService(AppWatchdogServiceImpl.class);
        AtomicBoolean armed = new AtomicBoolean(true);
        Field applications = AppWatchdogServiceImpl.class.getDeclaredField("applications");
        applications.setAccessible(true);
        // the next time the watchdog thread finds no application, one registers from another thread
        applications.set(apps, new HashMap<Context, Object>() {
            @Override
            public int size() {
                int size = super.size();
                if (armed.getAndSet(false)) {
                    Thread register = new Thread(() -> apps.registerApplication(context, 1000, null));
                    register.start();
                    try {
                        register.join(1000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                return size;
            }
        });
        apps.unregisterApplication(context); // wakes the thread
        for (int i = 0; i < 100 && !apps.isApplicationWatchdogRunning(context); i++) {
            Thread.sleep(50);
        }
        assertTrue(apps.isApplicationWatchdogRunning(context));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        for (int i = 0; i < 100 && apps.isApplicationWatchdogRunning(context); i++) {
            Thread.sleep(100);
        }
        assertFalse(apps.isApplicationWatchdogRunning(context));
    }

    private static boolean restarted() {
        return new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()).stream() // the watchdog's thread sends
                .anyMatch(intent -> "test.RESTART".equals(intent.getAction()));
    }
}
