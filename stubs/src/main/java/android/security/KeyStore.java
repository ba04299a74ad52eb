/*
 * Stand-in for android.security.KeyStore, the client of the old keystore daemon that Android 15
 * no longer has: the members its callers use, done through Android 15's keystore2 maintenance API
 * and its legacy VPN profile store.
 */
package android.security;

import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.util.Log;

public class KeyStore {
    private static final String TAG = "KeyStore";
    /** android.system.keystore2.Domain.APP: keys are owned by an app uid. */
    private static final int DOMAIN_APP = 0;
    private static final KeyStore sInstance = new KeyStore();

    /** The old keystore's states of a user's keys. */
    public enum State {
        UNLOCKED, LOCKED, UNINITIALIZED
    }

    public static KeyStore getInstance() {
        return sInstance;
    }

    /** Deletes every key of the uid; true when keystore2 did. */
    public boolean clearUid(int uid) {
        try {
            return AndroidKeyStoreMaintenance.clearNamespace(DOMAIN_APP, uid) == 0;
        } catch (RuntimeException e) {
            Log.w(TAG, "clearUid " + uid, e);
            return false;
        }
    }

    /** The calling user's keys are usable once the user's credential storage is unlocked. */
    public State state() {
        return StorageManager.isCeStorageUnlocked(UserHandle.getCallingUserId()) ? State.UNLOCKED : State.LOCKED;
    }

    /** The aliases of the legacy VPN profiles that start with the prefix, the prefix taken off (Android 15's legacy VPN store). */
    public String[] list(String prefix) {
        return LegacyVpnProfileStore.list(prefix);
    }

    public byte[] get(String alias) {
        return LegacyVpnProfileStore.get(alias);
    }

    /** Deletes the legacy VPN profile entry (which keystore2 keeps for the system, whatever the uid). */
    public boolean delete(String alias, int uid) {
        return LegacyVpnProfileStore.remove(alias);
    }
}
