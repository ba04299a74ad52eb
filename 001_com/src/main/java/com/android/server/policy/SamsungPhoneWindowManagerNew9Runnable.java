/*
 * Captures a window manager instance and hands it to the static _lambda$new$9 whenever this
 * runnable runs.
 */
package com.android.server.policy;

public final class SamsungPhoneWindowManagerNew9Runnable implements Runnable {
    private final SamsungPhoneWindowManager target;

    public SamsungPhoneWindowManagerNew9Runnable(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        this.target = samsungPhoneWindowManager;
    }

    @Override
    public final void run() {
        SamsungPhoneWindowManager._lambda$new$9(this.target);
    }
}
