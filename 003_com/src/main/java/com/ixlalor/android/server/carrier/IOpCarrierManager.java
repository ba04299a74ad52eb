/*
 * Declares the hooks through which the package, activity and permission code reach the carrier
 * manager. They cover default permission grants for carrier packages, notices when an app starts,
 * gains focus or stops, setting apps' state per carrier at boot, for a new user or for one
 * package, and writing the previous carrier. The sendApplication calls take the caller's Handler
 * along with the Context.
 */
package com.ixlalor.android.server.carrier;

import android.content.Context;
import android.os.Handler;
import android.util.ArrayMap;
import com.android.server.pm.PackageManagerService;
import com.android.server.pm.PackageSetting;
import com.android.server.pm.UserManagerService;
import com.android.server.pm.pkg.AndroidPackage;

/** The hook surface of OpCarrierManager, as its host calls it. */
public interface IOpCarrierManager {
    void initDefaultPermissionGrantPolicy(Context context);

    void grantCarrierPackageDefPermissions(int userId);

    void grantCarrierPackageDefPermissionsUnify(Context context);

    void grantDefaultPermissionsToUssVVM(Context context, int userId);

    void sendApplicationFocusGain(Handler handler, Context context, String packageName);

    void sendApplicationStart(Handler handler, Context context, String packageName);

    void sendApplicationStop(Handler handler, Context context, String packageName, int stopReason);

    /**
     * Unlike sendApplicationStop, this variant takes a process name and no stop reason.
     */
    void sendApplicationStopByForceStop(Handler handler, String processName, Context context, String packageName);

    /**
     * This call receives the package manager's package maps as they stand, and firstBoot tells a
     * first boot from later ones. The new-user variant below takes a user id instead of firstBoot.
     */
    void setUnifyAppsState(Context context, PackageManagerService pms, UserManagerService sUserManager, ArrayMap<String, PackageSetting> mPackages, ArrayMap<String, AndroidPackage> mAllPackages, boolean firstBoot);

    void setUnifyAppStateForNewUser(Context context, PackageManagerService pms, UserManagerService sUserManager, ArrayMap<String, PackageSetting> mPackages, ArrayMap<String, AndroidPackage> mAllPackages, int userId);

    void setUnifyPAIAppState(Context context, PackageManagerService pms, String packageName);

    void writePreCarrier(Context context);
}
