package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Handler;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import start.HostServices;
import start.Part001Core;
import start.Start;

/**
 * The sluggish launch detector: with the survey feature on, launches are collected 30 min after
 * start, and a launch far above the component's average goes to HQM as "Sluggish"/"AGIN".
 * The detector reads its feature switch once, as the start loads it; a host process of its own
 * (the setting below gives this test its own sandbox) boots with the feature file in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.android.server.am.SluggishDetector")
public class SluggishDetectorTest {
    private static Object field(String nested, String name) throws Exception {
        Field f = Class.forName("com.android.server.am.SluggishDetector$" + nested).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean flag(String nested, String name) {
        try {
            return (Boolean) field(nested, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the detector's thread has handled everything posted so far. */
    private static void drain() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        ((Handler) field("SluggishDetectorHandler", "sHandler")).post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** One launch as the activity manager reports it: set-launch, then the launch time. */
    private static void launch(ActivityRecord r, long ms) throws Exception {
        SluggishDetector.setLaunch(r);
        // the set-launch is taken (its time stamped) before the report is posted
        waitFor(() -> !flag("SetLaunchInfo", "isReady"));
        Thread.sleep(50);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        SluggishDetector.reportLaunch(r, ms);
        drain();
    }

    private static String dump(String cmd) {
        StringWriter out = new StringWriter();
        SluggishDetector.executeCommand(new PrintWriter(out, true), cmd);
        return out.toString();
    }

    @Test
    public void slowLaunchIsReportedToHqm() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        String root = ctx.getFilesDir() + "/root";
        System.setProperty("program.root", root);
        new File(root + "/proc/net/xt_qtaguid").mkdirs();
        // the device's feature file, below program.root
        File features = new File(root + "/system/etc/floating_feature.xml");
        features.getParentFile().mkdirs();
        Files.write(features.toPath(),
                "<SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE>TRUE</SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE>".getBytes());
        Files.write(new File(root + "/proc/meminfo").toPath(), "MemTotal: 3800000 kB\nMemFree: 120000 kB\n".getBytes());
        Files.write(new File(root + "/proc/net/xt_qtaguid/stats").toPath(),
                ("idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes\n"
                        + "2 wlan0 0x0 10123 0 5000 10 700\n").getBytes());
        Start.boot(ctx, new Part001Core());

        assertTrue(SluggishDetector.ENABLE);
        ActivityRecord r = new ActivityRecord();
        r.service = HostServices.ams(ctx);
        r.shortComponentName = "com.example.mail/.Inbox";
        r.info = new ActivityInfo();
        r.info.applicationInfo = new ApplicationInfo();
        r.info.applicationInfo.uid = 10123;
        r.app = new ActivityRecord.App();
        r.app.pid = 4321;
        r.app.lastPss = 50000;

        // Launches in the first 30 min after start are dropped.
        SluggishDetector.setLaunch(r);
        SluggishDetector.reportLaunch(r, 800);
        assertFalse(dump("slgdetect_occurred").contains("com.example.mail/.Inbox"));

        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        waitFor(() -> flag("SluggishDetectorHandler", "ENABLE_HANDLER"));

        // A record without its process is ignored.
        ActivityRecord noApp = new ActivityRecord();
        noApp.service = r.service;
        noApp.shortComponentName = "com.example.other/.Main";
        SluggishDetector.reportLaunch(noApp, 5000);

        for (int i = 0; i < 5; i++) {
            launch(r, 1000);
        }
        File spool = new File(root + "/data/log/hqm/hwparam.log");
        assertFalse(spool.exists());
        // average 1000 ms: 2900 ms is not sluggish (not above 1000 + 2000), 4000 ms is
        launch(r, 2900);
        assertFalse(spool.exists());
        launch(r, 4000);
        drain();
        String sent = new String(Files.readAllBytes(spool.toPath()));
        assertEquals(1, sent.split("\n").length);
        assertTrue(sent.startsWith("0\tSluggish\tAGIN\tph\t"));
        assertTrue(sent.contains("com.example.mail/.Inbox"));

        String occurred = dump("slgdetect_occurred");
        assertTrue(occurred.contains("com.example.mail/.Inbox"));
        assertFalse(occurred.contains("com.example.other"));
        assertTrue(dump("slgdetect_periodic_launch").contains("PERIODIC LAUNCH REPORT"));

        // a lock contention, as the runtime reports it, goes out with the screen state the start's context reads
        Method lock = SluggishDetector.class.getDeclaredMethod("setLockContentionInfo", String.class);
        lock.setAccessible(true);
        lock.invoke(null, "binder:1/250/ActivityManagerService.java/1234/updateOomAdj");
        drain();
        String lockLine = new String(Files.readAllBytes(spool.toPath())).split("\n")[1];
        assertTrue(lockLine, lockLine.startsWith("0\tSluggish\tLOCK\tph\t") && lockLine.contains("\"LCDV\":\"1\""));
    }
}
