/*
 * Implements IBinder.DeathRecipient for one session: when the binder it is linked to dies,
 * binderDied passes that session to VSSession._lambda$new$0.
 */
package com.samsung.android.server.virtualspace;

import android.os.IBinder;

public final class VSSessionBinderDied implements IBinder.DeathRecipient {
    private final VSSession session;

    public VSSessionBinderDied(VSSession session) {
        this.session = session;
    }

    @Override // android.os.IBinder.DeathRecipient
    public final void binderDied() {
        VSSession._lambda$new$0(this.session);
    }
}
