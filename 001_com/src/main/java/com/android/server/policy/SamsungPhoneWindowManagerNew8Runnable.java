/*
 * Runnable bound to one window manager instance; each run forwards it, alone, to the static
 * _lambda$new$8.
 */
package com.android.server.policy;

public final class SamsungPhoneWindowManagerNew8Runnable implements Runnable {
    private final SamsungPhoneWindowManager target;

    public SamsungPhoneWindowManagerNew8Runnable(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        this.target = samsungPhoneWindowManager;
    }

    @Override
    public final void run() {
        SamsungPhoneWindowManager._lambda$new$8(this.target);
    }
}
