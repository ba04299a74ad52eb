/*
 * Stateless QuintConsumer that casts its five arguments to AppOpsService, ArraySet, Integer,
 * Integer and String and passes them to AppOpsService.acceptSetOps. An argument of a mismatched
 * type throws ClassCastException.
 */
package com.android.server;

import android.util.ArraySet;

import com.android.internal.util.function.QuintConsumer;

public final class AppOpsServiceSetOpsConsumer implements QuintConsumer {
    public static final AppOpsServiceSetOpsConsumerSingleton INSTANCE = (AppOpsServiceSetOpsConsumerSingleton) (Object) new AppOpsServiceSetOpsConsumer();

    private AppOpsServiceSetOpsConsumer() {
    }

    public final void accept(Object first, Object second, Object third, Object fourth, Object fifth) {
        AppOpsService.acceptSetOps((AppOpsService) first, (ArraySet) second, (Integer) third, (Integer) fourth, (String) fifth);
    }
}
