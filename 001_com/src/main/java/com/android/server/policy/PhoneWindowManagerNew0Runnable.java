/*
 * Runnable holding one PhoneWindowManager; each run calls the static _lambda$new$0 with it as the
 * only argument.
 */
package com.android.server.policy;

public final class PhoneWindowManagerNew0Runnable implements Runnable {
    private final PhoneWindowManager target;

    public PhoneWindowManagerNew0Runnable(PhoneWindowManager phoneWindowManager) {
        this.target = phoneWindowManager;
    }

    @Override
    public final void run() {
        PhoneWindowManager._lambda$new$0(this.target);
    }
}
