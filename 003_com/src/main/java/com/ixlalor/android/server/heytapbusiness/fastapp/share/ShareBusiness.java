package com.ixlalor.android.server.heytapbusiness.fastapp.share;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.ixlalor.android.server.heytapbusiness.fastapp.FastAppBusiness;

/**
 * Mini-program share from a fast app: the share app sees the fast app as the caller, with the
 * signature registered for it.
 */
public final class ShareBusiness extends FastAppBusiness {
    private static final ShareBusiness sInstance = new ShareBusiness();

    private ShareBusiness() {
        super("share");
    }

    public static ShareBusiness getInstance() {
        return sInstance;
    }

    /** The fast app's package with its registered signature (hex), or null when none is registered. */
    public PackageInfo runBusiness(String fastAppPkgName) {
        String sign = getValue(fastAppPkgName);
        if (sign == null) {
            return null;
        }
        PackageInfo info = new PackageInfo();
        info.packageName = fastAppPkgName;
        info.signatures = new Signature[] {new Signature(sign)};
        return info;
    }
}
