/*
 * Runnable bound to one OneHandOpPolicyManager; each run forwards it to the static
 * _lambda$systemBooted$0 and nothing else.
 */
package com.android.server.policy;

public final class OneHandOpPolicyManagerSystemBooted0Runnable implements Runnable {
    private final OneHandOpPolicyManager target;

    public OneHandOpPolicyManagerSystemBooted0Runnable(OneHandOpPolicyManager oneHandOpPolicyManager) {
        this.target = oneHandOpPolicyManager;
    }

    @Override
    public final void run() {
        OneHandOpPolicyManager._lambda$systemBooted$0(this.target);
    }
}
