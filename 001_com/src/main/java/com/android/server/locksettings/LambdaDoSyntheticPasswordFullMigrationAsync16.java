/*
 * Captures a string and an int and, given an SdpManagerService, returns the result of
 * LockSettingsService._lambda$doSyntheticPasswordFullMigrationAsync$16 called with those two
 * values and that service.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Function;

public final /* synthetic */ class LambdaDoSyntheticPasswordFullMigrationAsync16 implements Function {

    private final /* synthetic */ String f$0;
    private final /* synthetic */ int f$1;

    public /* synthetic */ LambdaDoSyntheticPasswordFullMigrationAsync16(String str, int i) {
        this.f$0 = str;
        this.f$1 = i;
    }

    /**
     * Apart from the cast, apply does no work of its own, so any exception from the forwarded
     * method reaches the caller.
     */
    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return LockSettingsService._lambda$doSyntheticPasswordFullMigrationAsync$16(this.f$0, this.f$1, (SdpManagerService) obj);
    }
}
