/*
 * Static entry that starts the screenshot-chord improvement found in the stub registry. The
 * feature flag is held apart, and init does not consult it.
 */
package com.android.server.policy;

import android.util.OpFeatures;

import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

/** The phone window policy's entry to the registered screenshot-chord improvement (feature 158). */
public final class OpScreenshotImprovementInjector {
    /**
     * Evaluated once at class load. It is not checked by init below.
     */
    public static final boolean IS_SCREENSHOT_IMPROVEMENT_ENABLED = OpFeatures.isSupport(new int[] {158});

    private OpScreenshotImprovementInjector() {
    }

    public static void init() {
        OpScreenshotImprovement improvement = (OpScreenshotImprovement)
                OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_screenshotimprovement);
        if (improvement != null) {
            // Skipped when nothing is registered, so init is then a no-op.
            improvement.init();
        }
    }
}
