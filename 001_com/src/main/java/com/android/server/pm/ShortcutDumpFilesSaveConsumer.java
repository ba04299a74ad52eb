/*
 * Consumer of PrintWriter values that pairs each writer with one captured byte array for
 * ShortcutDumpFiles._lambda$save$0.
 */
package com.android.server.pm;

import java.io.PrintWriter;
import java.util.function.Consumer;

public final class ShortcutDumpFilesSaveConsumer implements Consumer {
    /**
     * The array reference is kept, not copied.
     */
    private final byte[] bytes;

    public ShortcutDumpFilesSaveConsumer(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public final void accept(Object printWriter) {
        ShortcutDumpFiles._lambda$save$0(this.bytes, (PrintWriter) printWriter);
    }
}
