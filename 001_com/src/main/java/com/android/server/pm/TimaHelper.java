/*
 * Stores, reads, checks and deletes per-user secret key bytes in a keystore provider. The provider
 * is picked once, at construction, as either the FIPS type or the plain type. The matching version
 * string picks which init call getTimaStatus makes on the "tima" system service. Each entry
 * operation first calls checkTimaStatus, and only a status of 0 lets it load the keystore and use
 * the alias. Status codes listed in checkTimaError become TimaException, which callers catch and
 * turn into false, null or no action. migrateToFips30 copies a user's fixed set of aliases from
 * the plain store into the FIPS store.
 */
package com.android.server.pm;

import android.os.Binder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.service.tima.ITimaService;
import android.util.Log;

import com.android.server.SDPLog;
import com.samsung.android.iccc.IIntegrityControlCheckCenter;
import com.samsung.android.knox.SemPersonaManager;
import com.sec.tima.keystore.util.Utility;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.UnrecoverableEntryException;

import javax.crypto.spec.SecretKeySpec;

public class TimaHelper {
    /**
     * True only on builds whose ro.build.type is "eng", and only then does dump write anything.
     */
    private static final boolean DEBUG = "eng".equals(SystemProperties.get("ro.build.type"));
    /**
     * Alias prefixes that are public and not final; migrateToFips30 adds the user id, so
     * "ecryptfsKey" for user 10 becomes "ecryptfsKey10", while the other entry methods use the
     * alias they are given as is.
     */
    public static String ALIAS_PERSONA_FS = "ecryptfsKey";
    public static String ALIAS_PERSONA_PWD = "PersonaPasswordKey";
    public static String ALIAS_PERSONA_PWDHINT = "PersonaPasswordHintKey";
    public static String ALIAS_PERSONA_PWD_RESET_TOKEN = "PersonaPwdResetToken";
    /**
     * Singleton, created on first use by getInstance.
     */
    private static TimaHelper mTimaHelper = null;
    private static final String TIMA_LOG_TAG = "TimaHelper";
    private static final String TYPE_TIMA_FIPS_KEYSTORE = "FipsTimaKeyStore";
    private static final String TYPE_TIMA_KEYSTORE = "TIMAKeyStore";
    /**
     * Stays "NONE" only until the constructor runs initTimaHelper; getTimaStatus routes an
     * unrecognised version to its default branch and returns -1.
     */
    private String mTksName = "NONE";
    private String mVersion = "NONE";

    private TimaHelper() {
        initTimaHelper();
        Log.d(TIMA_LOG_TAG, "TimaHelper created");
    }

    /**
     * Returns 0 only when the "iccc" service exists and both queried values come back as 0. Both
     * values start at -1, so an exception during either query is reported as failure, not success.
     */
    private int checkSecurityStatus() {
        int success = -1;
        IIntegrityControlCheckCenter binder = IIntegrityControlCheckCenter.Stub.asInterface(ServiceManager.getService("iccc"));
        if (binder != null) {
            int Result_Err = -1;
            int Result_code = -1;
            try {
                Result_Err = binder.getSecureData(-14680063);
                Result_code = binder.getSecureData(-1048564);
            } catch (Exception e) {
                SDPLog.e("Unexpected exception while get secure data from ICCC ", e);
            }
            if (Result_Err == 0 && Result_code == 0) {
                success = 0;
            }
            if (success != 0) {
                SDPLog.d("Failed to get security status.");
            }
        } else {
            SDPLog.d("IntegrityControlCheckCenter is not available");
        }
        return success;
    }

    /**
     * Only the listed statuses throw; any other value, including 0 and -1, returns normally and
     * leaves the decision to the caller's validate flag.
     */
    private void checkTimaError(int userHandle, int status) throws TimaException {
        switch (status) {
            case 65548:
            case 65549:
            case 65550:
            case 65551:
                // These status codes are fatal for every user
                SemPersonaManager.isKnoxId(userHandle);
                throw new TimaException();
            default:
                return;
        }
    }

    // Entries are protected with the user id as password
    private KeyStore.ProtectionParameter getEntryPassword(int userHandle) {
        // For example, user 10 gives the password characters "10"; migrateToFips30 uses the same
        // password for both reading and writing.
        return new KeyStore.PasswordProtection((userHandle + "").toCharArray());
    }

    /**
     * The constructor calls initTimaHelper, so the store type and version are fixed on the first
     * call and reused by all later ones.
     */
    public static TimaHelper getInstance() {
        if (mTimaHelper == null) {
            mTimaHelper = new TimaHelper();
        }
        return mTimaHelper;
    }

    /**
     * Each call makes a new instance and loads it with no stream. Failures are logged with the
     * store name and rethrown, so the caller's local keystore stays null and its finally block
     * logs "Null keystore".
     */
    private KeyStore getTimaKeyStore() throws Exception, KeyStoreException {
        try {
            KeyStore mInternalkeyStore = KeyStore.getInstance(this.mTksName);
            mInternalkeyStore.load(null);
            return mInternalkeyStore;
        } catch (KeyStoreException e) {
            Log.d(TIMA_LOG_TAG, "Failed to get TKS instance... " + this.mTksName);
            throw e;
        } catch (Exception e2) {
            Log.d(TIMA_LOG_TAG, "Failed to load TKS instance... " + this.mTksName);
            throw e2;
        }
    }

    private ITimaService getTimaService() {
        return ITimaService.Stub.asInterface(ServiceManager.getService("tima"));
    }

    /**
     * Both fields are set together. getTimaStatus switches on the literals "3.0" and "FIPS3.0", so
     * any change here has to match its cases.
     */
    private void initTimaHelper() {
        if (isFipsAvilable()) {
            this.mVersion = "FIPS3.0";
            this.mTksName = TYPE_TIMA_FIPS_KEYSTORE;
        } else {
            this.mVersion = "3.0";
            this.mTksName = TYPE_TIMA_KEYSTORE;
        }
        dump("initTimaHelper()");
    }

    /**
     * Returns true only when the status is 0 and the provider reports a key entry for the alias.
     * Keystore errors are printed and give false.
     */
    public boolean checkEntry(int userHandle, String alias) {
        try {
            boolean success = checkTimaStatus(userHandle);
            boolean result = false;
            if (success) {
                KeyStore mInternalkeyStore = null;
                try {
                    mInternalkeyStore = getTimaKeyStore();
                    result = mInternalkeyStore.isKeyEntry(alias);
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                } finally {
                    if (mInternalkeyStore == null) {
                        Log.e(TIMA_LOG_TAG, "checkEntry() - Null keystore...");
                    }
                }
            }
            Log.e(TIMA_LOG_TAG, "checkEntry(" + alias + "), result : " + result);
            return result;
        } catch (TimaException e3) {
            return false;
        }
    }

    /**
     * The result is logged before checkTimaError runs, so a fatal status appears in the log and
     * then throws. Any other non-zero status returns false.
     */
    public boolean checkTimaStatus(int userHandle) throws TimaException {
        boolean validate = false;
        int status = getTimaStatus();
        if (status == 0) {
            validate = true;
        }
        Log.d(TIMA_LOG_TAG, "checkTimaStatus() - Version " + this.mVersion + ", Status" + status + ", Validation : " + validate);
        checkTimaError(userHandle, status);
        return validate;
    }

    /**
     * Does nothing, and reports nothing, when the status is not 0, the alias is missing, the store
     * fails, or TimaException is thrown, because that exception is swallowed.
     */
    public void deleteEntry(int userHandle, String alias) {
        try {
            dump("deleteEntry(" + alias + ")");
            if (checkTimaStatus(userHandle)) {
                KeyStore mInternalkeyStore = null;
                try {
                    mInternalkeyStore = getTimaKeyStore();
                    if (mInternalkeyStore.isKeyEntry(alias)) {
                        mInternalkeyStore.deleteEntry(alias);
                    }
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                } finally {
                    if (mInternalkeyStore == null) {
                        Log.e(TIMA_LOG_TAG, "getEntry() - Null keystore...");
                    }
                }
            }
        } catch (TimaException e3) {
        }
    }

    /**
     * A null where skips only the location line.
     */
    public void dump(String where) {
        if (DEBUG) {
            Log.d(TIMA_LOG_TAG, "### Dump of TimaHelper");
            if (where != null) {
                Log.d(TIMA_LOG_TAG, "### : " + where);
            }
            Log.d(TIMA_LOG_TAG, "### TimaHelper = { TksName : " + this.mTksName + ", Version : " + this.mVersion + " }");
        }
    }

    /**
     * Returns the encoded bytes of the stored secret key, or null. The cast assumes the entry is a
     * SecretKeyEntry; any other entry type throws, and the generic catch leaves the result null.
     */
    public byte[] getEntry(int userHandle, String alias) {
        byte[] result = null;
        dump("getEntry(" + alias + ")");
        try {
            if (checkTimaStatus(userHandle)) {
                KeyStore mInternalkeyStore = null;
                try {
                    mInternalkeyStore = getTimaKeyStore();
                    if (mInternalkeyStore.isKeyEntry(alias)) {
                        KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) mInternalkeyStore.getEntry(alias, getEntryPassword(userHandle));
                        if (entry != null) {
                            result = entry.getSecretKey().getEncoded();
                        }
                    }
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                } finally {
                    if (mInternalkeyStore == null) {
                        Log.e(TIMA_LOG_TAG, "getEntry() - Null keystore...");
                    }
                }
            }
        } catch (TimaException e3) {
            return null;
        }
        // Null comes from every failure path, so "key not found" is also logged when the status
        // check or the keystore failed.
        if (result == null) {
            Log.d(TIMA_LOG_TAG, "key not found : " + alias + " in TIMA keystore");
        } else {
            Log.d(TIMA_LOG_TAG, "Found key : " + alias + " from TIMA keystore");
        }
        return result;
    }

    /**
     * Calling identity is cleared so the binder call to the tima service runs as this process and
     * not as the caller. It is restored in finally, even when the call throws. The result stays -1
     * when the service is missing, the version is unknown, or the call throws.
     */
    public int getTimaStatus() {
        int result = -1;
        long token = Binder.clearCallingIdentity();
        String errorMsg = null;
        try {
            ITimaService tima = getTimaService();
            switch (this.mVersion) {
                case "3.0":
                    if (tima != null) {
                        result = tima.KeyStore3_init();
                    }
                    break;
                case "FIPS3.0":
                    if (tima != null) {
                        result = tima.FipsKeyStore3_init(true);
                    }
                    break;
                default:
                    Log.d(TIMA_LOG_TAG, "getTimaStatus() - Unknown Tima Version... " + this.mVersion);
                    break;
            }
        } catch (RemoteException e) {
            Log.d(TIMA_LOG_TAG, "getTimaStatus() - Failed to access to tima service...");
            errorMsg = e.toString();
        } catch (Exception e2) {
            Log.d(TIMA_LOG_TAG, "getTimaStatus() - Failed due to unexpected error...");
            errorMsg = e2.toString();
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        // Only non-zero statuses are logged, together with the exception text, which is null when
        // no exception was caught.
        if (result != 0) {
            SDPLog.d(TIMA_LOG_TAG, "getTimaStatus() - Tima Status : " + result + ", " + errorMsg);
        }
        return result;
    }

    public String getTimaVersion() {
        return this.mVersion;
    }

    public boolean isFipsAvilable() {
        return Utility.isFipsTimaEnabled();
    }

    /**
     * Unlike checkTimaStatus, this never throws for the statuses in checkTimaError; it only
     * compares the status with 0.
     */
    public boolean isTimaAvailable() {
        if (getTimaStatus() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Opens both store types directly and ignores mTksName. Each of the four user-suffixed aliases
     * found in the plain store is copied under the same alias and password, and the source entries
     * are left in place. Returns true if at least one copy succeeded.
     */
    public boolean migrateToFips30(int userHandle) {
        int hit = 0;
        Log.d(TIMA_LOG_TAG, "migrateToFips30 - Migrate all keys in Tima 3.0 KS to fips certificated... " + userHandle);
        String[] aliases = new String[]{ALIAS_PERSONA_PWD, ALIAS_PERSONA_PWDHINT, ALIAS_PERSONA_PWD_RESET_TOKEN, ALIAS_PERSONA_FS};
        KeyStore mFipsKeyStore = null;
        try {
            KeyStore mKeyStore = KeyStore.getInstance(TYPE_TIMA_KEYSTORE);
            mKeyStore.load(null);
            mFipsKeyStore = KeyStore.getInstance(TYPE_TIMA_FIPS_KEYSTORE);
            mFipsKeyStore.load(null);
            // An exception ends the loop early, but keys already copied still count toward hit, so
            // the method can return true after a partial migration.
            for (String str : aliases) {
                String alias = str + userHandle;
                if (mKeyStore.isKeyEntry(alias)) {
                    KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) mKeyStore.getEntry(alias, getEntryPassword(userHandle));
                    if (entry != null) {
                        Log.d(TIMA_LOG_TAG, "Found key : " + alias + " from keystore");
                        mFipsKeyStore.setEntry(alias, entry, getEntryPassword(userHandle));
                        hit++;
                    } else {
                        Log.d(TIMA_LOG_TAG, "Failed to get a key : " + alias + " from keystore");
                    }
                } else {
                    Log.d(TIMA_LOG_TAG, "Key not found : " + alias + " from keystore");
                }
            }
        } catch (KeyStoreException | UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d(TIMA_LOG_TAG, "Migration hit count : " + hit);
        if (hit > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the provider's setEntry does not throw. Null or empty keyBytes make
     * SecretKeySpec throw IllegalArgumentException, which is caught here and gives false.
     */
    public boolean setEntry(int userHandle, String alias, byte[] keyBytes) {
        dump("setEntry(" + alias + ")");
        try {
            boolean success = checkTimaStatus(userHandle);
            boolean result = false;
            if (success) {
                KeyStore mInternalkeyStore = null;
                try {
                    mInternalkeyStore = getTimaKeyStore();
                    mInternalkeyStore.setEntry(alias, new KeyStore.SecretKeyEntry(new SecretKeySpec(keyBytes, "")), getEntryPassword(userHandle));
                    result = true;
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                } finally {
                    if (mInternalkeyStore == null) {
                        Log.e(TIMA_LOG_TAG, "setEntry() - Null keystore...");
                    }
                }
            }
            Log.e(TIMA_LOG_TAG, "setEntry(" + alias + "), result : " + result);
            return result;
        } catch (TimaException e3) {
            return false;
        }
    }
}
