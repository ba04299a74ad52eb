/*
 * Runnable that passes the Context captured at construction to
 * SystemServer._lambda$startOtherServices$2 each time it runs.
 */
package com.android.server;

import android.content.Context;

public final class SystemServerStartOtherServicesRunnable2 implements Runnable {
    private final Context context;

    public SystemServerStartOtherServicesRunnable2(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        SystemServer._lambda$startOtherServices$2(this.context);
    }
}
