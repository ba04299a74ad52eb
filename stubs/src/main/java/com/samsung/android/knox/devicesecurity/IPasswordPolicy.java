package com.samsung.android.knox.devicesecurity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox framework's binder contract of the password policy service ("password_policy"). In-process only: asInterface hands back the local service object.
 */
public interface IPasswordPolicy extends IInterface {
    int isChangeRequested(ContextInfo cxtInfo) throws RemoteException;

    int getMaximumFailedPasswordsForDeviceDisable(ContextInfo cxtInfo) throws RemoteException;

    boolean setMaximumFailedPasswordsForDeviceDisable(ContextInfo cxtInfo, int num) throws RemoteException;

    boolean setBiometricAuthenticationEnabled(ContextInfo cxtInfo, int bioAuth, boolean enable) throws RemoteException;

    int isChangeRequestedAsUser(int userId) throws RemoteException;

    boolean isPasswordVisibilityEnabledAsUser(int userId) throws RemoteException;

    boolean setMaximumFailedPasswordsForDisable(ContextInfo cxtInfo, int num) throws RemoteException;

    boolean setPasswordVisibilityEnabled(ContextInfo cxtInfo, boolean enabled) throws RemoteException;

    boolean isPasswordVisibilityEnabled(ContextInfo cxtInfo) throws RemoteException;

    boolean deleteAllRestrictions(ContextInfo cxtInfo) throws RemoteException;

    boolean enforcePwdChange(ContextInfo cxtInfo) throws RemoteException;

    boolean excludeExternalStorageForFailedPasswordsWipe(ContextInfo cxtInfo, boolean exclude) throws RemoteException;

    boolean isExternalStorageForFailedPasswordsWipeExcluded(ContextInfo cxtInfo) throws RemoteException;

    int forceResetPassword(ContextInfo cxtInfo, String password, int flags) throws RemoteException;

    java.util.List<String> getForbiddenStrings(ContextInfo cxtInfo, boolean allAdmins) throws RemoteException;

    boolean setForbiddenStrings(ContextInfo cxtInfo, java.util.List<String> strings) throws RemoteException;

    int getMaximumCharacterOccurences(ContextInfo cxtInfo) throws RemoteException;

    boolean setMaximumCharacterOccurrences(ContextInfo cxtInfo, int length) throws RemoteException;

    int getMaximumCharacterSequenceLength(ContextInfo cxtInfo) throws RemoteException;

    boolean setMaximumCharacterSequenceLength(ContextInfo cxtInfo, int length) throws RemoteException;

    int getMaximumNumericSequenceLength(ContextInfo cxtInfo) throws RemoteException;

    boolean setMaximumNumericSequenceLength(ContextInfo cxtInfo, int length) throws RemoteException;

    long getMaximumTimeToLock(ContextInfo cxtInfo, android.content.ComponentName admin) throws RemoteException;

    void setMaximumTimeToLock(ContextInfo cxtInfo, android.content.ComponentName admin, long timeMs) throws RemoteException;

    int getMinimumCharacterChangeLength(ContextInfo cxtInfo) throws RemoteException;

    boolean setMinimumCharacterChangeLength(ContextInfo cxtInfo, int length) throws RemoteException;

    String getRequiredPwdPatternRestrictions(ContextInfo cxtInfo, boolean checkCurrent) throws RemoteException;

    boolean setRequiredPasswordPattern(ContextInfo cxtInfo, String regex) throws RemoteException;

    boolean hasForbiddenCharacterSequence(ContextInfo cxtInfo, String password) throws RemoteException;

    boolean hasForbiddenData(ContextInfo cxtInfo, String password) throws RemoteException;

    boolean hasForbiddenNumericSequence(ContextInfo cxtInfo, String password) throws RemoteException;

    boolean hasForbiddenStringDistance(ContextInfo cxtInfo, String oldPassword, String newPassword) throws RemoteException;

    boolean hasMaxRepeatedCharacters(ContextInfo cxtInfo, String password) throws RemoteException;

    boolean isActivePasswordSufficient(ContextInfo cxtInfo) throws RemoteException;

    boolean isPasswordPatternMatched(ContextInfo cxtInfo, String password) throws RemoteException;

    boolean setPwdChangeRequested(ContextInfo cxtInfo, int flag) throws RemoteException;

    int getMaximumFailedPasswordsForDisable(ContextInfo cxtInfo) throws RemoteException;

    long getPasswordExpirationTimeout(ContextInfo cxtInfo, android.content.ComponentName admin) throws RemoteException;

    void setPasswordExpirationTimeout(ContextInfo cxtInfo, android.content.ComponentName admin, long timeout) throws RemoteException;

    int getPasswordHistoryLength(ContextInfo cxtInfo, android.content.ComponentName admin) throws RemoteException;

    void setPasswordHistoryLength(ContextInfo cxtInfo, android.content.ComponentName admin, int length) throws RemoteException;

    int getPasswordMinimumLength(ContextInfo cxtInfo, android.content.ComponentName admin) throws RemoteException;

    void setPasswordMinimumLength(ContextInfo cxtInfo, android.content.ComponentName admin, int length) throws RemoteException;

    int getPasswordMinimumNonLetter(ContextInfo cxtInfo, android.content.ComponentName admin) throws RemoteException;

    void setPasswordMinimumNonLetter(ContextInfo cxtInfo, android.content.ComponentName admin, int length) throws RemoteException;

    void setPasswordMinimumLowerCase(ContextInfo cxtInfo, android.content.ComponentName admin, int length) throws RemoteException;

    void setPasswordMinimumUpperCase(ContextInfo cxtInfo, android.content.ComponentName admin, int length) throws RemoteException;

    int getPasswordQuality(ContextInfo cxtInfo, android.content.ComponentName admin) throws RemoteException;

    void setPasswordQuality(ContextInfo cxtInfo, android.content.ComponentName admin, int quality) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact override and no Proxy, so incoming
     * transactions never reach these methods, and asInterface gives null for a binder from another
     * process.
     */
    abstract class Stub extends Binder implements IPasswordPolicy {
        public static final String DESCRIPTOR = "com.samsung.android.knox.devicesecurity.IPasswordPolicy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPasswordPolicy asInterface(IBinder binder) {
            return binder == null ? null : (IPasswordPolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
