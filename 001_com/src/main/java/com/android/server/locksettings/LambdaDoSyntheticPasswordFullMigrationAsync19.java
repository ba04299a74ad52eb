/*
 * Holds one Bundle; accept casts its argument to the nested SdpManagerService.SdpManagerProxy type
 * rather than SdpManagerService and passes the Bundle and the proxy to
 * LockSettingsService._lambda$doSyntheticPasswordFullMigrationAsync$19.
 */
package com.android.server.locksettings;

import android.os.Bundle;

import com.android.server.SdpManagerService;

import java.util.function.Consumer;

public final /* synthetic */ class LambdaDoSyntheticPasswordFullMigrationAsync19 implements Consumer {

    private final /* synthetic */ Bundle f$0;

    public /* synthetic */ LambdaDoSyntheticPasswordFullMigrationAsync19(Bundle bundle) {
        this.f$0 = bundle;
    }

    /**
     * Any non-null argument that is not an SdpManagerProxy makes the cast throw
     * ClassCastException.
     */
    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        LockSettingsService._lambda$doSyntheticPasswordFullMigrationAsync$19(this.f$0, (SdpManagerService.SdpManagerProxy) obj);
    }
}
