/*
 * Holds one window manager instance and forwards it to the static _lambda$new$5 each time the
 * runnable runs.
 */
package com.android.server.policy;

public final class SamsungPhoneWindowManagerNew5Runnable implements Runnable {
    private final SamsungPhoneWindowManager target;

    public SamsungPhoneWindowManagerNew5Runnable(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        this.target = samsungPhoneWindowManager;
    }

    @Override
    public final void run() {
        SamsungPhoneWindowManager._lambda$new$5(this.target);
    }
}
