/*
 * Consumer over ApplicationInfo values that forwards each one, after the captured service,
 * ShortcutUser, user id and wipe flag, to ShortcutService._lambda$rescanUpdatedPackagesLocked$7.
 */
package com.android.server.pm;

import android.content.pm.ApplicationInfo;

import java.util.function.Consumer;

public final class ShortcutServiceRescanConsumer implements Consumer {
    private final ShortcutService service;
    /**
     * Held by reference, so the same user object is passed with every ApplicationInfo this
     * consumer sees.
     */
    private final ShortcutUser user;
    private final int userId;
    private final boolean wipe;

    public ShortcutServiceRescanConsumer(ShortcutService service, ShortcutUser user, int userId, boolean wipe) {
        this.service = service;
        this.user = user;
        this.userId = userId;
        this.wipe = wipe;
    }

    @Override
    public final void accept(Object applicationInfo) {
        ShortcutService._lambda$rescanUpdatedPackagesLocked$7(this.service, this.user, this.userId, this.wipe, (ApplicationInfo) applicationInfo);
    }
}
