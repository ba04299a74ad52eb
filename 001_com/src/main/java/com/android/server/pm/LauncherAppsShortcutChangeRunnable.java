/*
 * Runnable that captures a MyPackageMonitor together with a package name and a user id, so
 * MyPackageMonitor._lambda$onShortcutChanged$0 can be called later with those values.
 */
package com.android.server.pm;

public final class LauncherAppsShortcutChangeRunnable
        implements Runnable {
    private final LauncherAppsService.LauncherAppsImpl.MyPackageMonitor monitor;
    private final String packageName;
    private final int userId;

    public LauncherAppsShortcutChangeRunnable(LauncherAppsService.LauncherAppsImpl.MyPackageMonitor monitor, String packageName, int userId) {
        this.monitor = monitor;
        this.packageName = packageName;
        this.userId = userId;
    }

    @Override
    public final void run() {
        // Arguments go in monitor, package, user order to match the helper's parameters.
        LauncherAppsService.LauncherAppsImpl.MyPackageMonitor._lambda$onShortcutChanged$0(this.monitor, this.packageName, this.userId);
    }
}
