/*
 * Forwards clicks to the static ClingWindowView._lambda$onAttachedToWindow$4, supplying the cling
 * window fixed at construction together with the clicked view on each call.
 */
package com.android.server.policy;

import android.view.View;

public final class ImmersiveModeClingAttached4ClickListener implements View.OnClickListener {
    private final ImmersiveModeConfirmation.ClingWindowView target;

    public ImmersiveModeClingAttached4ClickListener(ImmersiveModeConfirmation.ClingWindowView clingWindowView) {
        this.target = clingWindowView;
    }

    public final void onClick(View view) {
        ImmersiveModeConfirmation.ClingWindowView._lambda$onAttachedToWindow$4(this.target, view);
    }
}
