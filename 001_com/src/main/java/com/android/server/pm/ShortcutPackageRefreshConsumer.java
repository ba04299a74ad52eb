/*
 * Consumer over ShortcutLauncher values that hands each one, with the captured ShortcutPackage, to
 * ShortcutPackage._lambda$refreshPinnedFlags$0.
 */
package com.android.server.pm;

import java.util.function.Consumer;

public final class ShortcutPackageRefreshConsumer implements Consumer {
    private final ShortcutPackage shortcutPackage;

    public ShortcutPackageRefreshConsumer(ShortcutPackage shortcutPackage) {
        this.shortcutPackage = shortcutPackage;
    }

    @Override
    public final void accept(Object shortcutLauncher) {
        // Because the cast comes first, a wrong element type throws ClassCastException.
        ShortcutPackage._lambda$refreshPinnedFlags$0(this.shortcutPackage, (ShortcutLauncher) shortcutLauncher);
    }
}
