/*
 * Runnable that, when run, passes its captured InstantAppResolverConnection to
 * InstantAppResolverConnection._lambda$optimisticBind$0 and adds no logic or state of its own.
 */
package com.android.server.pm;

public final class InstantAppResolverConnectionBindRunnable implements Runnable {
    private final InstantAppResolverConnection connection;

    public InstantAppResolverConnectionBindRunnable(InstantAppResolverConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        InstantAppResolverConnection._lambda$optimisticBind$0(this.connection);
    }
}
