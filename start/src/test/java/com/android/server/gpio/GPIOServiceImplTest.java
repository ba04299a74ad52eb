/*
 * Exercises the GPIO binder service over a faked sysfs tree that holds only export, unexport and
 * gpio37. Each call answers with a Bundle: empty on success, a value under an ID_ key, or a
 * parcelled GPIOExceptionImpl under ID_EXCEPTION.
 */
package com.android.server.gpio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;

import com.android.server.Board;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class GPIOServiceImplTest {
    private static final String GPIO = "/sys/class/gpio/";
    private IGPIOService gpio;

    @Before
    public void boot() throws Exception {
        Board.root();
        Board.file(GPIO + "export", "");
        Board.file(GPIO + "unexport", "");
        for (String f : new String[] {"direction", "edge", "value"}) {
            Board.file(GPIO + "gpio37/" + f, "");
        }
        // The three files are first created empty, then direction and value get their starting
        // contents.
        Board.file(GPIO + "gpio37/direction", "in\n");
        Board.file(GPIO + "gpio37/value", "0\n");
        Board.boot();
        gpio = IGPIOService.Stub.asInterface(Board.binder(IGPIOService.class.getName()));
    }

    @Test
    public void configuresAndDrivesAnExportedPort() throws Exception {
        // Port index and pin index round-trip through the kernel number, and 37 is the only port
        // with files here.
        int port = GPIOServiceImpl.calculateKernelNumber(2, 5);
        assertEquals(37, port);
        assertEquals(2, GPIOServiceImpl.calculatePortIndex(port));
        assertEquals(5, GPIOServiceImpl.calculatePinIndex(port));
        assertTrue(gpio.createGpio(port).isEmpty());
        assertEquals("in", gpio.getDirection(port).getString(GPIOServiceImpl.ID_DIRECTION));
        assertTrue(gpio.setDirection(port, "out").isEmpty());
        assertTrue(gpio.setEdge(port, "rising").isEmpty());
        assertTrue(gpio.setValue(port, 1).isEmpty());
        // The direction is written without a trailing newline.
        assertEquals("out", Board.read(GPIO + "gpio37/direction"));
        assertEquals("rising", gpio.getEdge(port).getString(GPIOServiceImpl.ID_EDGE));
        assertEquals(1, gpio.getValue(port).getInt(GPIOServiceImpl.ID_VALUE));
    }

    @Test
    public void invalidOrMissingPortsComeBackAsExceptions() throws Exception {
        // An out-of-range port and a port with no directory both give code 1, and the missing port
        // is also written to unexport, as the read below shows.
        GPIOExceptionImpl invalid = exception(gpio.getValue(-1));
        assertEquals(-1, invalid.getGpio());
        assertEquals(1, invalid.getCode());
        GPIOExceptionImpl missing = exception(gpio.setValue(40, 1));
        assertEquals(40, missing.getGpio());
        assertEquals(1, missing.getCode());
        assertEquals("40", Board.read(GPIO + "unexport"));
        // A value file that does not parse as a number gives code 3.
        Board.file(GPIO + "gpio37/value", "high\n");
        assertEquals(3, exception(gpio.getValue(37)).getCode());
    }

    @Test
    public void otherCallerNeedsThePermission() throws Exception {
        // A calling uid other than the test's own is refused until the board grants the GPIO
        // permission.
        ShadowBinder.setCallingUid(Binder.getCallingUid() + 1);
        assertThrows(SecurityException.class, () -> gpio.getValue(37));
        Board.grant("com.digi.android.permission.GPIO");
        assertEquals(0, gpio.getValue(37).getInt(GPIOServiceImpl.ID_VALUE));
    }

    private static GPIOExceptionImpl exception(Bundle result) {
        // The class loader must be set before getParcelable so the bundle can rebuild the
        // parcelled exception class.
        result.setClassLoader(GPIOExceptionImpl.class.getClassLoader());
        return result.getParcelable(GPIOServiceImpl.ID_EXCEPTION, GPIOExceptionImpl.class);
    }
}
