/*
 * Adapts a Function over a Bundle to a static FrsServiceImpl method, passing the captured service
 * instance along with each Bundle.
 */
package com.samsung.android.friends;

import android.os.Bundle;

import java.util.function.Function;

public final class ServiceBundleFunction implements Function {
    private final FrsServiceImpl service;

    public ServiceBundleFunction(FrsServiceImpl service) {
        this.service = service;
    }

    @Override
    public final Object apply(Object obj) {
        return FrsServiceImpl._lambda$vY8ORJWQxNNk6wv2Kr8pLTW_L3U(this.service, (Bundle) obj);
    }
}
