package com.ixlalor.android.server.heytapbusiness.fastapp.login;

import com.ixlalor.android.server.heytapbusiness.fastapp.FastAppBusiness;

/** Third-party login from a fast app: the caller package is answered as the package registered for it. */
public final class LoginBuiness extends FastAppBusiness {
    private static final LoginBuiness sInstance = new LoginBuiness();

    private LoginBuiness() {
        super("login");
    }

    public static LoginBuiness getInstance() {
        return sInstance;
    }

    /** The package that stands in for callerPkg, or null. */
    public String runBusiness(String callerPkg) {
        return getValue(callerPkg);
    }
}
