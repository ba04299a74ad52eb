/*
 * Consumer that casts each accepted element to Integer, throwing ClassCastException otherwise. It
 * then passes the element, with the stored ArrayList, to a static Convert helper.
 */
package com.android.server.broadcastradio.hal2;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class IntegerListConsumer implements Consumer {
    private final ArrayList f$0;

    public IntegerListConsumer(ArrayList parametersArray) {
        this.f$0 = parametersArray;
    }

    @Override
    public final void accept(Object obj) {
        Convert._lambda$A5EcwDaVFNoKb_4sV0_1Yu9f7d4(this.f$0, (Integer) obj);
    }
}
