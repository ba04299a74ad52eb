package com.talnobex.teeclient;

/**
 * The bindings of this process to one TEE target. The TEE accepts at most MAX_BINDINGS bindings
 * of a target at a time; more are refused as OVERLOAD.
 */
class BindSession {
    static final int MAX_BINDINGS = 8;

    enum BindReturnCode {
        OK,
        OVERLOAD,
        NOT_BOUND,
        BAD_ARGUMENT
    }

    private final String mTarget;
    private int mCount;

    BindSession(String target) {
        this.mTarget = target;
    }

    String getTarget() {
        return mTarget;
    }

    int getCount() {
        return mCount;
    }

    BindReturnCode bind() {
        if (mCount >= MAX_BINDINGS) {
            return BindReturnCode.OVERLOAD;
        }
        mCount++;
        return BindReturnCode.OK;
    }

    BindReturnCode unbind() {
        if (mCount == 0) {
            return BindReturnCode.NOT_BOUND;
        }
        mCount--;
        return BindReturnCode.OK;
    }
}
