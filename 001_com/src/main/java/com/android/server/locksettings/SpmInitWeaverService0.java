/*
 * Serves as the IWeaver getConfig callback: onValues receives a status int and a WeaverConfig and
 * passes both, together with the captured SyntheticPasswordManager, to the static
 * SyntheticPasswordManager._lambda$initWeaverService$0.
 */
package com.android.server.locksettings;

import android.hardware.weaver.V1_0.IWeaver;
import android.hardware.weaver.V1_0.WeaverConfig;

public final /* synthetic */ class SpmInitWeaverService0 implements IWeaver.getConfigCallback {

    private final /* synthetic */ SyntheticPasswordManager f$0;

    /**
     * The manager is captured because the forwarded method is static and needs the instance
     * explicitly.
     */
    public /* synthetic */ SpmInitWeaverService0(SyntheticPasswordManager syntheticPasswordManager) {
        this.f$0 = syntheticPasswordManager;
    }

    @Override // android.hardware.weaver.V1_0.IWeaver.getConfigCallback
    public final void onValues(int i, WeaverConfig weaverConfig) {
        SyntheticPasswordManager._lambda$initWeaverService$0(this.f$0, i, weaverConfig);
    }
}
