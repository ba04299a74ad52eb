/*
 * Consumer over ShortcutPackageItem values that passes one fixed forceRestore flag with each item
 * to the static ShortcutUser._lambda$attemptToRestoreIfNeededAndSave$2.
 */
package com.android.server.pm;

import java.util.function.Consumer;

public final class ShortcutUserAttemptRestoreConsumer implements Consumer {
    private final boolean forceRestore;

    public ShortcutUserAttemptRestoreConsumer(boolean forceRestore) {
        this.forceRestore = forceRestore;
    }

    @Override
    public final void accept(Object shortcutPackageItem) {
        // An element that is not a ShortcutPackageItem throws ClassCastException here.
        ShortcutUser._lambda$attemptToRestoreIfNeededAndSave$2(this.forceRestore, (ShortcutPackageItem) shortcutPackageItem);
    }
}
