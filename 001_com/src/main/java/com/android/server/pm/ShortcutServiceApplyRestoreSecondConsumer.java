/*
 * Consumer of PrintWriter that forwards each writer, with the captured ShortcutService, to
 * ShortcutService._lambda$applyRestore$15; its sibling class differs only in calling
 * _lambda$applyRestore$14.
 */
package com.android.server.pm;

import java.io.PrintWriter;
import java.util.function.Consumer;

public final class ShortcutServiceApplyRestoreSecondConsumer implements Consumer {
    private final ShortcutService service;

    public ShortcutServiceApplyRestoreSecondConsumer(ShortcutService service) {
        this.service = service;
    }

    @Override
    public final void accept(Object printWriter) {
        ShortcutService._lambda$applyRestore$15(this.service, (PrintWriter) printWriter);
    }
}
