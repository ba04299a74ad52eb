package com.ixlalor.android.server.iris;

import android.os.HandlerThread;

/** The one thread on which the iris chip commands run, started on first use. */
final class OpIrisCommandThread extends HandlerThread {
    private static OpIrisCommandThread sInstance;

    private OpIrisCommandThread() {
        super("OpIrisCommand");
    }

    static synchronized OpIrisCommandThread get() {
        if (sInstance == null) {
            sInstance = new OpIrisCommandThread();
            sInstance.start();
        }
        return sInstance;
    }
}
