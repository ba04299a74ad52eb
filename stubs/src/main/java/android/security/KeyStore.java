/*
 * Stand-in for android.security.KeyStore, the client of the old keystore daemon that Android 15
 * no longer has: the members its callers use, done through Android 15's keystore2 maintenance API.
 */
package android.security;

import android.util.Log;

public class KeyStore {
    private static final String TAG = "KeyStore";
    /** android.system.keystore2.Domain.APP: keys are owned by an app uid. */
    private static final int DOMAIN_APP = 0;
    private static final KeyStore sInstance = new KeyStore();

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
}
