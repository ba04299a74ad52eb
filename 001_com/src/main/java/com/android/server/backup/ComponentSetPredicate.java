/*
 * Makes a Predicate that accepts a ComponentName only when the captured Set contains it.
 */
package com.android.server.backup;

import android.content.ComponentName;

import java.util.Set;
import java.util.function.Predicate;

public final /* synthetic */ class ComponentSetPredicate implements Predicate {
    private final /* synthetic */ Set f$0;

    public /* synthetic */ ComponentSetPredicate(Set set) {
        this.f$0 = set;
    }

    @Override
    public final boolean test(Object obj) {
        // The cast throws ClassCastException for a non-ComponentName argument rather than
        // returning false.
        return this.f$0.contains((ComponentName) obj);
    }
}
