/*
 * Consumer over ShortcutLauncher values that needs no service reference: it passes a fixed package
 * name and user id with each launcher to the static
 * ShortcutService._lambda$cleanUpPackageLocked$3.
 */
package com.android.server.pm;

import java.util.function.Consumer;

public final class ShortcutServiceCleanUpPackageConsumer implements Consumer {
    private final String packageName;
    private final int userId;

    public ShortcutServiceCleanUpPackageConsumer(String packageName, int userId) {
        this.packageName = packageName;
        this.userId = userId;
    }

    @Override
    public final void accept(Object shortcutLauncher) {
        // The launcher comes last, matching the helper's parameter order.
        ShortcutService._lambda$cleanUpPackageLocked$3(this.packageName, this.userId, (ShortcutLauncher) shortcutLauncher);
    }
}
