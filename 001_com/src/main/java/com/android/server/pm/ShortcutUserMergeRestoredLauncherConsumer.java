/*
 * Consumer over ShortcutLauncher values that forwards each launcher, after the captured
 * ShortcutUser, wipe flag, service and user id array, to ShortcutUser._lambda$mergeRestoredFile$3.
 */
package com.android.server.pm;

import java.util.function.Consumer;

public final class ShortcutUserMergeRestoredLauncherConsumer implements Consumer {
    private final ShortcutUser user;
    private final boolean wipe;
    private final ShortcutService service;
    /**
     * Shared, not copied, so the helper gets the array's contents as they are at each accept.
     */
    private final int[] userIds;

    public ShortcutUserMergeRestoredLauncherConsumer(ShortcutUser user, boolean wipe, ShortcutService service, int[] userIds) {
        this.user = user;
        this.wipe = wipe;
        this.service = service;
        this.userIds = userIds;
    }

    @Override
    public final void accept(Object shortcutLauncher) {
        ShortcutUser._lambda$mergeRestoredFile$3(this.user, this.wipe, this.service, this.userIds, (ShortcutLauncher) shortcutLauncher);
    }
}
