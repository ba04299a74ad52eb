/*
 * Captures a OneHandOpPolicyManager so _lambda$systemBooted$1 can be scheduled, passing that
 * manager on every run.
 */
package com.android.server.policy;

public final class OneHandOpPolicyManagerSystemBooted1Runnable implements Runnable {
    private final OneHandOpPolicyManager target;

    public OneHandOpPolicyManagerSystemBooted1Runnable(OneHandOpPolicyManager oneHandOpPolicyManager) {
        this.target = oneHandOpPolicyManager;
    }

    @Override
    public final void run() {
        OneHandOpPolicyManager._lambda$systemBooted$1(this.target);
    }
}
