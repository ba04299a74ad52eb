/*
 * Wraps one VSSession as a FunctionalUtils.ThrowingRunnable whose runOrThrow passes it to
 * VSSession._lambda$close$1, letting checked exceptions from that call reach the caller.
 */
package com.samsung.android.server.virtualspace;

import com.android.internal.util.FunctionalUtils;

public final class VSSessionCloseOrThrow implements FunctionalUtils.ThrowingRunnable {
    private final VSSession session;

    public VSSessionCloseOrThrow(VSSession session) {
        this.session = session;
    }

    @Override // com.android.internal.util.FunctionalUtils.ThrowingRunnable
    public final void runOrThrow() throws Exception {
        VSSession._lambda$close$1(this.session);
    }
}
