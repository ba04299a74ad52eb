/*
 * Captures a screen and an int rotation in a Runnable that passes both to
 * VSScreen._lambda$setRotation$8 when run; the rotation is fixed at construction.
 */
package com.samsung.android.server.virtualspace;

public final class VSScreenSetRotation implements Runnable {
    private final VSScreen screen;
    private final int rotation;

    public VSScreenSetRotation(VSScreen screen, int rotation) {
        this.screen = screen;
        this.rotation = rotation;
    }

    @Override
    public final void run() {
        VSScreen._lambda$setRotation$8(this.screen, this.rotation);
    }
}
