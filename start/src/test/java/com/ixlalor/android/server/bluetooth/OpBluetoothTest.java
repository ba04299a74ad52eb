package com.ixlalor.android.server.bluetooth;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.device;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static com.ixlalor.android.server.Hosts003Rest.readDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ServiceManager;

import com.ixlalor.android.bluetooth.IOpBluetooth;
import com.ixlalor.android.server.OpBluetoothCarkitIdentification;
import com.ixlalor.android.server.OpBluetoothCarkitVendor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.time.Duration;

/** Jobs 11, 15-19: car kits, the Bluetooth event recorder binder, device cache, stack events, telemetry, helpers. */
@RunWith(RobolectricTestRunner.class)
public class OpBluetoothTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        device("/data/misc").mkdirs(); // the device's directory of these files
    }

    private static BluetoothDevice bt(String addr, int deviceClass) throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
        shadowOf(device).setBluetoothClass(BluetoothClass.class.getDeclaredConstructor(int.class).newInstance(deviceClass));
        shadowOf(device).setName("Kit");
        return device;
    }

    @Test
    public void carkitUserChoiceBeatsCacheBeatsClass() throws Exception {
        assertTrue(OpBluetoothCarkitVendor.isCarkitVendor(711, "any")); // a listed car-kit maker
        assertFalse(OpBluetoothCarkitVendor.isCarkitVendor(0x123456, "any"));
        OpBluetoothCarkitIdentification kits = new OpBluetoothCarkitIdentification();
        bt("00:02:C7:00:00:01", BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE);
        assertTrue(kits.isCarkit("Kit", "00:02:C7:00:00:01")); // hands-free of car-kit OUI 711 (cached)
        bt("12:34:56:00:00:02", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
        assertFalse(kits.isCarkit("Kit", "12:34:56:00:00:02"));
        bt("12:34:56:00:00:03", BluetoothClass.Device.Major.IMAGING | 0x20); // a camera
        assertFalse(kits.isCarkit("Kit", "12:34:56:00:00:03"));
        assertFalse(kits.isCarkit("Kit", "12:34:56:00:00:04")); // class not known
        kits.addCarkit("Kit", "12:34:56:00:00:02"); // the user says it is one
        assertTrue(kits.isCarkit("Kit", "12:34:56:00:00:02"));
        kits.removeCarkit("Kit", "00:02:C7:00:00:01"); // ... and this is not
        assertFalse(kits.isCarkit("Kit", "00:02:C7:00:00:01"));
        kits.close();
        assertTrue(readDevice("/data/misc/carkit_user.json").contains("12:34:56:00:00:02"));
        assertFalse(kits.isCarkit(null, "00:02:C7:00:00:01"));
    }

    @Test
    public void deviceCacheIsKeptPerAddressAndFlushed() throws Exception {
        OpBluetoothDevice cache = new OpBluetoothDevice();
        cache.updateCacheList("aa:bb:cc:dd:ee:ff", "codec", "LDAC");
        cache.updateCacheList("AA:BB:CC:DD:EE:FF", "codec", "AAC"); // same device, any case
        assertEquals("AAC", cache.getCacheValue("aa:bb:cc:dd:ee:ff", "codec"));
        assertNull(cache.getCacheValue("AA:BB:CC:DD:EE:FF", "lmp_ver"));
        cache.flush();
        assertEquals("AAC", new OpBluetoothDevice().getCacheValue("AA:BB:CC:DD:EE:FF", "codec"));
    }

    @Test
    public void recorderBinderRecordsAdapterEventsAndStackRecords() throws Exception {
        OpBluetoothService service = new OpBluetoothService();
        service.publish(mContext);
        service.systemReady();
        IOpBluetooth binder = IOpBluetooth.Stub.asInterface(ServiceManager.getService("oneplus_bluetooth_service"));
        assertFalse(binder.reportEnableInfo(true, 1, null)); // no package: refused
        mContext.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // a record from the Bluetooth stack's socket: an HCI error of a device
        OpBluetoothStackEvent stack = (OpBluetoothStackEvent) get(service, "sBluetoothStackEvent");
        Handler handler = (Handler) get(stack, "mHandler");
        handler.obtainMessage(0, OpBluetoothStackEvent.TYPE_PUT, 0,
                "reason#$%hci_error%^&addr#$%00:11:22:33:44:55%^&err#$%8").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(out);
        service.dump(new FileDescriptor(), pw, new String[] {"harald"});
        String dump = out.toString();
        assertTrue(dump, dump.contains("Intent Recorder"));
        assertTrue(dump, dump.contains("[00:11:22] HCI Error: 8"));
        out.reset();
        service.dump(new FileDescriptor(), pw, new String[0]);
        assertTrue(out.toString().contains("No Information"));
        service.onDestroy();
    }

    @Test
    public void a2dpPlayTimeOverTenSecondsIsReported() throws Exception {
        ShadowLog.clear();
        OpBluetoothDevice cache = new OpBluetoothDevice();
        cache.updateCacheList("00:11:22:33:44:55", "codec", "SBC");
        OpBluetoothMonitorA2dp a2dp = new OpBluetoothMonitorA2dp(mContext, cache);
        BluetoothDevice device = bt("00:11:22:33:44:55", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
        a2dp.playStart(device);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(83));
        a2dp.playStop(device);
        a2dp.playStop(device); // a second stop has no session
        long reports = ShadowLog.getLogsForTag("OpDeviceManagerInjector").stream()
                .filter(l -> l.msg.contains("profile=A2DP") && l.msg.contains("time=83") && l.msg.contains("codec=SBC"))
                .count();
        assertEquals(1, reports);
    }

    @Test
    public void namingAndHashHelpers() {
        assertEquals(64, OpBluetoothUtils.shaEncrypt("x").length());
        assertEquals(OpBluetoothUtils.addrEncrypt("aa:bb:cc:dd:ee:ff"), OpBluetoothUtils.addrEncrypt("AA:BB:CC:DD:EE:FF"));
        assertEquals(32, OpBluetoothUtils.addrEncrypt("aa:bb:cc:dd:ee:ff").length());
        assertEquals("00ff7f", OpBluetoothUtils.bytes2Hex(new byte[] {0, -1, 127}));
    }
}
