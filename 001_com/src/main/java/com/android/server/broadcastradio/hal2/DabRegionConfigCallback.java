/*
 * Implements IBroadcastRadio.getDabRegionConfigCallback. It passes each onValues status int and
 * ArrayList, with the Mutable given at construction, unchanged to
 * RadioModule._lambda$tryLoadingModule$1.
 */
package com.android.server.broadcastradio.hal2;

import android.hardware.broadcastradio.V2_0.IBroadcastRadio;

import java.util.ArrayList;

public final class DabRegionConfigCallback implements IBroadcastRadio.getDabRegionConfigCallback {
    private final Mutable f$0;

    public DabRegionConfigCallback(Mutable mutable) {
        this.f$0 = mutable;
    }

    @Override
    public final void onValues(int i, ArrayList arrayList) {
        RadioModule._lambda$tryLoadingModule$1(this.f$0, i, arrayList);
    }
}
