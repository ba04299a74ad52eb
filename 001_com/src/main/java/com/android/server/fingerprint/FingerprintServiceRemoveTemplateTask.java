/*
 * A Runnable that captures a FingerprintService and a user id at construction. When run, it passes
 * that id to semRemoveTemplateForUserTask.
 */
package com.android.server.fingerprint;

public final class FingerprintServiceRemoveTemplateTask implements Runnable {
    private final FingerprintService mService;
    private final int userId;

    public FingerprintServiceRemoveTemplateTask(FingerprintService service, int usrId) {
        mService = service;
        userId = usrId;
    }

    @Override
    public final void run() {
        mService.semRemoveTemplateForUserTask(userId);
    }
}
