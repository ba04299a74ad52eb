/*
 * Stores a byte array and an int; accept forwards them with the SdpManagerService argument to
 * LockSettingsService._lambda$setLockCredentialWithLegacyToken$33 and returns nothing.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Consumer;

public final /* synthetic */ class LambdaSetLockCredentialWithLegacyToken33 implements Consumer {

    private final /* synthetic */ byte[] f$0;
    private final /* synthetic */ int f$1;

    /**
     * The array is held by reference, so later edits to it are seen when accept runs.
     */
    public /* synthetic */ LambdaSetLockCredentialWithLegacyToken33(byte[] bytes, int i) {
        this.f$0 = bytes;
        this.f$1 = i;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        LockSettingsService._lambda$setLockCredentialWithLegacyToken$33(this.f$0, this.f$1, (SdpManagerService) obj);
    }
}
