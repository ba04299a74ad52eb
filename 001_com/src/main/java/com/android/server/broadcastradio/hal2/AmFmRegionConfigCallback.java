/*
 * Implements getAmFmRegionConfigCallback of IBroadcastRadio. Each onValues call passes its status
 * int and AmFmRegionConfig, together with the Mutable given at construction, unchanged to
 * RadioModule._lambda$tryLoadingModule$0.
 */
package com.android.server.broadcastradio.hal2;

import android.hardware.broadcastradio.V2_0.AmFmRegionConfig;
import android.hardware.broadcastradio.V2_0.IBroadcastRadio;

public final class AmFmRegionConfigCallback implements IBroadcastRadio.getAmFmRegionConfigCallback {
    private final Mutable f$0;

    public AmFmRegionConfigCallback(Mutable mutable) {
        this.f$0 = mutable;
    }

    @Override
    public final void onValues(int i, AmFmRegionConfig amFmRegionConfig) {
        RadioModule._lambda$tryLoadingModule$0(this.f$0, i, amFmRegionConfig);
    }
}
