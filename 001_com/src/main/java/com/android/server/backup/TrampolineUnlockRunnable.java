/*
 * Wraps a Trampoline as a Runnable, so that running it calls the static _lambda$unlockSystemUser$0
 * method with that instance.
 */
package com.android.server.backup;

public final /* synthetic */ class TrampolineUnlockRunnable implements Runnable {
    private final /* synthetic */ Trampoline f$0;

    public /* synthetic */ TrampolineUnlockRunnable(Trampoline trampoline) {
        this.f$0 = trampoline;
    }

    @Override
    public final void run() {
        Trampoline._lambda$unlockSystemUser$0(this.f$0);
    }
}
