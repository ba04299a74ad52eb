package com.android.server.ivvi;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import start.Part004;
import start.Start;

/**
 * The host's part around the treadmill core: the treadmill app on top, and the two app services the core
 * binds once boot completes created and handed over as Android would (Robolectric binds with no service).
 */
final class IvviHost {
    final IvviBluetoothService bluetooth;
    final IvviCoreSnRegService snReg;

    IvviHost(Application app) {
        ActivityManager.RunningAppProcessInfo treadmill = new ActivityManager.RunningAppProcessInfo(
                "com.yuedong.apps.treadmill", 1234, new String[] {"com.yuedong.apps.treadmill"});
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(treadmill));
        bluetooth = Robolectric.buildService(IvviBluetoothService.class).create().get();
        snReg = Robolectric.buildService(IvviCoreSnRegService.class).create().get();
        Start.boot(app, new Part004());
        for (android.app.Service service : new android.app.Service[] {bluetooth, snReg}) {
            Intent intent = new Intent().setClassName(app, service.getClass().getName());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    service.onBind(intent));
        }
        ShadowLooper.idleMainLooper();
    }
}
