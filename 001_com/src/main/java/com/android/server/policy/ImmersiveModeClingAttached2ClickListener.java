/*
 * Click listener bound to one ClingWindowView; each click hands that window and the clicked view,
 * in that order, to the static _lambda$onAttachedToWindow$2.
 */
package com.android.server.policy;

import android.view.View;

public final class ImmersiveModeClingAttached2ClickListener implements View.OnClickListener {
    private final ImmersiveModeConfirmation.ClingWindowView target;

    public ImmersiveModeClingAttached2ClickListener(ImmersiveModeConfirmation.ClingWindowView clingWindowView) {
        this.target = clingWindowView;
    }

    public final void onClick(View view) {
        ImmersiveModeConfirmation.ClingWindowView._lambda$onAttachedToWindow$2(this.target, view);
    }
}
