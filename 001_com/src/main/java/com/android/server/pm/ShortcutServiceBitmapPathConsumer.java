/*
 * Consumer over ShortcutPackage values that passes each one, with one shared ArrayList, to
 * ShortcutService._lambda$getBitmapPathList$8.
 */
package com.android.server.pm;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class ShortcutServiceBitmapPathConsumer implements Consumer {
    /**
     * The same list is used for every call, so anything the helper adds builds up across packages.
     */
    private final ArrayList list;

    public ShortcutServiceBitmapPathConsumer(ArrayList list) {
        this.list = list;
    }

    @Override
    public final void accept(Object shortcutPackage) {
        ShortcutService._lambda$getBitmapPathList$8(this.list, (ShortcutPackage) shortcutPackage);
    }
}
