/*
 * Stand-in for the JNI natives of I2CServiceImpl: /dev/i2c-N is a file (see DeviceFiles). Reads
 * return the bytes the node holds, writes go to it; the slave address is checked, not wired.
 */
package com.android.server.i2c;

import android.os.ParcelFileDescriptor;

import com.android.server.DeviceFiles;

import java.io.IOException;

public final class I2CNative {
    private I2CNative() {
    }

    public static ParcelFileDescriptor open(int interfaceNumber) throws IOException {
        return DeviceFiles.open("/dev/i2c-" + interfaceNumber);
    }

    public static void setAddress(int fd, int address) throws IOException {
        DeviceFiles.check(fd);
        if (address < 0 || address > 0x3ff) {
            throw new IOException("Invalid argument: address " + address);
        }
    }

    public static void readData(int fd, byte[] rxData, int numBytes) throws IOException {
        DeviceFiles.read(fd, rxData, numBytes);
    }

    public static void writeData(int fd, byte[] txData, int numBytes) throws IOException {
        DeviceFiles.write(fd, txData, numBytes);
    }
}
