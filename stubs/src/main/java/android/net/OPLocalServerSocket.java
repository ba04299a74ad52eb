/*
 * Stand-in for the OEM framework's android.net.OPLocalServerSocket: a local server socket of the
 * given name. The OEM's binds the name in the abstract namespace with the socket type the caller
 * chooses; the host JVM cannot create Android's native local sockets, so this one is a Unix-domain
 * stream socket at <program.root>/dev/socket/<name> (Java has neither abstract names nor
 * SEQPACKET), and each accepted client is a LocalSocket over that stream.
 */
package android.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

public class OPLocalServerSocket {
    private static final int LISTEN_BACKLOG = 50;

    private final ServerSocketChannel mServer;

    public OPLocalServerSocket(String name, int type) throws IOException {
        Path path = Path.of(System.getProperty("program.root", "") + "/dev/socket/" + name);
        Files.createDirectories(path.getParent());
        Files.deleteIfExists(path); // the socket file of an earlier server
        mServer = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        mServer.bind(UnixDomainSocketAddress.of(path), LISTEN_BACKLOG);
    }

    /** Blocks until a client connects, and returns its socket. */
    public LocalSocket accept() throws IOException {
        SocketChannel client = mServer.accept();
        // the channel's own read and write, so that a blocked read does not hold up a reply
        InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return client.read(ByteBuffer.wrap(b, off, len));
            }
        };
        OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                while (buffer.hasRemaining()) {
                    client.write(buffer);
                }
            }
        };
        return new LocalSocket() {
            @Override
            public InputStream getInputStream() {
                return in;
            }

            @Override
            public OutputStream getOutputStream() {
                return out;
            }

            @Override
            public void close() throws IOException {
                client.close();
            }
        };
    }
}
