package com.android.server.ivvi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.IIvviCoreManager;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The SPP remote control: a phone connects over RFCOMM and sends frames, as the host's Bluetooth stack delivers them. */
@RunWith(RobolectricTestRunner.class)
public class IvviBluetoothServiceTest {
    private static byte[] frame(int... bytes) {
        byte[] out = new byte[bytes.length + 1];
        byte sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            out[i] = (byte) bytes[i];
            sum += out[i];
        }
        out[bytes.length] = sum;
        return out;
    }

    /** The phone's read of a reply (each reply may come from a thread that has ended, so wait for it whole). */
    private static byte[] read(InputStream in, int n) throws Exception {
        for (int i = 0; i < 500 && in.available() < n; i++) {
            Thread.sleep(20);
        }
        assertTrue("no reply", in.available() >= n);
        byte[] got = new byte[n];
        for (int i = 0; i < n; i++) {
            got[i] = (byte) in.read();
        }
        return got;
    }

    @Test
    public void framesDriveTheCoreServiceAndBadSumsAreRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IvviBluetoothService service = new IvviHost(app).bluetooth;
        Field server = IvviBluetoothService.class.getDeclaredField("mmServerSocket");
        server.setAccessible(true);
        for (int i = 0; i < 500 && server.get(service) == null; i++) {
            Thread.sleep(20);
        }
        BluetoothSocket phone = shadowOf((BluetoothServerSocket) server.get(service))
                .deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        OutputStream toService = shadowOf(phone).getInputStreamFeeder();
        InputStream fromService = shadowOf(phone).getOutputStreamSink();

        toService.write(frame(0xF0, 0xC3, 0x00));
        toService.flush();
        assertArrayEquals(frame(0xF0, 0xD3, 0x01, 0x01), read(fromService, 5));
        IIvviCoreManager core = IIvviCoreManager.Stub.asInterface(ServiceManager.getService("ivviCoreService"));
        assertEquals(1, core.getCurrRunningState());

        toService.write(new byte[] {(byte) 0xF0, (byte) 0xC3, 0x00, 0x00});
        toService.flush();
        assertArrayEquals(frame(0xF0, 0xD8, 0x01, 0x00), read(fromService, 5));

        // the longest frame a length byte can declare: 255 data bytes, here with a bad sum
        byte[] longest = new byte[259];
        longest[0] = (byte) 0xF0;
        longest[1] = (byte) 0xC3;
        longest[2] = (byte) 0xFF;
        toService.write(longest);
        toService.flush();
        assertArrayEquals(frame(0xF0, 0xD8, 0x01, 0x00), read(fromService, 5));

        // the core service's process has died: one failure reply, and the next frame gets its own
        Field coreField = IvviBluetoothService.class.getDeclaredField("mIIvviCoreManager");
        coreField.setAccessible(true);
        coreField.set(service, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IIvviCoreManager.class},
                (proxy, method, args) -> {
                    throw new RemoteException("dead");
                }));
        toService.write(frame(0xF0, 0xC3, 0x00));
        toService.flush();
        assertArrayEquals(frame(0xF0, 0xD3, 0x01, 0x00), read(fromService, 5));
        toService.write(new byte[] {(byte) 0xF0, (byte) 0xC3, 0x00, 0x00});
        toService.flush();
        assertArrayEquals(frame(0xF0, 0xD8, 0x01, 0x00), read(fromService, 5));
        assertNotNull(service);
    }
}
