/*
 * Checks the I2C binder service against device files, where /dev/i2c-1 holds three bytes and
 * /dev/i2c-12 is empty. Results come back in Bundles, with an fd, data or an exception message
 * under the ID_ keys.
 */
package com.android.server.i2c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.server.Board;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class I2CServiceImplTest {
    private II2CService i2c;

    @Before
    public void boot() throws Exception {
        Board.root();
        Board.file("/dev/i2c-1", new byte[] {0x12, 0x34, 0x56});
        Board.file("/dev/i2c-12", "");
        // /dev/i2c-dev is not reported by listInterfaces, which yields only 1 and 12.
        Board.file("/dev/i2c-dev", "");
        Board.boot();
        i2c = II2CService.Stub.asInterface(Board.binder(II2CService.class.getName()));
    }

    @Test
    public void readsAndWritesTheSlave() throws Exception {
        int[] interfaces = i2c.listInterfaces();
        // Sorted so the assertion does not depend on the listing order.
        Arrays.sort(interfaces);
        assertArrayEquals(new int[] {1, 12}, interfaces);
        int fd = i2c.openI2C(1).getInt(I2CServiceImpl.ID_FD);
        assertTrue(i2c.setAddress(fd, 0x50).isEmpty());
        assertArrayEquals(new byte[] {0x12, 0x34}, i2c.readData(fd, 2).getByteArray(I2CServiceImpl.ID_DATA));
        assertTrue(i2c.writeData(fd, new byte[] {0x7f}).isEmpty());
        assertTrue(i2c.closeI2C(fd).isEmpty());
        // The written byte lands after all three existing bytes, not at the position the read
        // stopped at.
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, 0x7f}, Board.read("/dev/i2c-1").getBytes("ISO-8859-1"));
    }

    @Test
    public void missingInterfaceBadCountAndClosedDescriptor() throws Exception {
        assertEquals("/dev/i2c-3: No such device", i2c.openI2C(3).getString(I2CServiceImpl.ID_EXCEPTION));
        int fd = i2c.openI2C(12).getInt(I2CServiceImpl.ID_FD);
        assertEquals("Invalid number of bytes: -1", i2c.readData(fd, -1).getString(I2CServiceImpl.ID_EXCEPTION));
        Bundle shortRead = i2c.readData(fd, 4);
        // Reading four bytes from the empty bus yields a "Remote I/O error" message.
        assertTrue(shortRead.getString(I2CServiceImpl.ID_EXCEPTION).startsWith("Remote I/O error"));
        i2c.closeI2C(fd);
        // After close, a read on the stale fd returns an empty Bundle rather than an error.
        assertTrue(i2c.readData(fd, 1).isEmpty());
    }
}
