/*
 * Wraps one VSScreen as a Runnable whose run passes it to VSScreen._lambda$resendState$2.
 */
package com.samsung.android.server.virtualspace;

public final class VSScreenResendState implements Runnable {
    private final VSScreen screen;

    public VSScreenResendState(VSScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        VSScreen._lambda$resendState$2(this.screen);
    }
}
