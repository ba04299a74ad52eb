/*
 * Runnable that carries a OneHandOpPolicyManager and a boolean into _lambda$startService$3; the
 * flag is fixed at construction, so every run passes the same value.
 */
package com.android.server.policy;

public final class OneHandOpPolicyManagerStartServiceRunnable implements Runnable {
    private final OneHandOpPolicyManager target;
    private final boolean value;

    public OneHandOpPolicyManagerStartServiceRunnable(OneHandOpPolicyManager oneHandOpPolicyManager, boolean value) {
        this.target = oneHandOpPolicyManager;
        this.value = value;
    }

    @Override
    public final void run() {
        OneHandOpPolicyManager._lambda$startService$3(this.target, this.value);
    }
}
