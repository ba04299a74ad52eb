/*
 * Bound to one int; apply returns, as an Object, the result of
 * LockSettingsService._lambda$setLockCredentialWithLegacyToken$31 for that int and the
 * SdpManagerService argument.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Function;

public final /* synthetic */ class LambdaSetLockCredentialWithLegacyToken31 implements Function {

    private final /* synthetic */ int f$0;

    public /* synthetic */ LambdaSetLockCredentialWithLegacyToken31(int i) {
        this.f$0 = i;
    }

    /**
     * Callers must cast the returned Object to the forwarded method's type.
     */
    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return LockSettingsService._lambda$setLockCredentialWithLegacyToken$31(this.f$0, (SdpManagerService) obj);
    }
}
