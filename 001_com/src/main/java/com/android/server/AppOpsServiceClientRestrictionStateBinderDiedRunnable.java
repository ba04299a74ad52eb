/*
 * Runnable that, when run, calls ClientRestrictionState._lambda$binderDied$0 with the state and
 * userId captured at construction. Both values are fixed when the object is created and are not
 * read again later.
 */
package com.android.server;

public final class AppOpsServiceClientRestrictionStateBinderDiedRunnable implements Runnable {
    private final AppOpsService.ClientRestrictionState state;
    private final int userId;

    public AppOpsServiceClientRestrictionStateBinderDiedRunnable(AppOpsService.ClientRestrictionState state, int userId) {
        this.state = state;
        this.userId = userId;
    }

    @Override
    public final void run() {
        AppOpsService.ClientRestrictionState._lambda$binderDied$0(this.state, this.userId);
    }
}
