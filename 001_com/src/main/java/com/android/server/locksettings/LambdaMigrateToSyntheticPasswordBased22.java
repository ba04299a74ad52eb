/*
 * Captures a string and an int; apply forwards both, then the SdpManagerService argument, to
 * LockSettingsService._lambda$migrateToSyntheticPasswordBased$22 and returns that method's result.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Function;

public final /* synthetic */ class LambdaMigrateToSyntheticPasswordBased22 implements Function {

    private final /* synthetic */ String f$0;
    private final /* synthetic */ int f$1;

    /**
     * Both values are fixed here; later changes to the caller's variables do not reach this
     * object.
     */
    public /* synthetic */ LambdaMigrateToSyntheticPasswordBased22(String str, int i) {
        this.f$0 = str;
        this.f$1 = i;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return LockSettingsService._lambda$migrateToSyntheticPasswordBased$22(this.f$0, this.f$1, (SdpManagerService) obj);
    }
}
