/*
 * Captures a screen and an int priority in a Runnable that passes both to
 * VSScreen._lambda$setPriority$11 when run; the priority is fixed at construction.
 */
package com.samsung.android.server.virtualspace;

public final class VSScreenSetPriority implements Runnable {
    private final VSScreen screen;
    private final int priority;

    public VSScreenSetPriority(VSScreen screen, int priority) {
        this.screen = screen;
        this.priority = priority;
    }

    @Override
    public final void run() {
        VSScreen._lambda$setPriority$11(this.screen, this.priority);
    }
}
