/*
 * Adapts a service and a session into a FunctionalUtils.ThrowingRunnable whose runOrThrow passes
 * both to VSManagerService._lambda$connect$0, letting any checked exception from that call reach
 * whoever runs it.
 */
package com.samsung.android.server.virtualspace;

import com.android.internal.util.FunctionalUtils;

public final class VSManagerServiceConnect implements FunctionalUtils.ThrowingRunnable {
    private final VSManagerService service;
    private final VSSession session;

    public VSManagerServiceConnect(VSManagerService service, VSSession session) {
        this.service = service;
        this.session = session;
    }

    @Override // com.android.internal.util.FunctionalUtils.ThrowingRunnable
    public final void runOrThrow() throws Exception {
        VSManagerService._lambda$connect$0(this.service, this.session);
    }
}
