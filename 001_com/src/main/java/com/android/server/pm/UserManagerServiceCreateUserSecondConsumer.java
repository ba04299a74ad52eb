/*
 * Consumer of SdpManagerService that passes one fixed user id with each service to
 * UserManagerService._lambda$createUserInternalUnchecked$1; its sibling class calls
 * _lambda$createUserInternalUnchecked$0 instead.
 */
package com.android.server.pm;

import com.android.server.SdpManagerService;

import java.util.function.Consumer;

public final class UserManagerServiceCreateUserSecondConsumer implements Consumer {
    private final int userId;

    public UserManagerServiceCreateUserSecondConsumer(int userId) {
        this.userId = userId;
    }

    @Override
    public final void accept(Object sdpManagerService) {
        UserManagerService._lambda$createUserInternalUnchecked$1(this.userId, (SdpManagerService) sdpManagerService);
    }
}
