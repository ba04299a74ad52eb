/*
 * Runnable holding one window manager instance; each run calls the static _lambda$updateSettings$0
 * with it, so the work can be posted instead of done inline.
 */
package com.android.server.policy;

public final class SamsungPhoneWindowManagerUpdateSettings0Runnable implements Runnable {
    private final SamsungPhoneWindowManager target;

    public SamsungPhoneWindowManagerUpdateSettings0Runnable(SamsungPhoneWindowManager samsungPhoneWindowManager) {
        this.target = samsungPhoneWindowManager;
    }

    @Override
    public final void run() {
        SamsungPhoneWindowManager._lambda$updateSettings$0(this.target);
    }
}
