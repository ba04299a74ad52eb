/*
 * Function that passes the stored userId and the given UserManagerInternal to
 * SdpManagerService._lambda$onLegacyResetCredentialRequested$4 and returns its result.
 */
package com.android.server;

import android.os.UserManagerInternal;

import java.util.function.Function;

public final class SdpManagerServiceOnLegacyResetCredentialRequestedFunction implements Function {
    private final int userId;

    public SdpManagerServiceOnLegacyResetCredentialRequestedFunction(int userId) {
        this.userId = userId;
    }

    @Override
    public final Object apply(Object obj) {
        return SdpManagerService._lambda$onLegacyResetCredentialRequested$4(this.userId, (UserManagerInternal) obj);
    }
}
