/*
 * Function that passes the stored userId and the given UserManagerInternal to
 * SdpManagerService._lambda$clearLegacyResetStatus$5 and returns its result.
 */
package com.android.server;

import android.os.UserManagerInternal;

import java.util.function.Function;

public final class SdpManagerServiceClearLegacyResetStatusFunction implements Function {
    private final int userId;

    public SdpManagerServiceClearLegacyResetStatusFunction(int userId) {
        this.userId = userId;
    }

    @Override
    public final Object apply(Object obj) {
        return SdpManagerService._lambda$clearLegacyResetStatus$5(this.userId, (UserManagerInternal) obj);
    }
}
