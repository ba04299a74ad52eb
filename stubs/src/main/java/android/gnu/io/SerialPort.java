/*
 * Stand-in for the serial library (android.gnu.io, RXTX-like). The line of a port is its file (see
 * CommPortIdentifier): what the file holds is received in order, and what is written is appended
 * to it, as on a looped-back line. Its control lines are looped back too: CTS follows RTS, DSR and
 * CD follow DTR. A monitor thread reports DATA_AVAILABLE when the file grows, OUTPUT_BUFFER_EMPTY
 * after a write, CTS/DSR/CD changes and breaks, each only while its notifyOn... switch is on.
 */
package android.gnu.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

public class SerialPort {
    public static final int DATABITS_5 = 5;
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int STOPBITS_1_5 = 3;
    public static final int PARITY_NONE = 0;
    public static final int PARITY_SPACE = 4;
    public static final int FLOWCONTROL_NONE = 0;

    private final String name;
    private final String owner;
    private final File line;
    private final InputStream in;
    private final OutputStream out;
    private final Thread monitor;
    private volatile boolean open = true;
    private volatile SerialPortEventListener listener;
    private final boolean[] notify = new boolean[SerialPortEvent.BI + 1];

    private int baudRate = 9600;
    private int dataBits = DATABITS_8;
    private int stopBits = STOPBITS_1;
    private int parity = PARITY_NONE;
    private int flowControl = FLOWCONTROL_NONE;
    private boolean dtr;
    private boolean rts;
    private byte parityErrorChar;
    private byte endOfInputChar;
    private int baudBase = 115200 * 16;
    private int divisor = 1;
    private int receiveTimeout = -1;
    private int receiveThreshold = -1;
    private int inputBufferSize = 4096;
    private int outputBufferSize = 4096;

    SerialPort(String name, String owner) throws PortInUseException {
        this.name = name;
        this.owner = owner;
        this.line = CommPortIdentifier.file(name);
        try {
            in = new FileInputStream(line);
            out = new FilterOutputStream(new FileOutputStream(line, true)) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    if (!open) {
                        throw new IOException("Port " + SerialPort.this.name + " is closed");
                    }
                    super.out.write(b, off, len);
                    fire(SerialPortEvent.OUTPUT_BUFFER_EMPTY, false, true);
                }
            };
        } catch (IOException e) {
            CommPortIdentifier.release(name);
            throw new PortInUseException("Cannot open " + name, e);
        }
        monitor = new Thread(this::watchLine, "SerialPort " + name);
        monitor.setDaemon(true);
        monitor.start();
    }

    private void watchLine() {
        long seen = 0;
        while (open) {
            long length = line.length();
            if (length > seen) {
                seen = length;
                fire(SerialPortEvent.DATA_AVAILABLE, false, true);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void fire(int type, boolean oldValue, boolean newValue) {
        SerialPortEventListener l = listener;
        if (l != null && notify[type]) {
            l.serialEvent(new SerialPortEvent(this, type, oldValue, newValue));
        }
    }

    String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public void close() {
        open = false;
        monitor.interrupt();
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            // Closing a file does not fail in a way the caller could act on.
        }
        CommPortIdentifier.release(name);
    }

    public InputStream getInputStream() throws IOException {
        return in;
    }

    public OutputStream getOutputStream() throws IOException {
        return out;
    }

    public void addEventListener(SerialPortEventListener l) throws TooManyListenersException {
        if (listener != null) {
            throw new TooManyListenersException();
        }
        listener = l;
    }

    public void removeEventListener() {
        listener = null;
    }

    /**
     * This stub only range-checks and records the four values, and nothing but the getters uses
     * them afterwards; RXTX applies them to the device, while here the file is read and written
     * the same way whatever they are.
     */
    public synchronized void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        if (baudRate <= 0 || dataBits < DATABITS_5 || dataBits > DATABITS_8 || stopBits < STOPBITS_1
                || stopBits > STOPBITS_1_5 || parity < PARITY_NONE || parity > PARITY_SPACE) {
            throw unsupported("Invalid serial port parameters: " + baudRate + " " + dataBits + " " + stopBits + " "
                    + parity);
        }
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
    }

    public synchronized void setFlowControlMode(int flowControl) throws UnsupportedCommOperationException {
        if ((flowControl & ~0x0f) != 0) {
            throw unsupported("Invalid flow control mode: " + flowControl);
        }
        this.flowControl = flowControl;
    }

    private static UnsupportedCommOperationException unsupported(String message) {
        return new UnsupportedCommOperationException(message, new IllegalArgumentException(message));
    }

    public synchronized int getBaudRate() {
        return baudRate;
    }

    public synchronized int getDataBits() {
        return dataBits;
    }

    public synchronized int getStopBits() {
        return stopBits;
    }

    public synchronized int getParity() {
        return parity;
    }

    public synchronized int getFlowControlMode() {
        return flowControl;
    }

    public synchronized boolean isDTR() {
        return dtr;
    }

    public void setDTR(boolean state) {
        boolean old;
        synchronized (this) {
            old = dtr;
            dtr = state;
        }
        if (old != state) {
            fire(SerialPortEvent.DSR, old, state);
            fire(SerialPortEvent.CD, old, state);
        }
    }

    public synchronized boolean isRTS() {
        return rts;
    }

    public void setRTS(boolean state) {
        boolean old;
        synchronized (this) {
            old = rts;
            rts = state;
        }
        if (old != state) {
            fire(SerialPortEvent.CTS, old, state);
        }
    }

    public synchronized boolean isCTS() {
        return rts;
    }

    public synchronized boolean isDSR() {
        return dtr;
    }

    public synchronized boolean isCD() {
        return dtr;
    }

    /**
     * Always false in this stub, unlike RXTX, which reports the device's ring indicator line; so
     * no RI event is ever fired, even after notifyOnRingIndicator(true).
     */
    public boolean isRI() {
        return false;
    }

    /**
     * This stub puts no break on any line: it only sleeps for the duration (a negative one counts
     * as zero) and then reports BI to this port's own listener, whereas RXTX sends a break
     * condition through the device.
     */
    public void sendBreak(int duration) {
        try {
            Thread.sleep(Math.max(duration, 0));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        fire(SerialPortEvent.BI, false, true);
    }

    public void notifyOnDataAvailable(boolean enable) {
        notify[SerialPortEvent.DATA_AVAILABLE] = enable;
    }

    public void notifyOnOutputEmpty(boolean enable) {
        notify[SerialPortEvent.OUTPUT_BUFFER_EMPTY] = enable;
    }

    public void notifyOnCTS(boolean enable) {
        notify[SerialPortEvent.CTS] = enable;
    }

    public void notifyOnDSR(boolean enable) {
        notify[SerialPortEvent.DSR] = enable;
    }

    public void notifyOnRingIndicator(boolean enable) {
        notify[SerialPortEvent.RI] = enable;
    }

    public void notifyOnCarrierDetect(boolean enable) {
        notify[SerialPortEvent.CD] = enable;
    }

    public void notifyOnOverrunError(boolean enable) {
        notify[SerialPortEvent.OE] = enable;
    }

    public void notifyOnParityError(boolean enable) {
        notify[SerialPortEvent.PE] = enable;
    }

    public void notifyOnFramingError(boolean enable) {
        notify[SerialPortEvent.FE] = enable;
    }

    public void notifyOnBreakInterrupt(boolean enable) {
        notify[SerialPortEvent.BI] = enable;
    }

    public synchronized byte getParityErrorChar() throws UnsupportedCommOperationException {
        return parityErrorChar;
    }

    public synchronized boolean setParityErrorChar(byte b) throws UnsupportedCommOperationException {
        parityErrorChar = b;
        return true;
    }

    public synchronized byte getEndOfInputChar() throws UnsupportedCommOperationException {
        return endOfInputChar;
    }

    public synchronized boolean setEndOfInputChar(byte b) throws UnsupportedCommOperationException {
        endOfInputChar = b;
        return true;
    }

    public synchronized boolean setBaudBase(int baudBase) throws UnsupportedCommOperationException, IOException {
        if (baudBase <= 0) {
            throw unsupported("Invalid baud base: " + baudBase);
        }
        this.baudBase = baudBase;
        return true;
    }

    public synchronized int getBaudBase() throws UnsupportedCommOperationException, IOException {
        return baudBase;
    }

    public synchronized boolean setDivisor(int divisor) throws UnsupportedCommOperationException, IOException {
        if (divisor <= 0) {
            throw unsupported("Invalid divisor: " + divisor);
        }
        this.divisor = divisor;
        return true;
    }

    public synchronized int getDivisor() throws UnsupportedCommOperationException, IOException {
        return divisor;
    }

    /**
     * Only stores the timeout, as enableReceiveThreshold does the threshold; in RXTX they limit
     * how long a read of the input stream waits, but here reads come straight from the file and
     * ignore both.
     */
    public synchronized void enableReceiveTimeout(int timeout) throws UnsupportedCommOperationException {
        if (timeout < 0) {
            throw unsupported("Invalid receive timeout: " + timeout);
        }
        receiveTimeout = timeout;
    }

    public synchronized void disableReceiveTimeout() {
        receiveTimeout = -1;
    }

    public synchronized boolean isReceiveTimeoutEnabled() {
        return receiveTimeout >= 0;
    }

    public synchronized int getReceiveTimeout() {
        return receiveTimeout;
    }

    public synchronized void enableReceiveThreshold(int threshold) throws UnsupportedCommOperationException {
        if (threshold < 0) {
            throw unsupported("Invalid receive threshold: " + threshold);
        }
        receiveThreshold = threshold;
    }

    public synchronized void disableReceiveThreshold() {
        receiveThreshold = -1;
    }

    public synchronized int getReceiveThreshold() {
        return receiveThreshold;
    }

    public synchronized boolean isReceiveThresholdEnabled() {
        return receiveThreshold >= 0;
    }

    public synchronized void setInputBufferSize(int size) {
        inputBufferSize = size;
    }

    public synchronized int getInputBufferSize() {
        return inputBufferSize;
    }

    public synchronized void setOutputBufferSize(int size) {
        outputBufferSize = size;
    }

    public synchronized int getOutputBufferSize() {
        return outputBufferSize;
    }
}
