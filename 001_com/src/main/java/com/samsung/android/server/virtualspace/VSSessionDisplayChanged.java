/*
 * Captures a session and a display id in a Runnable that passes both to
 * VSSession._lambda$onDisplayChanged$7 when run; the id is fixed at construction.
 */
package com.samsung.android.server.virtualspace;

public final class VSSessionDisplayChanged implements Runnable {
    private final VSSession session;
    private final int displayId;

    public VSSessionDisplayChanged(VSSession session, int displayId) {
        this.session = session;
        this.displayId = displayId;
    }

    @Override
    public final void run() {
        VSSession._lambda$onDisplayChanged$7(this.session, this.displayId);
    }
}
