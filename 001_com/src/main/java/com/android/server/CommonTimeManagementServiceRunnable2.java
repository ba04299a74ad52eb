/*
 * Runnable that calls CommonTimeManagementService._lambda$new$2 on the service passed to its
 * constructor, each time it runs.
 */
package com.android.server;

public final class CommonTimeManagementServiceRunnable2 implements Runnable {
    private final CommonTimeManagementService service;

    public CommonTimeManagementServiceRunnable2(CommonTimeManagementService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        CommonTimeManagementService._lambda$new$2(this.service);
    }
}
