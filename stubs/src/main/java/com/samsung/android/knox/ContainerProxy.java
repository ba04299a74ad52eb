/*
 * Stand-in for the knox SDK's com.samsung.android.knox.ContainerProxy: hands a policy update or a
 * command (e.g. "knox.container.proxy.COMMAND_SWITCH_PROFILE" with the user handle) to the container
 * agents, as a broadcast of the update's action / the command with its data as extras.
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

    public static void sendCommand(String command, Bundle args) {
        sendPolicyUpdate(command, args);
    }
}
