/*
 * Wraps one ClingWindowView in a Runnable whose run passes that window, and nothing else, to the
 * static _lambda$handleNextButton$0.
 */
package com.android.server.policy;

public final class ImmersiveModeClingNextButtonRunnable implements Runnable {
    private final ImmersiveModeConfirmation.ClingWindowView target;

    public ImmersiveModeClingNextButtonRunnable(ImmersiveModeConfirmation.ClingWindowView clingWindowView) {
        this.target = clingWindowView;
    }

    @Override
    public final void run() {
        ImmersiveModeConfirmation.ClingWindowView._lambda$handleNextButton$0(this.target);
    }
}
