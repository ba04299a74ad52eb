/*
 * Routes every click to ClingWindowView._lambda$onAttachedToWindow$3 with the stored cling window
 * and the view that was clicked, so one listener serves one window.
 */
package com.android.server.policy;

import android.view.View;

public final class ImmersiveModeClingAttached3ClickListener implements View.OnClickListener {
    private final ImmersiveModeConfirmation.ClingWindowView target;

    public ImmersiveModeClingAttached3ClickListener(ImmersiveModeConfirmation.ClingWindowView clingWindowView) {
        this.target = clingWindowView;
    }

    public final void onClick(View view) {
        ImmersiveModeConfirmation.ClingWindowView._lambda$onAttachedToWindow$3(this.target, view);
    }
}
