/*
 * Stateless six-argument HexConsumer. It casts its arguments to AppOpsService, ArraySet, Integer,
 * Integer, String and Boolean, in that order, and passes them to
 * AppOpsService.acceptSetOpsWithFlag.
 */
package com.android.server;

import android.util.ArraySet;

import com.android.internal.util.function.HexConsumer;

public final class AppOpsServiceHexConsumer implements HexConsumer {
    public static final AppOpsServiceHexConsumerSingleton INSTANCE = (AppOpsServiceHexConsumerSingleton) (Object) new AppOpsServiceHexConsumer();

    /**
     * The constructor is private, so only this class creates instances.
     */
    private AppOpsServiceHexConsumer() {
    }

    public final void accept(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth) {
        AppOpsService.acceptSetOpsWithFlag((AppOpsService) first, (ArraySet) second, (Integer) third, (Integer) fourth, (String) fifth, (Boolean) sixth);
    }
}
