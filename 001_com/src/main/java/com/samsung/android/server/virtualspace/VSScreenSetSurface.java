/*
 * Captures a screen and a Surface in a Runnable that passes both to VSScreen._lambda$setSurface$10
 * when run; the Surface is stored exactly as given.
 */
package com.samsung.android.server.virtualspace;

import android.view.Surface;

public final class VSScreenSetSurface implements Runnable {
    private final VSScreen screen;
    private final Surface surface;

    public VSScreenSetSurface(VSScreen screen, Surface surface) {
        this.screen = screen;
        this.surface = surface;
    }

    @Override
    public final void run() {
        VSScreen._lambda$setSurface$10(this.screen, this.surface);
    }
}
