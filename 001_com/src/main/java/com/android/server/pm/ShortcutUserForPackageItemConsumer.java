/*
 * Consumer over ShortcutPackageItem values that forwards each item, after a fixed user id, package
 * name and inner Consumer, to ShortcutUser._lambda$forPackageItem$0.
 */
package com.android.server.pm;

import java.util.function.Consumer;

public final class ShortcutUserForPackageItemConsumer implements Consumer {
    private final int userId;
    private final String packageName;
    /**
     * The inner Consumer is never called here; it is only passed to the helper with every item.
     */
    private final Consumer consumer;

    public ShortcutUserForPackageItemConsumer(int userId, String packageName, Consumer consumer) {
        this.userId = userId;
        this.packageName = packageName;
        this.consumer = consumer;
    }

    @Override
    public final void accept(Object shortcutPackageItem) {
        ShortcutUser._lambda$forPackageItem$0(this.userId, this.packageName, this.consumer, (ShortcutPackageItem) shortcutPackageItem);
    }
}
