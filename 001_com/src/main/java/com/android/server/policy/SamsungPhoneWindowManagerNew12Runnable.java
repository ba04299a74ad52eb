/*
 * Runnable bound to a single window manager; each run hands it to the static _lambda$new$12 and
 * returns nothing.
 */
package com.android.server.policy;

public final class SamsungPhoneWindowManagerNew12Runnable implements Runnable {
    private final SamsungPhoneWindowManager target;

    public SamsungPhoneWindowManagerNew12Runnable(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        this.target = samsungPhoneWindowManager;
    }

    @Override
    public final void run() {
        SamsungPhoneWindowManager._lambda$new$12(this.target);
    }
}
