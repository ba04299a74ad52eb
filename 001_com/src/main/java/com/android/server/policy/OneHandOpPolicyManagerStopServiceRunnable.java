/*
 * Wraps a OneHandOpPolicyManager so the static _lambda$stopService$4 can run later, receiving that
 * manager each time.
 */
package com.android.server.policy;

public final class OneHandOpPolicyManagerStopServiceRunnable implements Runnable {
    private final OneHandOpPolicyManager target;

    public OneHandOpPolicyManagerStopServiceRunnable(OneHandOpPolicyManager oneHandOpPolicyManager) {
        this.target = oneHandOpPolicyManager;
    }

    @Override
    public final void run() {
        OneHandOpPolicyManager._lambda$stopService$4(this.target);
    }
}
