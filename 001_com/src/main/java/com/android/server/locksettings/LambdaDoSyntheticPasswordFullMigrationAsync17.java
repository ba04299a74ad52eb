/*
 * Stores a byte array and an int and, on accept, calls
 * LockSettingsService._lambda$doSyntheticPasswordFullMigrationAsync$17 with them and the given
 * SdpManagerService.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Consumer;

public final /* synthetic */ class LambdaDoSyntheticPasswordFullMigrationAsync17 implements Consumer {

    private final /* synthetic */ byte[] f$0;
    private final /* synthetic */ int f$1;

    /**
     * The array reference is stored as given; if the caller alters or clears the array before
     * accept, the forwarded call sees the altered contents.
     */
    public /* synthetic */ LambdaDoSyntheticPasswordFullMigrationAsync17(byte[] bytes, int i) {
        this.f$0 = bytes;
        this.f$1 = i;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        LockSettingsService._lambda$doSyntheticPasswordFullMigrationAsync$17(this.f$0, this.f$1, (SdpManagerService) obj);
    }
}
