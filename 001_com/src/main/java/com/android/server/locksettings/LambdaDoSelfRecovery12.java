/*
 * Captures a string and an int and, when applied to an SdpManagerService, passes all three to
 * LockSettingsService._lambda$doSelfRecovery$12 and returns that call's result unchanged.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Function;

public final /* synthetic */ class LambdaDoSelfRecovery12 implements Function {

    private final /* synthetic */ String f$0;
    private final /* synthetic */ int f$1;

    public /* synthetic */ LambdaDoSelfRecovery12(String str, int i) {
        this.f$0 = str;
        this.f$1 = i;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        // The cast throws ClassCastException if the argument is not an SdpManagerService; a null
        // argument passes the cast.
        return LockSettingsService._lambda$doSelfRecovery$12(this.f$0, this.f$1, (SdpManagerService) obj);
    }
}
