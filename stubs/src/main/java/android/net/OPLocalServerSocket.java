/*
 * Stand-in for the OEM framework's android.net.OPLocalServerSocket: a LocalServerSocket in the
 * abstract namespace whose socket type (LocalSocket.SOCKET_STREAM, SOCKET_DGRAM, SOCKET_SEQPACKET)
 * the caller chooses.
 */
package android.net;

import java.io.IOException;

public class OPLocalServerSocket {
    private static final int LISTEN_BACKLOG = 50;

    private final LocalSocketImpl mImpl;

    public OPLocalServerSocket(String name, int type) throws IOException {
        mImpl = new LocalSocketImpl();
        mImpl.create(type);
        mImpl.bind(new LocalSocketAddress(name));
        mImpl.listen(LISTEN_BACKLOG);
    }

    /** Blocks until a client connects, and returns its socket. */
    public LocalSocket accept() throws IOException {
        LocalSocketImpl accepted = new LocalSocketImpl();
        mImpl.accept(accepted);
        return LocalSocket.createLocalSocketForAccept(accepted);
    }
}
