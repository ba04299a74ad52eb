/*
 * Captures a screen and an IVSScreenCallback in a Runnable whose run passes both to
 * VSScreen._lambda$unregisterCallback$3, holding the callback reference until then.
 */
package com.samsung.android.server.virtualspace;

import com.samsung.android.virtualspace.IVSScreenCallback;

public final class VSScreenUnregisterCallback implements Runnable {
    private final VSScreen screen;
    private final IVSScreenCallback callback;

    public VSScreenUnregisterCallback(VSScreen screen, IVSScreenCallback callback) {
        this.screen = screen;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VSScreen._lambda$unregisterCallback$3(this.screen, this.callback);
    }
}
