/*
 * Runnable that calls CommonTimeManagementService._lambda$new$1 on the service passed to its
 * constructor, each time it runs.
 */
package com.android.server;

public final class CommonTimeManagementServiceRunnable1 implements Runnable {
    private final CommonTimeManagementService service;

    public CommonTimeManagementServiceRunnable1(CommonTimeManagementService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        CommonTimeManagementService._lambda$new$1(this.service);
    }
}
