/*
 * Wraps one VSScreen as a Runnable whose run passes it to VSScreen._lambda$new$0.
 */
package com.samsung.android.server.virtualspace;

public final class VSScreenInit implements Runnable {
    private final VSScreen screen;

    public VSScreenInit(VSScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        VSScreen._lambda$new$0(this.screen);
    }
}
