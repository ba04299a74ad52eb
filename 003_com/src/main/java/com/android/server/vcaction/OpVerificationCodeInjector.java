package com.android.server.vcaction;

import android.os.SystemProperties;

/** The verification-code feature's switches, shared by its controller and windows. */
public final class OpVerificationCodeInjector {
    /** Verbose logs of the feature on a user build ("persist.sys.vc.debug"). */
    public static final boolean FUNC_DEBUG = SystemProperties.getBoolean("persist.sys.vc.debug", false);

    private OpVerificationCodeInjector() {
    }
}
