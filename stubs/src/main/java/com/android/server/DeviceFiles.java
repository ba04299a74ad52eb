/*
 * Stand-in for the device nodes that the board's JNI code opens (/dev/i2c-N, /dev/spidevN.M, the CAN
 * interfaces): a node is a file under the root that the system property program.root names (unset
 * on the device), opened read-write. Open descriptors are kept by number, so the natives can read
 * and write them by fd as the JNI code does. Reads take what the node holds in order, as what the
 * device sends; writes are appended to it.
 */
package com.android.server;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceFiles {
    private static final Map<Integer, ParcelFileDescriptor> OPEN = new ConcurrentHashMap<>();

    private DeviceFiles() {
    }

    /** Returns the file that stands for the device path {@code path}. */
    public static File file(String path) {
        return new File(System.getProperty("program.root", "") + path);
    }

    /** Opens the node {@code path}; a missing node fails as open(2) does. */
    public static ParcelFileDescriptor open(String path) throws IOException {
        File node = file(path);
        if (!node.isFile()) {
            throw new FileNotFoundException(path + ": No such device");
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(node, ParcelFileDescriptor.MODE_READ_WRITE);
        OPEN.put(pfd.getFd(), pfd);
        return pfd;
    }

    /** Returns the descriptor of an open node, or fails with EBADF. */
    public static FileDescriptor check(int fd) throws IOException {
        ParcelFileDescriptor pfd = OPEN.get(fd);
        if (pfd == null || !pfd.getFileDescriptor().valid()) {
            throw new IOException("Bad file descriptor");
        }
        return pfd.getFileDescriptor();
    }

    /** Reads exactly {@code n} bytes; a node that has fewer fails as a short transfer does. */
    public static void read(int fd, byte[] buffer, int n) throws IOException {
        FileInputStream in = new FileInputStream(check(fd));
        int done = 0;
        while (done < n) {
            int r = in.read(buffer, done, n - done);
            if (r < 0) {
                throw new IOException("Remote I/O error: " + done + " of " + n + " bytes read");
            }
            done += r;
        }
    }

    /** Appends {@code n} bytes; the read position stays. */
    public static void write(int fd, byte[] buffer, int n) throws IOException {
        FileChannel channel = new FileOutputStream(check(fd)).getChannel();
        channel.write(ByteBuffer.wrap(buffer, 0, n), channel.size());
    }
}
