/*
 * Tests the SPI service on a simulated board whose nodes, spidev0.0 holding ABCDEF and an empty
 * spidev1.2, are made before boot. Interfaces are listed as bus.slave names and opened by bus and
 * slave to get a descriptor. Every later call takes that descriptor and returns a Bundle that is
 * empty on success or holds an ID_EXCEPTION message.
 */
package com.android.server.spi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.server.Board;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SPIServiceImplTest {
    private ISPIService spi;

    @Before
    public void boot() throws Exception {
        Board.root();
        Board.file("/dev/spidev0.0", "ABCDEF");
        Board.file("/dev/spidev1.2", "");
        Board.boot();
        spi = ISPIService.Stub.asInterface(Board.binder(ISPIService.class.getName()));
    }

    @Test
    public void transfersWithTheSlave() throws Exception {
        String[] interfaces = spi.listInterfaces();
        // Sorted before comparing so the check does not depend on the order of the listing.
        Arrays.sort(interfaces);
        assertArrayEquals(new String[] {"0.0", "1.2"}, interfaces);
        int fd = spi.openSPI(0, 0).getInt(SPIServiceImpl.ID_FD);
        assertTrue(spi.setTransferMode(fd, 3).isEmpty());
        assertTrue(spi.setBitsPerWord(fd, 8).isEmpty());
        assertTrue(spi.setMaxSpeed(fd, 1000000).isEmpty());
        // The transfer returns the first three bytes of the node and appends the three sent bytes.
        // Together with the later write, this leaves ABCDEFxyz!.
        assertEquals("ABC", new String(spi.transferData(fd, "xyz".getBytes(), 500000, 8).getByteArray(SPIServiceImpl.ID_DATA)));
        // Reading zero bytes yields an empty array, not an error.
        assertEquals("", new String(spi.readData(fd, 0).getByteArray(SPIServiceImpl.ID_DATA)));
        assertTrue(spi.writeData(fd, "!".getBytes()).isEmpty());
        assertTrue(spi.closeSPI(fd).isEmpty());
        assertEquals("ABCDEFxyz!", Board.read("/dev/spidev0.0"));
    }

    @Test
    public void missingSlaveAndBadSettings() throws Exception {
        // Slave 1 on bus 0 has no node, so opening it reports the missing device path.
        assertEquals("/dev/spidev0.1: No such device", spi.openSPI(0, 1).getString(SPIServiceImpl.ID_EXCEPTION));
        int fd = spi.openSPI(1, 2).getInt(SPIServiceImpl.ID_FD);
        // Mode 4 is refused, while mode 3 was accepted above.
        assertEquals("Invalid argument: mode 4", spi.setTransferMode(fd, 4).getString(SPIServiceImpl.ID_EXCEPTION));
        assertEquals("Invalid number of bytes: -2", spi.readData(fd, -2).getString(SPIServiceImpl.ID_EXCEPTION));
        assertTrue(spi.setTransferMode(fd + 100, 0).isEmpty());
    }
}
