/*
 * Keeps a byte array and an int and, on accept, hands them with the SdpManagerService argument to
 * LockSettingsService._lambda$doSelfRecovery$14; no result comes back to the caller.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Consumer;

public final /* synthetic */ class LambdaDoSelfRecovery14 implements Consumer {

    private final /* synthetic */ byte[] f$0;
    private final /* synthetic */ int f$1;

    /**
     * The array is kept by reference, not copied.
     */
    public /* synthetic */ LambdaDoSelfRecovery14(byte[] bytes, int i) {
        this.f$0 = bytes;
        this.f$1 = i;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        LockSettingsService._lambda$doSelfRecovery$14(this.f$0, this.f$1, (SdpManagerService) obj);
    }
}
