/*
 * Keeps each user's escrow tokens in memory, each under a random non-zero handle, and keeps the
 * credential that was last set through a matching token. addEscrowToken stores a copy of the token
 * and reports it active at once through the callback. Removal, the active check, credential
 * setting and unlocking all read the same per-user map through tokens(). Setting a credential or
 * unlocking succeeds only when both the handle and the token bytes match. removeUser drops the
 * user's tokens and credential together, and the reboot escrow calls report failure.
 */
package start;

import android.app.admin.PasswordMetrics;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.android.internal.widget.LockPatternUtils;
import com.android.internal.widget.LockSettingsInternal;
import com.android.internal.widget.LockSettingsStateListener;
import com.android.internal.widget.LockscreenCredential;
import com.android.internal.widget.RebootEscrowListener;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Stand-in for the host's lock settings service as the system server reaches it locally
 * (LockSettingsService's LockSettingsInternal on a device): the users' escrow tokens. The host's
 * users have no lock credential, so a token is active as soon as it is added; a token unlocks its
 * user and sets a new credential only together with its handle. Reboot escrow is not kept.
 */
public final class HostLockSettings extends LockSettingsInternal {
    /**
     * Per-user map from handle to the kept token bytes, keyed by user id; it is read and changed
     * only under this object's monitor.
     */
    private final SparseArray<LongSparseArray<byte[]>> mTokens = new SparseArray<>();
    /**
     * Credential per user, held as a duplicate so the caller keeps ownership of the one it passed
     * in.
     */
    private final SparseArray<LockscreenCredential> mCredentials = new SparseArray<>();
    private final SecureRandom mRandom = new SecureRandom();

    /**
     * Creates and stores an empty map on first access, so an unknown user reads as having no
     * tokens rather than null; even a plain query leaves that empty entry until removeUser.
     */
    private synchronized LongSparseArray<byte[]> tokens(int userId) {
        LongSparseArray<byte[]> tokens = mTokens.get(userId);
        if (tokens == null) {
            tokens = new LongSparseArray<>();
            mTokens.put(userId, tokens);
        }
        return tokens;
    }

    /**
     * False for an unknown handle or a null token; MessageDigest.isEqual checks every byte rather
     * than stopping at the first difference.
     */
    private synchronized boolean matches(long handle, byte[] token, int userId) {
        byte[] kept = tokens(userId).get(handle);
        return kept != null && token != null && MessageDigest.isEqual(kept, token);
    }

    @Override
    public synchronized long addEscrowToken(byte[] token, int userId, LockPatternUtils.EscrowTokenStateChangeCallback callback) {
        long handle;
        // Draws again until the handle is non-zero and unused for this user, so a returned handle
        // is never 0 and never overwrites a token.
        do {
            handle = mRandom.nextLong();
        } while (handle == 0 || tokens(userId).get(handle) != null);
        // The clone means later writes to the caller's array do not change the kept token; a null
        // token throws here.
        tokens(userId).put(handle, token.clone());
        // Runs synchronously, while this object's lock is held and before the handle is returned
        // to the caller.
        if (callback != null) {
            callback.onEscrowTokenActivated(handle, userId);
        }
        return handle;
    }

    @Override
    public synchronized boolean removeEscrowToken(long handle, int userId) {
        // An unknown handle leaves everything unchanged and reports false.
        if (tokens(userId).get(handle) == null) {
            return false;
        }
        tokens(userId).remove(handle);
        return true;
    }

    @Override
    public synchronized boolean isEscrowTokenActive(long handle, int userId) {
        return tokens(userId).get(handle) != null;
    }

    @Override
    public synchronized boolean setLockCredentialWithToken(LockscreenCredential credential, long handle, byte[] token, int userId) {
        if (!matches(handle, token, userId)) {
            return false;
        }
        // Replaces any credential set earlier for this user; the password metrics are read from
        // it.
        mCredentials.put(userId, credential.duplicate());
        return true;
    }

    @Override
    public boolean unlockUserWithToken(long handle, byte[] token, int userId) {
        // Only checks the token; no state changes.
        return matches(handle, token, userId);
    }

    @Override
    public synchronized void removeUser(int userId) {
        // A later call for this user starts again from an empty token map.
        mTokens.remove(userId);
        mCredentials.remove(userId);
    }

    @Override
    public void onThirdPartyAppsStarted() {
    }

    @Override
    public void createNewUser(int userId, int userSerialNumber) {
    }

    @Override
    public PasswordMetrics getUserPasswordMetrics(int userId) {
        LockscreenCredential credential = mCredentials.get(userId);
        // Null until a credential has been set through a valid token, and again after removeUser.
        return credential == null ? null : PasswordMetrics.computeForCredential(credential);
    }

    @Override
    public boolean prepareRebootEscrow() {
        return false;
    }

    @Override
    public void setRebootEscrowListener(RebootEscrowListener listener) {
    }

    @Override
    public boolean clearRebootEscrow() {
        return false;
    }

    @Override
    public int armRebootEscrow() {
        return ARM_REBOOT_ERROR_UNSPECIFIED;
    }

    @Override
    public void refreshStrongAuthTimeout(int userId) {
    }

    @Override
    public void registerLockSettingsStateListener(LockSettingsStateListener listener) {
    }

    @Override
    public void unregisterLockSettingsStateListener(LockSettingsStateListener listener) {
    }
}
