/*
 * Wraps one VSScreen as a Runnable whose run passes it to VSScreen._lambda$releaseFocus$7.
 */
package com.samsung.android.server.virtualspace;

public final class VSScreenReleaseFocus implements Runnable {
    private final VSScreen screen;

    public VSScreenReleaseFocus(VSScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        VSScreen._lambda$releaseFocus$7(this.screen);
    }
}
