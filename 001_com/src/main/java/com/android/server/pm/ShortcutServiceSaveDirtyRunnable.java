/*
 * Runnable that calls saveDirtyInfo on the captured ShortcutService directly, with no static
 * helper in between.
 */
package com.android.server.pm;

public final class ShortcutServiceSaveDirtyRunnable implements Runnable {
    private final ShortcutService service;

    public ShortcutServiceSaveDirtyRunnable(ShortcutService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.saveDirtyInfo();
    }
}
