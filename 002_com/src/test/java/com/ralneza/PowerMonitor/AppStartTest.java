package com.ralneza.PowerMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IDeviceIdleController;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.server.DeviceIdleService;
import com.android.server.net.NetworkStatsService;
import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.PwlConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's example run: the app as its manifest declares it, started by the boot broadcast, with
 * the host starting the services it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Installs the shipped LoggingControl.xml as the system's copy, in a folder of this run that
     * the app's system config path points at.
     */
    public static void installLoggingControl() throws Exception {
        File etc = new File(PwlConst.PATHNAME.APP_DIR, "../system/etc/");
        etc.mkdirs();
        try (InputStream in = AppStartTest.class.getResourceAsStream("/system/etc/LoggingControl.xml")) {
            Files.copy(in, new File(etc, "LoggingControl.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PwlConst.PATHNAME.LOGGING_XML_PATH = etc.getCanonicalPath() + "/";
        PwlConst.PATHNAME.PROJECT_XML_PATH = PwlConst.PATHNAME.LOGGING_XML_PATH;
    }

    /**
     * What the device gives every app: the sticky battery state, the device idle service (its
     * power whitelist: the system) and the network stats service; no network is up.
     */
    public static void hostState(Application app) {
        ShadowServiceManager.addBinderService(Context.DEVICE_IDLE_CONTROLLER, IDeviceIdleController.class,
                new DeviceIdleService("android"));
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class, new NetworkStatsService());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs each service the app started, as Android would; returns how many ran. */
    public static int runStartedServices(Application app) throws Exception {
        int count = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null && count < 20; count++) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent();
            } else {
                Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, count + 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return count;
    }

    @Test
    public void bootStartsTheLogService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PMApplication);
        installLoggingControl();
        hostState(app);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        int services = runStartedServices(app);

        assertNotNull(LogService.getStatusLogServiceInstance());
        assertTrue(new File(PwlConst.PATHNAME.PWL_PATH, "LoggingControl.xml").isFile());
        assertEquals(1, ItemloggingManager.getInstance().GetLoggingItemState("PowerLog"));
        // the records it registered have started their logs
        for (String log : new String[] {PwlConst.FILENAME.POWER_CALCULATOR_TABLE, PwlConst.FILENAME.EVENT_NAME,
                PwlConst.FILENAME.DEVICE_STATUS_NAME}) {
            assertTrue(log, new File(PwlConst.PATHNAME.PWL_PATH, log).isFile());
        }
        // the OEM wake-alarm notice reaches the wakeup record, which indexes the app
        app.sendBroadcast(new Intent("com.fihtdc.PowerLog.WakeUp_Alarm").putExtra("package", "com.example.alarm")
                .putExtra("date", "0102030405").putExtra("type", "RTC_WAKEUP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Files.readString(new File(PwlConst.PATHNAME.PWL_PATH, PwlConst.FILENAME.WAKEUP_APP_INDEX_TABLE_NAME)
                .toPath()).contains("com.example.alarm,1"));
        System.out.println("PowerMonitor started: " + services + " services ran, LogService up, files in "
                + PwlConst.PATHNAME.PWL_PATH + ": " + String.join(" ", new File(PwlConst.PATHNAME.PWL_PATH).list()));
    }

    /**
     * Turning Wi-Fi on writes the usage rows of Wi-Fi and of the ready SIM: what every app moved on each, over the
     * period they span.
     */
    @Test
    @Config(shadows = {HostPhone.Telephony.class, HostPhone.Connectivity.class})
    public void wifiOnWritesTheUsageOfWifiAndTheSim() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File counters = new File(System.getProperty("program.root"), "proc/net/xt_qtaguid/stats");
        counters.getParentFile().mkdirs();
        Files.writeString(counters.toPath(), "idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets\n"
                + "2 wlan0 0x0 10001 0 1048576 9 524288 5\n3 wlan0 0x0 10001 1 524288 4 0 0\n4 wlan0 0x0 10002 1 1048576 8 0 0\n"
                + "5 rmnet_data0 0x0 10001 1 1048576 8 0 0\n6 rmnet_data0 0x0 10002 0 524288 4 524288 4\n7 wlan0 0x0 10002\n");
        File events = new File(PwlConst.PATHNAME.PWL_PATH, PwlConst.FILENAME.EVENT_NAME);
        events.delete();
        installLoggingControl();
        hostState(app);
        // a SIM ready: its subscriber id, the default data subscription, a mobile network
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSubscriberId("001010123456789");
        shadowOf(phone).setTelephonyManagerForSubscriptionId(1, phone);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(List.of(SubscriptionInfoBuilder
                .newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("Carrier").buildSubscriptionInfo()));
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        // the day's usage rows were written already
        app.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putLong("sinf_record_time", System.currentTimeMillis()).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices(app);
        try {
            long before = System.currentTimeMillis();
            app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            for (int i = 0; i < 100 && !(events.exists() && Files.readString(events.toPath()).contains(",SINF,")); i++) Thread.sleep(100);

            // 3 MiB over Wi-Fi and 2 MiB over mobile (both apps, both sets), in the last 28 days; the SIM is in slot 1
            String log = Files.readString(events.toPath());
            SimpleDateFormat day = new SimpleDateFormat("MMdd");
            List<String> spans = new ArrayList<>();
            for (long now : new long[] {before, System.currentTimeMillis()}) {
                spans.add(day.format(new Date(now - 28 * 86400_000L)) + ":" + day.format(new Date(now)) + "|");
            }
            for (String row : new String[] {",WINF,3.00M:", ",SINF,1,1:Carrier:2.00M:"}) {
                assertTrue(row + " in " + log, spans.stream().anyMatch(span -> log.contains(row + span)));
            }
        } finally {
            counters.delete();
        }
    }

    @Test
    public void configFilesComeFromTheFirstSystemFolderHoldingThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String root = System.getProperty("program.root");
        File vendor = new File(root, "vendor/etc/LoggingControl.xml");
        File product = new File(root, "product/etc/PMProjectCfgFile.xml");
        new File(root, "system/etc/LoggingControl.xml").delete();
        vendor.getParentFile().mkdirs();
        product.getParentFile().mkdirs();
        Files.writeString(vendor.toPath(), "<LoggingControl/>");
        Files.writeString(product.toPath(), "<properties/>");
        try {
            app.onCreate();
            assertEquals(root + "/vendor/etc/", PwlConst.PATHNAME.LOGGING_XML_PATH);
            assertEquals(root + "/product/etc/", PwlConst.PATHNAME.PROJECT_XML_PATH);
            // with no folder holding it, the path stays as it was
            vendor.delete();
            PwlConst.PATHNAME.LOGGING_XML_PATH = "/system/etc/";
            app.onCreate();
            assertEquals("/system/etc/", PwlConst.PATHNAME.LOGGING_XML_PATH);
        } finally {
            vendor.delete();
            product.delete();
            PwlConst.PATHNAME.LOGGING_XML_PATH = "/system/etc/";
            PwlConst.PATHNAME.PROJECT_XML_PATH = "/system/etc/";
        }
    }
}
