package com.android.server.cloudconnector;

import static com.android.server.cloudconnector.CloudServer.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.PowerManager;
import android.os.RemoteException;

import com.android.server.Board;
import com.android.server.HardwareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class CloudConnectorServiceImplTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> events = new ArrayBlockingQueue<>(20);
    private ICloudConnectorService cloud;
    private CloudServer server;

    private final ICloudConnectorEventListener listener = new ICloudConnectorEventListener.Stub() {
        @Override public void connected() { events.add("connected"); }
        @Override public void disconnected() { events.add("disconnected"); }
        @Override public void connectionError(String error) { events.add("error: " + error); }
        @Override public void sendDataPointsSuccess() { events.add("sent"); }
        @Override public void sendDataPointsError(String error) { events.add("not sent: " + error); }
    };

    @Before
    public void boot() throws Exception {
        Board.root();
        Board.file("/proc/meminfo", "MemTotal: 2048000 kB\nMemFree: 512000 kB\n");
        new File(HardwareUtils.path("/cache/fw_update")).mkdirs();
        Board.boot();
        cloud = ICloudConnectorService.Stub.asInterface(Board.binder(ICloudConnectorService.class.getName()));
        cloud.registerEventListener(listener);
        server = new CloudServer();
    }

    @After
    public void close() throws Exception {
        cloud.disconnect();
        server.close();
    }

    @Test
    public void connectsAndDisconnectsWithEvents() throws Exception {
        assertFalse(cloud.isConnected());
        server.connect(cloud);
        assertEquals("connected", events.poll(5, TimeUnit.SECONDS));
        assertTrue(cloud.isConnected());
        assertTrue(cloud.getDeviceID().matches("00000000-00000000-[0-9A-F]{8}-[0-9A-F]{8}"));
        cloud.disconnect();
        assertEquals("disconnected", events.poll(5, TimeUnit.SECONDS));
        assertFalse(cloud.isConnected());
    }

    @Test
    public void losingOneOfTwoNetworksKeepsTheConnection() throws Exception {
        server.connect(cloud);
        assertEquals("connected", events.poll(5, TimeUnit.SECONDS));
        for (ConnectivityManager.NetworkCallback callback
                : shadowOf(context.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            if (callback.getClass().getEnclosingClass() == CloudConnectorServiceImpl.class) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
                callback.onAvailable(ShadowNetwork.newInstance(2));
                callback.onLost(ShadowNetwork.newInstance(1));
            }
        }
        assertNull(events.poll(1, TimeUnit.SECONDS));
        assertTrue(cloud.isConnected());
    }

    @Test
    public void aListenerThatFailsGetsNoFurtherEvents() throws Exception {
        List<String> calls = new ArrayList<>();
        cloud.registerEventListener(new ICloudConnectorEventListener.Stub() {
            @Override public void connected() throws RemoteException { calls.add("connected"); throw new RemoteException(); }
            @Override public void disconnected() { calls.add("disconnected"); }
            @Override public void connectionError(String error) { }
            @Override public void sendDataPointsSuccess() { }
            @Override public void sendDataPointsError(String error) { }
        });
        server.connect(cloud);
        cloud.disconnect();
        assertEquals("connected", events.poll(5, TimeUnit.SECONDS));
        assertEquals("disconnected", events.poll(5, TimeUnit.SECONDS));
        cloud.registerEventListener(listener); // waits until the event has reached every listener
        assertEquals(List.of("connected"), calls);
    }

    @Test
    public void refusedConnectionIsAnError() throws Exception {
        cloud.writePreference("url", server.url());
        cloud.connect();
        server.accept("DENIED unknown device");
        assertEquals("error: Server refused the connection: DENIED unknown device", events.poll(5, TimeUnit.SECONDS));
        assertFalse(cloud.isConnected());
    }

    @Test
    public void dataPointsAreParsedAndUploaded() throws Exception {
        server.connect(cloud);
        cloud.sendDataPoints(List.of("42,temperature,3,,\"1.5,2.5,3\",INTEGER,C,,sensors/temp",
                "x,bad number,,,,INTEGER,,,sensors/temp", "too,short"));
        JSONArray points = new JSONArray(server.line().substring("DATA ".length()));
        assertEquals(1, points.length());
        JSONObject point = points.getJSONObject(0);
        assertEquals("sensors/temp", point.getString("stream"));
        assertEquals("INTEGER", point.getString("type"));
        assertEquals("42", point.getString("value"));
        assertEquals("C", point.getString("units"));
        assertEquals(3, point.getInt("quality"));
        assertEquals("1.5,2.5,3", point.getString("location"));
        server.send("ACK");
        cloud.sendBinaryDataPoint(new byte[] {1, 2, 3}, "blobs", "raw", null);
        JSONObject binary = new JSONArray(server.line().substring("DATA ".length())).getJSONObject(0);
        assertEquals("BINARY", binary.getString("type"));
        assertEquals("AQID", binary.getString("value"));
        server.send("NAK quota exceeded");
        events.poll(5, TimeUnit.SECONDS);
        assertEquals("sent", events.poll(5, TimeUnit.SECONDS));
        assertEquals("not sent: quota exceeded", events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void deviceRequestsReachTheTargetListener() throws Exception {
        cloud.registerDeviceRequestListener("echo", new IDeviceRequestListener.Stub() {
            @Override public String handleBinaryDeviceRequest(String target, byte[] message) { return "bytes " + message.length; }
            @Override public String handleDeviceRequest(String target, String message) { return target + ":" + message; }
        });
        server.connect(cloud);
        assertEquals("echo:ping", server.request("REQUEST echo " + b64("ping")));
        assertEquals("bytes 4", server.request("BINREQUEST echo " + b64("pong")));
        assertEquals("FAIL No answer", server.request("REQUEST other " + b64("ping")));
        JSONArray apps = new JSONArray(server.request("REQUEST _list_apps_ " + b64("")));
        assertTrue(apps.toString(), apps.toString().contains("\"package\":\"" + context.getPackageName() + "\""));
    }

    @Test
    public void preferencesComeFromSettingsThenTheConfigResource() throws Exception {
        assertEquals("127.0.0.1:3197", cloud.readPreference("url"));
        assertNull(cloud.readPreference("no_such_setting"));
        cloud.writePreference("url", "127.0.0.1:4000");
        assertEquals("127.0.0.1:4000", cloud.readPreference("url"));
        assertEquals(CloudConnectorPreferencesManager.DEFAULT_SYSTEM_MONITOR_SAMPLE_RATE, cloud.getSystemMonitorSampleRate());
        cloud.setAppUpdateDirectory("/sdcard/apps");
        assertEquals("/sdcard/apps", cloud.getAppUpdateDirectory());
    }

    @Test
    public void systemMonitorUploadsFreeMemory() throws Exception {
        server.connect(cloud);
        cloud.enableSystemMonitorCPULoadSampling(false);
        cloud.enableSystemMonitorCPUTemperatureSampling(false);
        cloud.setSystemMonitorUploadSamplesSize(1);
        cloud.enableSystemMonitor(true);
        assertTrue(cloud.isSystemMonitorEnabled());
        JSONObject sample = new JSONArray(server.line().substring("DATA ".length())).getJSONObject(0);
        assertEquals("system_monitor/free_memory", sample.getString("stream"));
        assertEquals("512000", sample.getString("value"));
        assertEquals("kB", sample.getString("units"));
        cloud.enableSystemMonitor(false);
        assertFalse(cloud.isSystemMonitorEnabled());
    }

    @Test
    public void firmwareTargetsInstallPackagesAndApplications() throws Exception {
        server.connect(cloud);
        assertEquals("7", server.request("FW_START 0 3 update.bin"));
        assertEquals("0", server.request("FW_START 0 5 update.zip"));
        assertEquals("true", server.request("FW_DATA " + b64("PK-fw")));
        // The host does not reboot into recovery, so the update ends in an error after the command is written.
        assertEquals("2", server.request("FW_END"));
        assertTrue(Board.read("/cache/recovery/command").startsWith(
                "--update_package=" + HardwareUtils.path("/cache/fw_update/update.zip") + "\n"));
        assertEquals("0", server.request("FW_START 2 6 app.apk"));
        server.request("FW_DATA " + b64("PK-apk"));
        assertEquals("0", server.request("FW_END"));
        assertEquals(1, context.getPackageManager().getPackageInstaller().getAllSessions().size());
        Thread.sleep(200);
        assertTrue(shadowOf(context.getSystemService(PowerManager.class)).getRebootReasons().contains("Application update"));
        assertEquals("1.2.0.5", CloudConnectorFirmwareUpdater.formatAndroidVersion("abc-1.2-r5"));
        assertNull(CloudConnectorFirmwareUpdater.formatAndroidVersion("nodashes"));
    }

    @Test
    public void fragmentedUpdateIsAssembledFromItsManifest() throws Exception {
        server.connect(cloud);
        String dir = HardwareUtils.path("/sdcard/fragments");
        fragment(dir + "/frag0.zip", "part one,");
        fragment(dir + "/frag1.zip", "part two");
        CRC32 crc = new CRC32();
        crc.update("part one,part two".getBytes());
        String manifest = "fragments=2\nname=frag\nchecksum=" + crc.getValue() + "\nsize=17\nsrc_dir=" + dir + "\n";
        assertEquals("0", server.request("FW_START 1 " + manifest.length() + " update.mf"));
        server.request("FW_DATA " + b64(manifest));
        assertEquals("2", server.request("FW_END"));
        assertEquals("part one,part two", Board.read("/cache/fw_update/update.zip"));
        assertTrue(Board.read("/cache/recovery/command").startsWith(
                "--update_package=" + HardwareUtils.path("/cache/fw_update/update.zip") + "\n"));
    }

    @Test
    public void fileSystemThroughTheConnector() throws Exception {
        server.connect(cloud);
        String dir = HardwareUtils.path("/sdcard/files");
        new File(dir).mkdirs();
        assertEquals("", server.request("FS_PUT " + b64(dir + "/a.txt") + " " + b64("hello")));
        assertEquals("hello", server.request("FS_GET " + b64(dir + "/a.txt")));
        assertEquals(dir + "/a.txt", server.request("FS_LS " + b64(dir)));
        assertEquals("true", server.request("FS_RM " + b64(dir + "/a.txt")));
        assertTrue(server.request("FS_GET " + b64(dir + "/a.txt")).startsWith("FAIL "));
        assertEquals("", server.request("REBOOT"));
        Thread.sleep(200);
        assertEquals(List.of("Cloud Connector requested reboot"),
                shadowOf(context.getSystemService(PowerManager.class)).getRebootReasons());
    }

    private static void fragment(String path, String content) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path))) {
            out.putNextEntry(new ZipEntry("chunk"));
            out.write(content.getBytes());
        }
    }

    @Test
    public void otherCallerNeedsThePermission() throws Exception {
        ShadowBinder.setCallingUid(Binder.getCallingUid() + 1);
        assertThrows(SecurityException.class, () -> cloud.isConnected());
        Board.grant("com.digi.android.permission.CLOUD_CONNECTOR");
        assertFalse(cloud.isConnected());
        ShadowBinder.setCallingUid(android.os.Process.myUid());
    }
}
