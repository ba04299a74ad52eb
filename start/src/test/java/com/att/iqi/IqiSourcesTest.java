package com.att.iqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.HandlerThread;
import android.os.Parcel;

import com.att.iqi.lib.IQIManager;
import com.att.iqi.lib.Metric;
import com.att.iqi.lib.metrics.hw.HW0E;
import com.att.iqi.lib.metrics.lc.LC18;
import com.att.iqi.lib.metrics.lc.LC36;
import com.att.iqi.lib.metrics.os.OS09;
import com.att.iqi.lib.metrics.ui.UI46;
import com.att.iqi.lib.metrics.wl.WL14;
import com.att.iqi.lib.metrics.wl.WL15;
import com.att.iqi.lib.metrics.wl.WL18;
import com.att.iqi.lib.metrics.wl.WL19;
import com.att.iqi.lib.metrics.ConvertMacStringToBytes;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

import static org.robolectric.Shadows.shadowOf;

import start.Part001Enterprise;
import start.Part001Vendor;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class IqiSourcesTest {
    /** What the agent collects in the boots here: the sources of earlier boots keep listening, as the profile stays. */
    private static final List<Metric.ID> PROFILE = List.of(UI46.ID, OS09.ID, WL18.ID, WL14.ID, WL15.ID, WL19.ID);

    /** Waits (driving the main looper) until the agent has received a metric with this id. */
    private static IQIManager.SubmittedMetric await(IQIManager iqi, Metric.ID id) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            for (IQIManager.SubmittedMetric m : iqi.drainSubmittedMetrics()) {
                if (m.id.equals(id)) {
                    return m;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + id + " submitted");
    }

    /** The sources the start brings up answer the agent: app exit (UI46), process snapshot (OS09), scan list (WL18). */
    @Test
    public void sourcesAnswerTheAgent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = Files.createTempDirectory("iqi").toFile();
        System.setProperty("program.root", root.getPath());
        File proc = new File(root, "proc/4321");
        proc.mkdirs();
        String[] stat = new String[52];
        Arrays.fill(stat, "0");
        stat[1] = "(demo)";
        stat[13] = "120";
        stat[14] = "30";
        Files.writeString(new File(proc, "stat").toPath(), String.join(" ", stat));
        Files.writeString(new File(proc, "cmdline").toPath(), "com.example.demo\0--flag");

        Start.boot(context, new Part001Enterprise(), new Part001Vendor());
        IQIManager iqi = IQIManager.getInstance();
        iqi.drainSubmittedMetrics();
        iqi.setProfile(PROFILE);

        // another app's forged start and exit of the app are not taken
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(context.getPackageManager()).installPackage(other);
        Context otherApp = context.createPackageContext("com.example.other", 0);
        otherApp.sendBroadcast(new Intent("com.att.iqi.action.APPLICATION_STATE").putExtra("ApplicationState", "START")
                .putExtra("ApplicationPackageName", "com.example.demo").putExtra("PID", 4321).putExtra("AppInstance", 66));
        otherApp.sendBroadcast(new Intent("com.att.iqi.action.APPLICATION_STATE").putExtra("ApplicationState", "EXITED")
                .putExtra("ApplicationPackageName", "com.example.demo").putExtra("PID", 4321));
        ShadowLooper.idleMainLooper();

        // an app starts and its only process exits: one UI46 with the run id
        context.sendBroadcast(new Intent("com.att.iqi.action.APPLICATION_STATE").putExtra("ApplicationState", "START")
                .putExtra("ApplicationPackageName", "com.example.demo").putExtra("PID", 4321).putExtra("AppInstance", 77));
        ShadowLooper.idleMainLooper();
        Thread.sleep(200);
        context.sendBroadcast(new Intent("com.att.iqi.action.APPLICATION_STATE").putExtra("ApplicationState", "EXITED")
                .putExtra("ApplicationPackageName", "com.example.demo").putExtra("PID", 4321));
        ByteBuffer ui46 = ByteBuffer.wrap(await(iqi, UI46.ID).payload);
        ui46.getLong();
        assertEquals(77, ui46.getInt());
        assertEquals(1500, ui46.getInt());

        // the agent queries OS09: the process under /proc with its CPU time (150 ticks = 1500 ms) and name
        iqi.queryMetric(OS09.ID, null);
        ByteBuffer os09 = ByteBuffer.wrap(await(iqi, OS09.ID).payload);
        assertEquals(1, os09.getShort());
        assertEquals(4321, os09.getInt());
        os09.getInt();
        assertEquals(1500, os09.getInt());
        os09.getInt();
        byte[] name = new byte[os09.get()];
        os09.get(name);
        assertEquals("com.example.demo", new String(name));

        // a running app is reported on each UI46 query; with FILTER on, only when its figures changed
        context.sendBroadcast(new Intent("com.att.iqi.action.APPLICATION_STATE").putExtra("ApplicationState", "START")
                .putExtra("ApplicationPackageName", "com.example.running").putExtra("PID", 4321).putExtra("AppInstance", 5));
        ShadowLooper.idleMainLooper();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals("dar") && thread.isAlive()) {
                shadowOf(((HandlerThread) thread).getLooper()).idle(); // every boot's app receiver has seen the start
            }
        }
        iqi.queryMetric(UI46.ID, null);
        await(iqi, UI46.ID);
        iqi.sourceMetric(UI46.ID, ByteBuffer.wrap("FILTER".getBytes()));
        iqi.queryMetric(UI46.ID, null);
        await(iqi, UI46.ID);
        iqi.queryMetric(UI46.ID, null);
        assertTrue("an unchanged app is filtered out", iqi.drainSubmittedMetrics().isEmpty());

        // WL18 on query, even with no scan results
        iqi.queryMetric(WL18.ID, null);
        assertEquals(0, await(iqi, WL18.ID).payload[0]);
    }

    /** The kernel's wlan0 counters (rx and tx bytes, of one uid). */
    private static void wlan0(long rx, long tx) throws Exception {
        File stats = new File(System.getProperty("program.root"), "proc/net/xt_qtaguid/stats");
        stats.getParentFile().mkdirs();
        Files.writeString(stats.toPath(), "idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets\n"
                + "2 wlan0 0x0 10100 0 " + rx + " 10 " + tx + " 10\n");
    }

    /** A Wi-Fi session: association (WL14), connection (WL15), then at its end WL19 with the bytes moved on wlan0. */
    @Test
    public void wifiSessionReportsItsTraffic() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part001Enterprise(), new Part001Vendor());
        IQIManager iqi = IQIManager.getInstance();
        iqi.drainSubmittedMetrics();
        iqi.setProfile(PROFILE);
        WifiInfo info = new WifiInfo();
        info.setBSSID("00:11:22:33:44:55");
        info.setSSID(WifiSsid.fromBytes("corp".getBytes()));
        info.setFrequency(2437);
        info.setSupplicantState(SupplicantState.ASSOCIATING);
        ShadowWifiManager wifi = shadowOf(context.getSystemService(WifiManager.class));
        wifi.setConnectionInfo(info);
        context.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.ASSOCIATING));
        await(iqi, WL14.ID);

        wlan0(1000, 500);
        info.setSupplicantState(SupplicantState.COMPLETED);
        wifi.setConnectionInfo(info);
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        await(iqi, WL15.ID);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals("wifircv") && thread.isAlive()) {
                shadowOf(((HandlerThread) thread).getLooper()).idle(); // the session's baseline is read after WL15
            }
        }

        wlan0(5000, 2500);
        info.setSupplicantState(SupplicantState.DISCONNECTED);
        wifi.setConnectionInfo(info);
        context.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED));
        ByteBuffer wl19 = ByteBuffer.wrap(await(iqi, WL19.ID).payload);
        wl19.position(6);
        byte[] ssid = new byte[wl19.get()];
        wl19.get(ssid);
        assertEquals("\"corp\"", new String(ssid));
        assertEquals(4000, wl19.getLong());
        assertEquals(2000, wl19.getLong());
    }

    /** Every metric's Parcel reader finds the layout version its writer now writes. */
    @Test
    public void metricsSurviveTheParcel() {
        LC36 lc36 = new LC36().setLatitude(37123457).setLongitude(-122000000).setSpeed(1500, 20).setProvider("abc");
        LC36 back36 = roundTrip(lc36, LC36.CREATOR);
        assertEquals(37123457, back36.getLatitude());
        assertEquals(1500, back36.getSpeed());
        assertEquals(roundTripBytes(lc36), roundTripBytes(back36));
        HW0E back0e = roundTrip(new HW0E().setEvent((byte) 3), HW0E.CREATOR);
        assertEquals(3, back0e.getEvent());
        UI46 back46 = roundTrip(new UI46().setRunAppID(5).setElapsedCpu(9), UI46.CREATOR);
        assertEquals(5, back46.getRunAppID());
        assertEquals(9, back46.getElapsedCpu());
    }

    @Test
    public void metricRulesRejectBadValues() {
        try {
            new LC36().setLatitude(90000001);
            throw new AssertionError("latitude beyond 90 degrees taken");
        } catch (IllegalArgumentException expected) {
        }
        byte[] mac = new byte[6];
        ConvertMacStringToBytes.convert(mac, "aa:bb:cc:dd:ee:0f");
        assertEquals((byte) 0x0f, mac[5]);
        ConvertMacStringToBytes.convert(mac, "aa:bb:cc:dd:ee:zz");
        assertTrue("a bad MAC digit zeroes the address", Arrays.equals(new byte[6], mac));
        // the agent's profile decides what is taken
        IQIManager iqi = IQIManager.getInstance();
        iqi.setProfile(new ArrayList<>());
        assertTrue(!iqi.submitMetric(new HW0E()));
    }

    private static <T extends Metric> T roundTrip(T metric, android.os.Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        metric.writeToParcel(p, 0);
        p.setDataPosition(0);
        T back = creator.createFromParcel(p);
        assertEquals("whole parcel read", p.dataSize(), p.dataPosition());
        p.recycle();
        return back;
    }

    private static String roundTripBytes(Metric m) {
        Parcel p = Parcel.obtain();
        m.writeToParcel(p, 0);
        String s = Arrays.toString(p.marshall());
        p.recycle();
        return s;
    }
}
