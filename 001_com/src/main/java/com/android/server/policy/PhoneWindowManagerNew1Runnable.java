/*
 * Wraps a PhoneWindowManager so _lambda$new$1 can be posted, passing the stored manager each time
 * it runs.
 */
package com.android.server.policy;

public final class PhoneWindowManagerNew1Runnable implements Runnable {
    private final PhoneWindowManager target;

    public PhoneWindowManagerNew1Runnable(PhoneWindowManager phoneWindowManager) {
        this.target = phoneWindowManager;
    }

    @Override
    public final void run() {
        PhoneWindowManager._lambda$new$1(this.target);
    }
}
