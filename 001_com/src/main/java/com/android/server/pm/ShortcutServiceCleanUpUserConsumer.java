/*
 * Consumer over ShortcutUser values that passes each user, after the captured service, package
 * name, user id and wipe flag, to ShortcutService._lambda$cleanUpPackageForAllLoadedUsers$2.
 */
package com.android.server.pm;

import java.util.function.Consumer;

public final class ShortcutServiceCleanUpUserConsumer implements Consumer {
    private final ShortcutService service;
    private final String packageName;
    private final int userId;
    /**
     * Fixed for the life of the consumer, so every user visited sees the same value.
     */
    private final boolean wipe;

    public ShortcutServiceCleanUpUserConsumer(ShortcutService service, String packageName, int userId, boolean wipe) {
        this.service = service;
        this.packageName = packageName;
        this.userId = userId;
        this.wipe = wipe;
    }

    @Override
    public final void accept(Object shortcutUser) {
        // The cast comes before the call, so an element that is not a ShortcutUser throws
        // ClassCastException.
        ShortcutService._lambda$cleanUpPackageForAllLoadedUsers$2(this.service, this.packageName, this.userId, this.wipe, (ShortcutUser) shortcutUser);
    }
}
