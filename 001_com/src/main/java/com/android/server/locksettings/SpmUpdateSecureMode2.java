/*
 * Bound to one int; apply casts its argument to ILockSettings, not SdpManagerService, and returns
 * SyntheticPasswordManager._lambda$updateSecureMode$2 for that int and interface.
 */
package com.android.server.locksettings;

import com.android.internal.widget.ILockSettings;

import java.util.function.Function;

public final /* synthetic */ class SpmUpdateSecureMode2 implements Function {

    private final /* synthetic */ int f$0;

    public /* synthetic */ SpmUpdateSecureMode2(int i) {
        this.f$0 = i;
    }

    /**
     * Passing an SdpManagerService that does not implement ILockSettings fails the cast.
     */
    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return SyntheticPasswordManager._lambda$updateSecureMode$2(this.f$0, (ILockSettings) obj);
    }
}
