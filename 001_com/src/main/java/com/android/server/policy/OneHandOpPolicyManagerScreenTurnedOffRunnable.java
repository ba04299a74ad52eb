/*
 * Runnable holding one OneHandOpPolicyManager; running it calls the static
 * _lambda$screenTurnedOff$2 with that manager as the only argument.
 */
package com.android.server.policy;

public final class OneHandOpPolicyManagerScreenTurnedOffRunnable implements Runnable {
    private final OneHandOpPolicyManager target;

    public OneHandOpPolicyManagerScreenTurnedOffRunnable(OneHandOpPolicyManager oneHandOpPolicyManager) {
        this.target = oneHandOpPolicyManager;
    }

    @Override
    public final void run() {
        OneHandOpPolicyManager._lambda$screenTurnedOff$2(this.target);
    }
}
