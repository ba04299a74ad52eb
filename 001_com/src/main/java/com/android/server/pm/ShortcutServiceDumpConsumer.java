/*
 * Consumer of PrintWriter that hands each writer, with the captured ShortcutService, to
 * ShortcutService._lambda$w7_ouiisHmMMzTkQ_HUAHbawlLY.
 */
package com.android.server.pm;

import java.io.PrintWriter;
import java.util.function.Consumer;

public final class ShortcutServiceDumpConsumer implements Consumer {
    private final ShortcutService service;

    public ShortcutServiceDumpConsumer(ShortcutService service) {
        this.service = service;
    }

    @Override
    public final void accept(Object printWriter) {
        // A null writer is passed on as null, because the cast does not reject it.
        ShortcutService._lambda$w7_ouiisHmMMzTkQ_HUAHbawlLY(this.service, (PrintWriter) printWriter);
    }
}
