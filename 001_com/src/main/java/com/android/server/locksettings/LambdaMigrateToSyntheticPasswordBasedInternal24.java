/*
 * Captures a byte array and an int; apply returns the result of
 * LockSettingsService._lambda$migrateToSyntheticPasswordBasedInternal$24 called with them and the
 * SdpManagerService argument.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Function;

public final /* synthetic */ class LambdaMigrateToSyntheticPasswordBasedInternal24 implements Function {

    private final /* synthetic */ byte[] f$0;
    private final /* synthetic */ int f$1;

    /**
     * The array is stored without copying, so its contents at apply time, not at construction, are
     * forwarded.
     */
    public /* synthetic */ LambdaMigrateToSyntheticPasswordBasedInternal24(byte[] bytes, int i) {
        this.f$0 = bytes;
        this.f$1 = i;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return LockSettingsService._lambda$migrateToSyntheticPasswordBasedInternal$24(this.f$0, this.f$1, (SdpManagerService) obj);
    }
}
