package com.android.server;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.os.Looper;

import com.android.server.am.AppRecordManager;
import com.android.server.am.AppRecordManagerService;
import com.android.server.am.OnePlusBackgroundFrozenPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import start.Part003Amwm;
import start.Start;

/** Job 68: the front app's traffic is polled every 5 s; 341 KB in a poll is traffic, 1200 KB high traffic. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OnePlusTrafficMonitorTest.UidCounters.class)
public class OnePlusTrafficMonitorTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    static final Map<Integer, Long> RX = new HashMap<>();

    /** The kernel's per-uid byte counters. */
    @Implements(TrafficStats.class)
    public static class UidCounters extends org.robolectric.shadows.ShadowTrafficStats {
        @Implementation
        protected static long getUidRxBytes(int uid) {
            return RX.getOrDefault(uid, 0L);
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        freshRoot();
        RX.clear();
        set(OnePlusUtil.OnePlusFrontMonitor.class, "sInstance", null);
        set(OnePlusTrafficMonitor.class, "mInstance", null);
    }

    @Test
    public void frontAppTrafficIsNotedWhileItFlows() throws Exception {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = "com.video";
        app.uid = 10140;
        PackageInfo info = new PackageInfo();
        info.packageName = "com.video";
        info.applicationInfo = app;
        shadowOf(mContext.getPackageManager()).installPackage(info);
        Start.boot(mContext, new Part003Amwm());
        AppRecordManagerService records = AppRecordManagerService.getInstance();
        RX.put(10140, 5000 * 1024L); // what it moved before it came to the front
        OnePlusUtil.OnePlusFrontMonitor.getInstance().setFront("Main", "com.video", 10140, 140); // tracked
        poll(Duration.ZERO);
        RX.put(10140, (5000 + 400) * 1024L);
        records.schedulePerformPoll(); // the network stack: traffic started
        poll(Duration.ZERO);
        assertEquals(AppRecordManager.FLAG_USING_TRAFFIC, records.getHoldingFlag(10140)
                & (AppRecordManager.FLAG_USING_TRAFFIC | AppRecordManager.FLAG_USING_TRAFFIC_HIGH));
        RX.put(10140, (5000 + 400 + 1300) * 1024L);
        poll(Duration.ofSeconds(5));
        assertEquals(AppRecordManager.FLAG_USING_TRAFFIC | AppRecordManager.FLAG_USING_TRAFFIC_HIGH,
                records.getHoldingFlag(10140) & (AppRecordManager.FLAG_USING_TRAFFIC | AppRecordManager.FLAG_USING_TRAFFIC_HIGH));
        poll(Duration.ofSeconds(5)); // nothing more flowed: no traffic; high traffic ends after 5 quiet polls
        assertEquals(AppRecordManager.FLAG_USING_TRAFFIC_HIGH, records.getHoldingFlag(10140)
                & (AppRecordManager.FLAG_USING_TRAFFIC | AppRecordManager.FLAG_USING_TRAFFIC_HIGH));
        poll(Duration.ofSeconds(30));
        assertEquals(0, records.getHoldingFlag(10140)
                & (AppRecordManager.FLAG_USING_TRAFFIC | AppRecordManager.FLAG_USING_TRAFFIC_HIGH));
        // bytes moved behind another app are no traffic once the app is back in front
        OnePlusUtil.OnePlusFrontMonitor.getInstance().setFront("Main", "com.other", 10141, 141);
        RX.put(10140, (5000 + 400 + 1300 + 2000) * 1024L);
        OnePlusUtil.OnePlusFrontMonitor.getInstance().setFront("Main", "com.video", 10140, 140);
        poll(Duration.ZERO);
        records.schedulePerformPoll();
        poll(Duration.ZERO);
        assertEquals(0, records.getHoldingFlag(10140)
                & (AppRecordManager.FLAG_USING_TRAFFIC | AppRecordManager.FLAG_USING_TRAFFIC_HIGH));
    }

    private static void poll(Duration d) {
        Looper looper = OnePlusBackgroundFrozenPolicy.getInstance().getLooper();
        shadowOf(looper).idle();
        shadowOf(looper).idleFor(d);
    }
}
