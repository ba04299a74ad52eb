/*
 * Runnable that keeps a ShortcutService$3 instance and a uid, and passes both to
 * ShortcutService$3._lambda$onUidGone$1 when run.
 */
package com.android.server.pm;

public final class ShortcutServiceUidGoneRunnable implements Runnable {
    private final ShortcutService$3 owner;
    private final int uid;

    public ShortcutServiceUidGoneRunnable(ShortcutService$3 owner, int uid) {
        this.owner = owner;
        this.uid = uid;
    }

    @Override
    public final void run() {
        ShortcutService$3._lambda$onUidGone$1(this.owner, this.uid);
    }
}
