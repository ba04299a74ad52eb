/*
 * Runnable that keeps a ShortcutService$3 instance, a uid and a state int, and passes them to
 * ShortcutService$3._lambda$onUidStateChanged$0 when run.
 */
package com.android.server.pm;

public final class ShortcutServiceUidStateRunnable implements Runnable {
    private final ShortcutService$3 owner;
    private final int uid;
    /**
     * Captured as-is at construction, so the helper sees the state as it was then.
     */
    private final int state;

    public ShortcutServiceUidStateRunnable(ShortcutService$3 owner, int uid, int state) {
        this.owner = owner;
        this.uid = uid;
        this.state = state;
    }

    @Override
    public final void run() {
        ShortcutService$3._lambda$onUidStateChanged$0(this.owner, this.uid, this.state);
    }
}
