package com.ralneza.PowerMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.MacAddress;
import android.net.wifi.ISoftApCallback;
import android.net.wifi.IWifiManager;
import android.net.wifi.SoftApInfo;
import android.net.wifi.SoftApState;
import android.net.wifi.WifiClient;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.Display;

import com.ralneza.PowerMonitor.LocatingApps.LocatingApps;
import com.ralneza.PowerMonitor.wifi.WifiSoftAp;
import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.PwlConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The records LogService and the power calculator run, fed from the device files and tools. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = new File(System.getProperty("program.root"));
    private final File deviceStatus = new File(PwlConst.PATHNAME.PWL_PATH, PwlConst.FILENAME.DEVICE_STATUS_NAME);

    @Before
    public void items() throws Exception {
        AppStartTest.installLoggingControl();
        ItemloggingManager.getInstance().ClearLoggingList();
        ItemloggingManager.getInstance().InitLoggingList(PwlConst.PATHNAME.LOGGING_XML_PATH + "LoggingControl.xml");
        deviceStatus.delete();
    }

    private void write(String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    private String log(File f) throws Exception {
        return f.exists() ? Files.readString(f.toPath()) : "";
    }

    @Test
    public void cpuFrequenciesAreLoggedInMegahertz() throws Exception {
        int last = Runtime.getRuntime().availableProcessors() - 1;
        String[][] freqs = {{"300000", "1804800", "1000000"}, {"300000", "2208000", "1500000"}};
        int[] cores = {0, last};
        for (int i = 0; i < 2; i++) {
            String dir = "sys/devices/system/cpu/cpu" + cores[i] + "/cpufreq/scaling_";
            write(dir + "min_freq", freqs[i][0] + "\n");
            write(dir + "max_freq", freqs[i][1] + "\n");
            write(dir + "cur_freq", freqs[i][2] + "\n");
        }
        CPUStatusRecord record = new CPUStatusRecord(app);
        record.registerReceiver(app);
        ShadowLooper.idleMainLooper();
        record.unregisterReceiver(app);

        String big = last == 0 ? "300,2208,1500" : "300,1804,1000";
        assertTrue(log(deviceStatus), log(deviceStatus).matches("\\d{10},CC,\\d+\\|\\d{10},CF," + big + ",300,2208,1500\\|"));
    }

    @Test
    public void cpuLoggingGoesOnAfterAFrequencyFileReadsEmpty() throws Exception {
        int[] cores = {0, Runtime.getRuntime().availableProcessors() - 1};
        for (int core : cores) {
            String dir = "sys/devices/system/cpu/cpu" + core + "/cpufreq/scaling_";
            write(dir + "min_freq", "300000\n");
            write(dir + "max_freq", "2208000\n");
            write(dir + "cur_freq", "\n");
        }
        CPUStatusRecord record = new CPUStatusRecord(app);
        record.registerReceiver(app);
        ShadowLooper.idleMainLooper();
        for (int core : cores) {
            write("sys/devices/system/cpu/cpu" + core + "/cpufreq/scaling_cur_freq", "1500000\n");
        }
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        record.unregisterReceiver(app);

        assertTrue(log(deviceStatus), log(deviceStatus).matches("\\d{10},CC,\\d+\\|\\d{10},CF,300,2208,1500,300,2208,1500\\|"));
    }

    @Test
    public void brightnessIsLoggedWhenItChangesAndZeroWithTheScreenOff() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        BrightnessStatusRecord record = new BrightnessStatusRecord(app);
        record.registerReceiver(app);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Display display = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
        shadowOf(display).setState(Display.STATE_OFF);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        record.unregisterReceiver(app);

        // the start value (from the setting: no backlight file on this platform), then one row a change
        assertTrue(log(deviceStatus), log(deviceStatus).matches("\\d{10},B,128\\|\\d{10},B,0\\|"));
    }

    private static final String ALARM_DUMP = "Current Alarm Manager state:\n  App Standby Parole: true\n\n  Alarm Stats:\n"
            + "  u0a123:com.example.mail +2s5ms running, %d wakeups:\n"
            + "    +1s3ms %d wakes %d alarms, last -1m2s:\n      *walarm*:com.example.mail.SYNC\n"
            + "    +500ms 1 wakes 1 alarms, last -3m:\n      *alarm*:com.example.mail.CLEANUP\n";

    @Test
    public void alarmStatsOfTheAlarmServiceDumpAndTheirGrowth() throws Exception {
        try {
            write("dumpsys/alarm", String.format(ALARM_DUMP, 4, 3, 10));
            Map<String, Map<String, AlarmRecord.Record>> first = AlarmRecord.getAlarmDumpInfo(app);
            Map<String, AlarmRecord.Record> mail = first.get("com.example.mail@");
            assertEquals("3:7", mail.get("com.example.mail.SYNC").toString());
            assertEquals("1:0", mail.get("com.example.mail.CLEANUP").toString());
            assertTrue(AlarmRecord.isParole());

            write("dumpsys/alarm", String.format(ALARM_DUMP, 6, 5, 13));
            Map<String, Map<String, AlarmRecord.Record>> diff = AlarmRecord.getDiffRecords(first,
                    AlarmRecord.getAlarmDumpInfo(app));
            // only what grew since the last dump, as "<index>:<wakeups>:<other alarms>"
            assertEquals("2:1", diff.get("com.example.mail@").get("com.example.mail.SYNC").toString());
            assertFalse(diff.get("com.example.mail@").containsKey("com.example.mail.CLEANUP"));
            assertEquals(List.of("7:2:1"), AlarmRecord.getAlarmList(Map.of("com.example.mail@", 7), diff));
        } finally {
            new File(root, "dumpsys/alarm").delete();
        }
        // without the alarm service's dump the records stay as they were
        assertEquals("5:8", AlarmRecord.getAlarmDumpInfo(app).get("com.example.mail@").get("com.example.mail.SYNC").toString());
        assertFalse(AlarmRecord.isParole());
    }

    @Test
    public void interruptCountsGrowPerSourceAndAreFiltered() throws Exception {
        write("proc/interrupts", "           CPU0\n  12:        100   GIC  wlan_irq\n  13:          5   GIC  touch\n"
                + " IPI0:       300   Rescheduling interrupts\n");
        Map<String, CPUInterrupt.Record> first = CPUInterrupt.getCPUInterrupt();
        assertEquals(List.of("wlan_irq", "touch"), List.copyOf(first.keySet()));
        write("proc/interrupts", "           CPU0\n  12:        180   GIC  wlan_irq\n  13:          6   GIC  touch\n");
        Map<String, CPUInterrupt.Record> diff = CPUInterrupt.getDiffCPUInterrupt(first, CPUInterrupt.getCPUInterrupt());
        assertEquals(80L, (long) diff.get("wlan_irq").getTotalInterrupts());
        assertEquals(1L, (long) diff.get("touch").getTotalInterrupts());
        // at most the threshold, or on the black list: left out
        assertEquals(List.of("wlan_irq"), List.copyOf(CPUInterrupt.filterInterruptRecords(diff, 10, List.of("touch")).keySet()));
        assertEquals(List.of(), List.copyOf(CPUInterrupt.filterInterruptRecords(diff, 80, null).keySet()));
    }

    @Test
    public void interruptsOfACpuNumberedPastTheOnlineCountAreKept() throws Exception {
        // a CPU offline: the header's last CPU number equals the online count
        int last = Runtime.getRuntime().availableProcessors();
        write("proc/interrupts", "           CPU0       CPU" + last + "\n  40:          7          9   GIC  modem_irq\n");
        assertEquals(16L, (long) CPUInterrupt.getCPUInterrupt().get("modem_irq").getTotalInterrupts());
    }

    @Test
    @Config(shadows = HostAppOps.class)
    public void appsThatUsedLocationSinceTheLastRecordAreIndexed() throws Exception {
        new File(PwlConst.PATHNAME.PWL_PATH, PwlConst.FILENAME.GPS_LOCATING_FILE_NAME).delete();
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        ops.noteOp(AppOpsManager.OPSTR_COARSE_LOCATION, Process.myUid(), "com.example.old");
        Thread.sleep(5);
        long before = System.currentTimeMillis();
        Thread.sleep(5);
        ops.noteOp(AppOpsManager.OPSTR_FINE_LOCATION, Process.myUid(), "com.example.nav");

        long now = System.currentTimeMillis();
        new LocatingApps(app, now, before).writeLocatingApps();

        // only the app that located since the last record is indexed
        String table = log(new File(PwlConst.PATHNAME.PWL_PATH, PwlConst.FILENAME.GPS_LOCATING_TABLE_NAME));
        Matcher index = Pattern.compile("com\\.example\\.nav,(\\d+)\\|").matcher(table);
        assertTrue(table, index.find());
        assertFalse(table, table.contains("com.example.old"));
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + "," + index.group(1) + ",\n",
                log(new File(PwlConst.PATHNAME.PWL_PATH, PwlConst.FILENAME.GPS_LOCATING_FILE_NAME)));
    }

    @Test
    public void logServiceNotifiesWhileAPermissionIsMissingAndTheNoticeOpensThePermissionScreen() throws Exception {
        AppStartTest.hostState(app);
        String[] needed = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(app).grantPermissions(needed);
        ServiceController<LogService> granted = Robolectric.buildService(LogService.class).create().startCommand(0, 1);
        assertNull(shadowOf(notifications).getNotification(76937));
        granted.destroy();

        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildService(LogService.class).create().startCommand(0, 1);
        Notification notice = shadowOf(notifications).getNotification(76937);
        assertNotNull(notifications.getNotificationChannel(notice.getChannelId()));
        notice.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(PermissionDialogActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cpuLoadingRequestLogsTheBusiestProcessesOfATopSample() throws Exception {
        write("proc/stat", "cpu  100 0 100 800 0 0 0\n");
        write("proc/12/stat", "12 (system_server) S 1 1 0 0 -1 0 0 0 0 0 50 10 0 0\n");
        write("proc/345/stat", "345 (e.app) S 1 1 0 0 -1 0 0 0 0 0 100 50 0 0\n");
        write("proc/345/cmdline", "com.example.app\0");
        File top = new File(PwlConst.PATHNAME.PWL_PATH, PwlConst.FILENAME.TOPAPP_LIST);
        top.delete();
        new File(PwlConst.PATHNAME.PWL_PATH, PwlConst.FILENAME.TOPAPP_LIST_TABLE).delete();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DeviceStatusRecord record = new DeviceStatusRecord(app);
        record.registerReceiver(app);

        app.sendBroadcast(new Intent(DeviceStatusRecord.CPU_LOADING_ACTION)
                .putExtra(DeviceStatusRecord.CPU_LOADING_ACTION_KEY, "0102030405"));
        ShadowLooper.idleMainLooper();
        record.unregisterReceiver(app);

        // CPU share and app index, busiest first
        assertEquals("time,percent%index|0102030405,15%1,6%2|", log(top));
    }

    @Test
    public void softApClientsAreCountedWhileTheApIsOn() throws Exception {
        // the host's Wi-Fi service: the AP state and the soft AP callbacks it reports to
        int[] apState = {WifiManager.WIFI_AP_STATE_DISABLED};
        List<ISoftApCallback> callbacks = new ArrayList<>();
        ShadowServiceManager.addBinderService(Context.WIFI_SERVICE, IWifiManager.class, new IWifiManager.Default() {
            @Override
            public int getWifiApEnabledState() {
                return apState[0];
            }

            @Override
            public void registerSoftApCallback(ISoftApCallback callback) {
                callbacks.add(callback);
            }

            @Override
            public void unregisterSoftApCallback(ISoftApCallback callback) {
                callbacks.remove(callback);
            }
        });
        WifiSoftAp softAp = new WifiSoftAp(app);
        assertEquals(0, softAp.getWifiApClients());

        apState[0] = WifiManager.WIFI_AP_STATE_ENABLED;
        app.sendBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        SoftApInfo info = new SoftApInfo();
        info.setApInstanceIdentifier("wlan1");
        info.setFrequency(2412);
        ISoftApCallback host = callbacks.get(0);
        host.onStateChanged(new SoftApState(WifiManager.WIFI_AP_STATE_ENABLED, 0, null, "wlan1"));
        // the AP's instance first, then two clients join it
        host.onConnectedClientsOrInfoChanged(Map.of("wlan1", info), Map.of(), false, false);
        host.onConnectedClientsOrInfoChanged(Map.of("wlan1", info), Map.of("wlan1", List.of(
                new WifiClient(MacAddress.fromString("02:00:00:00:00:01"), "wlan1"),
                new WifiClient(MacAddress.fromString("02:00:00:00:00:02"), "wlan1"))), false, false);
        ShadowLooper.idleMainLooper();
        assertEquals(2, softAp.getWifiApClients());

        // the AP goes off: the callback is dropped and no clients are left
        apState[0] = WifiManager.WIFI_AP_STATE_DISABLED;
        app.sendBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(0, softAp.getWifiApClients());
        assertTrue(callbacks.isEmpty());
        softAp.release();
    }
}
