/*
 * Captures a UiManager.UiServiceConnection and an IBinder, then passes both to
 * UiManager.UiServiceConnection._lambda$onServiceConnected$0 when run, so that handling can be
 * queued.
 */
package com.android.server.desktopmode;

import android.os.IBinder;

public final class UiManagerUiServiceConnectionConnectedRunnable implements Runnable {
    private final UiManager.UiServiceConnection f$0;
    private final IBinder f$1;

    public UiManagerUiServiceConnectionConnectedRunnable(UiManager.UiServiceConnection uiServiceConnection, IBinder iBinder) {
        this.f$0 = uiServiceConnection;
        // The IBinder reference is stored as received, so run hands over the same binder object
        // the constructor got.
        this.f$1 = iBinder;
    }

    @Override // java.lang.Runnable
    public final void run() { UiManager.UiServiceConnection._lambda$onServiceConnected$0(this.f$0, this.f$1); }
}
