/*
 * Runnable holding a PruneInstantAppsJobService and the JobParameters of one job. run passes both,
 * in that order, to PruneInstantAppsJobService._lambda$onStartJob$0.
 */
package com.android.server;

import android.app.job.JobParameters;

public final class PruneInstantAppsJobServiceStartJobRunnable implements Runnable {
    private final PruneInstantAppsJobService service;
    private final JobParameters parameters;

    public PruneInstantAppsJobServiceStartJobRunnable(PruneInstantAppsJobService service, JobParameters parameters) {
        this.service = service;
        this.parameters = parameters;
    }

    @Override
    public final void run() {
        PruneInstantAppsJobService._lambda$onStartJob$0(this.service, this.parameters);
    }
}
