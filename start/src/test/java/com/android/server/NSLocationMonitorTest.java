package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import android.os.WorkSource;
import android.location.provider.ProviderRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

/** The NS-FLP location bridge: location events go to the NS-FLP monitor, its lists come back. */
@RunWith(RobolectricTestRunner.class)
public class NSLocationMonitorTest {
    private final List<Message> mToNsflp = new ArrayList<>();
    private final List<String> mConnected = new ArrayList<>();

    private NSLocationMonitor monitor(int featureLevel) {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature("com.sec.feature.nsflp", true);
        FeatureInfo level = new FeatureInfo();
        level.name = "com.sec.feature.nsflp";
        level.version = featureLevel;
        shadowOf(context.getPackageManager()).addSystemAvailableFeature(level);
        // the host's part: NS-FLP's monitor service, which records what it is sent
        ComponentName monitor = new ComponentName("com.sec.location.nsflp2", NSLocationMonitor.NSFLP_MONITOR_SERVICE);
        Messenger nsflp = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mToNsflp.add(Message.obtain(msg));
            }
        });
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(monitor),
                monitor, nsflp.getBinder());
        NSLocationMonitor m = new NSLocationMonitor(context, new NSLocationMonitor.ServiceCallback() {
            public void onServiceConnected(String componentName) {
                mConnected.add(componentName);
            }

            public void onServiceDisconnected(String componentName) {
                mConnected.remove(componentName);
            }
        });
        ShadowLooper.idleMainLooper();
        return m;
    }

    @Test
    public void requestsGoToNsflpAndItsListsComeBack() {
        NSLocationMonitor m = monitor(320);
        assertEquals(1, mConnected.size());
        LocationRequest request = LocationRequest.createFromDeprecatedProvider("gps", 1000, 0, false);
        LocationManagerService.Receiver receiver = new LocationManagerService.Receiver(null, null);
        m.sendRequestInfo(request, receiver, 4000, 10600, "com.example.maps", null);
        m.sendRemoveInfo("com.example.maps", Integer.toHexString(System.identityHashCode(receiver)), 4000, 10600);
        ShadowLooper.idleMainLooper();
        assertEquals(3, mToNsflp.size());
        Bundle sent = (Bundle) mToNsflp.get(1).obj;
        assertEquals("com.example.maps", sent.getString("packageName"));
        assertEquals("gps", sent.getString("provider"));
        assertFalse(sent.getBoolean("listenerType"));
        assertEquals(2, mToNsflp.get(2).what);

        Bundle lists = new Bundle();
        lists.putStringArrayList("loclistenerblacklist", new ArrayList<>(Arrays.asList("abc123")));
        ShadowBinder.setCallingUid(5013);
        m.setDataFromNSFLP(13, lists);
        assertTrue(m.isLocListenerBlacklist("abc123"));
        HashMap<String, Integer> black = new HashMap<>();
        black.put("com.example.tracker", 7);
        Bundle gps = new Bundle();
        gps.putSerializable("gpsblacklist", black);
        m.setDataFromNSFLP(11, gps);
        assertEquals(Integer.valueOf(7), m.getLocBlacklist().get("com.example.tracker"));
        // rules: only NS-FLP's uid may push lists; unknown providers are not tracked
        ShadowBinder.setCallingUid(10600);
        m.setDataFromNSFLP(13, new Bundle());
        assertTrue(m.isLocListenerBlacklist("abc123"));
        assertTrue(m.updateRequestInfo("gps", ProviderRequest.EMPTY_REQUEST, new WorkSource()));
        assertFalse(m.updateRequestInfo("passive", ProviderRequest.EMPTY_REQUEST, new WorkSource()));
        assertFalse(m.isProviderPaused("gps"));
        m.updateProviderPaused(true, "gps");
        assertTrue(m.isProviderPaused("gps"));
    }

    @Test
    public void belowTheMonitorLevelNothingIsSentOrTracked() {
        NSLocationMonitor m = monitor(200);
        assertTrue(mConnected.isEmpty());
        assertFalse(m.updateRequestInfo("gps", ProviderRequest.EMPTY_REQUEST, new WorkSource()));
        assertFalse(m.isProviderPaused("gps"));
        assertFalse(m.sendMessage(Message.obtain()));
    }

    @Test
    public void wakeupSourcesGiveTheActiveSinceTime() throws Exception {
        NSLocationMonitor m = monitor(200);
        String root = RuntimeEnvironment.getApplication().getFilesDir() + "/root";
        System.setProperty("program.root", root);
        File sources = new File(root + "/d/wakeup_sources");
        assertEquals(-4, m.getKernelActiveSinceTime("NlpWakeLock"));
        sources.getParentFile().mkdirs();
        Files.write(sources.toPath(), ("name\tactive_count\tevent_count\twakeup_count\texpire_count\tactive_since\n"
                + "NlpWakeLock\t1\t2\t3\t4\t5120\nother\t1\t2\t3\n").getBytes());
        assertEquals(5120, m.getKernelActiveSinceTime("NlpWakeLock"));
        assertEquals(-1, m.getKernelActiveSinceTime("other"));
        assertEquals(-6, m.getKernelActiveSinceTime("missing"));
    }
}
