/*
 * Captures a StandaloneModeChanger and a boolean, and when run passes both to
 * StandaloneModeChanger._lambda$handleStartLoadingScreen$1, letting that call wait in a queue
 * until executed.
 */
package com.android.server.desktopmode;

public final class StandaloneModeChangerLoadingScreenRunnable implements Runnable {
    private final StandaloneModeChanger f$0;
    private final boolean f$1;

    public StandaloneModeChangerLoadingScreenRunnable(StandaloneModeChanger standaloneModeChanger, boolean z) {
        this.f$0 = standaloneModeChanger;
        this.f$1 = z;
    }

    @Override // java.lang.Runnable
    public final void run() { StandaloneModeChanger._lambda$handleStartLoadingScreen$1(this.f$0, this.f$1); }
}
