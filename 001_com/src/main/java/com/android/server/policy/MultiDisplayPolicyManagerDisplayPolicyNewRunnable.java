/*
 * Runnable holding one MultiDisplayPolicyManager.DisplayPolicy; running it calls the static
 * _lambda$new$0 with that policy as the sole argument.
 */
package com.android.server.policy;

public final class MultiDisplayPolicyManagerDisplayPolicyNewRunnable implements Runnable {
    private final MultiDisplayPolicyManager.DisplayPolicy target;

    public MultiDisplayPolicyManagerDisplayPolicyNewRunnable(MultiDisplayPolicyManager.DisplayPolicy displayPolicy) {
        this.target = displayPolicy;
    }

    @Override
    public final void run() {
        MultiDisplayPolicyManager.DisplayPolicy._lambda$new$0(this.target);
    }
}
