/*
 * A Runnable that captures a FingerprintService and one error code. Each time it runs, it calls
 * handleErrorTask with that fixed code.
 */
package com.android.server.fingerprint;

public final class FingerprintServiceHandleErrorTask implements Runnable {
    private final FingerprintService mService;
    private final int error;

    public FingerprintServiceHandleErrorTask(FingerprintService service, int err) {
        mService = service;
        error = err;
    }

    @Override
    public final void run() {
        mService.handleErrorTask(error);
    }
}
