/*
 * Bound to one int; accept passes that int and the SdpManagerService argument to
 * LockSettingsService._lambda$prepareLegacyResetRequest$5 and returns nothing.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Consumer;

public final /* synthetic */ class LambdaPrepareLegacyResetRequest5 implements Consumer {

    private final /* synthetic */ int f$0;

    public /* synthetic */ LambdaPrepareLegacyResetRequest5(int i) {
        this.f$0 = i;
    }

    /**
     * A non-SdpManagerService argument fails the cast before the forwarded method runs.
     */
    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        LockSettingsService._lambda$prepareLegacyResetRequest$5(this.f$0, (SdpManagerService) obj);
    }
}
