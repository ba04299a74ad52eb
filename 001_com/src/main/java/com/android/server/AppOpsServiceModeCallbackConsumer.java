/*
 * Stateless QuintConsumer that casts its five arguments to AppOpsService, ModeCallback, Integer,
 * Integer and String and hands them to AppOpsService.acceptModeCallback. An argument of a
 * mismatched type throws ClassCastException.
 */
package com.android.server;

import com.android.internal.util.function.QuintConsumer;

public final class AppOpsServiceModeCallbackConsumer implements QuintConsumer {
    public static final AppOpsServiceModeCallbackConsumerSingleton INSTANCE = (AppOpsServiceModeCallbackConsumerSingleton) (Object) new AppOpsServiceModeCallbackConsumer();

    private AppOpsServiceModeCallbackConsumer() {
    }

    public final void accept(Object first, Object second, Object third, Object fourth, Object fifth) {
        AppOpsService.acceptModeCallback((AppOpsService) first, (AppOpsService.ModeCallback) second, (Integer) third, (Integer) fourth, (String) fifth);
    }
}
