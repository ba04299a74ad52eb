/*
 * Function applied to an ILockSettings. It forwards the credential string, the int type and the
 * userId to SdpManagerService._lambda$checkCredential$2 and returns that result as Object.
 */
package com.android.server;

import com.android.internal.widget.ILockSettings;

import java.util.function.Function;

public final class SdpManagerServiceCheckCredentialFunction implements Function {
    private final String credential;
    private final int type;
    private final int userId;

    public SdpManagerServiceCheckCredentialFunction(String credential, int type, int userId) {
        this.credential = credential;
        this.type = type;
        this.userId = userId;
    }

    @Override
    public final Object apply(Object obj) {
        return SdpManagerService._lambda$checkCredential$2(this.credential, this.type, this.userId, (ILockSettings) obj);
    }
}
