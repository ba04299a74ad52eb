/*
 * Runnable that holds a UserManagerService$1 receiver, a user id and an IntentSender, and passes
 * them to UserManagerService$1._lambda$onReceive$1 when run; its sibling class targets
 * _lambda$onReceive$0 with the same fields.
 */
package com.android.server.pm;

import android.content.IntentSender;

public final class UserManagerServiceOnReceiveSecondRunnable implements Runnable {
    private final UserManagerService$1 receiver;
    private final int userId;
    /**
     * Only forwarded, since this class never uses the sender itself.
     */
    private final IntentSender sender;

    public UserManagerServiceOnReceiveSecondRunnable(UserManagerService$1 receiver, int userId, IntentSender sender) {
        this.receiver = receiver;
        this.userId = userId;
        this.sender = sender;
    }

    @Override
    public final void run() {
        UserManagerService$1._lambda$onReceive$1(this.receiver, this.userId, this.sender);
    }
}
