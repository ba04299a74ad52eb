package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.HostStops;
import start.Part001Core;
import start.Start;

/** MARs: messages to its own thread run the package policies (freeze, force stop, cancel on use). */
@RunWith(RobolectricTestRunner.class)
public class MARsHandlerTest {
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void policiesRunOnTheMarsThread() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        String root = context.getFilesDir() + "/root";
        System.setProperty("program.root", root);
        for (String name : new String[] {"com.example.news", "com.example.game"}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = name;
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = name;
            pi.applicationInfo.uid = name.endsWith("news") ? 10900 : 10901;
            shadowOf(context.getPackageManager()).installPackage(pi);
        }
        Part001Core part = new Part001Core();
        Start.boot(context, part);
        MARsPolicyManager mars = part.marsPolicyManager;
        MARsHandler handler = mars.mHandler;
        // sent right after construction: the handler exists (it used to be null here)
        handler.sendUpdatePkgMsgToMainHandler(0);
        waitFor(() -> mars.getPackageStatus("com.example.news", 0) != null);

        handler.sendRunPolicySepcificPkgMsgToMainHandler(new ArrayList<>(Arrays.asList("com.example.news")), 4, "test", 0);
        waitFor(() -> mars.getPackageStatus("com.example.news", 0).isFreezed);
        assertEquals("freecess", mars.getPackageStatus("com.example.news", 0).appliedPolicy.name);
        handler.sendNotiBarClickedMsgToMainHandler("com.example.news", 0);
        waitFor(() -> !mars.getPackageStatus("com.example.news", 0).isFreezed);
        assertNull(mars.getPackageStatus("com.example.news", 0).appliedPolicy);

        // memory pressure: the least recently used package, running, is force stopped by the activity manager
        HostStops.top("com.example.game", 10901, 5090);
        mars.getPackageStatus("com.example.news", 0).lastUsedTime = System.currentTimeMillis();
        handler.sendAREsMemoryNotEnoughMsgToMainHandler(1, false);
        waitFor(() -> mars.getPackageStatus("com.example.game", 0).appliedPolicy != null);
        assertNull(mars.getPackageStatus("com.example.news", 0).appliedPolicy);
        assertTrue(mars.getPackageStatus("com.example.game", 0).forceStopTime > 0);
        assertFalse(HostStops.listed("com.example.game", 10901));
        assertTrue(HostStops.restarted("com.example.game"));
        handler.sendCancelPolicyMsgToMainHandler(null, 1, 0);
        waitFor(() -> mars.getPackageStatus("com.example.game", 0).appliedPolicy == null);

        // target packages of policy 6 are restricted on the next trigger; policy 0 runs nothing
        handler.sendRunPolicySepcificPkgMsgToMainHandler(new ArrayList<>(Arrays.asList("com.example.news")), 6, "targets", 0);
        handler.sendRunPolicySepcificPkgMsgToMainHandler(new ArrayList<>(Arrays.asList("com.example.game")), 0, "none", 0);
        handler.sendTriggerPolicyMsgToMainHandler(6, "trigger");
        waitFor(() -> mars.getPackageStatus("com.example.news", 0).appliedPolicy != null);
        assertEquals("restrict", mars.getPackageStatus("com.example.news", 0).appliedPolicy.name);
        assertNull(mars.getPackageStatus("com.example.game", 0).appliedPolicy);

        handler.sendBigDataInfoFromMARs(1, "com.example.game", "1.0", 0, "none", "test", "activity", "c");
        File spool = new File(root + "/data/log/hqm/hwparam.log");
        waitFor(() -> { // the spool is made before its record is written, and other parts spool records too
            try {
                return new String(Files.readAllBytes(spool.toPath())).contains("com.example.game");
            } catch (IOException e) {
                return false;
            }
        });

        handler.sendPkgStatusChangedMsgToMainHandler("com.example.game", Intent.ACTION_PACKAGE_REMOVED, false, 10901);
        waitFor(() -> mars.getPackageStatus("com.example.game", 0) == null);
    }
}
