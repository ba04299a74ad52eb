/*
 * Packages an Installer as a Runnable whose run hands it to Installer._lambda$connect$0, unchanged
 * from construction.
 */
package com.android.server.pm;

public final class InstallerConnectRunnable implements Runnable {
    private final Installer installer;

    public InstallerConnectRunnable(Installer installer) {
        this.installer = installer;
    }

    @Override
    public final void run() {
        Installer._lambda$connect$0(this.installer);
    }
}
