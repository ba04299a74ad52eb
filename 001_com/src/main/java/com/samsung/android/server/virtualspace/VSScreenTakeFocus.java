/*
 * Wraps one VSScreen as a Runnable whose run passes it to VSScreen._lambda$takeFocus$6.
 */
package com.samsung.android.server.virtualspace;

public final class VSScreenTakeFocus implements Runnable {
    private final VSScreen screen;

    public VSScreenTakeFocus(VSScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        VSScreen._lambda$takeFocus$6(this.screen);
    }
}
