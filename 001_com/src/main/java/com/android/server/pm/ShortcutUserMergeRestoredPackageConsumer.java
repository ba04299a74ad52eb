/*
 * Consumer over ShortcutPackage values that forwards each package, after the captured
 * ShortcutUser, wipe flag, service and two int arrays, to
 * ShortcutUser._lambda$mergeRestoredFile$4.
 */
package com.android.server.pm;

import java.util.function.Consumer;

public final class ShortcutUserMergeRestoredPackageConsumer implements Consumer {
    private final ShortcutUser user;
    private final boolean wipe;
    private final ShortcutService service;
    private final int[] userIds;
    /**
     * Both arrays are kept by reference and passed in declaration order, so swapping them in the
     * constructor call would compile but hand the helper the wrong arrays.
     */
    private final int[] otherUserIds;

    public ShortcutUserMergeRestoredPackageConsumer(ShortcutUser user, boolean wipe, ShortcutService service, int[] userIds, int[] otherUserIds) {
        this.user = user;
        this.wipe = wipe;
        this.service = service;
        this.userIds = userIds;
        this.otherUserIds = otherUserIds;
    }

    @Override
    public final void accept(Object shortcutPackage) {
        ShortcutUser._lambda$mergeRestoredFile$4(this.user, this.wipe, this.service, this.userIds, this.otherUserIds, (ShortcutPackage) shortcutPackage);
    }
}
