package start;

import android.app.ActivityThread;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.os.UserHandle;
import android.permission.IPermissionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityThread;

/**
 * The host's package manager binder (AppGlobals.getPackageManager()) as the tests play it:
 * Robolectric's answers only getApplicationInfo and checkPermission, so this one also answers
 * getPackageInfo, getPackageUid, getPackagesForUid, getNameForUid, checkPermission, checkSignatures and the SDK sandbox
 * package (that of the one sandbox service installed, if any) from the app's
 * PackageManager and isProtectedBroadcast, and hands the rest to Robolectric's; and the permission manager's uid
 * checks.
 */
@Implements(value = ActivityThread.class, isInAndroidSdk = false)
public class HostPackageManager extends ShadowActivityThread {
    @Implementation
    public static Object getPackageManager() {
        Object robolectric = ShadowActivityThread.getPackageManager();
        return Proxy.newProxyInstance(IPackageManager.class.getClassLoader(), new Class<?>[] {IPackageManager.class},
                (proxy, method, args) -> {
                    PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
                    switch (method.getName()) {
                        case "getPackageInfo":
                            try {
                                return pm.getPackageInfoAsUser((String) args[0], (int) (long) (Long) args[1], (Integer) args[2]);
                            } catch (PackageManager.NameNotFoundException e) {
                                return null;
                            }
                        case "getPackageUid":
                            try {
                                return pm.getPackageUidAsUser((String) args[0], (int) (long) (Long) args[1], (Integer) args[2]);
                            } catch (PackageManager.NameNotFoundException e) {
                                return -1;
                            }
                        case "getPackagesForUid":
                            return pm.getPackagesForUid((Integer) args[0]);
                        case "getNameForUid":
                            return pm.getNameForUid((Integer) args[0]);
                        case "checkPermission":
                            return pm.checkPermission((String) args[0], (String) args[1]);
                        case "checkSignatures":
                            return pm.checkSignatures((String) args[0], (String) args[1]);
                        case "setPackageStoppedState":
                            return null; // the app's package manager keeps no stopped state
                        case "getSdkSandboxPackageName": {
                            // the package of the one SDK sandbox service, if one is installed
                            List<ResolveInfo> sandbox = pm.queryIntentServices(
                                    new Intent("com.android.sdksandbox.SdkSandboxService"), PackageManager.MATCH_SYSTEM_ONLY);
                            return sandbox.size() == 1 ? sandbox.get(0).serviceInfo.packageName : null;
                        }
                        case "isProtectedBroadcast":
                            return false; // no installed package declares protected broadcasts (the framework is none)
                        default:
                            try {
                                return method.invoke(robolectric, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
    }

    /**
     * The permission manager (AppGlobals.getPermissionManager()) where Robolectric's answers nothing: a uid's
     * permissions, root and system uids holding every one, an app uid those the tests granted (HostContext); the
     * rest is Robolectric's.
     */
    @Implementation
    public static Object getPermissionManager() {
        Object robolectric = ShadowActivityThread.getPermissionManager();
        return Proxy.newProxyInstance(IPermissionManager.class.getClassLoader(), new Class<?>[] {IPermissionManager.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "checkUidPermission": {
                            int appId = UserHandle.getAppId((Integer) args[0]);
                            return appId == Process.ROOT_UID || appId == Process.SYSTEM_UID
                                    || HostContext.granted((String) args[1], (Integer) args[0])
                                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                        }
                        default:
                            try {
                                return method.invoke(robolectric, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
    }
}
