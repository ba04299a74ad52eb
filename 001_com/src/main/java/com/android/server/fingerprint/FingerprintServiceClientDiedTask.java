/*
 * A Runnable that captures a FingerprintService and one ClientMonitor. When run, it passes that
 * monitor to the service's semClientDiedTask, so the client it reports is fixed when the task is
 * built.
 */
package com.android.server.fingerprint;

public final class FingerprintServiceClientDiedTask implements Runnable {
    private final FingerprintService mService;
    private final ClientMonitor mClient;

    public FingerprintServiceClientDiedTask(FingerprintService service, ClientMonitor client) {
        mService = service;
        mClient = client;
    }

    @Override
    public final void run() {
        mService.semClientDiedTask(mClient);
    }
}
