/*
 * Lets _lambda$new$7 be posted as a Runnable by capturing the window manager instance it needs and
 * passing it in when run.
 */
package com.android.server.policy;

public final class SamsungPhoneWindowManagerNew7Runnable implements Runnable {
    private final SamsungPhoneWindowManager target;

    public SamsungPhoneWindowManagerNew7Runnable(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        this.target = samsungPhoneWindowManager;
    }

    @Override
    public final void run() {
        SamsungPhoneWindowManager._lambda$new$7(this.target);
    }
}
