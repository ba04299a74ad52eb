/*
 * Holds two byte arrays and an int; apply forwards them in constructor order with the
 * SdpManagerService argument to LockSettingsService._lambda$setLockCredentialWithLegacyToken$32
 * and returns its result.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Function;

public final /* synthetic */ class LambdaSetLockCredentialWithLegacyToken32 implements Function {

    private final /* synthetic */ byte[] f$0;
    private final /* synthetic */ byte[] f$1;
    private final /* synthetic */ int f$2;

    /**
     * Both arrays are kept by reference, so swapping first and second, or editing either one
     * before apply, changes what the forwarded call receives.
     */
    public /* synthetic */ LambdaSetLockCredentialWithLegacyToken32(byte[] first, byte[] second, int i) {
        this.f$0 = first;
        this.f$1 = second;
        this.f$2 = i;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return LockSettingsService._lambda$setLockCredentialWithLegacyToken$32(this.f$0, this.f$1, this.f$2, (SdpManagerService) obj);
    }
}
