/*
 * Runnable that captures a ParallelPackageParser, a File and an int index so
 * ParallelPackageParser._lambda$submit$0 can receive them later, in that order.
 */
package com.android.server.pm;

import java.io.File;

public final class ParallelPackageParserSubmitRunnable implements Runnable {
    private final ParallelPackageParser parser;
    private final File file;
    /**
     * Fixed at construction, so each instance keeps its own index even when many are made one
     * after another.
     */
    private final int index;

    public ParallelPackageParserSubmitRunnable(ParallelPackageParser parser, File file, int index) {
        this.parser = parser;
        this.file = file;
        this.index = index;
    }

    @Override
    public final void run() {
        ParallelPackageParser._lambda$submit$0(this.parser, this.file, this.index);
    }
}
