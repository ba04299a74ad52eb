package start;

import android.net.Credentials;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Process;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The host's local sockets as the tests play them: Robolectric has no native local sockets, so a
 * LocalServerSocket of a name listens on a Java Unix-domain socket in a short temp directory (a new
 * file for each server), and BOUND gives the latest server of each name to clients. An accepted
 * LocalSocket's peer is the connecting test: its credentials are this process's pid and uid.
 * A server thread outlives its test, so a test settles its servers in accept() before it ends:
 * called after the test's shadows are gone, accept() would be Robolectric's, which fails at once.
 */
@Implements(LocalServerSocket.class)
public class HostLocalSockets {
    /** Where the latest server of each name listens. */
    public static final Map<String, UnixDomainSocketAddress> BOUND = new ConcurrentHashMap<>();
    private static Path sDir;
    private static int sCount;
    /** Servers bound and not waiting in accept(). */
    private static final Set<HostLocalSockets> BUSY = ConcurrentHashMap.newKeySet();
    private ServerSocketChannel mServer;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        UnixDomainSocketAddress address;
        synchronized (HostLocalSockets.class) {
            if (sDir == null) {
                sDir = Files.createTempDirectory("ls");
                sDir.toFile().deleteOnExit();
            }
            address = UnixDomainSocketAddress.of(sDir.resolve(name + "." + ++sCount));
        }
        address.getPath().toFile().deleteOnExit();
        mServer = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(address);
        BUSY.add(this);
        BOUND.put(name, address);
    }

    /** A native client of the latest server of that name, once it listens. */
    public static SocketChannel connect(String name) throws Exception {
        for (int i = 0; !BOUND.containsKey(name) && i < 200; i++) {
            Thread.sleep(50);
        }
        return SocketChannel.open(BOUND.get(name));
    }

    /** Waits until the servers of these names are bound and every server waits in accept(). */
    public static void settle(String... names) throws InterruptedException {
        for (int i = 0; i < 500 && !(BOUND.keySet().containsAll(Arrays.asList(names)) && BUSY.isEmpty()); i++) {
            Thread.sleep(20);
        }
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        LocalSocket socket = new LocalSocket();
        Accepted accepted = Shadow.extract(socket);
        BUSY.remove(this);
        try {
            accepted.mChannel = mServer.accept();
        } finally {
            BUSY.add(this);
        }
        return socket;
    }

    @Implementation
    protected void close() throws IOException {
        mServer.close();
    }

    /** An accepted connection. */
    @Implements(LocalSocket.class)
    public static class Accepted {
        private SocketChannel mChannel;

        @Implementation
        protected InputStream getInputStream() {
            return Channels.newInputStream(mChannel);
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return Channels.newOutputStream(mChannel);
        }

        /** Android's processes run with their uid as group. */
        @Implementation
        protected Credentials getPeerCredentials() {
            return new Credentials(Process.myPid(), Process.myUid(), Process.myUid());
        }

        @Implementation
        protected void close() throws IOException {
            if (mChannel != null) { // the host's own sockets (e.g. the zygote's) have none
                mChannel.close();
            }
        }
    }
}
