/*
 * Stand-in for the JNI natives of SPIServiceImpl: /dev/spidevN.M is a file (see DeviceFiles). A
 * transfer clocks in as many bytes as it clocks out: it reads them from the node, then writes the
 * sent ones to it. Mode, word length and speed are checked, not wired.
 */
package com.android.server.spi;

import android.os.ParcelFileDescriptor;

import com.android.server.DeviceFiles;

import java.io.IOException;

public final class SPINative {
    private SPINative() {
    }

    public static ParcelFileDescriptor open(int interfaceNumber, int slaveDevice) throws IOException {
        return DeviceFiles.open("/dev/spidev" + interfaceNumber + "." + slaveDevice);
    }

    public static void setTransferMode(int fd, int mode) throws IOException {
        DeviceFiles.check(fd);
        if (mode < 0 || mode > 3) {
            throw new IOException("Invalid argument: mode " + mode);
        }
    }

    public static void setBitsPerWord(int fd, int length) throws IOException {
        DeviceFiles.check(fd);
        if (length < 0 || length > 32) {
            throw new IOException("Invalid argument: " + length + " bits per word");
        }
    }

    public static void setMaxSpeed(int fd, int frequency) throws IOException {
        DeviceFiles.check(fd);
        if (frequency < 0) {
            throw new IOException("Invalid argument: speed " + frequency);
        }
    }

    public static void readData(int fd, byte[] rxData, int numBytes) throws IOException {
        DeviceFiles.read(fd, rxData, numBytes);
    }

    public static void writeData(int fd, byte[] txData, int length) throws IOException {
        DeviceFiles.write(fd, txData, length);
    }

    public static void transferData(int fd, byte[] rxData, byte[] txData, int length, int speedHz, int bitsPerWord)
            throws IOException {
        setMaxSpeed(fd, speedHz);
        setBitsPerWord(fd, bitsPerWord);
        DeviceFiles.read(fd, rxData, length);
        DeviceFiles.write(fd, txData, length);
    }
}
