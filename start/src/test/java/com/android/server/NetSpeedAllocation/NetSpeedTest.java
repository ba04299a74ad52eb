package com.android.server.NetSpeedAllocation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkStatsServiceExt;
import android.os.NetworkManagementServiceExt;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import start.HostStops;
import start.Part001Core;
import start.Start;

/** Background net speed allocation: sampling per uid, the limit rules, and the limits applied through netd. */
@RunWith(RobolectricTestRunner.class)
public class NetSpeedTest {
    private Application mContext;
    private NetSpeedMonitor mMonitor;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        System.setProperty("program.root", mContext.getFilesDir() + "/root");
        Part001Core part = new Part001Core();
        Start.boot(mContext, part);
        mMonitor = part.netSpeedMonitor;
        // the host's Wi-Fi comes up
        shadowOf(mContext.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // the policy's own thread has handled what the connection sent it before a test samples
        shadowOf(mMonitor.mHandler.getLooper()).idle();
    }

    private void app(String name, int uid, boolean internet) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = name;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = name;
        pi.applicationInfo.uid = uid;
        pi.requestedPermissions = internet ? new String[] {android.Manifest.permission.INTERNET} : new String[0];
        pi.requestedPermissionsFlags = internet ? new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED} : new int[0];
        shadowOf(mContext.getPackageManager()).installPackage(pi);
        shadowOf(mContext.getPackageManager()).setPackagesForUid(uid, name);
    }

    private void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void userLimitOfOneAppGoesToNetd() throws Exception {
        assertTrue(mMonitor.WifiConnected);
        mMonitor.controlAppSpeed(10701, 200, true);
        waitFor(() -> NetworkManagementServiceExt.hasRule("10701"));
        assertTrue(NetworkManagementServiceExt.hasRule("10701"));
        mMonitor.controlAppSpeed(10701, 200, false);
        waitFor(() -> !NetworkManagementServiceExt.hasRule("10701"));
        assertFalse(NetworkManagementServiceExt.hasRule("10701"));
    }

    /** The kernel's per-uid counters: each of the three apps has received rx bytes on wlan0. */
    private void counters(long rx) throws Exception {
        StringBuilder sb = new StringBuilder("idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets\n");
        for (int i = 0; i < 3; i++) {
            sb.append(i + 2).append(" wlan0 0x0 ").append(10710 + i).append(" 0 ").append(rx).append(" 10\n");
        }
        java.io.File f = new java.io.File(System.getProperty("program.root") + "/proc/net/xt_qtaguid/stats");
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), sb.toString().getBytes());
    }

    @Test
    public void allBackgroundAppsShareTheUserLimit() throws Exception {
        List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            app("com.example.bg" + i, 10710 + i, true);
            ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo("com.example.bg" + i, 5000 + i, null);
            p.uid = 10710 + i;
            procs.add(p);
        }
        shadowOf(mContext.getSystemService(ActivityManager.class)).setProcesses(procs);
        // two samples 3 s apart: each app received 3 MB on wlan0, about 1000 KB/s
        counters(0);
        NetworkStatsServiceExt.refreshTraffic(null, "wlan0");
        mMonitor.reFillBGAppList();
        mMonitor.saveAllAppsNetTraf();
        counters(3 * 1024 * 1024);
        NetworkStatsServiceExt.refreshTraffic(null, "wlan0");
        mMonitor.updateFGBGAppsNetSpeed(NetSpeedPolicy.PERIOD_TIME_SEC, false);
        assertEquals(3, mMonitor.getBGAppList().size());
        assertTrue(mMonitor.getBGAppList().get(0).getCurSpeed() > 300);
        mMonitor.controlAllBackgroundAppsSpeed(true, 300);
        waitFor(() -> NetworkManagementServiceExt.hasRule("10712"));
        for (int i = 0; i < 3; i++) {
            assertTrue(NetworkManagementServiceExt.hasRule(String.valueOf(10710 + i)));
        }
        mMonitor.controlAllBackgroundAppsSpeed(false, 0);
        waitFor(() -> !NetworkManagementServiceExt.hasRule("10712"));
        assertFalse(NetworkManagementServiceExt.hasRule("10712"));
    }

    /**
     * The host activity manager's process list tells the monitor's process observer of an app whose activity comes to
     * the top; the monitor lists it in the foreground, then in the background once it leaves the top.
     */
    @Test
    public void anAppThatComesToTheForegroundIsListedThenInTheBackground() throws Exception {
        app("com.example.video", 10730, true);
        HostStops.top("com.example.video", 10730, 5030);
        assertEquals(List.of(10730), mMonitor.getForegroundUids());
        waitFor(() -> mMonitor.getFGAppList().size() == 1);
        assertEquals(10730, mMonitor.getFGAppList().get(0).getUid());
        HostStops.leaveTop();
        assertTrue(mMonitor.getForegroundUids().isEmpty());
        waitFor(() -> mMonitor.getBGAppList().size() == 1);
        assertEquals(10730, mMonitor.getBGAppList().get(0).getUid());
    }

    /** The download provider's start of a download is tracked; another app's broadcast of it is not taken. */
    @Test
    public void onlyTheDownloadProviderReportsDownloads() throws Exception {
        app("com.example.other", 10740, true);
        Intent start = new Intent("com.android.providers.downloads.start").putExtra("key_id", 7L).putExtra("value_uid", 10740);
        mContext.createPackageContext("com.example.other", 0).sendBroadcast(start);
        ShadowLooper.idleMainLooper();
        assertTrue(mMonitor.providerDownload.isEmpty());
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        provider.requestedPermissions = new String[] {"android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS"};
        provider.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(mContext.getPackageManager()).installPackage(provider);
        mContext.createPackageContext(provider.packageName, 0).sendBroadcast(start);
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(10740), mMonitor.providerDownload.get(7L));
    }

    @Test
    public void whitelistRules() {
        app("com.example.clock", 10720, false);
        app("com.example.music", 10721, true);
        NetSpeedWhiteList list = mMonitor.mNetSpeedWhiteList;
        assertTrue(list.isWhitelistNONetworkBandwidth(1000));
        assertTrue(list.isWhitelistNONetworkBandwidth(10720));
        assertFalse(list.isWhitelistNONetworkBandwidth(10721));
        assertFalse(list.isWhitelistUnlimitNetwork("com.example.music", 10721));
        Settings.Global.putString(mContext.getContentResolver(), "netspeed_unlimit_whitelist", "com.example.music, com.example.radio");
        list.updateSCPMParametersFromDB();
        assertTrue(list.isWhitelistUnlimitNetwork("com.example.music", 10721));
        assertTrue(list.isWhitelistUnlimitNetwork(null, 10721));
        // netd's rule rules: app uids only, a positive speed
        NetSpeedAction action = new NetSpeedAction(mContext, new NetSpeedLogger());
        assertFalse(action.setNetSpeedLimit(1000, "100kb/s", true));
        assertFalse(action.setNetSpeedLimit(10721, "0kb/s", true));
        assertTrue(action.setNetSpeedLimit(10721, "100kb/s", true));
        assertNotNull(action.getNetSpeedLimitStats(10721));
        assertTrue(action.setNetSpeedLimit(10721, "100kb/s", false));
    }
}
