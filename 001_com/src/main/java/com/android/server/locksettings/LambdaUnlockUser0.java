/*
 * Holds one UserInfo; accept passes it and the SdpManagerService argument to the static
 * LockSettingsService._lambda$unlockUser$0 and returns nothing.
 */
package com.android.server.locksettings;

import android.content.pm.UserInfo;

import com.android.server.SdpManagerService;

import java.util.function.Consumer;

public final /* synthetic */ class LambdaUnlockUser0 implements Consumer {

    private final /* synthetic */ UserInfo f$0;

    /**
     * The UserInfo is stored by reference, not copied.
     */
    public /* synthetic */ LambdaUnlockUser0(UserInfo userInfo) {
        this.f$0 = userInfo;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        LockSettingsService._lambda$unlockUser$0(this.f$0, (SdpManagerService) obj);
    }
}
