/*
 * Captures a session and two ints in a Runnable that passes them to
 * VSSession._lambda$onTopTaskUpdated$4 when run, keeping first ahead of second as given.
 */
package com.samsung.android.server.virtualspace;

public final class VSSessionTopTaskUpdated implements Runnable {
    private final VSSession session;
    private final int first;
    private final int second;

    public VSSessionTopTaskUpdated(VSSession session, int first, int second) {
        this.session = session;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        VSSession._lambda$onTopTaskUpdated$4(this.session, this.first, this.second);
    }
}
