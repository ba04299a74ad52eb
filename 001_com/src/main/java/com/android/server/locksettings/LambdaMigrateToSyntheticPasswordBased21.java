/*
 * Captures a single string and, applied to an SdpManagerService, returns the result of
 * LockSettingsService._lambda$migrateToSyntheticPasswordBased$21 called with that string and the
 * service.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Function;

public final /* synthetic */ class LambdaMigrateToSyntheticPasswordBased21 implements Function {

    private final /* synthetic */ String f$0;

    public /* synthetic */ LambdaMigrateToSyntheticPasswordBased21(String str) {
        this.f$0 = str;
    }

    /**
     * The cast is the only check made on the argument before forwarding.
     */
    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return LockSettingsService._lambda$migrateToSyntheticPasswordBased$21(this.f$0, (SdpManagerService) obj);
    }
}
