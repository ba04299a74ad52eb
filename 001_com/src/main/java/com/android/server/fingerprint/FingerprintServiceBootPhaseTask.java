/*
 * A Runnable that calls onBootPhaseTask on the FingerprintService it captured at construction, so
 * that step can run on whichever thread executes it.
 */
package com.android.server.fingerprint;

public final class FingerprintServiceBootPhaseTask implements Runnable {
    private final FingerprintService mService;

    public FingerprintServiceBootPhaseTask(FingerprintService service) {
        mService = service;
    }

    @Override
    public final void run() {
        mService.onBootPhaseTask();
    }
}
