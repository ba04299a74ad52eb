/*
 * Runnable that carries a PhaseTwoCallback, a result list and a timestamp until it runs, then
 * hands all three to InstantAppResolverConnection$1._lambda$sendResult$0 in that order.
 */
package com.android.server.pm;

import java.util.ArrayList;

public final class InstantAppResultRunnable implements Runnable {
    private final InstantAppResolverConnection.PhaseTwoCallback callback;
    /**
     * Only the reference is kept, so changes made to the list between construction and run are
     * visible to the helper.
     */
    private final ArrayList results;
    private final long timestamp;

    public InstantAppResultRunnable(InstantAppResolverConnection.PhaseTwoCallback callback, ArrayList results, long timestamp) {
        this.callback = callback;
        this.results = results;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        InstantAppResolverConnection$1._lambda$sendResult$0(this.callback, this.results, this.timestamp);
    }
}
