/*
 * Predicate over SessionRequest objects. It forwards the stored IBinder and each cast request to
 * SpellCheckerBindGroup._lambda$removeListener$0 and returns its boolean; a non-SessionRequest
 * argument throws ClassCastException.
 */
package com.android.server;

import android.os.IBinder;

import java.util.function.Predicate;

public final class TextServicesManagerServiceSpellCheckerBindGroupRemoveListenerPredicate implements Predicate {
    private final IBinder binder;

    public TextServicesManagerServiceSpellCheckerBindGroupRemoveListenerPredicate(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public final boolean test(Object obj) {
        return TextServicesManagerService.SpellCheckerBindGroup._lambda$removeListener$0(this.binder, (TextServicesManagerService.SessionRequest) obj);
    }
}
