/*
 * Printer adapter. Each line passed to println goes, with the captured PrintWriter, to
 * InputMethodManagerService._lambda$handleShellCommandListInputMethods$0.
 */
package com.android.server;

import android.util.Printer;

import java.io.PrintWriter;

public final class InputMethodManagerServicePrinter implements Printer {
    private final PrintWriter writer;

    public InputMethodManagerServicePrinter(PrintWriter writer) {
        this.writer = writer;
    }

    @Override
    public final void println(String line) {
        InputMethodManagerService._lambda$handleShellCommandListInputMethods$0(this.writer, line);
    }
}
