/*
 * Runnable that holds the service, a user id and a package name, and passes them in that order to
 * ShortcutService._lambda$notifyListeners$1 when run.
 */
package com.android.server.pm;

public final class ShortcutServiceNotifyRunnable implements Runnable {
    private final ShortcutService service;
    private final int userId;
    private final String packageName;

    public ShortcutServiceNotifyRunnable(ShortcutService service, int userId, String packageName) {
        this.service = service;
        this.userId = userId;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        // Here the user id comes before the package name, unlike in several sibling classes.
        ShortcutService._lambda$notifyListeners$1(this.service, this.userId, this.packageName);
    }
}
