/*
 * Stand-in for the OEM members IDevicePolicyManager.set*MDM(admin, value, user): the OEM device
 * policy service sets an admin's password policy in a user on behalf of the knox framework, without
 * the caller being that admin. Android 15's service has no such entry, so the values given are kept
 * here per user, admin and policy, for the host's device policy to read.
 */
package android.app.admin;

import android.content.ComponentName;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public final class IDevicePolicyManagerExt {
    private static final Map<String, Long> sPolicies = new HashMap<>();

    private IDevicePolicyManagerExt() {
    }

    private static void put(int user, ComponentName who, String policy, long value) {
        synchronized (sPolicies) {
            sPolicies.put(user + "/" + who.flattenToShortString() + "/" + policy, value);
        }
    }

    /** The value of the policy that was set for the admin in the user, or null. */
    public static Long get(int user, ComponentName who, String policy) {
        synchronized (sPolicies) {
            return sPolicies.get(user + "/" + who.flattenToShortString() + "/" + policy);
        }
    }

    public static void setPasswordMinimumLengthMDM(IDevicePolicyManager dpm, ComponentName who, int value, int user) throws RemoteException {
        put(user, who, "PasswordMinimumLength", value);
    }

    public static void setPasswordMinimumLettersMDM(IDevicePolicyManager dpm, ComponentName who, int value, int user) throws RemoteException {
        put(user, who, "PasswordMinimumLetters", value);
    }

    public static void setPasswordMinimumNonLetterMDM(IDevicePolicyManager dpm, ComponentName who, int value, int user) throws RemoteException {
        put(user, who, "PasswordMinimumNonLetter", value);
    }

    public static void setPasswordMinimumNumericMDM(IDevicePolicyManager dpm, ComponentName who, int value, int user) throws RemoteException {
        put(user, who, "PasswordMinimumNumeric", value);
    }

    public static void setPasswordMinimumSymbolsMDM(IDevicePolicyManager dpm, ComponentName who, int value, int user) throws RemoteException {
        put(user, who, "PasswordMinimumSymbols", value);
    }

    public static void setPasswordQualityMDM(IDevicePolicyManager dpm, ComponentName who, int value, int user) throws RemoteException {
        put(user, who, "PasswordQuality", value);
    }

    public static void setPasswordHistoryLengthMDM(IDevicePolicyManager dpm, ComponentName who, int value, int user) throws RemoteException {
        put(user, who, "PasswordHistoryLength", value);
    }

    public static void setMaximumFailedPasswordsForWipeMDM(IDevicePolicyManager dpm, ComponentName who, int value, int user) throws RemoteException {
        put(user, who, "MaximumFailedPasswordsForWipe", value);
    }

    public static void setMaximumTimeToLockMDM(IDevicePolicyManager dpm, ComponentName who, long value, int user) throws RemoteException {
        put(user, who, "MaximumTimeToLock", value);
    }

    public static void setPasswordExpirationTimeoutMDM(IDevicePolicyManager dpm, ComponentName who, long value, int user) throws RemoteException {
        put(user, who, "PasswordExpirationTimeout", value);
    }
}
