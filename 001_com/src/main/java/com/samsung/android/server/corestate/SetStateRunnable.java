/*
 * Defers a state change on a volatile core-state observer: the constructor captures the observer
 * and an integer state, and run hands both to the observer's static helper.
 */
package com.samsung.android.server.corestate;

public final class SetStateRunnable implements Runnable {
    private final CoreStateVolatileObserver observer;
    private final int state;

    public SetStateRunnable(CoreStateVolatileObserver observer, int state) {
        this.observer = observer;
        this.state = state;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CoreStateVolatileObserver._lambda$setState$0(this.observer, this.state);
    }
}
