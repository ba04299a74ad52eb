/*
 * Runnable tied to one ImmersiveModeConfirmation$ClingWindowView$4 instance; each run forwards
 * that owner to its static _lambda$onRotationChanged$0.
 */
package com.android.server.policy;

public final class ImmersiveModeClingRotationRunnable implements Runnable {
    private final ImmersiveModeConfirmation$ClingWindowView$4 owner;

    public ImmersiveModeClingRotationRunnable(ImmersiveModeConfirmation$ClingWindowView$4 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ImmersiveModeConfirmation$ClingWindowView$4._lambda$onRotationChanged$0(this.owner);
    }
}
