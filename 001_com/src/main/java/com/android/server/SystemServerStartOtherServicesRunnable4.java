/*
 * Runnable that passes the SystemServer captured at construction to
 * SystemServer._lambda$startOtherServices$4 when run.
 */
package com.android.server;

public final class SystemServerStartOtherServicesRunnable4 implements Runnable {
    private final SystemServer server;

    public SystemServerStartOtherServicesRunnable4(SystemServer server) {
        this.server = server;
    }

    @Override
    public final void run() {
        SystemServer._lambda$startOtherServices$4(this.server);
    }
}
