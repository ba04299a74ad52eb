package com.android.server.cloudconnector.rci;

import static com.android.server.cloudconnector.CloudServer.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.android.server.Board;
import com.android.server.HardwareUtils;
import com.android.server.cloudconnector.CloudServer;
import com.android.server.cloudconnector.ICloudConnectorService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote configuration (RCI) requests of the server, through the connector to each descriptor. */
@RunWith(RobolectricTestRunner.class)
public class DescriptorsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ICloudConnectorService cloud;
    private CloudServer server;

    @Before
    public void boot() throws Exception {
        Board.root();
        Board.file("/sys/class/net/eth0/flags", "0x1002\n");
        Board.file("/sys/class/net/eth0/carrier", "1\n");
        Board.file("/sys/class/net/eth0/address", "00:04:f3:aa:bb:cc\n");
        Board.boot();
        cloud = ICloudConnectorService.Stub.asInterface(Board.binder(ICloudConnectorService.class.getName()));
        server = new CloudServer();
        server.connect(cloud);
    }

    @After
    public void close() throws Exception {
        cloud.disconnect();
        server.close();
    }

    @Test
    public void descriptorListsEveryGroup() throws Exception {
        String descriptor = server.request("RCI_DESCRIPTOR");
        for (String group : new String[] {"app_update", "bluetooth", "ethernet", "list_apps", "system_monitor", "wifi"}) {
            assertTrue(group, descriptor.contains("<descriptor element=\"" + group + "\">"));
        }
        assertTrue(server.request("RCI_GET nosuchgroup 0 x").startsWith("FAIL"));
    }

    @Test
    public void systemMonitorSettings() throws Exception {
        assertEquals("10", server.request("RCI_GET system_monitor 0 sample_rate"));
        assertEquals("Sample rate must be equal or greater than 5 seconds", server.request("RCI_SET system_monitor 0 sample_rate " + b64("3")));
        assertEquals("", server.request("RCI_SET system_monitor 0 sample_rate " + b64("30")));
        assertEquals(30, cloud.getSystemMonitorSampleRate());
        assertEquals("", server.request("RCI_SET system_monitor 0 enable_memory " + b64("off")));
        assertEquals("off", server.request("RCI_GET system_monitor 0 enable_memory"));
    }

    @Test
    public void bluetoothSettings() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        assertEquals("Bluetooth must be enabled to configure scan mode setting.",
                server.request("RCI_SET bluetooth 0 scan_mode " + b64("discoverable")));
        assertEquals("", server.request("RCI_SET bluetooth 0 enable_bluetooth " + b64("on")));
        assertEquals("on", server.request("RCI_GET bluetooth 0 enable_bluetooth"));
        assertEquals("", server.request("RCI_SET bluetooth 0 scan_mode " + b64("discoverable")));
        assertEquals("discoverable", server.request("RCI_GET bluetooth 0 scan_mode"));
        assertEquals("Invalid setting 'scan mode' value.", server.request("RCI_SET bluetooth 0 scan_mode " + b64("loud")));
    }

    @Test
    public void ethernetSettings() throws Exception {
        assertEquals("off", server.request("RCI_GET ethernet 0 enable_ethernet"));
        assertEquals("00:04:F3:AA:BB:CC", server.request("RCI_GET ethernet 0 mac_address"));
        assertEquals("dhcp", server.request("RCI_GET ethernet 0 connection_type"));
        assertEquals("", server.request("RCI_SET ethernet 0 enable_ethernet " + b64("on")));
        for (int i = 0; i < 100 && !"0x1003".equals(Board.read("/sys/class/net/eth0/flags").trim()); i++) {
            Thread.sleep(100);
        }
        assertEquals("on", server.request("RCI_GET ethernet 0 enable_ethernet"));
        assertEquals("Invalid setting value.", server.request("RCI_SET ethernet 0 connection_type " + b64("manual")));
    }

    @Test
    public void ethernetStaticConfiguration() throws Exception {
        server.request("RCI_SET ethernet 0 connection_type " + b64("static"));
        server.request("RCI_SET ethernet 0 ip_address " + b64("192.168.1.10"));
        server.request("RCI_SET ethernet 0 netmask " + b64("255.255.255.0"));
        server.request("RCI_SET ethernet 0 gateway_address " + b64("192.168.1.1"));
        assertEquals("", server.request("RCI_SET ethernet 0 dns1_address " + b64("192.168.1.2")));
        for (int i = 0; i < 100 && !"static".equals(server.request("RCI_GET ethernet 0 connection_type")); i++) {
            Thread.sleep(100);
        }
        assertEquals("192.168.1.10", server.request("RCI_GET ethernet 0 ip_address"));
        assertEquals("255.255.255.0", server.request("RCI_GET ethernet 0 netmask"));
        assertEquals("192.168.1.1", server.request("RCI_GET ethernet 0 gateway_address"));
        assertEquals("192.168.1.2", server.request("RCI_GET ethernet 0 dns1_address"));
        assertEquals("0.0.0.0", server.request("RCI_GET ethernet 0 dns2_address"));
    }

    @Test
    public void wifiAndInstalledApps() throws Exception {
        assertEquals("", server.request("RCI_SET wifi 0 enable_wifi " + b64("off")));
        assertEquals("off", server.request("RCI_GET wifi 0 enable_wifi"));
        assertEquals("", server.request("RCI_SET wifi 0 enable_wifi " + b64("on")));
        assertEquals("on", server.request("RCI_GET wifi 0 enable_wifi"));
        assertTrue(server.request("RCI_GET list_apps 0 installed_apps").contains(" - " + context.getPackageName() + " - "));
    }

    @Test
    public void appUpdateInstallsOnlyFromItsDirectory() throws Exception {
        String dir = HardwareUtils.path("/sdcard/apps");
        Board.file("/sdcard/apps/a.apk", "PK-a");
        Board.file("/sdcard/apps/notes.txt", "");
        assertEquals("Could not find directory '/nowhere'", server.request("RCI_SET app_update 0 app_update_directory " + b64("/nowhere")));
        assertEquals("", server.request("RCI_SET app_update 0 app_update_directory " + b64(dir)));
        assertEquals(dir, server.request("RCI_GET app_update 0 app_update_directory"));
        assertEquals("a.apk\n", server.request("RCI_GET app_update 0 available_packages"));
        assertEquals("Error setting 'Application to install' to '../a.apk': Package is not located in the applications directory",
                server.request("RCI_SET app_update 0 package_to_update " + b64("../a.apk")));
        assertEquals("", server.request("RCI_SET app_update 0 package_to_update " + b64("a.apk")));
        assertEquals(1, context.getPackageManager().getPackageInstaller().getAllSessions().size());
        assertTrue(new File(dir, "a.apk").exists());
    }
}
