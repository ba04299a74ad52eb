package com.android.server.wifioffload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.IWifiOffloadManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.ServiceManager;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import start.Hosts001Ui;
import start.Part001Ui;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class WifiOffloadServiceTest {
    private Context mContext;
    private IWifiOffloadManager mService;

    @Before
    public void boot() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        Settings.System.putInt(mContext.getContentResolver(), "wifi_offload_network_notify", 1);
        Settings.System.putInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        // the kernel's counters: app.video moved 12 MB of mobile data (rmnet0), nothing on Wi-Fi
        File stats = new File(System.getProperty("program.root"), "proc/net/xt_qtaguid/stats");
        stats.getParentFile().mkdirs();
        Files.writeString(stats.toPath(), "idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets\n"
                + "2 rmnet0 0x0 10150 0 " + (11 << 20) + " 900 " + (1 << 20) + " 100\n");
        Hosts001Ui.install(mContext, "app.video", 10150, android.Manifest.permission.INTERNET);
        Hosts001Ui.install(mContext, "app.maps", 10151, android.Manifest.permission.INTERNET);
        ComponentName dialog = new ComponentName("com.samsung.wifioffload", "com.samsung.wifioffload.Dialog");
        shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(dialog);
        IntentFilter filter = new IntentFilter("com.samsung.wifioffload.WIFI_OFFLOAD_DIALOG");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(dialog, filter);
        // the OEM framework's list of apps never offloaded (string-array 17235974)
        Start.boot(Hosts001Ui.oemFramework(mContext, 17235974, new String[] {"app.maps"}), new Part001Ui());
        mService = IWifiOffloadManager.Stub.asInterface(ServiceManager.getService("wifioffload"));
        mContext.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        ScanResult good = new ScanResult();
        good.SSID = "cafe";
        good.BSSID = "00:11:22:33:44:55";
        good.capabilities = "[WPA2]";
        good.level = -60;
        ScanResult weak = new ScanResult();
        weak.SSID = "far";
        weak.BSSID = "00:11:22:33:44:66";
        weak.capabilities = "[WPA2]";
        weak.level = -90;
        shadowOf(mContext.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(good, weak));
        ShadowLooper.idleMainLooper();
    }

    private Intent launch() throws Exception {
        return launch("app.video");
    }

    private Intent launch(String packageName) throws Exception {
        mService.checkAppForWiFiOffloading(packageName);
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A data-hungry app (12 MB of mobile data in two launches, over the 1 MB a launch) launched again while Wi-Fi is
     * on but unused gets the offload dialog; a listed app never.
     */
    @Test
    public void offersWifiToAppOnSecondLaunch() throws Exception {
        assertNull(launch("app.maps"));
        assertNull(launch("app.maps"));
        assertNull(launch());
        Intent dialog = launch();
        assertEquals("com.samsung.wifioffload.WIFI_OFFLOAD_DIALOG", dialog.getAction());
        assertEquals("app.video", dialog.getStringExtra("EXTRA_PACKAGE_NAME"));
        // the same networks again: no second dialog
        assertNull(launch());
    }

    /** No dialog in airplane mode, nor while the 12 h timer (the user's "not now") runs. */
    @Test
    public void noDialogWhenPreconditionsFail() throws Exception {
        launch();
        Settings.System.putInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        ShadowLooper.idleMainLooper();
        assertNull(launch());
        Settings.System.putInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        ShadowLooper.idleMainLooper();
        ((WifiOffloadService) mService).startTimer();
        assertNull(launch());
    }

    /** Its dump answers the system (the program's own uid holds DUMP) and refuses an app without the permission. */
    @Test
    public void dumpAnswersTheSystemOnly() throws Exception {
        assertTrue(dump().startsWith("WifiOffloadService"));
        ShadowBinder.setCallingUid(10150);
        assertTrue(dump().startsWith("Permission Denial"));
    }

    private String dump() throws Exception {
        File out = File.createTempFile("dump", ".txt");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            ServiceManager.getService("wifioffload").dump(stream.getFD(), new String[0]);
        }
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }
}
