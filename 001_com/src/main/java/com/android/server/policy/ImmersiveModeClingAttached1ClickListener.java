/*
 * Turns clicks into a call to ClingWindowView._lambda$onAttachedToWindow$1, passing the cling
 * window captured at construction first and the clicked view second.
 */
package com.android.server.policy;

import android.view.View;

public final class ImmersiveModeClingAttached1ClickListener implements View.OnClickListener {
    private final ImmersiveModeConfirmation.ClingWindowView target;

    public ImmersiveModeClingAttached1ClickListener(ImmersiveModeConfirmation.ClingWindowView clingWindowView) {
        this.target = clingWindowView;
    }

    public final void onClick(View view) {
        ImmersiveModeConfirmation.ClingWindowView._lambda$onAttachedToWindow$1(this.target, view);
    }
}
