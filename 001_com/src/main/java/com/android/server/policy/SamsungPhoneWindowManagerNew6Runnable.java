/*
 * Runnable over one window manager; running it calls _lambda$new$6 with that instance, the same
 * one on every run.
 */
package com.android.server.policy;

public final class SamsungPhoneWindowManagerNew6Runnable implements Runnable {
    private final SamsungPhoneWindowManager target;

    public SamsungPhoneWindowManagerNew6Runnable(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        this.target = samsungPhoneWindowManager;
    }

    @Override
    public final void run() {
        SamsungPhoneWindowManager._lambda$new$6(this.target);
    }
}
