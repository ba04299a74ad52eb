/*
 * Bound to one int; apply returns, as an Object, what
 * LockSettingsService._lambda$isLegacyContainerUser$4 yields for that int and the
 * SdpManagerService argument.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Function;

public final /* synthetic */ class LambdaIsLegacyContainerUser4 implements Function {

    private final /* synthetic */ int f$0;

    public /* synthetic */ LambdaIsLegacyContainerUser4(int i) {
        this.f$0 = i;
    }

    /**
     * The int cannot change after construction, since the field is final.
     */
    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return LockSettingsService._lambda$isLegacyContainerUser$4(this.f$0, (SdpManagerService) obj);
    }
}
