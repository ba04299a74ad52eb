package com.android.server.am;

import java.lang.reflect.Method;

/**
 * Looks up job scheduler methods by name through reflection. init must succeed before the wrapper
 * classes are used, or their Method fields are null.
 */
public class JobReflectHelper {

    protected static Method METHOD_RESTRICT_JOB;
    protected static Method METHOD_GET_SOURCE_UID;
    protected static Method METHOD_GET_SOURCE_PACKAGE_NAME;
    protected static Method METHOD_GET_TAG;
    protected static Method METHOD_GET_SERVICE_COMPONENT;
    protected static Method METHOD_GET_JOB;
    protected static Method METHOD_GET_FLAGS;

    /**
     * Throws if either class or any method is missing, and fields assigned before the failure stay
     * set. getDeclaredMethod finds only methods declared on that exact class.
     */
    static void init() throws Exception {

        Class CLASS_JOB_SERVICE_CONTEXT
                = Class.forName("com.android.server.job.JobServiceContext");
        Class CLASS_JOB_STATUS
                = Class.forName("com.android.server.job.controllers.JobStatus");

        METHOD_RESTRICT_JOB
                = CLASS_JOB_SERVICE_CONTEXT.getDeclaredMethod("restrictJob");
        METHOD_GET_SOURCE_UID
                = CLASS_JOB_STATUS.getDeclaredMethod("getSourceUid");
        METHOD_GET_SOURCE_PACKAGE_NAME
                = CLASS_JOB_STATUS.getDeclaredMethod("getSourcePackageName");
        METHOD_GET_TAG
                = CLASS_JOB_STATUS.getDeclaredMethod("getTag");
        METHOD_GET_SERVICE_COMPONENT
                = CLASS_JOB_STATUS.getDeclaredMethod("getServiceComponent");
        METHOD_GET_JOB
                = CLASS_JOB_STATUS.getDeclaredMethod("getJob");
    }

}
