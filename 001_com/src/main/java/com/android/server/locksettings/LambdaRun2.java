/*
 * Holds one UserInfo; accept passes it and the SdpManagerService argument to the static
 * LockSettingsService$1._lambda$run$2.
 */
package com.android.server.locksettings;

import android.content.pm.UserInfo;

import com.android.server.SdpManagerService;

import java.util.function.Consumer;

public final /* synthetic */ class LambdaRun2 implements Consumer {

    private final /* synthetic */ UserInfo f$0;

    /**
     * The UserInfo is stored by reference, so fields changed on it before accept are seen by the
     * forwarded call.
     */
    public /* synthetic */ LambdaRun2(UserInfo userInfo) {
        this.f$0 = userInfo;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        LockSettingsService$1._lambda$run$2(this.f$0, (SdpManagerService) obj);
    }
}
