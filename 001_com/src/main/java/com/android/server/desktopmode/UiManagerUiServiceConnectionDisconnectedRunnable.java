/*
 * Holds one UiManager.UiServiceConnection and, when run, passes it to
 * UiManager.UiServiceConnection._lambda$onServiceDisconnected$1 with no other arguments.
 */
package com.android.server.desktopmode;

public final class UiManagerUiServiceConnectionDisconnectedRunnable implements Runnable {
    private final UiManager.UiServiceConnection f$0;

    public UiManagerUiServiceConnectionDisconnectedRunnable(UiManager.UiServiceConnection uiServiceConnection) {
        this.f$0 = uiServiceConnection;
    }

    @Override // java.lang.Runnable
    public final void run() { UiManager.UiServiceConnection._lambda$onServiceDisconnected$1(this.f$0); }
}
