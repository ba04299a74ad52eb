/*
 * Lets _lambda$pendingDismissKeyguard$1 be posted as a Runnable by capturing the
 * NavBarForceTouchPolicyManager it needs and passing it in on every run.
 */
package com.android.server.policy;

public final class NavBarForceTouchPolicyManagerPendingDismissRunnable implements Runnable {
    private final NavBarForceTouchPolicyManager target;

    public NavBarForceTouchPolicyManagerPendingDismissRunnable(NavBarForceTouchPolicyManager navBarForceTouchPolicyManager) {
        this.target = navBarForceTouchPolicyManager;
    }

    @Override
    public final void run() {
        NavBarForceTouchPolicyManager._lambda$pendingDismissKeyguard$1(this.target);
    }
}
