/*
 * Runs the system-side binder service for Knox shared-device mode and keeps its on/off flag in the
 * SHAREDDEVICE table of EdmStorageProvider. Turning the mode on applies password and restriction
 * policies, enables and starts the shared-device keyguard package, and notifies the license agent;
 * turning it off reverses those steps and restores the stock keyguard component. Callers are
 * checked either through checkCallerUID (uid 1000 or a platform-signed package) or by matching the
 * platform-signed shared-device agent package. Sign-in, sign-out and authentication run through
 * SharedDeviceManager on worker threads, and the binder call blocks on a CountDownLatch for the
 * two that return a result. A package receiver registered in the constructor reacts when the agent
 * is installed or removed, and systemReady re-applies boot state from the flag loaded at
 * construction.
 */
package com.android.server.enterprise.shareddevice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.view.WindowManagerGlobal;
import android.security.KeyStore;

import com.android.internal.policy.IKeyguardService;
import com.android.internal.statusbar.IStatusBarService;
import com.android.internal.widget.LockPatternUtils;
import com.android.server.am.ActivityManagerService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.log.Log;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.utils.CertificateUtil;
import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseDeviceAdminInfo;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.SemPersonaManager.KnoxContainerVersion;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;
import com.samsung.android.knox.devicesecurity.PasswordPolicy;
import com.samsung.android.knox.keystore.IClientCertificateManager;
import com.samsung.android.knox.keystore.ITimaKeystore;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.LicenseInfo;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.samsung.android.knox.shareddevice.IEnterpriseSharedDevicePolicy;
import com.samsung.android.knox.shareddevice.UserCredentials;
import com.sec.enterprise.knox.EnterpriseKnoxManager;
import com.sec.enterprise.knox.ccm.ClientCertificateManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Binder stub for IEnterpriseSharedDevicePolicy. The admin-added and admin-removed hooks of
 * EnterpriseServiceCallback are empty, so systemReady is the only lifecycle event this class acts
 * on.
 */
public class EnterpriseSharedDevicePolicy extends IEnterpriseSharedDevicePolicy.Stub implements EnterpriseServiceCallback {

    public static final String KEYGUARD_CLASS = "com.android.systemui.keyguard.KeyguardService";

    public static final String KEYGUARD_PACKAGE = "com.android.systemui";

    /**
     * Knox version gate in applyPasswordPolicy. Below this version, both the managed-configuration
     * MaxFailAttempts and the caller's maxAttempts are ignored, and the limit is set to 5.
     */
    private static final int KNOX_VERSION_SUPPORT_SD_APP_CONFIG = KnoxContainerVersion.KNOX_CONTAINER_VERSION_2_9_0.getVersionNumber();

    private static final int MAX_FAILED_ATTEMPTS = 5;

    private static final String PERMISSION_SHARED_DEVICES = "com.samsung.android.knox.permission.KNOX_SHARED_DEVICE";

    private static final String SD_KEYGUARD_PACKAGE = "com.sec.enterprise.knox.shareddevice.keyguard";

    private static final String SD_KEYGUARD_RECEIVER_NAME = "com.sec.enterprise.knox.shareddevice.keyguard.SharedDeviceKeyguardReceiver";

    private static final String SD_PACKAGE = "com.sec.enterprise.knox.shareddevice";

    private static final String SD_PERMISSION = "com.sec.enterprise.knox.shareddevice";

    /**
     * Settings.Secure key. Enabling the mode, and a boot with the mode enabled, write 1 here; the
     * disable and agent-removal paths finish by writing 0.
     */
    private static final String SD_STATUS = "shared_device_status";

    public static final String SHARED_PWD = "SharedDevice";

    private static final String TAG = EnterpriseSharedDevicePolicy.class.getSimpleName();

    /**
     * Static copy of the application context, set by the constructor. The static
     * checkPackageSignature returns false until an instance has been built.
     */
    private static Context sContextStatic = null;

    /**
     * Static mirror of mSharedDevicesState, read through isSharedDeviceEnabledInternal. Every
     * place that changes the instance flag sets this one to the same value.
     */
    private static boolean sSharedDevicesStateInternal = false;

    private final String TIMA_SERVICE;

    /**
     * Holds the Settings.System value shared_device_atmpt_signout, read at the start of
     * signOutUser. While it is 1, clearData skips the keystore-deletion bit.
     */
    private int isAttemptSignOut;

    private ActivityManagerService mActivityManagerService;

    /**
     * License list cached by isActiveMDMPresent and cleared when the agent package is removed.
     */
    private LicenseInfo[] mAllLicenseInfo;

    private IClientCertificateManager mCCMService;

    private Context mContext;

    private DeviceSecurityPolicy mDeviceSecurityPolicy;

    /**
     * Progress dialog shown when the agent is installed while the mode is off.
     * cancelProgressDialog dismisses it and drops the reference.
     */
    private ProgressDialog mDialog;

    private EnterpriseDeviceManager mEDM;

    private EnterpriseLicenseManager mELM;

    private EdmStorageProvider mEdmStorageProvider;

    private KeyStore mKeyStore;

    private IKeyguardService mKeyguardService;

    private LockPatternUtils mLockPatternUtils;

    /**
     * Failed-attempt limit captured in signOutUser before policies are removed, then passed to
     * applyPasswordPolicy by applyPolicies. It starts at 0, which makes applyPasswordPolicy fall
     * back to 5 unless managed configuration supplies a value.
     */
    private int mMaxAttempts;

    private PackageManager mPackageManager;


    private PasswordPolicy mPasswordPolicy;

    private RestrictionPolicy mRestrictionPolicy;

    /**
     * Uid that keys the SHAREDDEVICE row. Integer.MAX_VALUE marks it as unset: the constructor
     * starts it there, agent removal resets it, and getSDAgentMDMPackageUid returns it for a
     * negative uid.
     */
    private int mSDAgentInstallerPackageUid;

    /**
     * Active admin whose package matches the stored or configured MDM package. It is resolved
     * lazily and is used to read the keyguard package's managed configuration.
     */
    private ComponentName mSDAgentMDMComponentName;

    private SharedDeviceKeyguardScrimView mSharedDeviceKeyguardScrim;

    private boolean mSharedDevicesState;

    private String mTimaVersion;

    /**
     * Scratch row values for EdmStorageProvider.put. They are only filled, used and nulled inside
     * synchronized(this) blocks, so concurrent writers do not mix values.
     */
    private ContentValues mValues;

    private ContentValues mWhere;

    /**
     * Fire-and-forget thread that forwards a sign-in to SharedDeviceManager. Nobody waits on it,
     * and a SharedDeviceException is only logged.
     */
    private class NotifyThread extends Thread {

        private final String CLASS_NAME;

        Context context;

        UserCredentials userCredentials;

        public NotifyThread(Context context, UserCredentials userCredentials) {
            this.CLASS_NAME = NotifyThread.class.getSimpleName();
            this.context = context.getApplicationContext();
            this.userCredentials = userCredentials;
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            try {
                Log.i(this.CLASS_NAME, "Thread running!");
                SharedDeviceManager.getInstance(this.context).notifyUserSignedIn(this.userCredentials);
            } catch (SharedDeviceException e) {
                Log.e(this.CLASS_NAME, e.toString());
            }
        }
    }

    /**
     * Runs performUserAuthentication off the binder thread. authStatus keeps its initial -1 if
     * SharedDeviceManager throws, and the countDown on the latch happens-before the waiting
     * thread's await returns, so the waiter sees the final value.
     */
    private class PerformUserAuthenticationThread extends Thread {

        private final String CLASS_NAME = PerformUserAuthenticationThread.class.getSimpleName();
        int authStatus = -1;
        Context context;
        CountDownLatch latch;
        UserCredentials userCredentials;

        public PerformUserAuthenticationThread(Context context, CountDownLatch latch, UserCredentials userCredentials) {
            this.context = context.getApplicationContext();
            this.latch = latch;
            this.userCredentials = userCredentials;
        }

        public int getAuthStatus() {
            return this.authStatus;
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            boolean authenticated = false;
            try {
                Log.i(this.CLASS_NAME, "Thread running!");
                this.authStatus = SharedDeviceManager.getInstance(this.context).performUserAuthentication(this.userCredentials);
                if (this.authStatus == 0) {
                    authenticated = true;
                }
                if (authenticated) {
                    Log.i(this.CLASS_NAME, "Authentication successful!");
                } else {
                    Log.i(this.CLASS_NAME, "Something went wrong!");
                }
            } catch (SharedDeviceException e) {
                Log.e(this.CLASS_NAME, e.toString());
            } finally {
                // The latch is counted down in finally so the waiting binder call is released even
                // when authentication throws. Without this, performUserAuthentication would block
                // forever.
                CountDownLatch countDownLatch = this.latch;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                    this.latch = null;
                }
            }
        }
    }

    /**
     * Watches package add and remove broadcasts for the owner user and acts only on the
     * shared-device agent package; any other package is logged and ignored.
     */
    private class SDAgentPackageStateReceiver extends BroadcastReceiver {

        private final String BRTAG = SDAgentPackageStateReceiver.class.getSimpleName();

        private SDAgentPackageStateReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            long token;
            // For a package broadcast the data URI is package:<name>, so the scheme-specific part
            // is the package name.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            if (packageName.equalsIgnoreCase("com.sec.enterprise.knox.shareddevice")) {
                Log.i(this.BRTAG, "Handling 'com.sec.enterprise.knox.shareddevice'!");
                String action = intent.getAction();
                // An install counts only when the agent is signed with the platform key. An
                // unsigned install falls through to the removal check and, failing that, is logged
                // as an unhandled action.
                if (action.equalsIgnoreCase("android.intent.action.PACKAGE_ADDED") && EnterpriseSharedDevicePolicy.this.checkSDSignature()) {
                    Log.i(EnterpriseSharedDevicePolicy.TAG, "SD Agent added!");
                    // The progress dialog appears only when the mode is still off and the policy
                    // service is already registered with ServiceManager.
                    if (!EnterpriseSharedDevicePolicy.this.isSharedDeviceEnabled() && ServiceManager.getService("enterprise_shared_device_policy") != null) {
                        EnterpriseSharedDevicePolicy.this.showProgressDialog(context.getApplicationContext());
                    }
                    // The installer uid is re-resolved so the enable broadcast and later
                    // SHAREDDEVICE writes use the admin uid stored for, or configured for, the
                    // agent.
                    EnterpriseSharedDevicePolicy.this.mSDAgentInstallerPackageUid = EnterpriseSharedDevicePolicy.this.getSDAgentMDMPackageUid();
                    Log.i(EnterpriseSharedDevicePolicy.TAG, "Broadcast to SD Agent!");
                    Intent enableIntent = new Intent("com.sec.enterprise.knox.shareddevice.enable");
                    enableIntent.setPackage(EnterpriseSharedDevicePolicy.SD_PACKAGE);
                    enableIntent.putExtra("SD_INSTALLER_PACKAGE_NAME", EnterpriseSharedDevicePolicy.this.mSDAgentInstallerPackageUid);
                    enableIntent.addFlags(32);
                    enableIntent.putExtra("com.samsung.android.knox.intent.extra.KNOX_SD_ONESDK_INTERNAL", true);
                    EnterpriseSharedDevicePolicy.this.mContext.sendBroadcastAsUser(enableIntent, UserHandle.OWNER, EnterpriseSharedDevicePolicy.SD_PERMISSION);
                    // Both keystore stores for user 0 are cleared on every signed agent install,
                    // whatever the mode state.
                    EnterpriseSharedDevicePolicy.this.deleteAndroidKeystoreCertificates();
                    // On an install while the mode is already on, the agent's runtime permissions
                    // are granted again.
                    if (EnterpriseSharedDevicePolicy.this.isSharedDeviceEnabled()) {
                        EnterpriseSharedDevicePolicy.this.applyRuntimePermissionsToSDAgent();
                    }
                } else if (action.equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED") && !intent.getBooleanExtra("android.intent.extra.REPLACING", false)) {
                    Log.i(EnterpriseSharedDevicePolicy.TAG, "SD Agent removed!");
                    // A null selection deletes every SHAREDDEVICE row, so the stored enabled flag,
                    // the admin package and the admin uid are all lost together.
                    int emptyTableStatus = EnterpriseSharedDevicePolicy.this.getEdmStorageProvider().delete("SHAREDDEVICE", null);
                    Log.i(EnterpriseSharedDevicePolicy.TAG, "Delete Result: " + emptyTableStatus);
                    EnterpriseSharedDevicePolicy.this.mAllLicenseInfo = null;
                    EnterpriseSharedDevicePolicy.this.mSDAgentInstallerPackageUid = Integer.MAX_VALUE;
                    // Policy removal and keyguard changes run under this service's own identity
                    // rather than the broadcast sender's. Identity is restored on the normal path
                    // and before rethrowing a non-Exception Throwable.
                    token = Binder.clearCallingIdentity();
                    try {
                        EnterpriseSharedDevicePolicy.this.removeAppliedPolicies();
                        EnterpriseSharedDevicePolicy.this.disableSDKeyguard();
                        EnterpriseSharedDevicePolicy.this.mSharedDevicesState = false;
                        EnterpriseSharedDevicePolicy.sSharedDevicesStateInternal = false;
                        Settings.Secure.putInt(EnterpriseSharedDevicePolicy.this.mContext.getContentResolver(), EnterpriseSharedDevicePolicy.SD_STATUS, 0);
                    } catch (Exception e) {
                        Log.e(EnterpriseSharedDevicePolicy.TAG, e.toString());
                    } catch (Throwable th) {
                        Binder.restoreCallingIdentity(token);
                        throw th;
                    }
                    Binder.restoreCallingIdentity(token);
                } else {
                    Log.e(this.BRTAG, "Action '" + action + "' not handled");
                }
            } else {
                Log.e(this.BRTAG, "Not going to handle '" + packageName + "'!");
            }
        }
    }

    /**
     * Runs SharedDeviceManager.signOutUser off the binder thread. successful stays false when the
     * call returns false or throws.
     */
    private class SignOutUserThread extends Thread {

        private final String CLASS_NAME = SignOutUserThread.class.getSimpleName();
        Context context;
        CountDownLatch latch;
        boolean successful = false;
        boolean userSwitch;

        public SignOutUserThread(Context context, CountDownLatch latch, boolean userSwitch) {
            this.context = context.getApplicationContext();
            this.latch = latch;
            this.userSwitch = userSwitch;
        }

        public boolean isSuccessful() {
            return this.successful;
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            try {
                Log.i(this.CLASS_NAME, "Thread running!");
                if (SharedDeviceManager.getInstance(this.context).signOutUser(this.userSwitch)) {
                    Log.i(this.CLASS_NAME, "Successful!");
                    this.successful = true;
                }
            } catch (SharedDeviceException e) {
                Log.e(this.CLASS_NAME, e.toString());
            } finally {
                // As in the authentication thread, counting down in finally keeps signOutUser from
                // blocking forever on an exception.
                CountDownLatch countDownLatch = this.latch;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                    this.latch = null;
                }
            }
        }
    }

    /**
     * Does nothing when no dialog exists or it is no longer showing. Otherwise it dismisses the
     * dialog and clears the reference so a later install can build a new one.
     */
    public void cancelProgressDialog() {
        if (this.mDialog != null && this.mDialog.isShowing()) {
            this.mDialog.dismiss();
            this.mDialog = null;
        }
    }

    /**
     * Relies on mSharedDevicesState having been loaded from storage in the constructor. When the
     * mode is on, only the lock-screen restriction is re-applied here; when off, the keyguard
     * package is disabled and hidden. Any exception is logged.
     */
    public void systemReady() {
        Log.i(TAG, "systemReady called!");
        try {
            if (isSharedDeviceEnabled()) {
                Settings.Secure.putInt(this.mContext.getContentResolver(), SD_STATUS, 1);
                applyPoliciesOnBoot();
                this.mSDAgentMDMComponentName = findSDAgentMDMComponentName();
                return;
            }
            disableSDKeyguardOnBoot();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public void onAdminAdded(int uId) {
    }

    public void onAdminRemoved(int uId) {
    }

    public void onPreAdminRemoval(int uId) {
    }

    /**
     * Passes uid 1000 directly; any other uid must map to a package whose signature matches the
     * android package.
     */
    private static boolean checkCallerUID() {
        return Binder.getCallingUid() == 1000 || checkPackageSignature();
    }

    /**
     * Compares the calling package's signature with android's; a checkSignatures result of 0 means
     * they match. It returns false before any instance has set sContextStatic, and when the uid
     * has no name.
     */
    private static boolean checkPackageSignature() {
        String callingPackage;
        if (sContextStatic == null) {
            return false;
        }
        String nameForUid = sContextStatic.getPackageManager().getNameForUid(Binder.getCallingUid());
        boolean platformSigned = false;
        if (nameForUid != null) {
            // A name containing a colon is split, and the part after the colon is parsed as a uid;
            // the first package for that uid is then checked.
            if (nameForUid.contains(":")) {
                callingPackage = sContextStatic.getPackageManager().getPackagesForUid(Integer.parseInt(nameForUid.split(":")[1]))[0];
            } else {
                callingPackage = nameForUid;
            }
            if (sContextStatic.getPackageManager().checkSignatures("android", callingPackage) == 0) {
                platformSigned = true;
            }
        }
        return platformSigned;
    }

    /**
     * Sets the failed-password limit and turns biometric authentication off. The returned value
     * reflects only the biometric call. Example on a supported Knox version: with no
     * MaxFailAttempts in config and maxAttempts 3 the limit is 3; with maxAttempts 0 or 9 it is 5;
     * with config MaxFailAttempts 2 it is 2 whatever maxAttempts is.
     */
    public boolean applyPasswordPolicy(int maxAttempts) {
        boolean passwordPolicyApplied = false;
        if (checkCallerUID()) {
            long token = Binder.clearCallingIdentity();
            Bundle config = getSharedDevicePolicies();
            // The managed-configuration value wins only when it lies in 1..5; an out-of-range
            // value falls through to the caller's argument and then to the default of 5.
            if (SemPersonaManager.isKnoxVersionSupported(KNOX_VERSION_SUPPORT_SD_APP_CONFIG) && config != null && config.containsKey("MaxFailAttempts") && config.getInt("MaxFailAttempts") > 0 && config.getInt("MaxFailAttempts") <= 5) {
                getPasswordPolicy().setMaximumFailedPasswordsForDeviceDisable(config.getInt("MaxFailAttempts"));
            } else if (SemPersonaManager.isKnoxVersionSupported(KNOX_VERSION_SUPPORT_SD_APP_CONFIG) && maxAttempts > 0 && maxAttempts <= 5) {
                getPasswordPolicy().setMaximumFailedPasswordsForDeviceDisable(maxAttempts);
            } else {
                getPasswordPolicy().setMaximumFailedPasswordsForDeviceDisable(5);
            }
            passwordPolicyApplied = getPasswordPolicy().setBiometricAuthenticationEnabled(7, false);
            Binder.restoreCallingIdentity(token);
        }
        return passwordPolicyApplied;
    }

    /** Deletes the shared device's entry SD_TIMA from the TIMA keystore: 0 when it is gone, -1 on failure. */
    public int clearSDTIMA(String SD_TIMA) {
        if (!checkCallerUID()) {
            return -1;
        }
        try {
            java.security.KeyStore timaKeyStore = java.security.KeyStore.getInstance("TIMAKeyStore");
            timaKeyStore.load(null);
            if (timaKeyStore.containsAlias(SD_TIMA)) {
                timaKeyStore.deleteEntry(SD_TIMA);
            }
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "clearSDTIMA failed: " + e);
            return -1;
        }
    }

    /** Whether the TIMA keystore serves the uid: TIMA 3.0, and the keystore policy turned on. */
    public boolean checkTIMAStatusSD(int uid) {
        if (!checkCallerUID()) {
            return false;
        }
        ITimaKeystore timaKeystore = ITimaKeystore.Stub.asInterface(ServiceManager.getService("knox_timakeystore_policy"));
        try {
            return timaKeystore != null && timaKeystore.isTimaKeystoreEnabledInDB(new ContextInfo(uid));
        } catch (RemoteException e) {
            Log.e(TAG, "checkTIMAStatusSD failed: " + e);
            return false;
        }
    }

    /**
     * Asks the status bar service to clear notifications for userId under this service's identity.
     * It returns true even when the status bar service is not found, and false only when the call
     * throws.
     */
    private boolean clearAllNotifications(int userId) {
        boolean cleared;
        long identity = Binder.clearCallingIdentity();
        try {
            IStatusBarService statusBarSvc = IStatusBarService.Stub.asInterface(ServiceManager.getService("statusbar"));
            if (statusBarSvc != null) {
                statusBarSvc.onClearAllNotifications(userId);
            }
            cleared = true;
        } catch (Exception e) {
            Log.d(TAG, "Failed to clear notification bar", e);
            cleared = false;
        } catch (Throwable th) {
            Binder.restoreCallingIdentity(identity);
            throw th;
        }
        Binder.restoreCallingIdentity(identity);
        return cleared;
    }

    /**
     * Returns the device security policy's result, or false if the call throws.
     */
    private boolean clearClipboardData() {
        boolean status = false;
        Log.i(TAG, "clearClipboardData in Service!");
        try {
            status = getDeviceSecurityPolicy().clearClipboardData();
            return status;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return status;
        }
    }

    private boolean clearRecentTasks() {
        try {
            Log.i(TAG, "cleartask in Service");
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Clears the Android keystore entries for the uids of store types 4 and 2 under user 0. It
     * returns true only when both clears succeed.
     */
    private boolean deleteAndroidKeystoreCertificates() {
        boolean deleteAndroidWStatus;
        boolean deleteAndroidUStatus;
        boolean status = false;
        Log.i(TAG, "deleteAndroidKeystoreCertificates in Service!");
        Log.i(TAG, "UId " + 0);
        try {
            this.mKeyStore = getKeyStore();
            if (this.mKeyStore != null) {
                deleteAndroidWStatus = this.mKeyStore.clearUid(CertificateUtil.convertStoreTypeToSystemUidAsUser(4, 0));
                status = deleteAndroidWStatus;
                // The non-short-circuit & makes the second clearUid run even when the first one
                // failed.
                deleteAndroidUStatus = deleteAndroidWStatus & this.mKeyStore.clearUid(CertificateUtil.convertStoreTypeToSystemUidAsUser(2, 0));
            } else {
                deleteAndroidUStatus = false;
            }
            if (deleteAndroidUStatus) {
                Log.i(TAG, "Android Keystore Reset Successful!");
                return true;
            }
            Log.e(TAG, "Android Keystore Reset Failed!");
            return false;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // When an exception occurs after the first clear, the result of that first clear is
            // returned.
            return status;
        }
    }

    /**
     * Boot path with the mode off: writes status 0, disables the keyguard package only when its
     * setting is not already 2, then marks it as an uninstalled system app if it is present.
     */
    private void disableSDKeyguardOnBoot() {
        Log.i(TAG, "disableSDKeyguardOnBoot");
        Settings.Secure.putInt(this.mContext.getContentResolver(), SD_STATUS, 0);
        if (getPackageManager().getApplicationEnabledSetting(SD_KEYGUARD_PACKAGE) != 2) {
            getPackageManager().setApplicationEnabledSetting(SD_KEYGUARD_PACKAGE, 2, 0);
        }
        if (isSharedDeviceKeyguardInstalled()) {
            getPackageManager().setSystemAppState(SD_KEYGUARD_PACKAGE, PackageManager.SYSTEM_APP_STATE_UNINSTALLED);
        }
    }

    /**
     * Force-stops the shared-device keyguard, disables it and marks it uninstalled, then
     * re-enables the stock SystemUI KeyguardService component. Any failure stops the remaining
     * steps and is only logged.
     */
    private void disableSDKeyguard() {
        Log.i(TAG, "disableSDKeyguard");
        try {
            Settings.Secure.putInt(this.mContext.getContentResolver(), SD_STATUS, 1);
            ActivityManagerNative.getDefault().forceStopPackage(SD_KEYGUARD_PACKAGE, 0);
            getPackageManager().setApplicationEnabledSetting(SD_KEYGUARD_PACKAGE, 2, 0);
            getPackageManager().setSystemAppState(SD_KEYGUARD_PACKAGE, PackageManager.SYSTEM_APP_STATE_UNINSTALLED);
            // Without re-enabling this component, turning the mode off would leave the device
            // without its stock keyguard service enabled.
            getPackageManager().setComponentEnabledSetting(new ComponentName(KEYGUARD_PACKAGE, KEYGUARD_CLASS), 1, 1);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The order matters: policies are applied first, then the keyguard package is enabled before
     * its service is started, so the start can resolve the component. The license agent is
     * notified last.
     */
    private void enableSD() {
        Log.i(TAG, "Enabling Shared Devices!");
        Settings.Secure.putInt(this.mContext.getContentResolver(), SD_STATUS, 1);
        applyPolicies();
        enableSDKeyguard();
        startSDKeyguard();
        sendNotificationToKLMSAgent();
    }

    /**
     * Reverses disableSDKeyguard for the shared-device keyguard package only. The stock keyguard
     * component is left as it is.
     */
    private void enableSDKeyguard() {
        Log.i(TAG, "Enabling SD Keyguard!");
        getPackageManager().setApplicationEnabledSetting(SD_KEYGUARD_PACKAGE, 1, 0);
        getPackageManager().setSystemAppState(SD_KEYGUARD_PACKAGE, PackageManager.SYSTEM_APP_STATE_INSTALLED);
    }

    /**
     * Clears the active theme setting, then asks the theme center to apply the default theme,
     * limiting the broadcast to holders of the soft-reset permission.
     */
    private void resetTheme() {
        Settings.System.putString(this.mContext.getContentResolver(), "current_sec_active_themepackage", null);
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.themecenter.APPLY_DEFAULT");
        intent.setPackage("com.samsung.android.themecenter");
        this.mContext.sendBroadcast(intent, "com.sec.android.settings.permission.SOFT_RESET");
    }

    /**
     * Tells the license agent, as the owner user, that the shared-device package is in use with
     * type musd. Failures are logged and never affect enabling.
     */
    private void sendNotificationToKLMSAgent() {
        try {
            Log.i(TAG, "Sending Broadcast to KLMSAgent");
            Intent i = new Intent("com.samsung.action.knox.B2B_NOTIFICATION");
            i.setPackage("com.samsung.klmsagent");
            i.putExtra("packageName", SD_PACKAGE);
            i.putExtra("type", "musd");
            this.mContext.sendBroadcastAsUser(i, UserHandle.OWNER, "com.sec.knox.permission.KLMS_AGENT");
        } catch (Exception e) {
            Log.e(TAG, "Failed to send intent to KLMS Agent. Exception: " + e.getMessage());
        }
    }

    /**
     * Returns the first active device admin whose package equals getSDAgentMDMPackageName. It
     * returns null when there are no admins or no package is known, since equals with null fails.
     */
    private ComponentName findSDAgentMDMComponentName() {
        DevicePolicyManager dpm = (DevicePolicyManager) this.mContext.getSystemService("device_policy");
        List<ComponentName> activeAdmins = dpm.getActiveAdmins();
        String packageName = getSDAgentMDMPackageName();
        if (activeAdmins != null) {
            for (ComponentName componentname : activeAdmins) {
                if (componentname.getPackageName().equals(packageName)) {
                    Log.d(TAG, "findSDAgentMDMComponentName:" + componentname);
                    return componentname;
                }
            }
        }
        return null;
    }

    /**
     * Reads MDMPkgName from the application restrictions set on the shared-device keyguard
     * package. It returns null when the key is absent or the lookup throws.
     */
    private String getSDAgentMDMPackageNameByPolicy() {
        String SDPackageName = null;
        try {
            UserManager userManager = UserManager.get(this.mContext);
            Bundle appRestrictions = userManager.getApplicationRestrictions(SD_KEYGUARD_PACKAGE);
            if (appRestrictions != null && appRestrictions.containsKey("MDMPkgName")) {
                SDPackageName = appRestrictions.getString("MDMPkgName");
            }
            return SDPackageName;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Returns the adminPkg stored in SHAREDDEVICE. When none is stored, it falls back to the
     * managed-configuration package and saves that package, keyed by the admin uid, so later calls
     * read it from storage.
     */
    private String getSDAgentMDMPackageName() {
        String SDPackageName = null;
        try {
            SDPackageName = getEdmStorageProvider().getString("SHAREDDEVICE", "adminPkg", null);
            Log.d(TAG, "getSDAgentMDMPackageName:" + SDPackageName);
            if (SDPackageName == null && (SDPackageName = getSDAgentMDMPackageNameByPolicy()) != null && !SDPackageName.isEmpty()) {
                int SDAgentMDMPkgUid = getSDAgentMDMPackageUid();
                synchronized (this) {
                    this.mValues = new ContentValues();
                    this.mValues.put("adminPkg", SDPackageName);
                    this.mWhere = new ContentValues();
                    this.mWhere.put("adminUid", Integer.valueOf(SDAgentMDMPkgUid));
                    boolean success = getEdmStorageProvider().put("SHAREDDEVICE", this.mValues, this.mWhere);
                    Log.i(TAG, "Put Result: " + success);
                    this.mValues = null;
                    this.mWhere = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return SDPackageName;
    }

    /**
     * Returns the stored adminUid. For a negative stored value, it resolves the
     * managed-configuration package's uid and saves it together with the package.
     */
    private int getSDAgentMDMPackageUid() {
        int mdmPkgUid = Integer.MAX_VALUE;
        try {
            mdmPkgUid = getEdmStorageProvider().getInt("SHAREDDEVICE", "adminUid", null);
            Log.d(TAG, "getSDAgentMDMPackageUid:" + mdmPkgUid);
            // A stored uid below zero triggers the fallback; if no configured package exists, the
            // negative value is mapped to Integer.MAX_VALUE below.
            if (mdmPkgUid < 0) {
                String SDPackageName = getSDAgentMDMPackageNameByPolicy();
                if (SDPackageName != null && !SDPackageName.isEmpty()) {
                    // If the configured package is not installed, this throws; the catch logs it,
                    // and the stored negative value ends up as Integer.MAX_VALUE.
                    mdmPkgUid = getPackageManager().getPackageUid(SDPackageName, 0);
                    synchronized (this) {
                        this.mValues = new ContentValues();
                        this.mValues.put("adminPkg", SDPackageName);
                        this.mWhere = new ContentValues();
                        this.mWhere.put("adminUid", Integer.valueOf(mdmPkgUid));
                        boolean success = getEdmStorageProvider().put("SHAREDDEVICE", this.mValues, this.mWhere);
                        Log.i(TAG, "Put Result: " + success);
                        this.mValues = null;
                        this.mWhere = null;
                    }
                    Log.d(TAG, "getSDAgentMDMPackageUid: mdmPkgUid is " + mdmPkgUid);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        // A negative uid means no admin is stored
        if (mdmPkgUid < 0) {
            return Integer.MAX_VALUE;
        }
        return mdmPkgUid;
    }

    /**
     * True only when the stored enabled column is greater than 0. Read failures are logged and
     * give false.
     */
    private boolean getSharedDevicesState() {
        boolean status = false;
        try {
            Log.i(TAG, "getSharedDevicesState in Service");
            int state = getEdmStorageProvider().getInt("SHAREDDEVICE", "enabled", null);
            Log.i(TAG, "Get Result: " + state);
            if (state > 0) {
                status = true;
            }
            Log.i(TAG, "status: " + status);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return status;
    }

    /**
     * True when managed configuration sets NoLicenseCheck to 1, or when some active admin of user
     * 0 has a package that matches, ignoring case, a package in the license list. It is false when
     * there are no admins or no license info.
     */
    private boolean isActiveMDMPresent() {
        if (isConfiguredByKC()) {
            return true;
        }
        boolean status = false;
        this.mAllLicenseInfo = getELM().getAllLicenseInfo();
        // The admin list is fetched once for the null check and again for the copy that is
        // iterated.
        List list = getEDM().getActiveAdminsInfo(0);
        if (list == null) {
            return false;
        }
        List<EnterpriseDeviceAdminInfo> activeAdminsInfo = new ArrayList<>(getEDM().getActiveAdminsInfo(0));
        if (this.mAllLicenseInfo != null) {
            for (EnterpriseDeviceAdminInfo admin : activeAdminsInfo) {
                String packageName = admin.getReceiver().activityInfo.packageName;
                Log.i(TAG, "Checking license for: " + packageName);
                LicenseInfo[] licenseInfoArr = this.mAllLicenseInfo;
                int length = licenseInfoArr.length;
                int i = 0;
                while (true) {
                    if (i < length) {
                        // Inner scan of the license array for this admin's package; the break on a
                        // match leaves status true, so the outer loop returns on its next check.
                        if (!licenseInfoArr[i].getPackageName().equalsIgnoreCase(packageName)) {
                            i++;
                        } else {
                            Log.i(TAG, packageName + " is Active MDM!");
                            status = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (status) {
                    return status;
                }
            }
        }
        return status;
    }

    /**
     * Managed configuration can bypass the license check when NoLicenseCheck equals 1; any other
     * value, or a missing key, keeps the check.
     */
    private boolean isConfiguredByKC() {
        boolean isConfigured = false;
        Bundle config = getSharedDevicePolicies();
        if (config != null && config.containsKey("NoLicenseCheck") && config.getInt("NoLicenseCheck") == 1) {
            isConfigured = true;
            Log.i(TAG, "isConfiguredByKC: " + true);
        }
        return isConfigured;
    }

    /**
     * Presence test for the keyguard package: getApplicationInfo throws NameNotFoundException when
     * the package is absent.
     */
    private boolean isSharedDeviceKeyguardInstalled() {
        try {
            getPackageManager().getApplicationInfo(SD_KEYGUARD_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Removes every account of userId and blocks on each result. It returns true when there are no
     * accounts, and false when any removal reports false or throws, although the loop still
     * attempts every account.
     */
    private boolean removeAccounts(int userId) {
        AccountManagerFuture<Bundle> future;
        boolean status = true;
        AccountManager am = AccountManager.get(this.mContext);
        if (am == null) {
            return false;
        }
        Account[] accounts = am.getAccountsAsUser(userId);
        for (int i = 0; accounts != null && i < accounts.length; i++) {
            future = am.removeAccount(accounts[i], null, null, null);
            Log.d(TAG, "removeAccounts --- Account deleted: " + accounts[i]);
            if (future != null) {
                try {
                    // getResult waits for the account removal to finish, so this loop runs at the
                    // pace of the authenticators.
                    status &= future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    status = false;
                }
            }
        }
        return status;
    }

    /**
     * Reverses applyPolicies: a failed-attempt limit of 0, biometrics enabled, and wallpaper and
     * lock-screen changes allowed.
     */
    private void removeAppliedPolicies() {
        Log.i(TAG, "Removing applied policies!");
        boolean policiesRemoved = false;
        try {
            // Non-short-circuit & makes all four policy calls run even when an earlier one returns
            // false.
            policiesRemoved = getPasswordPolicy().setMaximumFailedPasswordsForDeviceDisable(0) & getPasswordPolicy().setBiometricAuthenticationEnabled(7, true) & getRestrictionPolicy().allowWallpaperChange(true) & getRestrictionPolicy().setLockScreenState(true);
        } catch (Exception e) {
            Log.e(TAG, "Failed to apply policies. Exception: " + e.getMessage());
        }
        Log.i(TAG, "Policies Removed? " + policiesRemoved);
    }

    /**
     * Returns the managed configuration that the agent's MDM admin set for the shared-device
     * keyguard package. It is null for rejected callers, when no admin component is found, or on
     * error.
     */
    public Bundle getSharedDevicePolicies() {
        Bundle bundle = null;
        if (!checkCallerUID()) {
            return null;
        }
        long token = Binder.clearCallingIdentity();
        // The admin component is cached after the first successful lookup. A null result is looked
        // up again on the next call.
        if (this.mSDAgentMDMComponentName == null) {
            this.mSDAgentMDMComponentName = findSDAgentMDMComponentName();
        }
        ApplicationPolicy applicationPolicy = getEDM().getApplicationPolicy();
        try {
            if (this.mSDAgentMDMComponentName != null) {
                bundle = applicationPolicy.getApplicationRestrictions(this.mSDAgentMDMComponentName, SD_KEYGUARD_PACKAGE);
            } else {
                Log.d(TAG, "getSharedDevicePolicies: ComponentName is null ");
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            bundle = null;
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        return bundle;
    }

    /**
     * Makes sure ADMIN_INFO has a removable admin row for uid 1000, named SD-System, inserting one
     * if absent. It checks the field directly; the constructor has already created the provider
     * through getSharedDevicesState.
     */
    private boolean updateEnterpriseDBForEnableSharedDevice() {
        if (this.mEdmStorageProvider == null) {
            return false;
        }
        boolean isAdminPresent = false;
        try {
            ArrayList<Long> adminList = this.mEdmStorageProvider.getAdminLUidListAsUser(0);
            if (adminList != null) {
                Iterator<Long> it = adminList.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Long userId = it.next();
                    // An existing row for uid 1000 is reused, so repeated enables do not insert
                    // duplicates.
                    if (userId != null && userId.longValue() == 1000L) {
                        Log.d(TAG, "default admin uid already exist");
                        isAdminPresent = true;
                        break;
                    }
                }
            }
            if (isAdminPresent) {
                return true;
            }
            ContentValues data = new ContentValues();
            data.put("adminUid", Integer.valueOf(1000));
            data.put("adminName", "SD-System");
            data.put("canRemove", true);
            ContentValues where = new ContentValues();
            where.put("adminUid", Integer.valueOf(1000));
            if (this.mEdmStorageProvider.putValues("ADMIN_INFO", data, where)) {
                Log.d(TAG, "success default admin uid");
                return true;
            }
            Log.d(TAG, "insert admin info table - DB operation failed");
            return false;
        } catch (Exception e) {
            Log.d(TAG, "failed to update default admin uid : " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns 0 on success, -1 for a rejected caller or a failed write, -2 when enabling without
     * an active MDM, -4 in DeX mode, or the runtime-permission result after enabling. Example:
     * disabling with no MDM present and a good write leaves status at -1, since only the enable
     * path sets -2 and 0 needs an MDM.
     */
    public int setSharedDeviceState(ContextInfo contextinfo, int uid, boolean enable) {
        int status = -1;
        Log.i(TAG, "setSharedDeviceState in Service: " + enable);
        if (enable) {
            try {
                // Enabling is allowed only for the platform-signed agent package calling from its
                // own uid; disabling needs uid 1000.
                if (!checkSDSignature() || getPackageManager().getPackageUid("com.sec.enterprise.knox.shareddevice", 0) != Binder.getCallingUid()) {
                    Log.e(TAG, "Calling UID is Unauthorized!");
                    return -1;
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return -1;
            }
        } else if (Binder.getCallingUid() != 1000) {
            Log.e(TAG, "Calling UID is Unauthorized!");
            return -1;
        }
        if (enable && SemDesktopModeManager.isDesktopMode()) {
            Log.d(TAG, "Shared Device does not support Samsung DeX mode.");
            return -4;
        }
        // The license and admin lookups run under this service's identity, and the caller's
        // identity is restored before continuing.
        long origId = Binder.clearCallingIdentity();
        boolean isMDMPresent = false;
        try {
            isMDMPresent = isActiveMDMPresent();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            Binder.restoreCallingIdentity(origId);
        }
        Log.i(TAG, "Active MDM Present: " + isMDMPresent);
        // When no admin uid was ever resolved, the agent's own uid keys the SHAREDDEVICE row.
        if (this.mSDAgentInstallerPackageUid == Integer.MAX_VALUE) {
            try {
                Log.i(TAG, "managed configuration is not configured! so setting SDAgent as Default ID");
                this.mSDAgentInstallerPackageUid = getPackageManager().getPackageUid("com.sec.enterprise.knox.shareddevice", 0);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        // Enabling without an active MDM is turned into a disable: the row is written with enabled
        // 0, the disable path below runs, and -2 is returned.
        if (enable && !isMDMPresent) {
            enable = false;
            Log.i(TAG, "Setting Shared Device state to: " + enable);
            status = -2;
        }
        boolean dbStatus = false;
        try {
            // Without the uid 1000 admin row, the call stops here with -1, before SHAREDDEVICE is
            // touched.
            if (!updateEnterpriseDBForEnableSharedDevice()) {
                Log.d(TAG, "update db failed");
                return -1;
            }
            synchronized (this) {
                this.mValues = new ContentValues();
                this.mValues.put("adminUid", Integer.valueOf(this.mSDAgentInstallerPackageUid));
                if (enable) {
                    this.mValues.put("enabled", 1);
                } else {
                    this.mValues.put("enabled", 0);
                }
                this.mWhere = new ContentValues();
                this.mWhere.put("adminUid", Integer.valueOf(this.mSDAgentInstallerPackageUid));
                dbStatus = getEdmStorageProvider().put("SHAREDDEVICE", this.mValues, this.mWhere);
                Log.i(TAG, "Put Result: " + dbStatus);
                this.mValues = null;
                this.mWhere = null;
            }
            // 0 needs both a successful write and an MDM, so a disable request with no MDM still
            // reports -1 even though the disable path runs.
            if (dbStatus && isMDMPresent) {
                status = 0;
            }
            Log.i(TAG, "status: " + status);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        long token = Binder.clearCallingIdentity();
        try {
            if (dbStatus && enable) {
                this.mSharedDevicesState = true;
                sSharedDevicesStateInternal = true;
                KeyguardManager semKeyguard = (KeyguardManager) this.mContext.getSystemService("keyguard");
                if (semKeyguard != null) {
                    Log.d(TAG, "Dismiss default keyguard");
                    // The stock keyguard is dismissed through the window manager before the
                    // shared-device keyguard is started.
                    WindowManagerGlobal.getWindowManagerService().dismissKeyguard(null, null);
                }
                enableSD();
                // The enable status becomes the runtime-permission result, replacing the earlier
                // 0.
                status = applyRuntimePermissionsToSDAgent();
            } else if (dbStatus && !enable) {
                disableSDKeyguard();
                this.mSharedDevicesState = false;
                sSharedDevicesStateInternal = false;
                removeAppliedPolicies();
                Settings.Secure.putInt(this.mContext.getContentResolver(), SD_STATUS, 0);
            }
            return status;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return status;
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * Grants the agent's runtime permissions and maps the policy codes: -4 and -1 pass through, -3
     * and -2 become -3, 0 stays 0, and any other code becomes -3.
     */
    private int applyRuntimePermissionsToSDAgent() {
        int runtimePermissionStatus = getEDM().getApplicationPolicy().applyRuntimePermissions(new AppIdentity(SD_PACKAGE, null), null, 1);
        switch (runtimePermissionStatus) {
            case -4:
                Log.d(TAG, "Application not compiled with M");
                return -4;
            case -3:
                Log.d(TAG, "Failed because of invalid signature");
                return -3;
            case -2:
                Log.d(TAG, "Failed for an unknown reason");
                return -3;
            case -1:
                Log.d(TAG, "Failed because of invalid input");
                return -1;
            case 0:
                Log.d(TAG, "Runtime permissions applied successfully");
                return 0;
            default:
                Log.d(TAG, "permissions not applied");
                return -3;
        }
    }

    public boolean isSharedDeviceEnabled() {
        return this.mSharedDevicesState;
    }

    /**
     * Static form for code without an instance; callers that fail checkCallerUID always get false.
     */
    public static boolean isSharedDeviceEnabledInternal() {
        if (checkCallerUID()) {
            return sSharedDevicesStateInternal;
        }
        return false;
    }

    /**
     * True once killApplicationProcess is issued on an available activity manager; false when
     * there is none or the remote call fails.
     */
    private boolean forceStopApp(String packageName, int userId) {
        boolean stopStatus = false;
        Log.d(TAG, "forceStopApp is called");
        try {
            IActivityManager activityManager = ActivityManagerNative.getDefault();
            if (activityManager != null) {
                activityManager.killApplicationProcess(packageName, userId);
                stopStatus = true;
            }
            return stopStatus;
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException on force stop");
            return false;
        }
    }

    /**
     * Starts SharedDeviceKeyguardService in the keyguard package as the owner user, passing event
     * flag 16 in the extra.
     */
    private void startSDKeyguard() {
        Log.i(TAG, "Launching SD Keyguard!");
        Intent intent = new Intent();
        intent.putExtra("SharedDeviceKeyguardEventFlag", 16);
        intent.setComponent(new ComponentName(SD_KEYGUARD_PACKAGE, SD_KEYGUARD_PACKAGE + ".SharedDeviceKeyguardService"));
        this.mContext.startServiceAsUser(intent, UserHandle.OWNER);
    }

    /**
     * Builds a non-cancelable, indeterminate progress dialog with a system window type, so it can
     * be shown from a broadcast receiver context.
     */
    private void showProgressDialog(Context context) {
        Log.i(TAG, "Creating ProgressDialog!");
        this.mDialog = new ProgressDialog(context, 5);
        this.mDialog.setCancelable(false);
        this.mDialog.setIndeterminate(true);
        // Framework string resource for the progress message
        this.mDialog.setMessage(this.mContext.getText(17040120));
        this.mDialog.setProgressStyle(0);
        this.mDialog.getWindow().setType(2008);
        Log.i(TAG, "Displaying ProgressDialog!");
        this.mDialog.show();
    }

    /**
     * Blocks until SharedDeviceManager finishes sign-out. Policies are lifted during sign-out and
     * applied again afterwards even when sign-out fails or is interrupted.
     */
    public boolean signOutUser(boolean userSwitch) {
        boolean status = false;
        if (!checkCallerUID()) {
            return false;
        }
        // The limit is captured before removeAppliedPolicies sets it to 0, so applyPolicies later
        // restores the admin's value instead of the default.
        this.mMaxAttempts = getPasswordPolicy().getMaximumFailedPasswordsForDeviceDisable();
        removeAppliedPolicies();
        try {
            Log.i(TAG, "signOutUser in Service\nUser Switch: " + userSwitch);
            // The sign-out flag is loaded before the worker runs, so clearData calls during
            // sign-out see it; it is reset to 0 at the end.
            this.isAttemptSignOut = Settings.System.getInt(this.mContext.getContentResolver(), "shared_device_atmpt_signout", 0);
            CountDownLatch latch = new CountDownLatch(1);
            SignOutUserThread signOutUserThread = new SignOutUserThread(this.mContext, latch, userSwitch);
            signOutUserThread.start();
            latch.await();
            status = signOutUserThread.isSuccessful();
            if (clearAllNotifications(0)) {
                Log.d(TAG, "clear all notification is successful");
            }
        } catch (InterruptedException e) {
            Log.e(TAG, e.toString());
        }
        applyPolicies();
        Settings.System.putInt(this.mContext.getContentResolver(), "shared_device_atmpt_signout", 0);
        return status;
    }

    /**
     * Returns right away: the sign-in notice is delivered on a NotifyThread and its outcome is
     * only logged.
     */
    public void notifyUserSignedIn(UserCredentials userCredentials) {
        if (!checkCallerUID()) {
            return;
        }
        long token = Binder.clearCallingIdentity();
        try {
            Log.i(TAG, "notifyUserSignedIn in Service");
            clearRecentTasks();
            new NotifyThread(this.mContext, userCredentials).start();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * Blocks until the worker finishes and returns its status, where 0 means authenticated. It
     * returns -1 for rejected callers, on interruption, or when SharedDeviceManager throws.
     */
    public int performUserAuthentication(UserCredentials userCredentials) {
        int authStatus = -1;
        if (!checkCallerUID()) {
            return -1;
        }
        try {
            Log.i(TAG, "performUserAuthentication in Service");
            CountDownLatch latch = new CountDownLatch(1);
            PerformUserAuthenticationThread performUserAuthenticationThread = new PerformUserAuthenticationThread(this.mContext, latch, userCredentials);
            performUserAuthenticationThread.start();
            latch.await();
            return performUserAuthenticationThread.getAuthStatus();
        } catch (InterruptedException e) {
            Log.e(TAG, e.toString());
            return authStatus;
        }
    }

    /**
     * Relays a broadcast on behalf of the platform-signed agent, with or without a receiver
     * permission. Intents from any other caller are dropped without an error.
     */
    public void sendIntentforBroadcast(Intent intent, String permission) {
        if (intent == null) {
            Log.d(TAG, "sendIntentforBroadcast: Failed due to intent value: " + intent);
            return;
        }
        String callingPackage = getPackageManager().getNameForUid(Binder.getCallingUid());
        Log.i(TAG, "sendIntentforBroadcast in Service called by: '" + callingPackage + "'!");
        if (callingPackage.equalsIgnoreCase("com.sec.enterprise.knox.shareddevice") && checkSDSignature()) {
            Log.d(TAG, "Sending Intent! " + intent.getAction());
            if (permission != null) {
                this.mContext.sendBroadcast(intent, permission);
            } else {
                this.mContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * True when the agent package's signature matches android's, as a checkSignatures result of 0.
     */
    private boolean checkSDSignature() {
        boolean platformSigned = getPackageManager().checkSignatures("android", "com.sec.enterprise.knox.shareddevice") == 0;
        Log.i(TAG, "Is SD Agent platform signed: " + platformSigned);
        return platformSigned;
    }

    /**
     * With deleteAll false, deletes the aliases that the CCM service reports as keychain-marked
     * for the caller; with true, deletes every CCM certificate alias. The result is the outcome of
     * the last deletion only, and false when none ran.
     */
    private boolean deleteUserInstalledCerts(int userId, boolean deleteAll) {
        boolean certificatesDeleted = false;
        try {
            EnterpriseKnoxManager pEnterpriseKnoxManager = EnterpriseKnoxManager.getInstance();
            if (pEnterpriseKnoxManager != null) {
                ClientCertificateManager ccm = pEnterpriseKnoxManager.getClientCertificateManagerPolicy(this.mContext);
                List<String> keychain_uli = null;
                if (getCCMService() != null) {
                    ContextInfo contextInfo = new ContextInfo(Binder.getCallingUid());
                    keychain_uli = this.mCCMService.getKeyChainMarkedAliases(contextInfo);
                }
                if (!deleteAll) {
                    if (keychain_uli != null && keychain_uli.size() > 0) {
                        for (int i = 0; i < keychain_uli.size(); i++) {
                            Log.d(TAG, "keychain user" + keychain_uli.get(i));
                            certificatesDeleted = ccm.deleteCertificate(keychain_uli.get(i));
                        }
                    }
                } else {
                    List<String> all_uli = ccm.getCertificateAliases();
                    if (all_uli != null && all_uli.size() > 0) {
                        for (int i2 = 0; i2 < all_uli.size(); i2++) {
                            Log.d(TAG, "all certs" + all_uli.get(i2));
                            certificatesDeleted = ccm.deleteCertificate(all_uli.get(i2));
                        }
                    }
                }
            }
            return certificatesDeleted;
        } catch (Exception e) {
            e.printStackTrace();
            return certificatesDeleted;
        }
    }

    /**
     * Lazy getters below create each manager or service handle on first use and reuse it
     * afterwards; a null from the system stays cached only until the next call tries again.
     */
    private EnterpriseDeviceManager getEDM() {
        if (this.mEDM == null) {
            this.mEDM = (EnterpriseDeviceManager) this.mContext.getSystemService("enterprise_policy_new");
        }
        return this.mEDM;
    }

    private PasswordPolicy getPasswordPolicy() {
        if (this.mPasswordPolicy == null) {
            this.mPasswordPolicy = getEDM().getPasswordPolicy();
        }
        return this.mPasswordPolicy;
    }

    private EnterpriseLicenseManager getELM() {
        if (this.mELM == null) {
            this.mELM = EnterpriseLicenseManager.getInstance(this.mContext);
        }
        return this.mELM;
    }

    private RestrictionPolicy getRestrictionPolicy() {
        if (this.mRestrictionPolicy == null) {
            this.mRestrictionPolicy = getEDM().getRestrictionPolicy();
        }
        return this.mRestrictionPolicy;
    }

    private LockPatternUtils getLockPatternUtils() {
        if (this.mLockPatternUtils == null) {
            this.mLockPatternUtils = new LockPatternUtils(this.mContext);
        }
        return this.mLockPatternUtils;
    }

    private PackageManager getPackageManager() {
        if (this.mPackageManager == null) {
            this.mPackageManager = this.mContext.getPackageManager();
        }
        return this.mPackageManager;
    }

    private ActivityManagerService getActivityManagerService() {
        if (this.mActivityManagerService == null) {
            this.mActivityManagerService = (ActivityManagerService) ServiceManager.getService("activity");
        }
        return this.mActivityManagerService;
    }

    /**
     * Binder lookup for the CCM policy service. Failures leave the field null, and
     * deleteUserInstalledCerts then skips keychain aliases.
     */
    private IClientCertificateManager getCCMService() {
        if (this.mCCMService == null) {
            try {
                this.mCCMService = IClientCertificateManager.Stub.asInterface(ServiceManager.getService("knox_ccm_policy"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.mCCMService;
    }

    private DeviceSecurityPolicy getDeviceSecurityPolicy() {
        if (this.mDeviceSecurityPolicy == null) {
            this.mDeviceSecurityPolicy = getEDM().getDeviceSecurityPolicy();
        }
        return this.mDeviceSecurityPolicy;
    }

    private EdmStorageProvider getEdmStorageProvider() {
        if (this.mEdmStorageProvider == null) {
            this.mEdmStorageProvider = new EdmStorageProvider(this.mContext);
        }
        return this.mEdmStorageProvider;
    }

    private KeyStore getKeyStore() {
        if (this.mKeyStore == null) {
            this.mKeyStore = KeyStore.getInstance();
        }
        return this.mKeyStore;
    }

    /**
     * Only the platform-signed agent package may call. Each requested bit is attempted in turn,
     * and only the bits that succeeded come back. Example: option 27 (1+2+8+16) with a failing
     * keystore clear returns 26.
     */
    public int clearData(int option) {
        String callingPackage = getPackageManager().getNameForUid(Binder.getCallingUid());
        int clearDataStatus = 0;
        Log.i(TAG, "clearData in Service called by: '" + callingPackage + "'!");
        if (!callingPackage.equalsIgnoreCase("com.sec.enterprise.knox.shareddevice") || !checkSDSignature()) {
            Log.e(TAG, "clearData failure due to invalid calling package: '" + callingPackage + "'!");
        } else {
            long token = Binder.clearCallingIdentity();
            try {
                // Each option bit requests one cleanup step; the result carries the bits that succeeded
                if (this.isAttemptSignOut != 1 && (option & 1) > 0 && deleteAndroidKeystoreCertificates()) {
                    clearDataStatus |= 1;
                }
                if ((option & 16) > 0 && clearRecentTasks()) {
                    clearDataStatus |= 16;
                }
                if ((option & 2) > 0 && clearClipboardData()) {
                    clearDataStatus |= 2;
                }
                if ((option & 4) > 0 && forceStopApp("com.android.phone", 1001)) {
                    clearDataStatus |= 4;
                }
                // The theme reset is fire-and-forget, so bit 8 is always reported once it is
                // requested.
                if ((option & 8) > 0) {
                    resetTheme();
                    clearDataStatus |= 8;
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                Binder.restoreCallingIdentity(token);
            }
        }
        Log.i(TAG, "clearData status: " + clearDataStatus);
        return clearDataStatus;
    }

    /**
     * Per-user cleanup, with the same caller rule as clearData: bit 32 removes accounts, 64
     * deletes keychain-marked certificates and 128 deletes all CCM certificates. Example: option
     * 96 with account removal failing returns 64 when certificates were deleted.
     */
    public int clearDataWithUserID(int option, int userID) {
        String callingPackage = getPackageManager().getNameForUid(Binder.getCallingUid());
        int clearDataStatus = 0;
        Log.i(TAG, "clearData in Service called by: '" + callingPackage + "'!");
        if (!callingPackage.equalsIgnoreCase("com.sec.enterprise.knox.shareddevice") || !checkSDSignature()) {
            Log.e(TAG, "clearData failure due to invalid calling package: '" + callingPackage + "'!");
        } else {
            long token = Binder.clearCallingIdentity();
            try {
                if ((option & 32) > 0 && removeAccounts(userID)) {
                    clearDataStatus |= 32;
                }
                if ((option & 64) > 0 && deleteUserInstalledCerts(userID, false)) {
                    clearDataStatus |= 64;
                }
                if ((option & 128) > 0 && deleteUserInstalledCerts(userID, true)) {
                    clearDataStatus |= 128;
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                Binder.restoreCallingIdentity(token);
            }
        }
        Log.i(TAG, "clearData status: " + clearDataStatus);
        return clearDataStatus;
    }

    /**
     * Registers a binder with ServiceManager under the given name; any Throwable is logged and
     * swallowed.
     */
    public void notifyToAddSystemService(String name, IBinder service) {
        try {
            ServiceManager.addService(name, service);
            Log.d(TAG, "Shared Device service is added: " + name);
        } catch (Throwable e) {
            Log.e(TAG, "Failure add service" + e);
            e.printStackTrace();
        }
    }

    /**
     * Creates the scrim view on first use, shared with hideScrim, then shows it.
     */
    public void showScrim() {
        Log.d(TAG, " show scrim");
        if (this.mSharedDeviceKeyguardScrim == null) {
            this.mSharedDeviceKeyguardScrim = new SharedDeviceKeyguardScrimView(this.mContext);
        }
        this.mSharedDeviceKeyguardScrim.showScrim(false);
    }

    public void hideScrim() {
        Log.d(TAG, " hide scrim");
        if (this.mSharedDeviceKeyguardScrim == null) {
            this.mSharedDeviceKeyguardScrim = new SharedDeviceKeyguardScrimView(this.mContext);
        }
        this.mSharedDeviceKeyguardScrim.hideScrim();
    }

    /**
     * Loads the enable flag from storage into both the instance and static fields, then registers
     * the package receiver for the owner user. Creating the storage provider here is what
     * updateEnterpriseDBForEnableSharedDevice relies on.
     */
    public EnterpriseSharedDevicePolicy(Context context) {
        this.mLockPatternUtils = null;
        this.mSDAgentMDMComponentName = null;
        this.mAllLicenseInfo = null;
        this.mCCMService = null;
        this.mSDAgentInstallerPackageUid = Integer.MAX_VALUE;
        this.mTimaVersion = "0";
        this.mMaxAttempts = 0;
        this.TIMA_SERVICE = "tima";
        this.mContext = context.getApplicationContext();
        sContextStatic = context.getApplicationContext();
        this.mSharedDevicesState = getSharedDevicesState();
        sSharedDevicesStateInternal = getSharedDevicesState();
        Log.i(TAG, "Tima Version:" + this.mTimaVersion);
        SDAgentPackageStateReceiver sdAgentStateReceiver = new SDAgentPackageStateReceiver();
        IntentFilter sdAgentStateFilter = new IntentFilter();
        sdAgentStateFilter.addAction("android.intent.action.PACKAGE_ADDED");
        sdAgentStateFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        sdAgentStateFilter.addDataScheme("package");
        Log.i(TAG, "Registering broadcast SDAgentPackageStateReceiver!");
        this.mContext.registerReceiverAsUser(sdAgentStateReceiver, UserHandle.OWNER, sdAgentStateFilter, null, null);
    }

    /**
     * Applies the shared-mode restrictions: password limit, biometrics off, and wallpaper and
     * lock-screen changes blocked. The non-short-circuit & runs all three even if one fails.
     */
    private void applyPolicies() {
        Log.i(TAG, "Applying Policies!");
        boolean policiesApplied = false;
        try {
            policiesApplied = applyPasswordPolicy(this.mMaxAttempts) & getRestrictionPolicy().allowWallpaperChange(false) & getRestrictionPolicy().setLockScreenState(false);
        } catch (Exception e) {
            Log.e(TAG, "Failed to apply policies. Exception: " + e.getMessage());
        }
        Log.i(TAG, "Policies Applied? " + policiesApplied);
    }

    /**
     * At boot only the lock-screen restriction is set again; the password policy is not re-applied
     * here.
     */
    private boolean applyPoliciesOnBoot() {
        Log.i(TAG, "Applying Policies On Boot!");
        boolean policiesApplied = false;
        try {
            policiesApplied = getRestrictionPolicy().setLockScreenState(false);
        } catch (Exception e) {
            Log.e(TAG, "Failed to apply policies on boot. Exception: " + e.getMessage());
        }
        Log.i(TAG, "Policies Applied on boot? " + policiesApplied);
        return policiesApplied;
    }
}
