package com.android.server.am;

/**
 * The memory tracker hooks as the activity manager and the OomAdjuster call them;
 * OnePlusMemoryTracker implements it.
 */
public interface IOpMemoryTracker {
    void initAms(ActivityManagerService ams);
    void checkIfNeedReport(ProcessRecord app);
    void checkIfNeedReport(int numCached, int numEmpty, ProcessRecord top);
}
