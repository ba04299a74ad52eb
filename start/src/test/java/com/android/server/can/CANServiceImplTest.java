/*
 * Boots the board services with a can0 sysfs directory and a /dev/can0 file that holds one encoded
 * frame, then drives the CAN service through its binder interface. One test opens interface 0,
 * writes a frame, reads it back through an id filter, then stops reading and closes. The other
 * test covers the error cases. Results come back as Bundles: empty on success, otherwise carrying
 * an interface or execution exception key.
 */
package com.android.server.can;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.server.Board;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CANServiceImplTest {
    private ICANService can;

    @Before
    public void boot() throws Exception {
        Board.root();
        // Only can0 gets a sysfs directory. This is why setting the bitrate on interface 1 fails
        // below while interface 0 succeeds.
        new java.io.File(com.android.server.HardwareUtils.path("/sys/class/net/can0")).mkdirs();
        // The preloaded frame has id 0x123 and data {1, 2}.
        Board.file("/dev/can0", frame(0x123, new byte[] {1, 2}));
        Board.boot();
        can = ICANService.Stub.asInterface(Board.binder(ICANService.class.getName()));
    }

    @Test
    public void readsFilteredFramesAndWritesFrames() throws Exception {
        int fd = can.openInterface(0).getInt(CANServiceImpl.ID_FD);
        assertTrue(can.writeData(fd, 0x456, false, false, new byte[] {9, 8, 7}).isEmpty());
        int[] info = new int[4];
        // With mask 0x700, the written id 0x456 masks to 0x400 and equals the filter. The
        // preloaded 0x123 masks to 0x100, and the read returns 0x456.
        Bundle frame = can.readData(fd, new int[] {0x400}, new boolean[] {false}, new int[] {0x700}, info);
        // The info array receives the id, two zero fields and the data length 3.
        assertArrayEquals(new int[] {0x456, 0, 0, 3}, info);
        // The frame data always comes back as 8 bytes, with the 3 written bytes followed by zeros.
        assertArrayEquals(new byte[] {9, 8, 7, 0, 0, 0, 0, 0}, frame.getByteArray(CANServiceImpl.ID_FRAME_DATA));
        assertTrue(can.stopReading(fd));
        // Once reading is stopped, a read on the same descriptor returns an execution exception
        // message instead of data.
        assertEquals("Reading stopped", can.readData(fd, new int[0], new boolean[0], new int[0], info)
                .getString(CANServiceImpl.ID_EXECUTION_EXCEPTION));
        assertTrue(can.closeInterface(fd).isEmpty());
    }

    @Test
    public void bitrateNeedsAKnownInterface() throws Exception {
        assertTrue(can.setBitrate(0, 250000).isEmpty());
        // Interface 2 is unknown and its number is the exception text. Interface 1 is accepted but
        // has no sysfs entry, and /dev/can1 does not exist.
        assertEquals("2", can.setBitrate(2, 250000).getString(CANServiceImpl.ID_INTERFACE_EXCEPTION));
        assertEquals("Error setting the bitrate", can.setBitrate(1, 250000).getString(CANServiceImpl.ID_EXECUTION_EXCEPTION));
        assertEquals("/dev/can1: No such device", can.openInterface(1).getString(CANServiceImpl.ID_INTERFACE_EXCEPTION));
        // An unknown descriptor, 99, yields an empty bundle rather than an error.
        assertTrue(can.readData(99, new int[0], new boolean[0], new int[0], new int[4]).isEmpty());
    }

    /**
     * Lays out a frame as a 4-byte little-endian id, one length byte, three zero pad bytes, then
     * the data, in 16 bytes. With 2 data bytes, 4+1+3+2 = 10 bytes are written and the last 6 stay
     * zero.
     */
    private static byte[] frame(int id, byte[] data) {
        ByteBuffer frame = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(id).put((byte) data.length).put(new byte[3]).put(data);
        return frame.array();
    }
}
