/*
 * Runnable that carries a window manager instance and a boolean into _lambda$updateSettings$2, in
 * that order.
 */
package com.android.server.policy;

public final class SamsungPhoneWindowManagerUpdateSettings2Runnable implements Runnable {
    private final SamsungPhoneWindowManager target;
    /**
     * Captured at construction, so every run passes this same flag even if the caller's value
     * later changes.
     */
    private final boolean value;

    public SamsungPhoneWindowManagerUpdateSettings2Runnable(SamsungPhoneWindowManager samsungPhoneWindowManager, boolean value) {
        this.target = samsungPhoneWindowManager;
        this.value = value;
    }

    @Override
    public final void run() {
        SamsungPhoneWindowManager._lambda$updateSettings$2(this.target, this.value);
    }
}
