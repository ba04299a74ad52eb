/*
 * Implements IBroadcastRadio.registerAnnouncementListenerCallback. Each onValues result, a status
 * int and an ICloseHandle, goes to RadioModule._lambda$addAnnouncementListener$3. The MutableInt
 * and Mutable stored at construction are passed first, in that order.
 */
package com.android.server.broadcastradio.hal2;

import android.hardware.broadcastradio.V2_0.IBroadcastRadio;
import android.hardware.broadcastradio.V2_0.ICloseHandle;
import android.util.MutableInt;

public final class AnnouncementListenerRegisterCallback implements IBroadcastRadio.registerAnnouncementListenerCallback {
    private final MutableInt f$0;
    private final Mutable f$1;

    public AnnouncementListenerRegisterCallback(MutableInt mutableInt, Mutable mutable) {
        this.f$0 = mutableInt;
        this.f$1 = mutable;
    }

    @Override
    public final void onValues(int i, ICloseHandle iCloseHandle) {
        RadioModule._lambda$addAnnouncementListener$3(this.f$0, this.f$1, i, iCloseHandle);
    }
}
