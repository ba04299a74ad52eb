package com.android.server.am;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * A stand-in of lmkd, the low-memory killer daemon that the activity manager's process list writes each process's
 * OOM adjustment to: this host runs none, so the process list's connection to it is this one, connected from the
 * start. It takes each write; a request that waits for lmkd's reply (its kill counts) is not answered, as when
 * the daemon is gone. (In the activity manager's package: the connection is made only there.)
 */
public final class HostLmkd extends LmkdConnection {
    private HostLmkd() {
        super(null, null); // it has no socket to listen on, nor a reply to report
    }

    /** Makes the stand-in the process list's connection to lmkd, unless it already is. */
    public static void standIn() {
        try {
            Field connection = ProcessList.class.getDeclaredField("sLmkdConnection");
            connection.setAccessible(true);
            if (!(connection.get(null) instanceof HostLmkd)) {
                connection.set(null, new HostLmkd());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean connect() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean waitForConnection(long timeoutMs) {
        return true;
    }

    @Override
    public boolean exchange(ByteBuffer req, ByteBuffer repl) {
        return repl == null;
    }
}
