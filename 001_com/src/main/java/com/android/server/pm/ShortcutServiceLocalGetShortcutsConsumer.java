/*
 * Consumer over ShortcutPackage values that captures twelve values: a user id and package name, a
 * list of ids, a changed-since time, an activity, match flags, the calling uid, an output list,
 * and a client pid, uid and flags. Each accepted package is passed, after those twelve values in
 * that order, to ShortcutService.LocalService._lambda$getShortcuts$0.
 */
package com.android.server.pm;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class ShortcutServiceLocalGetShortcutsConsumer implements Consumer {
    private final ShortcutService.LocalService service;
    private final int userId;
    private final String packageName;
    private final List shortcutIds;
    private final long changedSince;
    private final ComponentName activity;
    private final int matchFlags;
    private final int callingUid;
    /**
     * One list reference is shared with the creator and reused for every package, so anything the
     * helper adds is visible to the creator afterwards.
     */
    private final ArrayList result;
    private final int clientPid;
    /**
     * Several int fields sit side by side, so the constructor, the fields and accept must keep the
     * helper's parameter order, because mixing them up still compiles.
     */
    private final int clientUid;
    private final int clientFlags;

    public ShortcutServiceLocalGetShortcutsConsumer(ShortcutService.LocalService service, int userId, String packageName, List shortcutIds, long changedSince, ComponentName activity, int matchFlags, int callingUid, ArrayList result, int clientPid, int clientUid, int clientFlags) {
        this.service = service;
        this.userId = userId;
        this.packageName = packageName;
        this.shortcutIds = shortcutIds;
        this.changedSince = changedSince;
        this.activity = activity;
        this.matchFlags = matchFlags;
        this.callingUid = callingUid;
        this.result = result;
        this.clientPid = clientPid;
        this.clientUid = clientUid;
        this.clientFlags = clientFlags;
    }

    @Override
    public final void accept(Object shortcutPackage) {
        // The package is the last argument, and an element that is not a ShortcutPackage throws
        // ClassCastException before the helper runs.
        ShortcutService.LocalService._lambda$getShortcuts$0(this.service, this.userId, this.packageName, this.shortcutIds, this.changedSince, this.activity, this.matchFlags, this.callingUid, this.result, this.clientPid, this.clientUid, this.clientFlags, (ShortcutPackage) shortcutPackage);
    }
}
