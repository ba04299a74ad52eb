/*
 * Copies an old container's password policy values into the live device policy and password policy
 * services, but only for callers that pass the migration agent check. migrateEcppDB first checks
 * the caller. It then confirms that the storage provider holds admin data for the old container
 * and runs a fixed series of copy helpers. Each helper has its own try, so one failure doesn't
 * stop the rest. Each helper reads one value from EcppStorageProvider, clears the binder calling
 * identity, and writes the value through IDevicePolicyManagerExt or IPasswordPolicy, using the
 * providers and service proxies held by the shared instance.
 */
package com.android.server.enterprise;

import android.app.ActivityManager;
import android.app.ActivityManagerExt;
import android.app.admin.IDevicePolicyManager;
import android.app.admin.IDevicePolicyManagerExt;
import android.app.admin.IDevicePolicyManager.Stub;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;

import com.android.server.enterprise.log.Log;
import com.android.server.enterprise.storage.EcppStorageProvider;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.devicesecurity.IPasswordPolicy;

public class EcppMigrationManager {
    private static final String CONTAINER_MIGRATION_AGENT_PACKAGE_NAME = "com.sec.knox.containeragent";
    /**
     * Container ids for the storage provider reads; migrateEcppDB passes the literal 1, the same
     * value as OLD_CONTAINER_ID, to every helper.
     */
    public static final int NEW_CONTAINER_ID = 0;
    public static final int OLD_CONTAINER_ID = 1;
    private static final String TAG = "EcppMigrationManager";
    /**
     * Shared instance, created lazily and read or written only while holding the class lock in
     * getInstance.
     */
    private static EcppMigrationManager mInstance;
    private Context mContext;
    /**
     * Proxy looked up once in the constructor; if the service was not registered then, asInterface
     * receives null and this stays null, so the helpers that use it skip their write.
     */
    private IDevicePolicyManager mDPMService;
    private EcppStorageProvider mEcppStorageProvider;
    private EdmStorageProvider mEdmStorageProvider;
    private IPasswordPolicy mPasswordPolicyService;

    private EcppMigrationManager(Context context) {
        this.mEcppStorageProvider = null;
        this.mEdmStorageProvider = null;
        this.mContext = null;
        this.mPasswordPolicyService = null;
        this.mDPMService = null;
        this.mContext = context;
        this.mEcppStorageProvider = new EcppStorageProvider(context);
        this.mEdmStorageProvider = new EdmStorageProvider(this.mContext);
        // Looks up the services by their registered names "device_policy" and "password_policy"; a
        // service missing at this moment leaves its field null for the life of the instance.
        this.mDPMService = Stub.asInterface(ServiceManager.getService("device_policy"));
        this.mPasswordPolicyService = IPasswordPolicy.Stub.asInterface(ServiceManager.getService("password_policy"));
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards; the context
     * passed on later calls is ignored.
     */
    static EcppMigrationManager getInstance(Context context) {
        EcppMigrationManager ecppMigrationManager;
        synchronized (EcppMigrationManager.class) {
            if (mInstance == null) {
                mInstance = new EcppMigrationManager(context);
            }
            ecppMigrationManager = mInstance;
        }
        return ecppMigrationManager;
    }

    /**
     * Returns true only if container data exists and every helper except copyPasswordQuality
     * finished without throwing. For example, if only copyPasswordHistoryLength throws, the other
     * values are still written but the result is false.
     */
    public boolean migrateEcppDB(ComponentName componentName, int user, long version) throws SecurityException {
        // Runs before any storage read, so an unauthorised caller gets a SecurityException and
        // nothing is copied.
        enforceMigrationAgentSecurityCheck();
        // The long version is narrowed to int for the first ContextInfo argument; values outside
        // the int range keep only their low 32 bits. This ContextInfo is used only by the
        // visibility and failed-passwords-for-disable helpers.
        ContextInfo contextInfo = new ContextInfo((int) version, 0);
        boolean foundContainerData;
        try {
            // A failed lookup is logged and ends the migration with false, before any value is
            // copied.
            foundContainerData = findContainerData(1, componentName);
        } catch (Exception e) {
            Log.w(TAG, "Exception in finding container data, Returning!!", e);
            return false;
        }
        // No stored admin for this component in the old container means there is nothing to
        // migrate, so no service is touched.
        if (!foundContainerData) {
            return false;
        }
        try {
            copyPasswordMinimumLength(1, user, componentName);
        } catch (Exception e) {
            Log.w(TAG, "Exception in copyPasswordMinimumLength()", e);
            foundContainerData = false;
        }
        try {
            copyPasswordMinimumLetters(1, user, componentName);
        } catch (Exception e) {
            Log.w(TAG, "Exception in copyPasswordMinimumLetters()", e);
            foundContainerData = false;
        }
        try {
            copyPasswordMinimumNonLetter(1, user, componentName);
        } catch (Exception e) {
            Log.w(TAG, "Exception in copyPasswordMinimumNonLetter()", e);
            foundContainerData = false;
        }
        try {
            copyPasswordMinimumNumeric(1, user, componentName);
        } catch (Exception e) {
            Log.w(TAG, "Exception in copyPasswordMinimumNumeric()", e);
            foundContainerData = false;
        }
        try {
            copyPasswordMinimumSymbols(1, user, componentName);
        } catch (Exception e) {
            Log.w(TAG, "Exception in copyPasswordMinimumSymbols()", e);
            foundContainerData = false;
        }
        // The only step whose failure is logged without clearing the result, so a quality copy
        // error still allows a true return.
        try {
            copyPasswordQuality(1, user, componentName);
        } catch (Exception e) {
            Log.w(TAG, "Exception in copyPasswordQuality()", e);
        }
        try {
            copyPasswordVisible(1, contextInfo);
        } catch (Exception e) {
            Log.w(TAG, "Exception in copyPasswordVisible()", e);
            foundContainerData = false;
        }
        // A NumberFormatException from this step is logged at debug level as an unset policy, but
        // it still makes the result false, like any other exception.
        try {
            copyPasswordHistoryLength(1, user, componentName);
        } catch (NumberFormatException e) {
            Log.d(TAG, "copyPasswordHistoryLength(): Policy not yet set");
            foundContainerData = false;
        } catch (Exception e) {
            Log.w(TAG, "Exception in copyPasswordHistoryLength()", e);
            foundContainerData = false;
        }
        try {
            copyMaximumFailedPasswordsForWipe(1, user, componentName);
        } catch (Exception e) {
            Log.w(TAG, "Exception in copyMaximumFailedPasswordsForWipe()", e);
            foundContainerData = false;
        }
        try {
            copyMaximumFailedPasswordsForDisable(1, contextInfo, componentName);
        } catch (Exception e) {
            Log.w(TAG, "Exception in copyMaximumFailedPasswordsForDisable()", e);
            foundContainerData = false;
        }
        try {
            copyMaximumTimeToLockPassword(1, user, componentName);
        } catch (NumberFormatException e) {
            Log.d(TAG, "copyMaximumTimeToLockPassword(): Policy not yet set");
            foundContainerData = false;
        } catch (Exception e) {
            Log.w(TAG, "Exception in copyMaximumTimeToLockPassword()", e);
            foundContainerData = false;
        }
        try {
            copyPasswordExpirationTimeout(1, user, componentName);
        } catch (NumberFormatException e) {
            Log.d(TAG, "copyPasswordExpirationTimeout(): Policy not yet set");
            foundContainerData = false;
        } catch (Exception e) {
            Log.w(TAG, "Exception in copyPasswordExpirationTimeout()", e);
            foundContainerData = false;
        }
        // The final result is logged before being returned to the agent.
        StringBuilder sb = new StringBuilder();
        sb.append("migrateEcppDB return : ");
        sb.append(foundContainerData);
        Log.d(TAG, sb.toString());
        return foundContainerData;
    }

    /**
     * Passes only when the calling uid is 1000 (the Android system uid), the package manager knows
     * a name for that uid, and the process with the calling pid belongs to the agent package
     * constant. Because uid 1000 is shared by system packages, the pid-based package name is what
     * singles out the agent.
     */
    private void enforceMigrationAgentSecurityCheck() {
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();
        // Finds the package by the caller's pid among running app processes; it is logged before
        // the check so that rejected callers are traced too.
        String currentApp = ActivityManagerExt.getPackageFromAppProcesses((ActivityManager) this.mContext.getSystemService("activity"), pid);
        StringBuilder sb = new StringBuilder();
        sb.append("check permission for : ");
        sb.append(currentApp);
        Log.d(TAG, sb.toString());
        // getNameForUid returns null for a uid with no package, and the check then fails.
        String packageName = this.mContext.getPackageManager().getNameForUid(uid);
        if (uid == 1000 && packageName != null && CONTAINER_MIGRATION_AGENT_PACKAGE_NAME.equals(currentApp)) {
            return;
        }
        StringBuilder detailMessage = new StringBuilder();
        detailMessage.append("No Container Migration Permission to calling Package : ");
        // The message carries both the uid-derived name and the pid-derived package, so a mismatch
        // between them is visible.
        detailMessage.append(packageName);
        detailMessage.append(",");
        detailMessage.append(currentApp);
        throw new SecurityException(detailMessage.toString());
    }

    /**
     * The first argument is a container id (migrateEcppDB passes 1); the provider reports whether
     * an admin record exists for it and the component.
     */
    private boolean findContainerData(int devicePolicy, ComponentName who) {
        return this.mEcppStorageProvider.findContainerAdmin(devicePolicy, who);
    }

    /**
     * Each copy helper follows this pattern: read from the old container with the caller's
     * identity, then clear the identity so the service call is made as this process, not as the
     * agent.
     */
    private void copyPasswordMinimumLength(int oldContainerId, int user, ComponentName who) {
        int passwordMinimumLength = this.mEcppStorageProvider.getPasswordMinimumLength(oldContainerId, who);
        long ident = Binder.clearCallingIdentity();
        if (this.mDPMService != null) {
            try {
                // A RemoteException is logged and swallowed here, so migrateEcppDB counts this
                // step as successful; only exceptions from the storage read or of other kinds
                // reach it.
                IDevicePolicyManagerExt.setPasswordMinimumLengthMDM(this.mDPMService, who, passwordMinimumLength, user);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            } finally {
                // Restores the agent's identity once the service call returns or fails, so later
                // checks in this binder call see the real caller.
                Binder.restoreCallingIdentity(ident);
            }
        }
    }

    /**
     * Same pattern as copyPasswordMinimumLength, applied to the minimum letter count.
     */
    private void copyPasswordMinimumLetters(int oldContainerId, int user, ComponentName who) {
        int minPasswordLetters = this.mEcppStorageProvider.getPasswordMinimumLetters(oldContainerId, who);
        long ident = Binder.clearCallingIdentity();
        if (this.mDPMService != null) {
            try {
                IDevicePolicyManagerExt.setPasswordMinimumLettersMDM(this.mDPMService, who, minPasswordLetters, user);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
    }

    /**
     * Same pattern, applied to the minimum count of non-letter characters.
     */
    private void copyPasswordMinimumNonLetter(int oldContainerId, int user, ComponentName who) {
        int minPasswordNonLetter = this.mEcppStorageProvider.getPasswordMinimumNonLetter(oldContainerId, who);
        long ident = Binder.clearCallingIdentity();
        if (this.mDPMService != null) {
            try {
                IDevicePolicyManagerExt.setPasswordMinimumNonLetterMDM(this.mDPMService, who, minPasswordNonLetter, user);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
    }

    /**
     * Same pattern, applied to the minimum digit count.
     */
    private void copyPasswordMinimumNumeric(int oldContainerId, int user, ComponentName who) {
        int minPasswordNumeric = this.mEcppStorageProvider.getPasswordMinimumNumeric(oldContainerId, who);
        long ident = Binder.clearCallingIdentity();
        if (this.mDPMService != null) {
            try {
                IDevicePolicyManagerExt.setPasswordMinimumNumericMDM(this.mDPMService, who, minPasswordNumeric, user);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
    }

    /**
     * Same pattern, applied to the minimum symbol count.
     */
    private void copyPasswordMinimumSymbols(int oldContainerId, int user, ComponentName who) {
        int minPasswordSymbols = this.mEcppStorageProvider.getPasswordMinimumSymbols(oldContainerId, who);
        long ident = Binder.clearCallingIdentity();
        if (this.mDPMService != null) {
            try {
                IDevicePolicyManagerExt.setPasswordMinimumSymbolsMDM(this.mDPMService, who, minPasswordSymbols, user);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
    }

    /**
     * Same pattern, applied to password quality; migrateEcppDB ignores failures of this helper
     * when computing its result.
     */
    private void copyPasswordQuality(int oldContainerId, int user, ComponentName who) {
        int passwordQuality = this.mEcppStorageProvider.getPasswordQuality(oldContainerId, who);
        long ident = Binder.clearCallingIdentity();
        if (this.mDPMService != null) {
            try {
                IDevicePolicyManagerExt.setPasswordQualityMDM(this.mDPMService, who, passwordQuality, user);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
    }

    /**
     * Unlike the other helpers, the stored visibility flag is read by container id alone, with no
     * component, and is written through the password policy service using the ContextInfo instead
     * of a user id.
     */
    private void copyPasswordVisible(int oldContainerId, ContextInfo contextInfo) {
        boolean passwordVisible = this.mEcppStorageProvider.isPasswordVisisbilityEnabled(oldContainerId);
        long ident = Binder.clearCallingIdentity();
        if (this.mPasswordPolicyService != null) {
            try {
                // Derives the user from mCallerUid by the standard per-user uid range; for
                // example, uid 1010123 gives user 10.
                int userId = UserHandle.getUserId(contextInfo.mCallerUid);
                boolean oldPasswordVisibilityValue = this.mPasswordPolicyService.isPasswordVisibilityEnabledAsUser(userId);
                if (!oldPasswordVisibilityValue) {
                    // Reset a stored "disabled" entry of this admin before applying the current value
                    ContentValues selection = new ContentValues();
                    selection.put("adminUid", Integer.valueOf(contextInfo.mCallerUid));
                    selection.put("passwordVisibilityEnabled", Integer.valueOf(0));
                    // Only rows that match both the admin uid and a stored value of 0 are changed
                    // to 1, and only when the user's current visibility is off, so rows of other
                    // admins stay as they are.
                    if (this.mEdmStorageProvider.getCount("PASSWORD", selection) > 0) {
                        ContentValues values = new ContentValues();
                        values.put("passwordVisibilityEnabled", Integer.valueOf(1));
                        // A failed update is only logged; the write below still runs.
                        if (!this.mEdmStorageProvider.putValues("PASSWORD", values, selection)) {
                            Log.d(TAG, "Failed to update PasswordVisible value in PASSWORD");
                        }
                    }
                }
                // The old container value is written through the ContextInfo of the
                // version-derived uid.
                this.mPasswordPolicyService.setPasswordVisibilityEnabled(contextInfo, passwordVisible);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with enterprise password policy service", e);
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
    }

    /**
     * Same pattern, applied to the password history length; a NumberFormatException from the read
     * is treated by migrateEcppDB as an unset policy.
     */
    private void copyPasswordHistoryLength(int oldContainerId, int user, ComponentName who) {
        int passwordHistoryLen = this.mEcppStorageProvider.getPasswordHistory(oldContainerId, who);
        long ident = Binder.clearCallingIdentity();
        if (this.mDPMService != null) {
            try {
                IDevicePolicyManagerExt.setPasswordHistoryLengthMDM(this.mDPMService, who, passwordHistoryLen, user);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
    }

    /**
     * Same pattern, applied to the failed-attempt count that triggers a wipe.
     */
    private void copyMaximumFailedPasswordsForWipe(int oldContainerId, int user, ComponentName who) {
        int maxFailedPasswordsAllowed = this.mEcppStorageProvider.getMaximumFailedPasswordsForWipe(oldContainerId, who);
        long ident = Binder.clearCallingIdentity();
        if (this.mDPMService != null) {
            try {
                IDevicePolicyManagerExt.setMaximumFailedPasswordsForWipeMDM(this.mDPMService, who, maxFailedPasswordsAllowed, user);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
    }

    /**
     * The component is used only to read the stored value; the write goes through the password
     * policy service keyed by the ContextInfo, so it does not depend on the device policy proxy.
     */
    private void copyMaximumFailedPasswordsForDisable(int oldContainerId, ContextInfo contextInfo, ComponentName who) {
        int maxFailedPasswordsAllowed = this.mEcppStorageProvider.getMaximumFailedPasswordsForDisable(oldContainerId, who);
        long ident = Binder.clearCallingIdentity();
        if (this.mPasswordPolicyService != null) {
            try {
                this.mPasswordPolicyService.setMaximumFailedPasswordsForDisable(contextInfo, maxFailedPasswordsAllowed);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with enterprise password policy service", e);
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
    }

    /**
     * Same device policy pattern, but the timeout is read and written as a long.
     */
    private void copyMaximumTimeToLockPassword(int oldContainerId, int user, ComponentName who) {
        long maxTimeToLockPassword = this.mEcppStorageProvider.getMaximumTimeToLock(oldContainerId, who);
        long ident = Binder.clearCallingIdentity();
        if (this.mDPMService != null) {
            try {
                IDevicePolicyManagerExt.setMaximumTimeToLockMDM(this.mDPMService, who, maxTimeToLockPassword, user);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
    }

    /**
     * Same long-valued pattern, applied to the password expiration timeout; a
     * NumberFormatException from the read is reported by migrateEcppDB as an unset policy.
     */
    private void copyPasswordExpirationTimeout(int oldContainerId, int user, ComponentName who) {
        long passwordExpirationTimeout = this.mEcppStorageProvider.getPasswordExpirationTimeout(oldContainerId, who);
        long ident = Binder.clearCallingIdentity();
        if (this.mDPMService != null) {
            try {
                IDevicePolicyManagerExt.setPasswordExpirationTimeoutMDM(this.mDPMService, who, passwordExpirationTimeout, user);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with enterprise password policy service", e);
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
    }
}
