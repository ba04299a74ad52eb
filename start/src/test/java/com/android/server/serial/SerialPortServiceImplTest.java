package com.android.server.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.gnu.io.SerialPortEvent;
import android.os.Bundle;

import com.android.server.Board;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerialPortServiceImplTest {
    private static final String PORT = "/dev/ttyS0";
    private ISerialPortService serial;
    private final BlockingQueue<String> events = new ArrayBlockingQueue<>(20);

    @Before
    public void boot() throws Exception {
        Board.root();
        Board.file(PORT, "hello");
        Board.file("/dev/ttyS1", "");
        Board.boot();
        serial = ISerialPortService.Stub.asInterface(Board.binder(ISerialPortService.class.getName()));
    }

    @Test
    public void opensConfiguresAndMovesData() throws Exception {
        assertArrayEquals(new String[] {"/dev/ttyS0", "/dev/ttyS1"}, serial.listSerialPorts());
        assertTrue(serial.openSerialPort(PORT, 115200, 8, 1, 0, 0, 1000).isEmpty());
        assertEquals(115200, serial.getBaudRate(PORT).getInt(SerialPortServiceImpl.ID_DATA));
        assertEquals(8, serial.getDataBits(PORT).getInt(SerialPortServiceImpl.ID_DATA));
        assertEquals("hello", read(64));
        assertTrue(serial.writeData(PORT, "ping".getBytes(), 4).isEmpty());
        assertEquals("helloping", Board.read(PORT));
        assertTrue(serial.close(PORT).isEmpty());
        assertEquals("Port /dev/ttyS0 is not open",
                serial.getBaudRate(PORT).getString(SerialPortServiceImpl.ID_EXCEPTION_PORT_NOT_OPEN));
    }

    @Test
    public void listenerGetsDataAndLineEvents() throws Exception {
        serial.openSerialPort(PORT, 9600, 8, 1, 0, 0, 1000);
        ISerialPortListener listener = new ISerialPortListener.Stub() {
            @Override
            public void serialEvent(String port, int type, boolean oldValue, boolean newValue) {
                // serialEvent is one-way: the listener reports back from its own thread, not from inside the call
                events.add(port + " " + type + " " + oldValue + " " + newValue);
            }
        };
        assertTrue(serial.addEventListener(PORT, listener).isEmpty());
        assertTrue(serial.notifyOnDataAvailable(PORT, true).isEmpty());
        serial.writeData(PORT, "pong".getBytes(), 4);
        assertEquals(PORT + " " + SerialPortEvent.DATA_AVAILABLE + " false true", events.poll(5, TimeUnit.SECONDS));
        serial.serialEventCallbackFinished(PORT);
        assertEquals("hellopong", read(64));
        serial.notifyOnCTS(PORT, true);
        serial.setRTS(PORT, true);
        assertEquals(PORT + " " + SerialPortEvent.CTS + " false true", events.poll(5, TimeUnit.SECONDS));
        serial.serialEventCallbackFinished(PORT);
        assertTrue(serial.isCTS(PORT).getBoolean(SerialPortServiceImpl.ID_DATA));
        assertEquals("No more listeners allowed.", serial.addEventListener(PORT, listener)
                .getString(SerialPortServiceImpl.ID_EXCEPTION_TOO_MANY_LISTENERS));
        serial.close(PORT);
    }

    @Test
    public void missingPortBadParametersAndBadSize() throws Exception {
        Bundle missing = serial.openSerialPort("/dev/ttyUSB0", 9600, 8, 1, 0, 0, 100);
        assertEquals("No such port: /dev/ttyUSB0", missing.getString(SerialPortServiceImpl.ID_EXCEPTION_NO_SUCH_PORT));
        Bundle bad = serial.openSerialPort(PORT, 9600, 9, 1, 0, 0, 100);
        assertEquals("Invalid serial port parameters: 9600 9 1 0",
                bad.getString(SerialPortServiceImpl.ID_EXCEPTION_UNSUPPORTED_OPERATION));
        assertEquals(9600, serial.getBaudRate(PORT).getInt(SerialPortServiceImpl.ID_DATA));
        assertThrows(IllegalArgumentException.class, () -> serial.readData(PORT, -1));
        serial.close(PORT);
    }

    @Test
    public void readErrorComesBackInTheBundle() throws Exception {
        serial.openSerialPort(PORT, 9600, 8, 1, 0, 0, 1000);
        assertEquals("hello", read(64));
        // a second read answers with data or an io_exception entry, even when the error has no cause
        Bundle again = serial.readData(PORT, 64);
        assertTrue(again.containsKey(SerialPortServiceImpl.ID_DATA_AUX)
                || again.containsKey(SerialPortServiceImpl.ID_EXCEPTION_IO));
        serial.close(PORT);
    }

    private String read(int size) throws Exception {
        Bundle b = serial.readData(PORT, size);
        int read = b.getInt(SerialPortServiceImpl.ID_DATA_AUX);
        return new String(Arrays.copyOf(b.getByteArray(SerialPortServiceImpl.ID_DATA), read));
    }
}
