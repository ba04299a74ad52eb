/*
 * Runnable holding a ContextHubSystemService and a Context. run passes both, unchanged and in that
 * order, to ContextHubSystemService._lambda$new$0.
 */
package com.android.server;

import android.content.Context;

public final class ContextHubSystemServiceRunnable implements Runnable {
    private final ContextHubSystemService service;
    private final Context context;

    public ContextHubSystemServiceRunnable(ContextHubSystemService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public final void run() {
        ContextHubSystemService._lambda$new$0(this.service, this.context);
    }
}
