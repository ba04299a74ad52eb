/*
 * Bound to one int; applied to an SdpManagerService, it returns
 * LockSettingsService._lambda$hasLegacyCredential$25 called with that int and that service.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Function;

public final /* synthetic */ class LambdaHasLegacyCredential25 implements Function {

    private final /* synthetic */ int f$0;

    public /* synthetic */ LambdaHasLegacyCredential25(int i) {
        this.f$0 = i;
    }

    /**
     * The result is typed only as Object, so callers must cast it to the type the forwarded method
     * yields.
     */
    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return LockSettingsService._lambda$hasLegacyCredential$25(this.f$0, (SdpManagerService) obj);
    }
}
