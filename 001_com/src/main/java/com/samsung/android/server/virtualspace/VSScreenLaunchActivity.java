/*
 * Bundles a screen, an Intent, a ConditionVariable and a MutableBoolean into a Runnable that hands
 * all four, in that order, to VSScreen._lambda$launchActivity$9.
 */
package com.samsung.android.server.virtualspace;

import android.content.Intent;
import android.os.ConditionVariable;
import android.util.MutableBoolean;

public final class VSScreenLaunchActivity implements Runnable {
    private final VSScreen screen;
    private final Intent intent;
    private final ConditionVariable condition;
    private final MutableBoolean result;

    public VSScreenLaunchActivity(VSScreen screen, Intent intent, ConditionVariable condition,
                                   MutableBoolean result) {
        this.screen = screen;
        this.intent = intent;
        this.condition = condition;
        this.result = result;
    }

    @Override
    public final void run() {
        // The same ConditionVariable and MutableBoolean references given to the constructor are
        // passed on, so the code that built this runnable can see what the callee does with them.
        VSScreen._lambda$launchActivity$9(this.screen, this.intent, this.condition,
            this.result);
    }
}
