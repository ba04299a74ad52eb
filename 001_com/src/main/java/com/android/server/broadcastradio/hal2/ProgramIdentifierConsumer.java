/*
 * Consumer that casts each accepted object to a HAL ProgramIdentifier, throwing ClassCastException
 * otherwise. It then hands the object, with the stored ArrayList, to a static Convert helper.
 */
package com.android.server.broadcastradio.hal2;

import android.hardware.broadcastradio.V2_0.ProgramIdentifier;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class ProgramIdentifierConsumer implements Consumer {
    private final ArrayList f$0;

    public ProgramIdentifierConsumer(ArrayList identifiers) {
        this.f$0 = identifiers;
    }

    @Override
    public final void accept(Object obj) {
        Convert._lambda$pxxBeAmtGFx0TmOA_6MMwqs_fi0(this.f$0, (ProgramIdentifier) obj);
    }
}
