/*
 * Consumer bound to a HAL ProgramFilter. It casts each accepted object to
 * ProgramSelector.Identifier, throwing ClassCastException otherwise, and passes it with the filter
 * to Convert._lambda$programFilterToHal$4.
 */
package com.android.server.broadcastradio.hal2;

import android.hardware.broadcastradio.V2_0.ProgramFilter;
import android.hardware.radio.ProgramSelector;

import java.util.function.Consumer;

public final class ProgramFilterConsumer implements Consumer {
    private final ProgramFilter f$0;

    public ProgramFilterConsumer(ProgramFilter programFilter) {
        this.f$0 = programFilter;
    }

    @Override
    public final void accept(Object obj) {
        Convert._lambda$programFilterToHal$4(this.f$0, (ProgramSelector.Identifier) obj);
    }
}
