/*
 * Runnable bound to one NavBarForceTouchPolicyManager; each run forwards that manager to the
 * static _lambda$dismissKeyguard$0 and returns nothing.
 */
package com.android.server.policy;

public final class NavBarForceTouchPolicyManagerDismissRunnable implements Runnable {
    private final NavBarForceTouchPolicyManager target;

    public NavBarForceTouchPolicyManagerDismissRunnable(NavBarForceTouchPolicyManager navBarForceTouchPolicyManager) {
        this.target = navBarForceTouchPolicyManager;
    }

    @Override
    public final void run() {
        NavBarForceTouchPolicyManager._lambda$dismissKeyguard$0(this.target);
    }
}
