/*
 * BooleanSupplier over one LegacyGlobalActions; every getAsBoolean call asks
 * _lambda$createDialog$1 afresh, so the answer can change from call to call.
 */
package com.android.server.policy;

import java.util.function.BooleanSupplier;

public final class LegacyGlobalActionsCreateDialog1BooleanSupplier implements BooleanSupplier {
    private final LegacyGlobalActions target;

    public LegacyGlobalActionsCreateDialog1BooleanSupplier(LegacyGlobalActions legacyGlobalActions) {
        this.target = legacyGlobalActions;
    }

    @Override
    public final boolean getAsBoolean() {
        return LegacyGlobalActions._lambda$createDialog$1(this.target);
    }
}
