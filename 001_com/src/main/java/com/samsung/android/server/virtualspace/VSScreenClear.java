/*
 * Wraps one VSScreen as a Runnable whose run passes it to VSScreen._lambda$clear$5.
 */
package com.samsung.android.server.virtualspace;

public final class VSScreenClear implements Runnable {
    private final VSScreen screen;

    public VSScreenClear(VSScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        VSScreen._lambda$clear$5(this.screen);
    }
}
