/*
 * Runnable that, when run, passes the captured ShortcutBitmapSaver to
 * ShortcutBitmapSaver._lambda$new$1.
 */
package com.android.server.pm;

public final class ShortcutBitmapSaverRunnable implements Runnable {
    private final ShortcutBitmapSaver saver;

    public ShortcutBitmapSaverRunnable(ShortcutBitmapSaver saver) {
        this.saver = saver;
    }

    @Override
    public final void run() {
        ShortcutBitmapSaver._lambda$new$1(this.saver);
    }
}
