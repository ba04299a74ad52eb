/*
 * Checks that a container password policy obtained from a container manager forwards its settings
 * to the service registered as password_policy, converting units and expanding rules along the
 * way. Before any such service is registered, setMaximumTimeToLock returns false. The test then
 * registers an IPasswordPolicy stub whose methods return fixed defaults. The time-to-lock pair
 * keeps its value in a one-element array, and three minimum-character setters record their calls
 * in a list. The assertions check the seconds-to-milliseconds conversion, the conversion back on
 * read, and how one complex-character minimum becomes three service calls.
 */
package com.samsung.android.knox.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.os.ServiceManager;

import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.devicesecurity.IPasswordPolicy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContainerPasswordPolicyTest {
    /** The container's password policy goes to the password policy service, in its units and rules. */
    @Test
    public void containerPasswordRulesReachThePasswordService() throws Exception {
        ComponentName admin = new ComponentName("com.example.mdm", ".Admin");
        // The policy is fetched before any password_policy service exists, so the first call below
        // shows how it behaves without one.
        ContainerPasswordPolicy policy = new KnoxContainerManager(RuntimeEnvironment.getApplication(), new ContextInfo(10077, 150))
                .getPasswordPolicy();
        // no service yet: nothing is set
        assertFalse(policy.setMaximumTimeToLock(admin, 30));

        // A one-element array lets the anonymous stub, which can only capture effectively final
        // locals, still change the stored value.
        long[] timeMs = {0};
        // Calls are recorded in arrival order, so the final assertion checks the sequence as well
        // as each value.
        List<String> calls = new ArrayList<>();
        // The anonymous Stub must implement every method of the interface to compile. Only the
        // time-to-lock pair and the non-letter, lower and upper setters hold or record anything;
        // the rest return zero, false or null, or do nothing.
        ServiceManager.addService("password_policy", new IPasswordPolicy.Stub() {
            public int isChangeRequested(ContextInfo cxtInfo) { return 0; }
            public int getMaximumFailedPasswordsForDeviceDisable(ContextInfo cxtInfo) { return 0; }
            public boolean setMaximumFailedPasswordsForDeviceDisable(ContextInfo cxtInfo, int num) { return false; }
            public boolean setBiometricAuthenticationEnabled(ContextInfo cxtInfo, int bioAuth, boolean enable) { return false; }
            public int isChangeRequestedAsUser(int userId) { return 0; }
            public boolean isPasswordVisibilityEnabledAsUser(int userId) { return false; }
            public boolean setMaximumFailedPasswordsForDisable(ContextInfo cxtInfo, int num) { return false; }
            public boolean setPasswordVisibilityEnabled(ContextInfo cxtInfo, boolean enabled) { return false; }
            public boolean isPasswordVisibilityEnabled(ContextInfo cxtInfo) { return false; }
            public boolean deleteAllRestrictions(ContextInfo cxtInfo) { return false; }
            public boolean enforcePwdChange(ContextInfo cxtInfo) { return false; }
            public boolean excludeExternalStorageForFailedPasswordsWipe(ContextInfo cxtInfo, boolean exclude) { return false; }
            public boolean isExternalStorageForFailedPasswordsWipeExcluded(ContextInfo cxtInfo) { return false; }
            public int forceResetPassword(ContextInfo cxtInfo, String password, int flags) { return 0; }
            public java.util.List<String> getForbiddenStrings(ContextInfo cxtInfo, boolean allAdmins) { return null; }
            public boolean setForbiddenStrings(ContextInfo cxtInfo, java.util.List<String> strings) { return false; }
            public int getMaximumCharacterOccurences(ContextInfo cxtInfo) { return 0; }
            public boolean setMaximumCharacterOccurrences(ContextInfo cxtInfo, int length) { return false; }
            public int getMaximumCharacterSequenceLength(ContextInfo cxtInfo) { return 0; }
            public boolean setMaximumCharacterSequenceLength(ContextInfo cxtInfo, int length) { return false; }
            public int getMaximumNumericSequenceLength(ContextInfo cxtInfo) { return 0; }
            public boolean setMaximumNumericSequenceLength(ContextInfo cxtInfo, int length) { return false; }
            // Returns whatever the setter stored, in the service's own unit, so a read shows how
            // the policy converts back.
            public long getMaximumTimeToLock(ContextInfo cxtInfo, android.content.ComponentName admin) { return timeMs[0]; }
            public void setMaximumTimeToLock(ContextInfo cxtInfo, android.content.ComponentName admin, long t) { timeMs[0] = t; }
            public int getMinimumCharacterChangeLength(ContextInfo cxtInfo) { return 0; }
            public boolean setMinimumCharacterChangeLength(ContextInfo cxtInfo, int length) { return false; }
            public String getRequiredPwdPatternRestrictions(ContextInfo cxtInfo, boolean checkCurrent) { return null; }
            public boolean setRequiredPasswordPattern(ContextInfo cxtInfo, String regex) { return false; }
            public boolean hasForbiddenCharacterSequence(ContextInfo cxtInfo, String password) { return false; }
            public boolean hasForbiddenData(ContextInfo cxtInfo, String password) { return false; }
            public boolean hasForbiddenNumericSequence(ContextInfo cxtInfo, String password) { return false; }
            public boolean hasForbiddenStringDistance(ContextInfo cxtInfo, String oldPassword, String newPassword) { return false; }
            public boolean hasMaxRepeatedCharacters(ContextInfo cxtInfo, String password) { return false; }
            public boolean isActivePasswordSufficient(ContextInfo cxtInfo) { return false; }
            public boolean isPasswordPatternMatched(ContextInfo cxtInfo, String password) { return false; }
            public boolean setPwdChangeRequested(ContextInfo cxtInfo, int flag) { return false; }
            public int getMaximumFailedPasswordsForDisable(ContextInfo cxtInfo) { return 0; }
            public long getPasswordExpirationTimeout(ContextInfo cxtInfo, android.content.ComponentName admin) { return 0; }
            public void setPasswordExpirationTimeout(ContextInfo cxtInfo, android.content.ComponentName admin, long timeout) { }
            public int getPasswordHistoryLength(ContextInfo cxtInfo, android.content.ComponentName admin) { return 0; }
            public void setPasswordHistoryLength(ContextInfo cxtInfo, android.content.ComponentName admin, int length) { }
            public int getPasswordMinimumLength(ContextInfo cxtInfo, android.content.ComponentName admin) { return 0; }
            public void setPasswordMinimumLength(ContextInfo cxtInfo, android.content.ComponentName admin, int length) { }
            public int getPasswordMinimumNonLetter(ContextInfo cxtInfo, android.content.ComponentName admin) { return 0; }
            public void setPasswordMinimumNonLetter(ContextInfo cxtInfo, android.content.ComponentName admin, int length) { calls.add("nonletter " + length); }
            public void setPasswordMinimumLowerCase(ContextInfo cxtInfo, android.content.ComponentName admin, int length) { calls.add("lower " + length); }
            public void setPasswordMinimumUpperCase(ContextInfo cxtInfo, android.content.ComponentName admin, int length) { calls.add("upper " + length); }
            public int getPasswordQuality(ContextInfo cxtInfo, android.content.ComponentName admin) { return 0; }
            public void setPasswordQuality(ContextInfo cxtInfo, android.content.ComponentName admin, int quality) { }
        });
        // With the service present the call succeeds. The 30 passed to the policy arrives as
        // 30000, seconds times 1000, and reading back divides again to give 30.
        assertTrue(policy.setMaximumTimeToLock(admin, 30));
        assertEquals(30000, timeMs[0]);
        assertEquals(30, policy.getMaximumTimeToLock(admin));
        // Called twice so the recorded list shows both expansions one after another, with nothing
        // merged or skipped between them.
        policy.setMinPasswordComplexChars(admin, 4);
        policy.setMinPasswordComplexChars(admin, 2);
        // Traced: a minimum of 4 complex characters gives non-letter 4, upper 1 and lower 1, while
        // 2 gives non-letter 2, upper 0 and lower 0. List equality compares element by element, so
        // the order counts too.
        assertEquals(List.of("nonletter 4", "upper 1", "lower 1", "nonletter 2", "upper 0", "lower 0"), calls);
    }
}
