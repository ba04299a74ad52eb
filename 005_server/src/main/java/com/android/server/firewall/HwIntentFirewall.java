/*
 * A static broadcast check that takes an intent and two uids and has no effect; the class cannot
 * be instantiated.
 */
package com.android.server.firewall;

import android.content.Intent;

public class HwIntentFirewall {
    private HwIntentFirewall() {
    }

    protected static void checkBroadcast(Intent intent, int callerUid, int receivingUid) {
    }
}
