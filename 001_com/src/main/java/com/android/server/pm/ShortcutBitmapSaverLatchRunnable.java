/*
 * Runnable whose run passes a captured CountDownLatch to
 * ShortcutBitmapSaver._lambda$waitForAllSavesLocked$0, and it holds no other state.
 */
package com.android.server.pm;

import java.util.concurrent.CountDownLatch;

public final class ShortcutBitmapSaverLatchRunnable implements Runnable {
    private final CountDownLatch latch;

    public ShortcutBitmapSaverLatchRunnable(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public final void run() {
        ShortcutBitmapSaver._lambda$waitForAllSavesLocked$0(this.latch);
    }
}
