/*
 * Holds two byte arrays and an int, then on apply forwards them with the SdpManagerService
 * argument to LockSettingsService._lambda$doSelfRecovery$13, returning whatever that method
 * returns.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Function;

public final /* synthetic */ class LambdaDoSelfRecovery13 implements Function {

    private final /* synthetic */ byte[] f$0;
    private final /* synthetic */ byte[] f$1;
    private final /* synthetic */ int f$2;

    /**
     * Both arrays are stored by reference, so changes the caller makes to them before apply runs
     * are seen by the forwarded call.
     */
    public /* synthetic */ LambdaDoSelfRecovery13(byte[] first, byte[] second, int i) {
        this.f$0 = first;
        this.f$1 = second;
        this.f$2 = i;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return LockSettingsService._lambda$doSelfRecovery$13(this.f$0, this.f$1, this.f$2, (SdpManagerService) obj);
    }
}
