/*
 * Adapts a GlobalActions instance to Runnable, so its onGlobalActionsDismissed callback can be
 * posted or run later on the instance captured at construction.
 */
package com.android.server.policy;

public final class GlobalActionsDismissedRunnable implements Runnable {
    private final GlobalActions target;

    public GlobalActionsDismissedRunnable(GlobalActions globalActions) {
        this.target = globalActions;
    }

    @Override
    public final void run() {
        this.target.onGlobalActionsDismissed();
    }
}
