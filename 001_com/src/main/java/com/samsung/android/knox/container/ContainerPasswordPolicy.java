/*
 * Wraps two system binder services so that container password rules can be read and changed
 * through one object bound to a ContextInfo. Each method fetches a lazily cached IPasswordPolicy
 * proxy (resetPassword alone uses an IKnoxContainerManager proxy), forwards its arguments together
 * with mContextInfo, and hands back the remote answer. Both proxies are static, so all instances
 * share them, and their lookup is serialized on the class lock. When a proxy is unavailable or the
 * remote call throws RemoteException, a method logs and returns a fixed fallback value, or for
 * void setters simply returns. Most calls that change policy first record themselves through
 * EnterpriseLicenseManager.log.
 */
package com.samsung.android.knox.container;

import android.content.ComponentName;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.devicesecurity.IPasswordPolicy;
import com.samsung.android.knox.license.EnterpriseLicenseManager;

import java.util.List;

public class ContainerPasswordPolicy {
    public static final String CONTAINER_INTENT_LISTENER = "com.sec.knox.container";
    public static final String CONTAINER_INTENT_LISTENER_PERMISSION = "android.permission.sec.MDM_SECURITY";
    public static final String EXTRA_CONTAINER_ID = "containerid";
    public static final String EXTRA_NEW_VALUE = "value";
    /**
     * Milliseconds per second; setMaximumTimeToLock multiplies its seconds argument by this, so 30
     * seconds becomes 30000 ms.
     */
    public static final long MILISECONDS = 1000L;
    /**
     * One minute in milliseconds, 60 × 1000.
     */
    public static final long MINUTE_MILISECONDS = 60000L;
    /**
     * Quality levels passed to setPasswordQuality and returned by getPasswordQuality;
     * getPasswordQuality falls back to 0 on failure, the same value as
     * PASSWORD_QUALITY_UNSPECIFIED, so a failed read looks like an unspecified quality.
     */
    public static final int PASSWORD_QUALITY_ALPHABETIC = 0x40000;
    public static final int PASSWORD_QUALITY_ALPHANUMERIC = 0x50000;
    public static final int PASSWORD_QUALITY_BIOMETRIC_WEAK = 0x8000;
    public static final int PASSWORD_QUALITY_COMPLEX = 0x60000;
    public static final int PASSWORD_QUALITY_NUMERIC = 0x20000;
    public static final int PASSWORD_QUALITY_SIGNATURE = 0x9000;
    public static final int PASSWORD_QUALITY_SOMETHING = 0x10000;
    public static final int PASSWORD_QUALITY_UNSPECIFIED = 0;
    /**
     * Password-change states; isChangeRequested falls back to 0 when the service cannot be
     * reached, which equals PWD_CHANGE_NOT_ENFORCED, so a failed read looks like no change being
     * enforced.
     */
    public static final int PWD_CHANGE_ENFORCED = 1;
    public static final int PWD_CHANGE_ENFORCED_CANCELLED = 2;
    public static final int PWD_CHANGE_ENFORCED_NEW_PASSWORD = 3;
    public static final int PWD_CHANGE_ENFORCE_CANCELLING = -1;
    public static final int PWD_CHANGE_NOT_ENFORCED = 0;
    public static final String PWD_CHANGE_TIMEOUT = "com.android.server.enterprise.PWD_CHANGE_TIMEOUT";
    /**
     * Process-wide cached password policy proxy shared by every instance; it is read and written
     * only inside getPasswordService while the class lock is held.
     */
    private static IPasswordPolicy gPasswordService = null;
    /**
     * Process-wide cached container manager proxy, used here only by resetPassword and guarded by
     * the same class lock as the password proxy.
     */
    private static IKnoxContainerManager mMUMContainerService = null;
    private static String TAG = "ContainerPasswordPolicy";
    /**
     * Caller identity sent unchanged as the first argument of every remote call; set once in the
     * constructor and never reassigned.
     */
    private ContextInfo mContextInfo;

    /**
     * Package-private, so instances are created from within this package; the ContextInfo is
     * stored as given, with no null check or copy.
     */
    ContainerPasswordPolicy(ContextInfo mContextInfo) {
        this.mContextInfo = mContextInfo;
    }

    /**
     * Looks up the binder once and reuses it afterwards. Holding the class lock means concurrent
     * first calls perform a single lookup and the assigned field is visible to other threads. If
     * the service is not registered yet, ServiceManager yields null, asInterface returns null, the
     * field stays null and the next call tries the lookup again.
     */
    static IKnoxContainerManager getMUMContainerService() {
        synchronized (ContainerPasswordPolicy.class) {
            if (mMUMContainerService == null) {
                mMUMContainerService = IKnoxContainerManager.Stub.asInterface(ServiceManager.getService("mum_container_policy"));
            }
            return mMUMContainerService;
        }
    }

    /**
     * Same lazy, lock-guarded lookup as getMUMContainerService, for the password policy binder; a
     * null result is not cached, so every call retries the lookup until the service appears, and
     * callers must handle a null return.
     */
    static IPasswordPolicy getPasswordService() {
        synchronized (ContainerPasswordPolicy.class) {
            if (gPasswordService == null) {
                gPasswordService = IPasswordPolicy.Stub.asInterface(ServiceManager.getService("password_policy"));
            }
            return gPasswordService;
        }
    }

    /**
     * Asks the service to remove every restriction for this context; false is returned when the
     * service is missing or the binder call fails, so false cannot be told apart from the service
     * refusing.
     */
    public boolean deleteAllRestrictions() {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.deleteAllRestrictions");
        boolean result = false;
        IPasswordPolicy mService = getPasswordService();
        // The null branch covers early boot or a service that never registered; returning false
        // here keeps the caller from dereferencing a missing proxy.
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return result;
        } else {
            try {
                return mService.deleteAllRestrictions(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
                return result;
            }
        }
    }

    /**
     * Requests a forced password change for the container identified by mContextInfo and returns
     * the service's answer, or false on any failure.
     */
    public boolean enforcePwdChange() {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.enforcePwdChange");
        boolean result = false;
        int containerId = mContextInfo.mContainerId;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return result;
        } else {
            try {
                return mService.enforcePwdChange(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
                return result;
            }
        }
    }

    /**
     * Sends the exclusion flag to the service; isExternalStorageForFailedPasswordsWipeExcluded
     * reads the stored setting back, and both methods fall back to false.
     */
    public boolean excludeExternalStorageForFailedPasswordsWipe(boolean exclude) {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.excludeExternalStorageForFailedPasswordsWipe");
        boolean result = false;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return result;
        } else {
            try {
                return mService.excludeExternalStorageForFailedPasswordsWipe(mContextInfo, exclude);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with password policy", e);
                return result;
            }
        }
    }

    /**
     * Returns the list the service holds for this context, passing deviceOwner through as given.
     * Because result starts as null and is replaced only on success, null means either a missing
     * service or a failed call, so callers must null-check before iterating.
     */
    public List<String> getForbiddenStrings(boolean deviceOwner) {
        List<String> result = null;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return null;
        } else {
            try {
                result = mService.getForbiddenStrings(mContextInfo, deviceOwner);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed getDataForbidden!!!", e);
            }
            return result;
        }
    }

    /**
     * Reads the repeated-character limit from the service; 0 is returned on failure, so a 0 result
     * may simply mean the service was unreachable.
     */
    public int getMaximumCharacterOccurences() {
        int result = 0;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return 0;
        } else {
            try {
                return mService.getMaximumCharacterOccurences(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed getMaxRepeatedCharacters!!!", e);
                return result;
            }
        }
    }

    /**
     * Reads the character sequence limit; like the other int getters it reports failure as 0.
     */
    public int getMaximumCharacterSequenceLength() {
        int result = 0;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return 0;
        } else {
            try {
                return mService.getMaximumCharacterSequenceLength(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed getMaximumCharacterSequenceLength!!!", e);
                return result;
            }
        }
    }

    /**
     * Reads the failed-attempt limit through the service's getMaximumFailedPasswordsForDisable; 0
     * is returned when the service is missing or the call fails.
     */
    public int getMaximumFailedPasswordsForDeviceDisable(ComponentName who) {
        int result = 0;
        int containerId = mContextInfo.mContainerId;
        IPasswordPolicy passwordService = getPasswordService();
        if (passwordService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return 0;
        } else {
            try {
                return passwordService.getMaximumFailedPasswordsForDisable(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
                return result;
            }
        }
    }

    /**
     * Reads the numeric sequence limit; 0 on a missing service or a RemoteException.
     */
    public int getMaximumNumericSequenceLength() {
        int result = 0;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return 0;
        } else {
            try {
                return mService.getMaximumNumericSequenceLength(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed getNumericSequencesForbidden!!!", e);
                return result;
            }
        }
    }

    /**
     * Converts the service's milliseconds to whole seconds, so 300000 ms becomes 300. When the
     * service is missing or the call throws, time keeps its starting value and -1 is returned,
     * which separates failure from a stored 0.
     */
    public int getMaximumTimeToLock(ComponentName admin) {
        long time = -1;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return (int) time;
        } else {
            try {
                time = mService.getMaximumTimeToLock(mContextInfo, admin);
                // Dividing only positive values keeps 0 and negative markers unchanged; integer
                // division truncates, so 1500 ms reads back as 1 second.
                if (time > 0) {
                    time /= 1000;
                }
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
            }
            // The cast keeps the low 32 bits; a value written by setMaximumTimeToLock started as
            // an int number of seconds, so after dividing by 1000 it fits back into an int.
            return (int) time;
        }
    }

    /**
     * Reads the minimum non-letter count, the value setMinPasswordComplexChars writes first; the
     * upper- and lowercase minimums that setter also writes are not consulted here.
     */
    public int getMinPasswordComplexChars(ComponentName who) {
        int result = 0;
        int containerId = mContextInfo.mContainerId;
        IPasswordPolicy passwordService = getPasswordService();
        if (passwordService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return 0;
        } else {
            try {
                return passwordService.getPasswordMinimumNonLetter(mContextInfo, who);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with password policy", e);
                return result;
            }
        }
    }

    /**
     * Reads the minimum number of characters a new password must change; 0 on failure.
     */
    public int getMinimumCharacterChangeLength() {
        int result = 0;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return 0;
        } else {
            try {
                return mService.getMinimumCharacterChangeLength(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed getMinimumCharacterChangeLength!!!", e);
                return result;
            }
        }
    }

    /**
     * Reads the expiration timeout in milliseconds and returns whole days, so 2592000000 ms gives
     * 30. Timeouts of 0 or below and any failure return 0, and partial days are truncated, so 36
     * hours reads back as 1 day.
     */
    public int getPasswordExpires(ComponentName who) {
        int containerId = mContextInfo.mContainerId;
        IPasswordPolicy passwordService = getPasswordService();
        if (passwordService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return 0;
        } else {
            try {
                long timeout = passwordService.getPasswordExpirationTimeout(mContextInfo, who);
                // milliseconds to days
                return timeout > 0 ? (int) (timeout / 86400000L) : 0;
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with password policy", e);
                return 0;
            }
        }
    }

    /**
     * Returns the history length, or -1 when the service is missing or fails; unlike the other int
     * getters here the fallback is -1, so a 0 result came from the service itself.
     */
    public int getPasswordHistory(ComponentName who) {
        int result = -1;
        int containerId = mContextInfo.mContainerId;
        IPasswordPolicy passwordService = getPasswordService();
        if (passwordService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return -1;
        } else {
            try {
                return passwordService.getPasswordHistoryLength(mContextInfo, who);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with password policy", e);
                return result;
            }
        }
    }

    /**
     * Reads the minimum length for this context and admin; 0 on failure.
     */
    public int getPasswordMinimumLength(ComponentName who) {
        int result = 0;
        int containerId = mContextInfo.mContainerId;
        IPasswordPolicy passwordService = getPasswordService();
        if (passwordService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return 0;
        } else {
            try {
                return passwordService.getPasswordMinimumLength(mContextInfo, who);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with password policy", e);
                return result;
            }
        }
    }

    /**
     * Returns the stored quality, comparable with the PASSWORD_QUALITY constants above; 0 on
     * failure.
     */
    public int getPasswordQuality(ComponentName who) {
        int result = 0;
        int containerId = mContextInfo.mContainerId;
        IPasswordPolicy passwordService = getPasswordService();
        if (passwordService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return 0;
        } else {
            try {
                return passwordService.getPasswordQuality(mContextInfo, who);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with password policy", e);
                return result;
            }
        }
    }

    /**
     * Returns the pattern restriction string from the service with checkCurrent passed through;
     * null when the service is missing or the call fails.
     */
    public String getRequiredPwdPatternRestrictions(boolean checkCurrent) {
        String result = null;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return null;
        } else {
            try {
                return mService.getRequiredPwdPatternRestrictions(mContextInfo, checkCurrent);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
                return result;
            }
        }
    }

    /**
     * Sends newPassword to the service for the sequence check. On failure it returns true,
     * treating the password as breaking the rule, so a caller that rejects on true also rejects
     * while the service is down.
     */
    public boolean hasForbiddenCharacterSequence(String newPassword, String currentPassword) {
        boolean result = true;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return true;
        } else {
            try {
                return mService.hasForbiddenCharacterSequence(mContextInfo, newPassword);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
                return result;
            }
        }
    }

    /**
     * Checks entry against the stored forbidden data; like the other has-checks, failure reports
     * true, so input is rejected rather than accepted when the service cannot answer.
     */
    public boolean hasForbiddenData(String entry) {
        boolean result = true;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return true;
        } else {
            try {
                return mService.hasForbiddenData(mContextInfo, entry);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
                return result;
            }
        }
    }

    /**
     * Sends newPassword for the numeric sequence check; true on failure, matching the other
     * has-checks.
     */
    public boolean hasForbiddenNumericSequence(String newPassword, String currentPassword) {
        boolean result = true;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return true;
        } else {
            try {
                return mService.hasForbiddenNumericSequence(mContextInfo, newPassword);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
                return result;
            }
        }
    }

    /**
     * Forwards both strings in the order current, then new; the order matters to the service, so
     * callers must not swap them. True on failure.
     */
    public boolean hasForbiddenStringDistance(String mCurrent, String mNew) {
        boolean result = true;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return true;
        } else {
            try {
                return mService.hasForbiddenStringDistance(mContextInfo, mCurrent, mNew);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
                return result;
            }
        }
    }

    /**
     * Sends entry for the repeated-character check; true on failure.
     */
    public boolean hasMaxRepeatedCharacters(String entry, String unused) {
        boolean result = true;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return true;
        } else {
            try {
                return mService.hasMaxRepeatedCharacters(mContextInfo, entry);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
                return result;
            }
        }
    }

    /**
     * False on failure, so an unreachable service makes the active password count as insufficient.
     */
    public boolean isActivePasswordSufficient() {
        boolean result = false;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return false;
        } else {
            try {
                return mService.isActivePasswordSufficient(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
                return result;
            }
        }
    }

    /**
     * Returns the service's change-request state; see the PWD_CHANGE constants for the values it
     * is compared with.
     */
    public int isChangeRequested() {
        int result = 0;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return 0;
        } else {
            try {
                return mService.isChangeRequested(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
                return result;
            }
        }
    }

    /**
     * Logs the read like the setters do, then returns the stored flag; false when the service is
     * missing or fails.
     */
    public boolean isExternalStorageForFailedPasswordsWipeExcluded() {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.isExternalStorageForFailedPasswordsWipeExcluded");
        boolean result = false;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return result;
        } else {
            try {
                return mService.isExternalStorageForFailedPasswordsWipeExcluded(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with password policy", e);
                return result;
            }
        }
    }

    /**
     * Returns true on failure, so the passcode counts as matching the required pattern when the
     * service cannot be reached; this is the reverse of the has-checks, where true means a rule is
     * broken.
     */
    public boolean isPasswordPatternMatched(String passcode) {
        boolean result = true;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return true;
        } else {
            try {
                return mService.isPasswordPatternMatched(mContextInfo, passcode);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
                return result;
            }
        }
    }

    /**
     * Falls back to true, while setPasswordVisibilityEnabled falls back to false; a failed read
     * therefore reports visibility as enabled.
     */
    public boolean isPasswordVisibilityEnabled() {
        boolean result = true;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return true;
        } else {
            try {
                return mService.isPasswordVisibilityEnabled(mContextInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with password policy", e);
                return result;
            }
        }
    }

    /**
     * Goes through the container manager service instead of the password policy service, so it
     * depends on a different binder being registered.
     */
    public boolean resetPassword() {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.resetPassword");
        boolean result = false;
        IKnoxContainerManager mService = getMUMContainerService();
        if (mService == null) {
            Log.e(TAG, "ContainerPolicy Service is not yet ready!!!");
            return result;
        } else {
            try {
                // Any non-negative return counts as success: 0 and 1 both yield true, while -1
                // yields false. The null and 0 are passed as the call's extra arguments.
                return mService.forceResetPassword(mContextInfo, null, 0) >= 0;
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy ", e);
                return result;
            }
        }
    }

    /**
     * Sends the list as given; getForbiddenStrings reads the stored list back.
     */
    public boolean setForbiddenStrings(List<String> strings) {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.setForbiddenStrings");
        boolean result = false;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return result;
        } else {
            try {
                return mService.setForbiddenStrings(mContextInfo, strings);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed setDataForbidden!!!", e);
                return result;
            }
        }
    }

    /**
     * Sends the repeated-character limit; getMaximumCharacterOccurences reads it back, and false
     * reports a missing service or failed call.
     */
    public boolean setMaximumCharacterOccurrences(int maxRepeatedChar) {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.setMaximumCharacterOccurrences");
        boolean result = false;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return result;
        } else {
            try {
                return mService.setMaximumCharacterOccurrences(mContextInfo, maxRepeatedChar);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed setMaxRepeatedCharacters!!!", e);
                return result;
            }
        }
    }

    /**
     * Sends the character sequence limit, read back by getMaximumCharacterSequenceLength; false on
     * failure.
     */
    public boolean setMaximumCharacterSequenceLength(int maxCharSeq) {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.setMaximumCharacterSequenceLength");
        boolean result = false;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return result;
        } else {
            try {
                return mService.setMaximumCharacterSequenceLength(mContextInfo, maxCharSeq);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed setMaximumCharacterSequenceLength!!!", e);
                return result;
            }
        }
    }

    /**
     * Writes the failed-attempt limit through setMaximumFailedPasswordsForDisable;
     * getMaximumFailedPasswordsForDeviceDisable reads it back.
     */
    public boolean setMaximumFailedPasswordsForDeviceDisable(ComponentName who, int num) {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.setMaximumFailedPasswordsForDeviceDisable");
        boolean result = false;
        int containerId = mContextInfo.mContainerId;
        IPasswordPolicy passwordService = getPasswordService();
        if (passwordService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return result;
        } else {
            try {
                return passwordService.setMaximumFailedPasswordsForDisable(mContextInfo, num);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
                return result;
            }
        }
    }

    /**
     * Sends the numeric sequence limit, read back by getMaximumNumericSequenceLength; false on
     * failure.
     */
    public boolean setMaximumNumericSequenceLength(int maxNumSeqLength) {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.setMaximumNumericSequenceLength");
        boolean result = false;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return result;
        } else {
            try {
                return mService.setMaximumNumericSequenceLength(mContextInfo, maxNumSeqLength);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed setNumericSequencesForbidden!!!", e);
                return result;
            }
        }
    }

    /**
     * Takes seconds and sends milliseconds. The remote call returns nothing, so true only means
     * the call reached the service without a RemoteException, not that the value was accepted.
     */
    public boolean setMaximumTimeToLock(ComponentName admin, int timeoutSeconds) {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.setMaximumTimeToLock");
        boolean result = false;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return result;
        } else {
            try {
                // Widening to long before multiplying avoids int overflow: 3000000 seconds gives
                // 3000000000 ms, more than Integer.MAX_VALUE.
                mService.setMaximumTimeToLock(mContextInfo, admin, ((long) timeoutSeconds) * MILISECONDS);
                result = true;
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
            }
            return result;
        }
    }

    /**
     * Sets the non-letter minimum, then ties the upper- and lowercase minimums to it. Nothing is
     * returned, so callers cannot detect a missing service or a failed call.
     */
    public void setMinPasswordComplexChars(ComponentName who, int num) {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.setMinPasswordComplexChars");
        int containerId = mContextInfo.mContainerId;
        IPasswordPolicy passwordService = getPasswordService();
        if (passwordService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return;
        }
        try {
            passwordService.setPasswordMinimumNonLetter(mContextInfo, who, num);
            // With num 4 or more each case needs at least one character, so num = 4 stores 4, 1,
            // 1; smaller values such as 3 store 3, 0, 0, clearing any earlier case requirement.
            // The three calls are separate binder transactions, so a RemoteException after the
            // first leaves the non-letter value changed while the case minimums keep their old
            // values.
            if (num >= 4) {
                passwordService.setPasswordMinimumUpperCase(mContextInfo, who, 1);
                passwordService.setPasswordMinimumLowerCase(mContextInfo, who, 1);
                return;
            }
            passwordService.setPasswordMinimumUpperCase(mContextInfo, who, 0);
            passwordService.setPasswordMinimumLowerCase(mContextInfo, who, 0);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed talking with password policy", e);
        }
    }

    /**
     * Sends the minimum character change count, read back by getMinimumCharacterChangeLength;
     * false on failure.
     */
    public boolean setMinimumCharacterChangeLength(int minChars) {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.setMinimumCharacterChangeLength");
        boolean result = false;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return result;
        } else {
            try {
                return mService.setMinimumCharacterChangeLength(mContextInfo, minChars);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed setMinimumCharacterChangeLength!!!", e);
                return result;
            }
        }
    }

    /**
     * Takes days and stores milliseconds, so 30 days becomes 2592000000 ms. The long literal makes
     * the product a long, so large day counts do not overflow an int; getPasswordExpires divides
     * by the same factor to recover days.
     */
    public void setPasswordExpires(ComponentName who, int timeoutDays) {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.setPasswordExpires");
        int containerId = mContextInfo.mContainerId;
        IPasswordPolicy passwordService = getPasswordService();
        if (passwordService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return;
        }
        try {
            // days to milliseconds
            passwordService.setPasswordExpirationTimeout(mContextInfo, who, timeoutDays * 86400000L);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed talking with password policy", e);
        }
    }

    /**
     * Void, so failures are only logged; getPasswordHistory reads the length back.
     */
    public void setPasswordHistory(ComponentName who, int length) {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.setPasswordHistory");
        int containerId = mContextInfo.mContainerId;
        IPasswordPolicy passwordService = getPasswordService();
        if (passwordService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return;
        }
        try {
            passwordService.setPasswordHistoryLength(mContextInfo, who, length);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed talking with password policy", e);
        }
    }

    /**
     * Void; a missing service or a RemoteException leaves the stored length unchanged and is only
     * logged.
     */
    public void setPasswordMinimumLength(ComponentName who, int length) {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.setPasswordMinimumLength");
        int containerId = mContextInfo.mContainerId;
        IPasswordPolicy passwordService = getPasswordService();
        if (passwordService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return;
        }
        try {
            passwordService.setPasswordMinimumLength(mContextInfo, who, length);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed talking with password policy", e);
        }
    }

    /**
     * Sends the quality value unchanged; callers are expected to pass one of the PASSWORD_QUALITY
     * constants. Failures are only logged.
     */
    public void setPasswordQuality(ComponentName who, int quality) {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.setPasswordQuality");
        int containerId = mContextInfo.mContainerId;
        IPasswordPolicy passwordService = getPasswordService();
        if (passwordService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return;
        }
        try {
            passwordService.setPasswordQuality(mContextInfo, who, quality);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed talking with password policy", e);
        }
    }

    /**
     * Stores the visibility flag and returns the service's answer, or false on failure.
     */
    public boolean setPasswordVisibilityEnabled(boolean visibilityEnabled) {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.setPasswordVisibilityEnabled");
        boolean result = false;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return result;
        } else {
            try {
                return mService.setPasswordVisibilityEnabled(mContextInfo, visibilityEnabled);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with password policy", e);
                return result;
            }
        }
    }

    /**
     * Forwards resetOptions unchanged; unlike most setters here it does not log through
     * EnterpriseLicenseManager before calling the service.
     */
    public boolean setPwdChangeRequested(int resetOptions) {
        boolean result = false;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return result;
        } else {
            try {
                return mService.setPwdChangeRequested(mContextInfo, resetOptions);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
                return result;
            }
        }
    }

    /**
     * Sends the pattern string as given; returns the service's answer, or false when the service
     * is missing or the call fails.
     */
    public boolean setRequiredPasswordPattern(String pattern) {
        EnterpriseLicenseManager.log(mContextInfo, "ContainerPasswordPolicy.setRequiredPasswordPattern");
        boolean result = false;
        IPasswordPolicy mService = getPasswordService();
        if (mService == null) {
            Log.e(TAG, "ContainerPassword PolicyService is not yet ready!!!");
            return result;
        } else {
            try {
                return mService.setRequiredPasswordPattern(mContextInfo, pattern);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with ContainerPasswordPolicy", e);
                return result;
            }
        }
    }
}
