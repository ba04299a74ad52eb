/*
 * Wraps a job service context held as a plain Object and stops its running job, under the
 * context's own lock, by calling the reflected cancel method from JobReflectHelper with timeout
 * stop reasons.
 */
package com.android.server.am;

import android.app.job.JobParameters;

class MockJobServiceContext {

    final Object obj;

    MockJobServiceContext(Object realObj) {
        obj = realObj;
    }

    /** Each hook call wraps the job service context anew: wrappers of one context are one. */
    @Override
    public boolean equals(Object o) {
        return o instanceof MockJobServiceContext && ((MockJobServiceContext) o).obj == obj;
    }

    /**
     * Consistent with equals, since both use the wrapped object's identity, so equal wrappers
     * share a hash.
     */
    @Override
    public int hashCode() {
        return System.identityHashCode(obj);
    }

    protected void restrictJob() {
        {
            try {
                // Any failure is caught and only logged as text. This includes a null lock, an
                // unset handle, or an exception thrown inside the cancel method.
                synchronized (JobReflectHelper.FIELD_JOB_LOCK.get(obj)) {
                    JobReflectHelper.METHOD_RESTRICT_JOB.invoke(obj, JobParameters.STOP_REASON_TIMEOUT,
                            JobParameters.INTERNAL_STOP_REASON_TIMEOUT, "restricted by OpJobController");
                }
            } catch (Exception e) {
                OnePlusStartAppControl.log(e.toString());
            }
        }
    }

}
