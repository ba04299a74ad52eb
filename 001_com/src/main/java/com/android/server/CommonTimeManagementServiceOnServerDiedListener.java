/*
 * Server-death listener whose onServerDied calls CommonTimeManagementService._lambda$new$0 with
 * the service captured at construction. It carries no other state.
 */
package com.android.server;

import android.os.CommonTimeConfig$OnServerDiedListener;

public final class CommonTimeManagementServiceOnServerDiedListener implements CommonTimeConfig$OnServerDiedListener {
    private final CommonTimeManagementService service;

    public CommonTimeManagementServiceOnServerDiedListener(CommonTimeManagementService service) {
        this.service = service;
    }

    public final void onServerDied() {
        CommonTimeManagementService._lambda$new$0(this.service);
    }
}
