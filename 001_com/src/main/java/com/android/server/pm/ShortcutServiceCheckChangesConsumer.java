/*
 * Consumer over ShortcutPackageItem values that forwards each item, together with the captured
 * service and one shared ArrayList, to ShortcutService._lambda$checkPackageChanges$6.
 */
package com.android.server.pm;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class ShortcutServiceCheckChangesConsumer implements Consumer {
    private final ShortcutService service;
    /**
     * One list instance serves every accepted item, so entries the helper puts in it build up
     * across calls.
     */
    private final ArrayList list;

    public ShortcutServiceCheckChangesConsumer(ShortcutService service, ArrayList list) {
        this.service = service;
        this.list = list;
    }

    @Override
    public final void accept(Object shortcutPackageItem) {
        ShortcutService._lambda$checkPackageChanges$6(this.service, this.list, (ShortcutPackageItem) shortcutPackageItem);
    }
}
