/*
 * Consumer of SdpManagerService that passes one fixed user id with each service to
 * UserManagerService._lambda$createUserInternalUnchecked$0; its sibling class calls
 * _lambda$createUserInternalUnchecked$1 instead.
 */
package com.android.server.pm;

import com.android.server.SdpManagerService;

import java.util.function.Consumer;

public final class UserManagerServiceCreateUserFirstConsumer implements Consumer {
    private final int userId;

    public UserManagerServiceCreateUserFirstConsumer(int userId) {
        this.userId = userId;
    }

    @Override
    public final void accept(Object sdpManagerService) {
        UserManagerService._lambda$createUserInternalUnchecked$0(this.userId, (SdpManagerService) sdpManagerService);
    }
}
