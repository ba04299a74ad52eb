/*
 * Captures a string and three ints; apply forwards them in the same order, plus the
 * SdpManagerService argument, to
 * LockSettingsService._lambda$doSyntheticPasswordFullMigrationAsync$20 and returns that method's
 * result as an Object.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Function;

public final /* synthetic */ class LambdaDoSyntheticPasswordFullMigrationAsync20 implements Function {

    private final /* synthetic */ String f$0;
    private final /* synthetic */ int f$1;
    private final /* synthetic */ int f$2;
    private final /* synthetic */ int f$3;

    /**
     * The fields follow the constructor order exactly, so f$1, f$2 and f$3 hold i, j and k;
     * constructing with (s, 1, 2, 3) forwards s, 1, 2, 3.
     */
    public /* synthetic */ LambdaDoSyntheticPasswordFullMigrationAsync20(String str, int i, int j, int k) {
        this.f$0 = str;
        this.f$1 = i;
        this.f$2 = j;
        this.f$3 = k;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return LockSettingsService._lambda$doSyntheticPasswordFullMigrationAsync$20(this.f$0, this.f$1, this.f$2, this.f$3, (SdpManagerService) obj);
    }
}
