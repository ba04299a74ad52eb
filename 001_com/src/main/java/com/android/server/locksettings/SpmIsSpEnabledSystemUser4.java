/*
 * Bound to one int; apply returns, as an Object, what
 * SyntheticPasswordManager._lambda$isSpEnabledSystemUser$4 yields for that int and the
 * SdpManagerService argument.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Function;

public final /* synthetic */ class SpmIsSpEnabledSystemUser4 implements Function {

    private final /* synthetic */ int f$0;

    public /* synthetic */ SpmIsSpEnabledSystemUser4(int i) {
        this.f$0 = i;
    }

    /**
     * A wrongly typed argument throws ClassCastException here.
     */
    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return SyntheticPasswordManager._lambda$isSpEnabledSystemUser$4(this.f$0, (SdpManagerService) obj);
    }
}
