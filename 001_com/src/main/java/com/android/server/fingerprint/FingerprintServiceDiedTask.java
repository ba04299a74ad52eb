/*
 * A Runnable that calls serviceDiedTask on the FingerprintService given at construction, so that
 * handling can be posted and run later.
 */
package com.android.server.fingerprint;

public final class FingerprintServiceDiedTask implements Runnable {
    private final FingerprintService mService;

    public FingerprintServiceDiedTask(FingerprintService service) {
        mService = service;
    }

    @Override
    public final void run() {
        mService.serviceDiedTask();
    }
}
