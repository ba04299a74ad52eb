/*
 * Stores a byte array and an int; accept forwards them with the SdpManagerService argument to
 * LockSettingsService._lambda$onSyntheticPasswordVerified$10 and returns nothing.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Consumer;

public final /* synthetic */ class LambdaOnSyntheticPasswordVerified10 implements Consumer {

    private final /* synthetic */ byte[] f$0;
    private final /* synthetic */ int f$1;

    /**
     * The array is held by reference, so its contents when accept runs are what gets forwarded.
     */
    public /* synthetic */ LambdaOnSyntheticPasswordVerified10(byte[] bytes, int i) {
        this.f$0 = bytes;
        this.f$1 = i;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        LockSettingsService._lambda$onSyntheticPasswordVerified$10(this.f$0, this.f$1, (SdpManagerService) obj);
    }
}
