/*
 * Stand-in for the netlink socket helpers (android.net.netlink, moved out of the framework in Android
 * 15). The kernel side is files below program.root: what this process sends to the kernel on
 * protocol P is appended to /dev/netlink/P.out; what the kernel sends back is read, message by
 * message (by their header length), from /dev/netlink/P.in, waiting until one is there.
 */
package android.net.netlink;

import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NetlinkSocket {
    private static final Map<FileDescriptor, Socket> SOCKETS = new ConcurrentHashMap<>();

    private static final class Socket {
        final FileOutputStream out;
        final File in;
        long readOffset;

        Socket(FileOutputStream out, File in) {
            this.out = out;
            this.in = in;
        }
    }

    private NetlinkSocket() {
    }

    public static FileDescriptor forProto(int proto) throws ErrnoException {
        File dir = new File(System.getProperty("program.root", "") + "/dev/netlink");
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, proto + ".out"), true);
            SOCKETS.put(out.getFD(), new Socket(out, new File(dir, proto + ".in")));
            return out.getFD();
        } catch (IOException e) {
            throw new ErrnoException("socket", OsConstants.EPROTONOSUPPORT);
        }
    }

    /** Connects to the kernel side; there is nothing more to do once the socket is open. */
    public static void connectToKernel(FileDescriptor fd) throws ErrnoException {
        if (!SOCKETS.containsKey(fd)) {
            throw new ErrnoException("connect", OsConstants.EBADF);
        }
    }

    public static int sendMessage(FileDescriptor fd, byte[] bytes, int offset, int count, long timeoutMs)
            throws ErrnoException {
        Socket socket = SOCKETS.get(fd);
        if (socket == null) {
            throw new ErrnoException("send", OsConstants.EBADF);
        }
        try {
            socket.out.write(bytes, offset, count);
            socket.out.flush();
            return count;
        } catch (IOException e) {
            throw new ErrnoException("send", OsConstants.EIO);
        }
    }

    /** The next message from the kernel; with timeoutMs > 0 an empty buffer when none came in time. */
    public static ByteBuffer recvMessage(FileDescriptor fd, int bufsize, long timeoutMs) throws ErrnoException {
        Socket socket = SOCKETS.get(fd);
        if (socket == null) {
            throw new ErrnoException("recv", OsConstants.EBADF);
        }
        long deadline = timeoutMs > 0 ? System.currentTimeMillis() + timeoutMs : Long.MAX_VALUE;
        while (System.currentTimeMillis() < deadline) {
            try (RandomAccessFile in = new RandomAccessFile(socket.in, "r")) {
                if (in.length() - socket.readOffset >= StructNlMsgHdr.STRUCT_SIZE) {
                    byte[] header = new byte[4];
                    in.seek(socket.readOffset);
                    in.readFully(header);
                    int len = ByteBuffer.wrap(header).order(ByteOrder.nativeOrder()).getInt();
                    if (in.length() - socket.readOffset >= len && len >= StructNlMsgHdr.STRUCT_SIZE) {
                        byte[] msg = new byte[Math.min(len, bufsize)];
                        in.seek(socket.readOffset);
                        in.readFully(msg);
                        socket.readOffset += len;
                        return ByteBuffer.wrap(msg).order(ByteOrder.nativeOrder());
                    }
                }
            } catch (IOException e) {
                // no message file yet
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new ErrnoException("recv", OsConstants.EINTR);
            }
        }
        return ByteBuffer.allocate(0);
    }
}
