/*
 * Reads values from a job status held as a plain Object, through the getters JobReflectHelper
 * looked up. Unexpected result types become checked exceptions, and every method also throws if
 * init has not run or the reflected call fails.
 */
package com.android.server.am;

import android.app.job.JobInfo;
import android.content.ComponentName;

class MockJobStatus {

    final Object obj;
    MockJobStatus(Object realObj) {
        obj = realObj;
    }

    protected int getSourceUid() throws Exception {
        Object result = JobReflectHelper.METHOD_GET_SOURCE_UID.invoke(obj);
        // invoke boxes a primitive int return into an Integer, so this check passes for an
        // int-returning getter.
        if (result instanceof Integer) {
            return (Integer)result;
        } else {
            throw new Exception("invoke getSourceUid cast exception: result not int");
        }
    }

    protected String getSourcePackageName() throws Exception {
        Object result = JobReflectHelper.METHOD_GET_SOURCE_PACKAGE_NAME.invoke(obj);
        // A null result makes toString throw NullPointerException.
        return result.toString();
    }

    protected String getTag() throws Exception {
        Object result = JobReflectHelper.METHOD_GET_TAG.invoke(obj);
        return result.toString();
    }

    protected ComponentName getServiceComponent() throws Exception {
        Object result = JobReflectHelper.METHOD_GET_SERVICE_COMPONENT.invoke(obj);
        if (result instanceof ComponentName)
            return (ComponentName)result;
        else
            throw new Exception("invoke getServiceComponent cast exception: result not ComponentName");
    }

    protected int getFlags() throws Exception {
        // Fetches the JobInfo through getJob and returns its flags; a result of any other type
        // throws.
        Object result1 = JobReflectHelper.METHOD_GET_JOB.invoke(obj);
        if (result1 instanceof JobInfo) {

            JobInfo jobInfo = (JobInfo)result1;
            return jobInfo.getFlags();
        } else {
            throw new Exception("invoke getFlags cast exception: result not int");
        }
    }
}
