/*
 * Stand-in for the JNI natives of CANServiceImpl: CAN interface N is the file /dev/canN (see
 * DeviceFiles) holding frames in the layout of Linux's struct can_frame (16 bytes, little endian:
 * 32-bit id with bit 31 = extended and bit 30 = remote request, length, 3 pad bytes, 8 data bytes).
 * A read waits for the next frame that passes the filters (id & mask == filter & mask, same id kind),
 * as a socket read waits on the bus, until stopReading; it fills frameInfo with {id, extended, rtr,
 * length} as far as it is long. A write appends a frame.
 */
package com.android.server.can;

import android.os.ParcelFileDescriptor;

import com.android.server.DeviceFiles;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CANNative {
    private static final int FRAME_SIZE = 16;
    private static final int EFF_FLAG = 0x80000000;
    private static final int RTR_FLAG = 0x40000000;
    private static final int EFF_MASK = 0x1fffffff;

    private static final Set<Integer> STOPPED = ConcurrentHashMap.newKeySet();

    private CANNative() {
    }

    public static ParcelFileDescriptor open(int interfaceNumber) throws IOException {
        ParcelFileDescriptor pfd = DeviceFiles.open("/dev/can" + interfaceNumber);
        STOPPED.remove(pfd.getFd());
        return pfd;
    }

    public static boolean stopReading(int fd) {
        STOPPED.add(fd);
        return true;
    }

    public static void readData(int fd, int[] filterIDs, int filterLength, boolean[] extIDs, int[] masks,
            int[] frameInfo, byte[] frameData) throws IOException {
        byte[] raw = new byte[FRAME_SIZE];
        while (true) {
            FileChannel bus = new FileInputStream(DeviceFiles.check(fd)).getChannel();
            while (bus.size() - bus.position() < FRAME_SIZE) {
                if (STOPPED.remove(fd)) {
                    throw new IOException("Reading stopped");
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new IOException("Interrupted system call");
                }
            }
            DeviceFiles.read(fd, raw, FRAME_SIZE);
            ByteBuffer frame = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
            int canId = frame.getInt();
            boolean extended = (canId & EFF_FLAG) != 0;
            int id = canId & EFF_MASK;
            if (!passes(id, extended, filterIDs, filterLength, extIDs, masks)) {
                continue;
            }
            int length = Math.min(raw[4] & 0xff, 8);
            int[] info = {id, extended ? 1 : 0, (canId & RTR_FLAG) != 0 ? 1 : 0, length};
            System.arraycopy(info, 0, frameInfo, 0, Math.min(info.length, frameInfo.length));
            System.arraycopy(raw, 8, frameData, 0, Math.min(length, frameData.length));
            return;
        }
    }

    public static void writeData(int fd, int frameID, boolean isExtended, boolean isRTR, byte[] frameData, int size)
            throws IOException {
        if (size > 8) {
            throw new IOException("Invalid argument: " + size + " data bytes");
        }
        ByteBuffer frame = ByteBuffer.allocate(FRAME_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt((frameID & EFF_MASK) | (isExtended ? EFF_FLAG : 0) | (isRTR ? RTR_FLAG : 0));
        frame.put((byte) size).put(new byte[3]).put(frameData, 0, size);
        DeviceFiles.write(fd, frame.array(), FRAME_SIZE);
    }

    private static boolean passes(int id, boolean extended, int[] filterIDs, int filterLength, boolean[] extIDs,
            int[] masks) {
        if (filterLength == 0) {
            return true;
        }
        for (int i = 0; i < filterLength; i++) {
            if (extIDs[i] == extended && (id & masks[i]) == (filterIDs[i] & masks[i])) {
                return true;
            }
        }
        return false;
    }
}
