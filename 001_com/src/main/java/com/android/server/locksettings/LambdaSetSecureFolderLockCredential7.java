/*
 * Captures a string and three ints; apply forwards them in constructor order, then the
 * SdpManagerService argument, to LockSettingsService._lambda$setSecureFolderLockCredential$7 and
 * returns that method's result.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Function;

public final /* synthetic */ class LambdaSetSecureFolderLockCredential7 implements Function {

    private final /* synthetic */ String f$0;
    private final /* synthetic */ int f$1;
    private final /* synthetic */ int f$2;
    private final /* synthetic */ int f$3;

    /**
     * Constructing with (s, 1, 2, 3) forwards s, 1, 2, 3, so reordering the int arguments here
     * changes which parameter each value reaches.
     */
    public /* synthetic */ LambdaSetSecureFolderLockCredential7(String str, int i, int j, int k) {
        this.f$0 = str;
        this.f$1 = i;
        this.f$2 = j;
        this.f$3 = k;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return LockSettingsService._lambda$setSecureFolderLockCredential$7(this.f$0, this.f$1, this.f$2, this.f$3, (SdpManagerService) obj);
    }
}
