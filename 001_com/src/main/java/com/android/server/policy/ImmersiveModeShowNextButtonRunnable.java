/*
 * Runnable that passes its stored ImmersiveModeConfirmation to the static _lambda$showNextButton$0
 * each time it runs, taking no other input.
 */
package com.android.server.policy;

public final class ImmersiveModeShowNextButtonRunnable implements Runnable {
    private final ImmersiveModeConfirmation target;

    public ImmersiveModeShowNextButtonRunnable(ImmersiveModeConfirmation immersiveModeConfirmation) {
        this.target = immersiveModeConfirmation;
    }

    @Override
    public final void run() {
        ImmersiveModeConfirmation._lambda$showNextButton$0(this.target);
    }
}
