/*
 * Stand-in for the knox SDK's com.samsung.android.knox.ContainerProxy: hands a policy update to the
 * container agents, as a broadcast of the update's action with its data as extras.
 */
package com.samsung.android.knox;

import android.app.ActivityThread;
import android.content.Intent;
import android.os.Bundle;

public final class ContainerProxy {
    private ContainerProxy() {
    }

    public static void sendPolicyUpdate(String action, Bundle data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtras(data);
        }
        ActivityThread.currentApplication().sendBroadcast(intent);
    }
}
