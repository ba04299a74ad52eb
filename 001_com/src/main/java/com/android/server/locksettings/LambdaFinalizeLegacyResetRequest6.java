/*
 * Bound to one int; accept passes that int and the SdpManagerService argument to
 * LockSettingsService._lambda$finalizeLegacyResetRequest$6 and returns nothing.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Consumer;

public final /* synthetic */ class LambdaFinalizeLegacyResetRequest6 implements Consumer {

    private final /* synthetic */ int f$0;

    public /* synthetic */ LambdaFinalizeLegacyResetRequest6(int i) {
        this.f$0 = i;
    }

    /**
     * A non-SdpManagerService argument fails the cast before the forwarded method runs.
     */
    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        LockSettingsService._lambda$finalizeLegacyResetRequest$6(this.f$0, (SdpManagerService) obj);
    }
}
