/*
 * Defers display-added handling: the manager, an int and the Display captured at construction are
 * passed in that order to _lambda$onDisplayAdded$0 when run.
 */
package com.android.server.policy;

import android.view.Display;

public final class MultiDisplayPolicyManagerOnDisplayAddedRunnable implements Runnable {
    private final MultiDisplayPolicyManager target;
    /**
     * Copied when the runnable is built, so later changes at the call site never reach run.
     */
    private final int value;
    private final Display display;

    public MultiDisplayPolicyManagerOnDisplayAddedRunnable(MultiDisplayPolicyManager multiDisplayPolicyManager, int value, Display display) {
        this.target = multiDisplayPolicyManager;
        this.value = value;
        this.display = display;
    }

    @Override
    public final void run() {
        MultiDisplayPolicyManager._lambda$onDisplayAdded$0(this.target, this.value, this.display);
    }
}
