/*
 * Captures a screen, a display id and an enabled flag in a Runnable that passes all three to
 * VSScreen._lambda$redirectSystemWindows$12 when run.
 */
package com.samsung.android.server.virtualspace;

public final class VSScreenRedirectSystemWindows implements Runnable {
    private final VSScreen screen;
    private final int displayId;
    private final boolean enabled;

    public VSScreenRedirectSystemWindows(VSScreen screen, int displayId, boolean enabled) {
        this.screen = screen;
        this.displayId = displayId;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        VSScreen._lambda$redirectSystemWindows$12(this.screen, this.displayId, this.enabled);
    }
}
