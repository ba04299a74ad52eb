/*
 * Implements ITunerSession.isConfigFlagSetCallback. Each onValues status int and boolean value go
 * to TunerSession._lambda$isConfigFlagSet$2 after the MutableInt and MutableBoolean supplied at
 * construction, so the helper gets all four in that order.
 */
package com.android.server.broadcastradio.hal2;

import android.hardware.broadcastradio.V2_0.ITunerSession;
import android.util.MutableBoolean;
import android.util.MutableInt;

public final class IsConfigFlagSetCallback implements ITunerSession.isConfigFlagSetCallback {
    private final MutableInt f$0;
    private final MutableBoolean f$1;

    public IsConfigFlagSetCallback(MutableInt mutableInt, MutableBoolean mutableBoolean) {
        this.f$0 = mutableInt;
        this.f$1 = mutableBoolean;
    }

    @Override
    public final void onValues(int i, boolean value) {
        TunerSession._lambda$isConfigFlagSet$2(this.f$0, this.f$1, i, value);
    }
}
