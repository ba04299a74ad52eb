package com.ralneza.PowerMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.BatteryStats;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.WorkSource;
import android.util.SparseArray;

import com.android.internal.app.IBatteryStats;
import com.android.server.am.BatteryStatsService;
import com.android.server.power.stats.BatteryStatsImpl;
import com.ralneza.PowerMonitor.LocatingApps.DurationApps;
import com.ralneza.PowerMonitor.wakelock.KernelWakeLock;
import com.ralneza.PowerMonitor.wakelock.SamplingTimer;
import com.ralneza.PowerMonitor.wakelock.UserWakeLock;
import com.ralneza.PowerMonitor.wakelock.WakeLockUtils;
import com.ralneza.Utils.AllTable;
import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.PwlConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the power calculator reads from the host's battery stats (Android 15's battery stats
 * service in this process, as system_server runs it): per-app battery use, wake locks, GPS time.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryUsageTest {
    private static final int GAME = 10123;
    private final Application app = RuntimeEnvironment.getApplication();
    private BatteryStatsService stats;

    @Before
    public void hostBatteryStatsOnBattery() throws Exception {
        AppStartTest.installLoggingControl();
        AppStartTest.hostState(app);
        ItemloggingManager.getInstance().ClearLoggingList();
        ItemloggingManager.getInstance().InitLoggingList(PwlConst.PATHNAME.LOGGING_XML_PATH + "LoggingControl.xml");
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.versionName = "1.0";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.uid = GAME;
        shadowOf(app.getPackageManager()).installPackage(game);
        shadowOf(app.getPackageManager()).setNameForUid(GAME, game.packageName);

        shadowOf(app).grantPermissions(Manifest.permission.UPDATE_DEVICE_STATS, Manifest.permission.BATTERY_STATS);
        stats = BatteryStatsService.create(app, Files.createTempDirectory("batterystats").toFile(),
                new Handler(Looper.getMainLooper()), null);
        ShadowServiceManager.addBinderService("batterystats", IBatteryStats.class, stats);
        stats.setBatteryState(BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD, 0, 80,
                300, 3800, 3000000, 4000000, 0);
        for (int i = 0; i < 50 && !stats.getActiveStatistics().isOnBattery(); i++) settle();
        FactorStorage.getInstance().resetBatteryStatsObj();
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    /** The game holds a wake lock and the GPS for ten minutes, sends 2048 B over Wi-Fi, gets 1024 B; the kernel
     *  reports wlan_rx. */
    private void tenMinutesOfWakeLockAndGps() throws Exception {
        stats.noteStartWakelock(GAME, -1, "sync", null, BatteryStats.WAKE_TYPE_PARTIAL, false);
        stats.noteGpsChanged(new WorkSource(), new WorkSource(GAME));
        settle();
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        stats.noteStopWakelock(GAME, -1, "sync", null, BatteryStats.WAKE_TYPE_PARTIAL);
        stats.noteGpsChanged(new WorkSource(GAME), new WorkSource());
        BatteryStatsImpl impl = stats.getActiveStatistics();
        synchronized (impl) {
            impl.getKernelWakelockTimerLocked("wlan_rx").update(1_500_000, 4, SystemClock.elapsedRealtime() * 1000);
            Method bytes = BatteryStatsImpl.Uid.class.getDeclaredMethod("noteNetworkActivityLocked", int.class,
                    long.class, long.class);
            bytes.setAccessible(true);
            bytes.invoke(impl.getUidStatsLocked(GAME), BatteryStats.NETWORK_WIFI_TX_DATA, 2048L, 2L);
            bytes.invoke(impl.getUidStatsLocked(GAME), BatteryStats.NETWORK_WIFI_RX_DATA, 1024L, 1L);
        }
        settle();
        FactorStorage.getInstance().resetBatteryStatsObj();
    }

    @Test
    public void batteryUsageRowListsTheAppWithItsWakeLockTime() throws Exception {
        // a record left by an earlier run ends first, as the log service ends it
        DataBatteryUsageRecord record = DataBatteryUsageRecord.getInstance(app);
        record.registerReceiver(app);
        record.unregisterReceiver(app);
        File usage = new File(PwlConst.PATHNAME.PWL_PATH, PwlConst.FILENAME.BATTERY_USAGE_NAME);
        File data = new File(PwlConst.PATHNAME.PWL_PATH, PwlConst.FILENAME.DATA_STATUS_NAME);
        usage.delete();
        data.delete();
        tenMinutesOfWakeLockAndGps();

        recordAPeriod();

        String rows = Files.readString(usage.toPath());
        // "<time>,<total>|<index>,<power>,<cpu>,<fg cpu>,<partial wake lock ms>,<full wake lock ms>|..."
        Matcher app = Pattern.compile("0102030405,[\\d.]+\\|.*\\|(\\d+),[\\d.]+,,,600000,[|;]").matcher(rows);
        assertTrue(rows, app.find());
        String table = Files.readString(new File(PwlConst.PATHNAME.PWL_PATH, PwlConst.FILENAME.APP_TABLE_NAME).toPath());
        assertTrue(table, table.contains("com.example.game@1.0," + app.group(1) + "|"));
        // the Wi-Fi data row, the app under the same index: "<time>,W|<index>,<tx>,<rx>|...;"
        String wifi = Files.readString(data.toPath());
        assertTrue(wifi, wifi.contains("0102030405,W|" + app.group(1) + ",2048,1024|;"));
    }

    /** Tethering moved bytes over Wi-Fi in the default and the foreground set, beside the game; the row counts each once. */
    @Test
    public void tetheringRowCountsEachSetOnce() throws Exception {
        File counters = new File(System.getProperty("program.root"), "proc/net/xt_qtaguid/stats");
        counters.getParentFile().mkdirs();
        Files.writeString(counters.toPath(), "idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets\n"
                + "2 wlan0 0x0 -5 0 40960 40 8192 8\n"
                + "3 wlan0 0x0 -5 1 4096 4 1024 1\n"
                + "4 wlan0 0x0 " + GAME + " 0 123 1 456 1\n");
        try {
            DataBatteryUsageRecord record = DataBatteryUsageRecord.getInstance(app);
            record.registerReceiver(app);
            record.unregisterReceiver(app);
            File data = new File(PwlConst.PATHNAME.PWL_PATH, PwlConst.FILENAME.DATA_STATUS_NAME);
            data.delete();

            recordAPeriod();

            // "<time>,W|<index>,<tx>,<rx>|;": only tethering moved bytes in this period
            String wifi = Files.readString(data.toPath());
            assertTrue(wifi, wifi.matches(".*0102030405,W\\|\\d+,9216,45056\\|;"));
        } finally {
            counters.delete();
        }
    }

    @Test
    public void bytesAfterACounterResetAreCountedFromZero() {
        // the totals restarted below the last reading (a stats reset): only the new total moved since
        assertEquals(1200L, DataBatteryUsageRecord.getInstance(app).getTotalBytesDiff("MOBILE", 5000L, 1200L));
    }

    /** The record's update at the end of a period with Wi-Fi data, written out as the log service does. */
    private void recordAPeriod() {
        DataBatteryUsageRecord record = DataBatteryUsageRecord.getInstance(app);
        record.registerReceiver(app);
        record.setDataUsageUpdateFlag("WIFI", true);
        record.updateDataBatteryUsageRecord("0102030405");
        record.writeDataUsage();
        record.unregisterReceiver(app);
    }

    @Test
    public void wakeLocksGrownInAPeriodAreNamedThroughTheTable() throws Exception {
        Map<String, Map<String, UserWakeLock>> users = UserWakeLock.getUsage(app);
        Map<String, SamplingTimer> kernel = KernelWakeLock.getKernelWakelock(app);
        tenMinutesOfWakeLockAndGps();

        AllTable names = AllTable.getInstance();
        assertEquals(names.get("com.example.game") + ":" + names.get("sync") + ":600000:1",
                WakeLockUtils.getUserWakeLockString(app, users, UserWakeLock.getUsage(app)));
        assertEquals(names.get("wlan_rx") + ":1500:4",
                WakeLockUtils.getKernelWakeLockString(kernel, KernelWakeLock.getKernelWakelock(app)));
    }

    @Test
    public void gpsTimeOfEachAppInAPeriodInMinutes() throws Exception {
        SparseArray<DurationApps.GPSUsageInfo> before = new DurationApps(app).getLocatingApps();
        tenMinutesOfWakeLockAndGps();

        DurationApps durations = new DurationApps(app);
        SparseArray<DurationApps.GPSUsageInfo> now = durations.getLocatingApps();
        assertEquals(600000, now.get(GAME).getGPSTimeMs());
        String line = durations.getLocatingAppsString(durations.diffLocatingApps(now, before), "0102030405");
        assertTrue(line, line.matches("0102030405\\|\\d+,10\\.0\\|;"));
    }
}
