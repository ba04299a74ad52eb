/*
 * Declares three business hooks, each as a pair. A should method tells the host whether to act on
 * the given package or component, and the matching run method returns the result the host then
 * uses.
 */
package com.ixlalor.android.server.heytapbusiness;

import android.content.ComponentName;
import android.content.pm.PackageInfo;

/** The hook surface of OpHeytapBusinessManagerService, as its host calls it. */
public interface IOpHeytapBusinessManagerService {
    boolean shouldRunShareBusiness(String fastAppPkgName);

    PackageInfo runShareBusiness(String fastAppPkgName);

    boolean shouldRunLoginBusiness(String resultPkg);

    String runLoginBusiness(String callerPkg);

    boolean shouldRunWeChatPayBusiness(String originAppCmp);

    ComponentName runWeChatPayBusiness(String originAppCmp);
}
