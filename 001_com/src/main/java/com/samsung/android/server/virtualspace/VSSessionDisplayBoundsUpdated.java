/*
 * Captures a session, a display id and four edge values in a Runnable that passes them to
 * VSSession._lambda$onDisplayBoundsUpdated$3 when run.
 */
package com.samsung.android.server.virtualspace;

public final class VSSessionDisplayBoundsUpdated implements Runnable {
    private final VSSession session;
    private final int displayId;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public VSSessionDisplayBoundsUpdated(VSSession session, int displayId, int left,
                                          int top, int right, int bottom) {
        this.session = session;
        this.displayId = displayId;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final void run() {
        // Arguments keep the constructor order displayId, left, top, right, bottom, so edges given
        // as 0, 0, 1080, 720 arrive unchanged.
        VSSession._lambda$onDisplayBoundsUpdated$3(this.session, this.displayId, this.left,
            this.top, this.right, this.bottom);
    }
}
