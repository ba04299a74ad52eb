/*
 * Wraps one VSScreen as a Runnable whose run passes it to VSScreen._lambda$close$4.
 */
package com.samsung.android.server.virtualspace;

public final class VSScreenClose implements Runnable {
    private final VSScreen screen;

    public VSScreenClose(VSScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        VSScreen._lambda$close$4(this.screen);
    }
}
