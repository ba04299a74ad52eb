/*
 * Implements IBroadcastRadio.openSessionCallback. It forwards each onValues status int and
 * ITunerSession, preceded by the Mutable and MutableInt given at construction, to
 * RadioModule._lambda$openSession$2 in that argument order.
 */
package com.android.server.broadcastradio.hal2;

import android.hardware.broadcastradio.V2_0.IBroadcastRadio;
import android.hardware.broadcastradio.V2_0.ITunerSession;
import android.util.MutableInt;

public final class OpenSessionCallback implements IBroadcastRadio.openSessionCallback {
    private final Mutable f$0;
    private final MutableInt f$1;

    public OpenSessionCallback(Mutable mutable, MutableInt mutableInt) {
        this.f$0 = mutable;
        this.f$1 = mutableInt;
    }

    @Override
    public final void onValues(int i, ITunerSession iTunerSession) {
        RadioModule._lambda$openSession$2(this.f$0, this.f$1, i, iTunerSession);
    }
}
