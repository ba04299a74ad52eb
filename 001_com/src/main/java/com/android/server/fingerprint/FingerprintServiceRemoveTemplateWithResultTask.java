/*
 * A Runnable that captures a FingerprintService, a finger id and a user id. When run, it calls
 * semRemoveTemplateForUserWithResult with the finger id first and the user id second, matching the
 * constructor's order.
 */
package com.android.server.fingerprint;

public final class FingerprintServiceRemoveTemplateWithResultTask implements Runnable {
    private final FingerprintService mService;
    private final int fingerId;
    private final int userId;

    public FingerprintServiceRemoveTemplateWithResultTask(FingerprintService service, int fingId, int usrId) {
        mService = service;
        fingerId = fingId;
        userId = usrId;
    }

    @Override
    public final void run() {
        mService.semRemoveTemplateForUserWithResult(fingerId, userId);
    }
}
