package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.location.LocationRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import start.Part001Core;
import start.Start;

/** The OEM activity manager, alarm and location hooks as the start makes them, called as their hosts call them. */
@RunWith(RobolectricTestRunner.class)
public class OemHostHooksTest {
    @Test
    public void hooksMadeAtBootAnswerTheirHosts() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        String root = context.getFilesDir() + "/root";
        System.setProperty("program.root", root);
        new File(root + "/proc").mkdirs();
        Files.write(new File(root + "/proc/meminfo").toPath(),
                "MemTotal: 3800000 kB\nMemFree: 10240 kB\nCached: 0 kB\nRbinTotal: 81920 kB\nRbinAlloced: 30720 kB\n".getBytes());
        // NS-FLP at the monitor level, and its monitor service, which records what it is sent
        shadowOf(context.getPackageManager()).setSystemFeature("com.sec.feature.nsflp", true);
        FeatureInfo level = new FeatureInfo();
        level.name = "com.sec.feature.nsflp";
        level.version = 320;
        shadowOf(context.getPackageManager()).addSystemAvailableFeature(level);
        List<Bundle> toNsflp = new ArrayList<>();
        ComponentName monitor = new ComponentName("com.sec.location.nsflp2", NSLocationMonitor.NSFLP_MONITOR_SERVICE);
        Messenger nsflp = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof Bundle) {
                    toNsflp.add((Bundle) msg.obj);
                }
            }
        });
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(monitor),
                monitor, nsflp.getBinder());

        Part001Core core = new Part001Core();
        Start.boot(context, core);
        ShadowLooper.idleMainLooper();

        // the alarm manager asks its hook about an app's flags: whitelisted messaging may wake from idle
        assertEquals(9, core.samsungAlarms.applyDozeModeWhitelist("com.samsung.android.messaging", 4, null, null));
        // the process list asks DHA for its limits: low memory steps the empty limit down from 20
        assertEquals(18, core.dynamicHiddenApp.updateHiddenAppNum(3, 20));
        // the location manager hands NS-FLP a request
        core.nsLocationMonitor.sendRequestInfo(LocationRequest.createFromDeprecatedProvider("gps", 1000, 0, false),
                new LocationManagerService.Receiver(null, null), 4000, 10600, "com.example.maps", null);
        ShadowLooper.idleMainLooper();
        assertEquals("com.example.maps", toNsflp.get(toNsflp.size() - 1).getString("packageName"));
    }
}
