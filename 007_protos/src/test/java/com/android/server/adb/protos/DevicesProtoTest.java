/*
 * Checks that the generated DevicesProto messages serialize and parse back to equal values, and
 * that AdbServerStatus keeps track of which optional fields were set explicitly.
 */
package com.android.server.adb.protos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DevicesProtoTest {
    @Test
    public void devicesRoundTrip() throws Exception {
        DevicesProto.Devices devices = DevicesProto.Devices.newBuilder()
                .addDevice(DevicesProto.Device.newBuilder()
                        .setSerial("emulator-5554")
                        .setState(DevicesProto.ConnectionState.DEVICE)
                        .setConnectionType(DevicesProto.ConnectionType.USB)
                        .setTransportId(3)
                        .setMaxSpeed(5000))
                .build();
        byte[] bytes = devices.toByteArray();
        // Pins the encoded size at 26 bytes. A change to field numbers, field types or the values
        // set above that alters the wire form fails here, before the equality checks run.
        assertEquals(26, bytes.length);
        DevicesProto.Devices parsed = DevicesProto.Devices.parseFrom(bytes);
        // Message equality compares every field, so this covers the connection type, transport id
        // and max speed that are not asserted one by one below.
        assertEquals(devices, parsed);
        assertEquals("emulator-5554", parsed.getDevice(0).getSerial());
        assertEquals(DevicesProto.ConnectionState.DEVICE, parsed.getDevice(0).getState());
    }

    @Test
    public void serverStatusKeepsExplicitOptionalFields() throws Exception {
        DevicesProto.AdbServerStatus status = DevicesProto.AdbServerStatus.newBuilder()
                .setUsbBackend(DevicesProto.AdbServerStatus.UsbBackend.LIBUSB)
                .setVersion("35.0.2")
                .setTraceLevel("")
                .build();
        DevicesProto.AdbServerStatus parsed = DevicesProto.AdbServerStatus.parseFrom(status.toByteArray());
        assertEquals(status, parsed);
        // The trace level was set explicitly and the keystore path never was, so after parsing
        // only the first reports presence. This depends on the schema tracking presence for both
        // fields.
        assertTrue(parsed.hasTraceLevel());
        assertFalse(parsed.hasKeystorePath());
        assertEquals(DevicesProto.AdbServerStatus.UsbBackend.LIBUSB, parsed.getUsbBackend());
    }
}
