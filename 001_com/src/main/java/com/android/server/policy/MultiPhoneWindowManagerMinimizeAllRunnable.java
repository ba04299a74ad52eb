/*
 * Runnable that carries a MultiPhoneWindowManager and an int into the static
 * _lambda$minimizeAllFreeformTasks$0, so the int used is the one fixed at construction.
 */
package com.android.server.policy;

public final class MultiPhoneWindowManagerMinimizeAllRunnable implements Runnable {
    private final MultiPhoneWindowManager target;
    private final int value;

    public MultiPhoneWindowManagerMinimizeAllRunnable(MultiPhoneWindowManager multiPhoneWindowManager, int value) {
        this.target = multiPhoneWindowManager;
        this.value = value;
    }

    @Override
    public final void run() {
        MultiPhoneWindowManager._lambda$minimizeAllFreeformTasks$0(this.target, this.value);
    }
}
