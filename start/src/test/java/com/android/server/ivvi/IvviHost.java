package com.android.server.ivvi;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.res.OemFrameworkResources;
import android.os.ServiceManager;

import java.util.stream.Stream;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import start.Part004;
import start.Start;

/**
 * The host's part around the treadmill core: the treadmill app (and other apps) on top, on a device with the OEM
 * framework (whose layouts 17367065/17367066 the overlays inflate); the boot binds the core to its two app services.
 */
final class IvviHost {
    /** The Bluetooth service that the core bound once boot completed. */
    final IvviBluetoothService bluetooth;
    /** The core that the last host booted: its 200 ms poll and its timers read and write the board below program.root. */
    private static IvviCoreManagerService sCore;

    IvviHost(Application app, String... othersOnTop) {
        if (sCore != null) { // that test is over: its core's timers end, as its own stop and calibration cancel them
            for (java.lang.reflect.Field field : IvviCoreManagerService.class.getDeclaredFields()) {
                if (field.getType() == java.util.Timer.class
                        && ReflectionHelpers.getField(sCore, field.getName()) instanceof java.util.Timer timer) {
                    timer.cancel();
                }
            }
        }
        ActivityManager.RunningAppProcessInfo treadmill = new ActivityManager.RunningAppProcessInfo(
                "com.yuedong.apps.treadmill", 1234, new String[] {"com.yuedong.apps.treadmill"});
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(
                Stream.concat(Stream.of(treadmill), Stream.of(othersOnTop).map(IvviHost::onTop)).toList());
        Start.boot(new OemFrameworkResources.Device(app), new Part004()); // a device with the OEM framework
        sCore = (IvviCoreManagerService) ServiceManager.getService("ivviCoreService");
        ShadowLooper.idleMainLooper();
        bluetooth = ReflectionHelpers.getField(sCore, "ivviBluetoothService");
    }

    private static ActivityManager.RunningAppProcessInfo onTop(String app) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app, 99, new String[] {app});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        process.processState = ActivityManager.PROCESS_STATE_TOP;
        return process;
    }

    static Object get(Object core, String name) throws Exception {
        java.lang.reflect.Field field = IvviCoreManagerService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(core);
    }

    /** Runs the main looper until done holds (at most 10 s), then checks it. */
    static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        org.junit.Assert.assertTrue(done.call());
    }
}
