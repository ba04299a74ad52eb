/*
 * Looks up by reflection the JobServiceContext and JobStatus members that MockJobServiceContext
 * and MockJobStatus call, and keeps them in static fields. init must run and finish before those
 * wrappers are used; until then the handles are null and the wrappers' calls fail.
 */
package com.android.server.am;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class JobReflectHelper {

    protected static Method METHOD_RESTRICT_JOB;
    protected static Method METHOD_GET_SOURCE_UID;
    protected static Method METHOD_GET_SOURCE_PACKAGE_NAME;
    protected static Method METHOD_GET_TAG;
    protected static Method METHOD_GET_SERVICE_COMPONENT;
    protected static Method METHOD_GET_JOB;
    protected static Method METHOD_GET_FLAGS;
    /** The job scheduler's lock, which cancelExecutingJobLocked needs held. */
    protected static Field FIELD_JOB_LOCK;

    /**
     * A missing class or member makes init throw, which leaves every handle assigned after that
     * point null. getDeclaredMethod and getDeclaredField see only members declared on that exact
     * class, not inherited ones.
     */
    static void init() throws Exception {

        Class CLASS_JOB_SERVICE_CONTEXT
                = Class.forName("com.android.server.job.JobServiceContext");
        Class CLASS_JOB_STATUS
                = Class.forName("com.android.server.job.controllers.JobStatus");

        // The OEM JobServiceContext.restrictJob() is not in 15: cancelling the executing job (reason,
        // internal reason, debug text) does what it did.
        METHOD_RESTRICT_JOB
                = CLASS_JOB_SERVICE_CONTEXT.getDeclaredMethod("cancelExecutingJobLocked",
                        int.class, int.class, String.class);
        // Allows reflective access to the cancel method and to the lock field below even if they
        // aren't public.
        METHOD_RESTRICT_JOB.setAccessible(true);
        // MockJobServiceContext reads this field from each wrapped object and synchronizes on its
        // value before invoking the cancel method.
        FIELD_JOB_LOCK = CLASS_JOB_SERVICE_CONTEXT.getDeclaredField("mLock");
        FIELD_JOB_LOCK.setAccessible(true);
        METHOD_GET_SOURCE_UID
                = CLASS_JOB_STATUS.getDeclaredMethod("getSourceUid");
        METHOD_GET_SOURCE_PACKAGE_NAME
                = CLASS_JOB_STATUS.getDeclaredMethod("getSourcePackageName");
        // 15's JobStatus names the OEM tag ("*job*/...") getWakelockTag
        METHOD_GET_TAG
                = CLASS_JOB_STATUS.getDeclaredMethod("getWakelockTag");
        METHOD_GET_SERVICE_COMPONENT
                = CLASS_JOB_STATUS.getDeclaredMethod("getServiceComponent");
        METHOD_GET_JOB
                = CLASS_JOB_STATUS.getDeclaredMethod("getJob");
    }

}
