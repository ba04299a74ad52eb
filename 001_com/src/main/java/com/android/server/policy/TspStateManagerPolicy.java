package com.android.server.policy;

import com.samsung.android.feature.SemFloatingFeature;

/** Whether the touch screen panel (TSP) takes per-window dead-zone settings on this device. */
final class TspStateManagerPolicy {
    static final boolean FEATURE_ENABLED =
            SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_TSP_STATE_MANAGER");

    private TspStateManagerPolicy() {
    }
}
