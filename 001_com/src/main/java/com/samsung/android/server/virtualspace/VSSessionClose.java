/*
 * Wraps one VSSession as a Runnable whose run passes it to VSSession._lambda$close$2.
 */
package com.samsung.android.server.virtualspace;

public final class VSSessionClose implements Runnable {
    private final VSSession session;

    public VSSessionClose(VSSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        VSSession._lambda$close$2(this.session);
    }
}
