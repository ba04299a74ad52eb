/*
 * Implements the notifier contract with a constructor taking a context and handler, but keeps
 * neither, and both callbacks ignore their boolean flag and do nothing.
 */
package com.android.server.power;

import android.content.Context;
import android.os.Handler;

public class HwNotifier implements IHwNotifier {
    public HwNotifier(Context context, Handler handler) {
    }

    public void onInteraciveChange(boolean isInteractive) {
    }

    public void sendNoInteractiveIntent(boolean interactive) {
    }
}
