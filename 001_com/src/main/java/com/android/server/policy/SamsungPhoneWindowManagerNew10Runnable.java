/*
 * Runnable over one window manager instance; run calls the static _lambda$new$10 with it and takes
 * no other input.
 */
package com.android.server.policy;

public final class SamsungPhoneWindowManagerNew10Runnable implements Runnable {
    private final SamsungPhoneWindowManager target;

    public SamsungPhoneWindowManagerNew10Runnable(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        this.target = samsungPhoneWindowManager;
    }

    @Override
    public final void run() {
        SamsungPhoneWindowManager._lambda$new$10(this.target);
    }
}
