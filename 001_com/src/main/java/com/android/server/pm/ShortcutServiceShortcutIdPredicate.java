/*
 * Predicate over ShortcutInfo values that tests each one against one captured id string through
 * ShortcutService.LocalService._lambda$getShortcutInfoLocked$2.
 */
package com.android.server.pm;

import android.content.pm.ShortcutInfo;

import java.util.function.Predicate;

public final class ShortcutServiceShortcutIdPredicate implements Predicate {
    private final String id;

    public ShortcutServiceShortcutIdPredicate(String id) {
        this.id = id;
    }

    @Override
    public final boolean test(Object shortcutInfo) {
        // A wrong element type throws ClassCastException at this cast.
        return ShortcutService.LocalService._lambda$getShortcutInfoLocked$2(this.id, (ShortcutInfo) shortcutInfo);
    }
}
