/*
 * Stateless TriConsumer that casts its arguments to AppOpsService, Integer and Integer and passes
 * them to AppOpsService.acceptOpAndUid. The private constructor keeps outside code from creating
 * instances.
 */
package com.android.server;

import com.android.internal.util.function.TriConsumer;

public final class AppOpsServiceTriConsumer implements TriConsumer {
    public static final AppOpsServiceTriConsumerSingleton INSTANCE = (AppOpsServiceTriConsumerSingleton) (Object) new AppOpsServiceTriConsumer();

    private AppOpsServiceTriConsumer() {
    }

    public final void accept(Object first, Object second, Object third) {
        AppOpsService.acceptOpAndUid((AppOpsService) first, (Integer) second, (Integer) third);
    }
}
