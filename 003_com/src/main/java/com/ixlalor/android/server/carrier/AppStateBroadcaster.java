package com.ixlalor.android.server.carrier;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

/**
 * Tells the carrier's apps which app starts, gains focus or stops: broadcast ACTION_APP_STATE with the
 * package, the state and, for a stop, its reason (1 stopped by the system, 0 otherwise).
 */
final class AppStateBroadcaster {
    static final String ACTION_APP_STATE = "com.ixlalor.intent.action.APP_STATE";

    private AppStateBroadcaster() {
    }

    static void sendApplicationStart(Context context, String packageName) {
        send(context, packageName, "start", -1);
    }

    static void sendApplicationFocusGain(Context context, String packageName) {
        send(context, packageName, "focus_gain", -1);
    }

    static void sendApplicationStop(Context context, String packageName, int stopReason) {
        send(context, packageName, "stop", stopReason);
    }

    private static void send(Context context, String packageName, String state, int stopReason) {
        Intent intent = new Intent(ACTION_APP_STATE)
                .putExtra("package", packageName)
                .putExtra("state", state);
        if (stopReason >= 0) {
            intent.putExtra("stop_reason", stopReason);
        }
        context.sendBroadcastAsUser(intent, UserHandle.ALL);
    }
}
