/*
 * Predicate over ShortcutInfo values that carries seven filter inputs: a changed-since time, an id
 * set, an activity and four boolean match switches. Each test passes all seven, then the shortcut,
 * to ShortcutService.LocalService._lambda$getShortcutsInnerLocked$1, which gives the answer.
 */
package com.android.server.pm;

import android.content.ComponentName;
import android.content.pm.ShortcutInfo;
import android.util.ArraySet;

import java.util.function.Predicate;

public final class ShortcutServiceInnerFilter implements Predicate {
    private final long changedSince;
    /**
     * Referenced, not copied, so edits to the set between tests change later results.
     */
    private final ArraySet ids;
    private final ComponentName activity;
    /**
     * The four booleans go in dynamic, pinned, manifest, cached order; swapping any of them
     * compiles but silently changes which switch the helper receives.
     */
    private final boolean matchDynamic;
    private final boolean matchPinned;
    private final boolean matchManifest;
    private final boolean matchCached;

    public ShortcutServiceInnerFilter(long changedSince, ArraySet ids, ComponentName activity, boolean matchDynamic, boolean matchPinned, boolean matchManifest, boolean matchCached) {
        this.changedSince = changedSince;
        this.ids = ids;
        this.activity = activity;
        this.matchDynamic = matchDynamic;
        this.matchPinned = matchPinned;
        this.matchManifest = matchManifest;
        this.matchCached = matchCached;
    }

    @Override
    public final boolean test(Object shortcutInfo) {
        // An element that is not a ShortcutInfo throws ClassCastException at the cast.
        return ShortcutService.LocalService._lambda$getShortcutsInnerLocked$1(this.changedSince, this.ids, this.activity, this.matchDynamic, this.matchPinned, this.matchManifest, this.matchCached, (ShortcutInfo) shortcutInfo);
    }
}
