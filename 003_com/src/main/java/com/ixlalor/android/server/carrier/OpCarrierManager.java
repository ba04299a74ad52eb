/*
 * Applies carrier-specific setup in the system server. It grants fixed sets of runtime permissions
 * to packages named in resources, enables or disables configured app lists per user, posts app
 * state broadcasts through a Handler, and may start the shutdown animation.
 * initDefaultPermissionGrantPolicy must run before any grant method, because the grant helpers
 * read the static mContext it stores. The carrier string in ro.boot.opcarrier is compared with the
 * value kept under the global setting CARRIER_PRE_LOAD, which
 * grantCarrierPackageDefPermissionsUnify and writePreCarrier both update. Every app state change
 * goes through setAppsState, which resolves the target users and calls
 * setApplicationEnabledSetting once per user.
 */
package com.ixlalor.android.server.carrier;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.Manifest;
import android.app.AppGlobals;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.util.Log;
import android.util.OpFeatures;

import com.android.internal.util.ArrayUtils;
import com.android.server.pm.PackageManagerService;
import com.android.server.pm.PackageSetting;
import com.android.server.pm.UserManagerService;
import com.android.server.pm.pkg.AndroidPackage;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The only mutable state is the static mContext, so every instance shares the context that the
 * last initDefaultPermissionGrantPolicy call stored.
 */
public class OpCarrierManager implements IOpCarrierManager {


    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private static final String TAG = "OpCarrierManager";
    /** The system context the grants are made through; set by initDefaultPermissionGrantPolicy. */
    private static Context mContext;

    /**
     * The permission sets are filled once in the static blocks below and only read afterwards. A
     * set holds the permissions its package may get, but a permission is granted only if the
     * package also requests it.
     */
    private static final Set<String> CARRIER_1_ADAPT_PERMISSIONS = new ArraySet<String>();
    private static final Set<String> CARRIER_1_MYACCOUNT_PERMISSIONS = new ArraySet<String>();
    private static final Set<String> CARRIER_1_RSU_PERMISSIONS = new ArraySet<String>();

    static {
        CARRIER_1_ADAPT_PERMISSIONS.add(Manifest.permission.CALL_PHONE);
        CARRIER_1_ADAPT_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
        CARRIER_1_ADAPT_PERMISSIONS.add(Manifest.permission.RECEIVE_SMS);

        CARRIER_1_MYACCOUNT_PERMISSIONS.add(Manifest.permission.CALL_PHONE);
        CARRIER_1_MYACCOUNT_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
        CARRIER_1_MYACCOUNT_PERMISSIONS.add(Manifest.permission.RECEIVE_SMS);
        CARRIER_1_MYACCOUNT_PERMISSIONS.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        CARRIER_1_MYACCOUNT_PERMISSIONS.add(Manifest.permission.READ_CALL_LOG);
        CARRIER_1_MYACCOUNT_PERMISSIONS.add(Manifest.permission.USE_SIP);
        CARRIER_1_MYACCOUNT_PERMISSIONS.add(Manifest.permission.WRITE_CALL_LOG);
        CARRIER_1_MYACCOUNT_PERMISSIONS.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        CARRIER_1_MYACCOUNT_PERMISSIONS.add(Manifest.permission.ACCESS_FINE_LOCATION);
        CARRIER_1_MYACCOUNT_PERMISSIONS.add(Manifest.permission.READ_SMS);

        CARRIER_1_RSU_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * These sets serve the second group of carrier packages. CARRIER_2_VVM_PERMISSIONS is used
     * only by grantDefaultPermissionsToUssVVM, which grants it as system-fixed.
     */
    private static final Set<String> CARRIER_2_CE_PERMISSIONS = new ArraySet<String>();
    private static final Set<String> CARRIER_2_CDM_PERMISSIONS = new ArraySet<String>();
    private static final Set<String> CARRIER_2_MS_PERMISSIONS = new ArraySet<String>();
    private static final Set<String> CARRIER_2_ECID_PERMISSIONS = new ArraySet<String>();
    private static final Set<String> CARRIER_2_VVM_PERMISSIONS = new ArraySet<String>();
    static {
        CARRIER_2_CE_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);

        CARRIER_2_CDM_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
        CARRIER_2_CDM_PERMISSIONS.add(Manifest.permission.CALL_PHONE);

        CARRIER_2_MS_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
        CARRIER_2_MS_PERMISSIONS.add(Manifest.permission.CALL_PHONE);
        CARRIER_2_MS_PERMISSIONS.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        CARRIER_2_MS_PERMISSIONS.add(Manifest.permission.ACCESS_FINE_LOCATION);

        CARRIER_2_ECID_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
        CARRIER_2_ECID_PERMISSIONS.add(Manifest.permission.READ_CALL_LOG);
        CARRIER_2_ECID_PERMISSIONS.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        CARRIER_2_ECID_PERMISSIONS.add(Manifest.permission.RECEIVE_SMS);
        CARRIER_2_ECID_PERMISSIONS.add(Manifest.permission.RECEIVE_MMS);
        CARRIER_2_ECID_PERMISSIONS.add(Manifest.permission.READ_SMS);
        CARRIER_2_ECID_PERMISSIONS.add(Manifest.permission.SEND_SMS);
        CARRIER_2_ECID_PERMISSIONS.add(Manifest.permission.READ_CONTACTS);
        CARRIER_2_ECID_PERMISSIONS.add(Manifest.permission.WRITE_CONTACTS);
        CARRIER_2_ECID_PERMISSIONS.add(Manifest.permission.GET_ACCOUNTS);

        CARRIER_2_VVM_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
        CARRIER_2_VVM_PERMISSIONS.add(Manifest.permission.CALL_PHONE);
        CARRIER_2_VVM_PERMISSIONS.add(Manifest.permission.READ_SMS);
        CARRIER_2_VVM_PERMISSIONS.add(Manifest.permission.SEND_SMS);
        CARRIER_2_VVM_PERMISSIONS.add(Manifest.permission.RECEIVE_SMS);

    }

    /**
     * Global setting key that holds the carrier string last applied, compared against
     * ro.boot.opcarrier to decide whether app states or grants must change.
     */
    public static final String CARRIER_PRE_LOAD = "carrier_pre_load";
    /**
     * Global int setting that becomes 1 after the sprintFirstEnableApps list has been enabled
     * once. An unset value reads as 0.
     */
    public static final String CARRIER_SPRINT_FIRST_BOOT = "carrier_sprint_first_boot";

    @Override
    public void initDefaultPermissionGrantPolicy(Context context) {
        // Stored in a static field so that the static grant helpers can reach the package manager.
        // Until this runs, those helpers have no context to work with.
        mContext = context;
    }

    /** Grants pkg the permissions of the set that it asks for; the user may revoke them. */
    private static void grantSystemNonFixedPermissions(String pkg, int userId, Set<String> permissions) {
        // Passing systemFixed as false leaves the permission flags unchanged after the grant.
        grantPermissionsToPackage(pkg, userId, false, permissions);
    }

    /** Grants pkg the permissions of the set that it asks for; systemFixed ones cannot be revoked. */
    private static void grantPermissionsToPackage(String pkg, int userId, boolean systemFixed,
            Set<String> permissions) {
        // Grants use the stored mContext, not a context passed by the caller, so this needs
        // initDefaultPermissionGrantPolicy to have run.
        PackageManager pm = mContext.getPackageManager();
        UserHandle user = UserHandle.of(userId);
        try {
            // The package's manifest request list drives the loop, so a set entry the package
            // never requests is skipped rather than forced on it.
            String[] requested = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions;
            // A package that requests no permissions reports null here, and the empty array turns
            // that into a loop that grants nothing.
            for (String permission : requested == null ? new String[0] : requested) {
                if (permissions.contains(permission)) {
                    pm.grantRuntimePermission(pkg, permission, user);
                    if (systemFixed) {
                        // The flag is set only after the grant succeeds within the same iteration,
                        // so a permission is never pinned without being granted.
                        pm.updatePermissionFlags(permission, pkg, PackageManager.FLAG_PERMISSION_SYSTEM_FIXED,
                                PackageManager.FLAG_PERMISSION_SYSTEM_FIXED, user);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed is logged and skipped, so one missing carrier
            // package does not stop the other grant calls.
            Log.w(TAG, "no package to grant: " + pkg);
        }
    }

    @Override
    public void grantCarrierPackageDefPermissions(int userId) {
        // Makes eight grant calls in turn, each pairing a package name read from resources with
        // its permission set. Each call handles a missing package on its own.
        grantSystemNonFixedPermissions(mContext.getResources().getString(com.ixlalor.internal.R.string.config_defaultPermissionCarrierAdaptPackage), userId, CARRIER_1_ADAPT_PERMISSIONS);
        grantSystemNonFixedPermissions(mContext.getResources().getString(com.ixlalor.internal.R.string.config_defaultPermissionCarrierMyAccountPackage), userId, CARRIER_1_MYACCOUNT_PERMISSIONS);
        grantSystemNonFixedPermissions(mContext.getResources().getString(com.ixlalor.internal.R.string.config_defaultPermissionCarrierRsuPackage), userId, CARRIER_1_RSU_PERMISSIONS);
        // The RSU set is granted to two packages, the one named here and the one on the previous
        // line.
        grantSystemNonFixedPermissions(mContext.getResources().getString(com.ixlalor.internal.R.string.config_defaultPermissionCarrierRsuExpPackage), userId, CARRIER_1_RSU_PERMISSIONS);

        grantSystemNonFixedPermissions(mContext.getResources().getString(com.ixlalor.internal.R.string.config_defaultPermissionCarrier2CePackage), userId, CARRIER_2_CE_PERMISSIONS);
        grantSystemNonFixedPermissions(mContext.getResources().getString(com.ixlalor.internal.R.string.config_defaultPermissionCarrier2MsPackage), userId, CARRIER_2_MS_PERMISSIONS);
        grantSystemNonFixedPermissions(mContext.getResources().getString(com.ixlalor.internal.R.string.config_defaultPermissionCarrier2CdmPackage), userId, CARRIER_2_CDM_PERMISSIONS);
        grantSystemNonFixedPermissions(mContext.getResources().getString(com.ixlalor.internal.R.string.config_defaultPermissionCarrier2EcidPackage), userId, CARRIER_2_ECID_PERMISSIONS);
    }

    @Override
    public void grantCarrierPackageDefPermissionsUnify(Context context) {
        // Does nothing unless feature 183 is supported and initDefaultPermissionGrantPolicy has
        // already stored a context.
        if (OpFeatures.isSupport(new int[]{183})
                && mContext != null) {
            String preLoadCarrier = Settings.Global.getString(context.getContentResolver(), CARRIER_PRE_LOAD);
            String opcarrier = SystemProperties.get("ro.boot.opcarrier");
            // An unset setting counts as a fixed default carrier. If the property equals that
            // default, nothing is granted and the setting stays unset.
            if (TextUtils.isEmpty(preLoadCarrier)) {
                preLoadCarrier = "tmo";
            }
            // Grants run only when the property is non-empty and differs from the stored carrier.
            // For example, a property of "x" against a stored "y" grants for every user and then
            // stores "x", so a second call with the same property does nothing.
            if(!TextUtils.isEmpty(opcarrier) && !TextUtils.equals(opcarrier, preLoadCarrier)){
                final int [] allUsers = UserManagerService.getInstance().getUserIds();
                for(int userId:allUsers){
                    grantCarrierPackageDefPermissions(userId);
                }
                // The new carrier is recorded only after all users were processed, so
                // setUnifyAppsState, which compares the same setting, sees the updated value when
                // it runs afterwards.
                Settings.Global.putString(context.getContentResolver(), CARRIER_PRE_LOAD, opcarrier);
            }
        }
    }

    /**
     * Grant permission to USS vvm.
     */
    @Override
    public void grantDefaultPermissionsToUssVVM(Context context, int userId) {
        String vvmPackageName = "com.sprint.vvm";
        // Expected signing certificate digest, in the same colon-separated uppercase hex form that
        // the loop below builds.
        String vvmSHA1 = "F8:60:14:53:9F:48:97:A8:1F:26:4F:41:1C:EA:45:EE:ED:D9:85:94";
        // Stays empty when the package is missing, has no signatures, or SHA1 is unavailable, so
        // the comparison below fails and nothing is granted.
        String realVVMSHA1 = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(vvmPackageName,
                    PackageManager.GET_SIGNATURES);
            if (packageInfo != null && packageInfo.signatures != null &&
                    packageInfo.signatures.length > 0) {
                // Only the first signature is hashed, and any further signatures of the package
                // are not compared.
                byte[] cert = packageInfo.signatures[0].toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA1");
                byte[] publicKey = md.digest(cert);
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < publicKey.length; i++) {
                    // Masking with 0xFF turns a negative byte into 0 to 255. For example, byte -5
                    // gives 251, which becomes "FB", and byte 10 gives "A", padded to "0A" by the
                    // next lines.
                    String appendString = Integer.toHexString(0xFF & publicKey[i])
                            .toUpperCase();
                    if (appendString.length() == 1)
                        hexString.append("0");
                    hexString.append(appendString);
                    hexString.append(":");
                }
                String result = hexString.toString();
                // A SHA-1 digest has 20 bytes, so the loop builds 60 characters ending in a colon,
                // and this keeps the first 59.
                realVVMSHA1 = result.substring(0, result.length()-1);
            }
        } catch (PackageManager.NameNotFoundException ne) {
            Log.w(TAG, "grantDefaultPermissionsToUssVVM, not found package: "+vvmPackageName);
            ne.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "grantDefaultPermissionsToUssVVM, realVVMSHA1 = " + realVVMSHA1);
        if (vvmPackageName != null && vvmSHA1.equals(realVVMSHA1)) {
            // Granted as system-fixed, so unlike the other carrier grants these cannot be revoked
            // by the user.
            grantPermissionsToPackage(vvmPackageName, userId, /* systemFixed */ true,
                            CARRIER_2_VVM_PERMISSIONS);
        }
    }

    @Override
    public void sendApplicationFocusGain(Handler handler, final Context context, final String packageName){
        // Each send method posts its broadcast to the handler's thread instead of running it on
        // the caller's thread, so the caller returns without waiting for the broadcast.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppStateBroadcaster.sendApplicationFocusGain(context,packageName);
            }
        });
    }
    @Override
    public void sendApplicationStart(Handler handler, final Context context, final String packageName){
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppStateBroadcaster.sendApplicationStart(context,packageName);
            }
        });
    }

    @Override
    public void sendApplicationStop(Handler handler, final Context context,
            final String packageName, final int stopReason){
        // The stop reason is captured as a final parameter so the posted Runnable can read it
        // later.
        handler.post(new Runnable() {

            @Override
            public void run() {
                AppStateBroadcaster.sendApplicationStop(context,packageName,stopReason);
            }
        });

    }

    @Override
    public void sendApplicationStopByForceStop(Handler handler, final String processName,
            final Context context, final String packageName){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // stop reason: 1 when stopped by the system process, 0 otherwise
                if("system".equals(processName)){
                    AppStateBroadcaster.sendApplicationStop(context,packageName, 1);
                }
                else{
                    AppStateBroadcaster.sendApplicationStop(context,packageName, 0);
                }
            }
        });
    }

    /**
     * Only the existence of this path is checked, and the file's contents are never read.
     */
    private static final String SHUTDOWNANIMATION_FLAG_FILE =
            "/product/media/shutdownanimation_flag_blank.zip";

    private void showShutdownAnimation() {
        // The exit flag is reset to 0 before the animation service is started through ctl.start,
        // since the boot animation stops when this property reads 1.
        SystemProperties.set("service.bootanim.exit", "0");
        SystemProperties.set("sys.shutingdown", "1");
        SystemProperties.set("ctl.start", "bootanim");
    }

    public boolean showCarrierShutdownAnimation(){
        boolean show = false;
        // When both features are supported, the animation is shown only if the flag file is
        // absent. With only feature 62 it is always shown, and otherwise nothing starts. The
        // return value tells the caller whether the animation was started.
        if (OpFeatures.isSupport(new int[] { 128 })
                && OpFeatures.isSupport(new int[] { 62 })) {
            File blank_flag = new File(onDevice(SHUTDOWNANIMATION_FLAG_FILE));
            if(!blank_flag.exists()){ // blank flag missing, show carrier animation
                Log.i(TAG, "blank not exists");
                show = true;
                showShutdownAnimation();
            }else{
                Log.i(TAG, "blank exists");
            }
        }else if (OpFeatures.isSupport(new int[] { 62 })) {
            show = true;
            showShutdownAnimation();
        }
        return show;
    }

    @Override
    public void setUnifyAppsState(Context context, PackageManagerService pms,
            UserManagerService sUserManager, ArrayMap<String, PackageSetting> mPackages,
            ArrayMap<String, AndroidPackage> mAllPackages, boolean firstBoot){
        // init all apps state
        ArraySet<String> sprintApps = new ArraySet<String>(
                Arrays.asList(context.getResources().getStringArray(
                        com.ixlalor.internal.R.array.config_sprint_disable_apps)));
        // Each list comes from a resource string array. Turning it into a set drops duplicate
        // package names, so a repeated entry is processed once.
        ArraySet<String> tmoApps = new ArraySet<String>(Arrays.asList(context.getResources()
                .getStringArray(com.ixlalor.internal.R.array.config_tmobile_disable_apps)));
        ArraySet<String> sprintFirstEnableApps = new ArraySet<String>(
                Arrays.asList(context.getResources().getStringArray(
                        com.ixlalor.internal.R.array.config_sprint_first_enable_apps)));
        // An unset property yields an empty string, which matches neither carrier branch, so only
        // the stored-setting checks decide and nothing changes.
        final String PRELOAD_CARRIER = SystemProperties.get("ro.boot.opcarrier");

        // disable the sprint first-enable apps on first boot with tmo
        if(firstBoot && "tmo".equals(PRELOAD_CARRIER)){
            // -1 equals UserHandle.USER_ALL, so setAppsState applies the state to every user the
            // user manager reports.
            setAppsState(pms, mPackages, sUserManager, mAllPackages,
                    sprintFirstEnableApps, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, -1);
        }

        // Read before either branch so that the enable-once step below runs only while the flag is
        // still unset.
        final boolean carrierSprintDevice = Settings.Global.getInt(context.getContentResolver(),
                CARRIER_SPRINT_FIRST_BOOT,0) == 1;
        // Both branches require the stored carrier to differ from the property. If writePreCarrier
        // or grantCarrierPackageDefPermissionsUnify has already stored the current property, this
        // method changes nothing.
        String preCarrier = Settings.Global.getString(context.getContentResolver(), CARRIER_PRE_LOAD);
        if ("sprint".equals(PRELOAD_CARRIER)
                && !"sprint".equals(preCarrier)) {
            if (!carrierSprintDevice) {
                // enable the sprint first-enable apps once, on first sprint boot
                setAppsState(pms, mPackages, sUserManager, mAllPackages,
                        sprintFirstEnableApps, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, -1);
                // Set only after the enable call, so a later run of either branch skips the
                // one-time enable of sprintFirstEnableApps.
                Settings.Global.putInt(context.getContentResolver(), CARRIER_SPRINT_FIRST_BOOT, 1);
            }
            // The two lists are switched in opposite directions, so a package listed in both ends
            // in the state of the later call.
            setAppsState(pms, mPackages, sUserManager, mAllPackages,
                    sprintApps, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, -1);
            setAppsState(pms, mPackages, sUserManager, mAllPackages, tmoApps,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, -1);
        } else if ("tmo".equals(PRELOAD_CARRIER)
                && !"tmo".equals(preCarrier)) {
            // In this branch sprintFirstEnableApps is not touched, apart from the first-boot
            // disable above.
            setAppsState(pms, mPackages, sUserManager, mAllPackages,
                    sprintApps, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, -1);
            setAppsState(pms, mPackages, sUserManager, mAllPackages, tmoApps,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, -1);
        }
    }

    @Override
    public void setUnifyAppStateForNewUser(Context context, PackageManagerService pms,
            UserManagerService sUserManager, ArrayMap<String, PackageSetting> mPackages,
            ArrayMap<String, AndroidPackage> mAllPackages, int userId){
        // init all apps state
        ArraySet<String> sprintApps = new ArraySet<String>(
                Arrays.asList(context.getResources().getStringArray(
                        com.ixlalor.internal.R.array.config_sprint_disable_apps)));
        ArraySet<String> tmoApps = new ArraySet<String>(Arrays.asList(context.getResources()
                .getStringArray(com.ixlalor.internal.R.array.config_tmobile_disable_apps)));
        ArraySet<String> sprintFirstEnableApps = new ArraySet<String>(
                Arrays.asList(context.getResources().getStringArray(
                        com.ixlalor.internal.R.array.config_sprint_first_enable_apps)));

        // Unlike setUnifyAppsState, this does not compare the stored carrier. It applies the
        // property's branch to the single new user each time it is called.
        final boolean carrierSprintDevice = Settings.Global.getInt(context.getContentResolver(),
                CARRIER_SPRINT_FIRST_BOOT,0) == 1;
        if ("sprint".equals(SystemProperties.get("ro.boot.opcarrier"))) {
            setAppsState(pms, mPackages, sUserManager, mAllPackages, sprintApps,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, userId);
            setAppsState(pms, mPackages, sUserManager, mAllPackages, tmoApps,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, userId);
        } else if ("tmo".equals(SystemProperties.get("ro.boot.opcarrier"))) {
            // disable the sprint first-enable apps if sprint first boot never ran
            if (!carrierSprintDevice) {
                setAppsState(pms, mPackages, sUserManager, mAllPackages,
                        sprintFirstEnableApps, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, userId);
            }
            setAppsState(pms, mPackages, sUserManager, mAllPackages,
                sprintApps, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, userId);
            setAppsState(pms, mPackages, sUserManager, mAllPackages, tmoApps,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, userId);
        }
    }

    @Override
    public void setUnifyPAIAppState(Context context, PackageManagerService pms, String packageName) {
        // for pai
        try {
            // An unset property reads as "none", which matches neither branch, so no package is
            // disabled.
            String carrier = SystemProperties.get("ro.boot.opcarrier", "none");
            if ("sprint".equals(carrier)) {
                List<String> pais = new ArrayList<String>(Arrays.asList(
                        context.getResources()
                                .getStringArray(com.ixlalor.internal.R.array.config_sprint_disable_prealay_apps)));
                // disable tmo pai for sprint
                if (pais.contains(packageName)) {
                    // Only the single package passed in is disabled, and only for user 0 and only
                    // if it is in the configured list. Packages not in the list are left as they
                    // are.
                    AppGlobals.getPackageManager().setApplicationEnabledSetting(packageName,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0, 0, null);
                }
            } else if ("tmo".equals(carrier)) {
                List<String> pais = new ArrayList<String>(Arrays.asList(
                        context.getResources()
                                .getStringArray(com.ixlalor.internal.R.array.config_tmo_disable_prealay_apps)));
                // disable sprint pai for tmo
                if (pais.contains(packageName)) {
                    AppGlobals.getPackageManager().setApplicationEnabledSetting(packageName,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0, 0, null);
                }
            }
        } catch (IllegalArgumentException | RemoteException e) {
            // app is not exist
            Log.w(TAG, "IllegalArgumentException, Unknown package: " + packageName);
        }
    }

    @Override
    public void writePreCarrier(Context context){
        final String PRELOAD_CARRIER = SystemProperties.get("ro.boot.opcarrier");
        // Storing the current property makes the next setUnifyAppsState call see no carrier
        // change. An unset property stores an empty string.
        Settings.Global.putString(context.getContentResolver(), CARRIER_PRE_LOAD, PRELOAD_CARRIER);
    }

    private void setAppsState(PackageManagerService pms, ArrayMap<String, PackageSetting> mPackages,
            UserManagerService sUserManager, ArrayMap<String, AndroidPackage> mAllPackages,
            ArraySet<String> pkgs, int state, int userId) {
        // An empty set returns at once, before any user list is fetched.
        if (ArrayUtils.isEmpty(pkgs)) {
            return;
        }

        for (String pkgName : pkgs) {
            // The lookup is made while holding the lock on mAllPackages, and packages with no
            // entry in mPackages are skipped. The enable calls run after the lock is released.
            synchronized (mAllPackages) {
                PackageSetting pkgSetting = mPackages.get(pkgName);
                if (pkgSetting == null) {
                    continue;
                }
            }
            int[] users = null;
            // USER_ALL expands to every user id at call time. Any other value, including a single
            // new user's id, is used alone.
            if (userId == UserHandle.USER_ALL) {
                users = sUserManager.getUserIds();
            } else {
                users = new int[] { userId };
            }
            for (int user : users) {
                try {
                    // The flags are 0 and no calling package is given. A RemoteException for one
                    // user is logged, and the loop goes on to the next user and package.
                    AppGlobals.getPackageManager().setApplicationEnabledSetting(pkgName, state, 0, user, null);
                } catch (RemoteException e) {
                    Log.w(TAG, "setApplicationEnabledSetting " + pkgName + ": " + e);
                }
            }
        }
    }
}
