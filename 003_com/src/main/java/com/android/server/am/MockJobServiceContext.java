package com.android.server.am;

class MockJobServiceContext {

    final Object obj;

    MockJobServiceContext(Object realObj) {
        obj = realObj;
    }

    /**
     * Any failure, including init not having run, is logged and swallowed.
     */
    protected void restrictJob() {
        {
            try {
                JobReflectHelper.METHOD_RESTRICT_JOB.invoke(obj);
            } catch (Exception e) {
                OnePlusStartAppControl.log(e.toString());
            }
        }
    }

}
