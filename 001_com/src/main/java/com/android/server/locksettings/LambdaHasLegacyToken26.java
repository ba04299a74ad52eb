/*
 * Bound to one int; apply returns, as an Object, the result of
 * LockSettingsService._lambda$hasLegacyToken$26 given that int and the SdpManagerService argument.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Function;

public final /* synthetic */ class LambdaHasLegacyToken26 implements Function {

    private final /* synthetic */ int f$0;

    public /* synthetic */ LambdaHasLegacyToken26(int i) {
        this.f$0 = i;
    }

    /**
     * The int is fixed at construction, so one instance always queries with the same value.
     */
    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return LockSettingsService._lambda$hasLegacyToken$26(this.f$0, (SdpManagerService) obj);
    }
}
