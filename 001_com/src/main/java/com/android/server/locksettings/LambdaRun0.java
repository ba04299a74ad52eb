/*
 * Bound to one int; accept passes it and the SdpManagerService argument to the static
 * LockSettingsService$1._lambda$run$0.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Consumer;

public final /* synthetic */ class LambdaRun0 implements Consumer {

    private final /* synthetic */ int f$0;

    public /* synthetic */ LambdaRun0(int i) {
        this.f$0 = i;
    }

    /**
     * Any argument that is not an SdpManagerService throws at the cast.
     */
    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        LockSettingsService$1._lambda$run$0(this.f$0, (SdpManagerService) obj);
    }
}
