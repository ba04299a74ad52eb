/*
 * Consumer of PrintWriter that forwards each writer, with the captured ShortcutService, to
 * ShortcutService._lambda$applyRestore$14; its sibling class differs only in calling
 * _lambda$applyRestore$15.
 */
package com.android.server.pm;

import java.io.PrintWriter;
import java.util.function.Consumer;

public final class ShortcutServiceApplyRestoreFirstConsumer implements Consumer {
    private final ShortcutService service;

    public ShortcutServiceApplyRestoreFirstConsumer(ShortcutService service) {
        this.service = service;
    }

    @Override
    public final void accept(Object printWriter) {
        ShortcutService._lambda$applyRestore$14(this.service, (PrintWriter) printWriter);
    }
}
