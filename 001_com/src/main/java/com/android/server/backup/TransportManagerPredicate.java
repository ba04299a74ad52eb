/*
 * Builds a Predicate over ComponentName from a captured string. Each test is delegated to
 * TransportManager._lambda$fromPackageFilter$3, and its boolean result is returned unchanged.
 */
package com.android.server.backup;

import android.content.ComponentName;

import java.util.function.Predicate;

public final /* synthetic */ class TransportManagerPredicate implements Predicate {
    private final /* synthetic */ String f$0;

    public /* synthetic */ TransportManagerPredicate(String str) {
        this.f$0 = str;
    }

    @Override
    public final boolean test(Object obj) {
        // Casting rejects any non-ComponentName input with ClassCastException.
        return TransportManager._lambda$fromPackageFilter$3(this.f$0, (ComponentName) obj);
    }
}
