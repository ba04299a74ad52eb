/*
 * A Runnable that calls getFingerprintDaemon on the captured FingerprintService when run; any
 * value that call returns is dropped.
 */
package com.android.server.fingerprint;

public final class FingerprintServiceGetDaemonTask implements Runnable {
    private final FingerprintService mService;

    public FingerprintServiceGetDaemonTask(FingerprintService service) {
        mService = service;
    }
    @Override
    public final void run() {
        mService.getFingerprintDaemon();
    }
}
