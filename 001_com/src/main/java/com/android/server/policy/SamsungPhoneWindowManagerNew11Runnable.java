/*
 * Captures a window manager instance so _lambda$new$11 can be scheduled, passing that instance as
 * its only argument on every run.
 */
package com.android.server.policy;

public final class SamsungPhoneWindowManagerNew11Runnable implements Runnable {
    private final SamsungPhoneWindowManager target;

    public SamsungPhoneWindowManagerNew11Runnable(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        this.target = samsungPhoneWindowManager;
    }

    @Override
    public final void run() {
        SamsungPhoneWindowManager._lambda$new$11(this.target);
    }
}
