/*
 * Stores, reads and deletes AES secret keys under string aliases in a platform KeyStore whose type
 * is picked once from whether FIPS TIMA is enabled. A single lazily created instance records a
 * status from the "tima" service when it is built. Each keystore operation first calls
 * checkTimaStatus and throws SecurityException unless that status is 0. The public methods wrap
 * the private getKey, importKey and deleteKey calls between Binder.clearCallingIdentity and
 * restoreCallingIdentity, and turn failures into a null or false result plus a log line carrying
 * the current status.
 */
package com.android.server.locksettings;

import android.os.Binder;
import android.os.ServiceManager;
import android.service.tima.ITimaService;
import android.util.Log;

import com.android.server.SDPLog;
import com.android.server.SdpManagerService;
import com.sec.tima.keystore.util.Utility;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SyntheticPasswordSecret {
    /**
     * Key length in bytes, so generated AES keys are 256-bit.
     */
    private static final int DEFAULT_KEY_LENGTH = 32;
    /**
     * Every entry is protected with this same password through getEntryPassword, so getKey reads
     * with the password importKey wrote with.
     */
    private static final String DEFAULT_PASSWORD = "DEFAULT_PASSWORD";
    private static final boolean DEVICE_SUPPORT_FIPS_TIMA = Utility.isFipsTimaEnabled();
    private static final String TAG = "SyntheticPasswordSecret";
    private static final String TYPE_TIMA_FIPS_KEYSTORE = "FipsTimaKeyStore";
    private static final String TYPE_TIMA_KEYSTORE = "TIMAKeyStore";
    private static SyntheticPasswordSecret sInstance = null;
    /**
     * Last value from getTimaStatus, where 0 means usable; once it is 0 it is never queried again.
     */
    private int mKeyStoreStatus;
    private String mKeyStoreType;

    private SyntheticPasswordSecret() {
        String keyStoreType;
        if (DEVICE_SUPPORT_FIPS_TIMA) {
            keyStoreType = TYPE_TIMA_FIPS_KEYSTORE;
        } else {
            keyStoreType = TYPE_TIMA_KEYSTORE;
        }
        this.mKeyStoreType = keyStoreType;
        // A failed query here leaves a non-zero status, so checkTimaStatus retries it on the next
        // keystore operation.
        this.mKeyStoreStatus = getTimaStatus();
        Log.d(TAG, String.format("Module initialized! [ Type : %s, Status : %d ]", this.mKeyStoreType, Integer.valueOf(this.mKeyStoreStatus)));
    }

    /**
     * Only a non-zero status is re-fetched, so a transient failure can recover on a later call
     * while a success costs no further service calls.
     */
    private boolean checkTimaStatus() {
        if (this.mKeyStoreStatus != 0) {
            this.mKeyStoreStatus = getTimaStatus();
        }
        return this.mKeyStoreStatus == 0;
    }

    private static byte[] computeSha256(byte[] data) {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            // Input is zero-padded or truncated to exactly 64 bytes before hashing
            instance.update(Arrays.copyOf(data, 64));
            return instance.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException for SHA-256", e);
        }
    }

    private void deleteKey(String alias) throws KeyStoreException, Exception {
        if (checkTimaStatus()) {
            getTimaKeyStore().deleteEntry(alias);
            return;
        }
        throw new SecurityException("Device seems to be compromised!");
    }

    private KeyStore.ProtectionParameter getEntryPassword() {
        return new KeyStore.PasswordProtection(DEFAULT_PASSWORD.toCharArray());
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized SyntheticPasswordSecret getInstance() {
        if (sInstance == null) {
            sInstance = new SyntheticPasswordSecret();
        }
        return sInstance;
    }

    /**
     * A missing entry throws a plain Exception, and an entry that is not a SecretKeyEntry fails
     * the cast; getSecretKey catches both and returns null.
     */
    private byte[] getKey(String alias) throws KeyStoreException, Exception {
        if (checkTimaStatus()) {
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) getTimaKeyStore().getEntry(alias, getEntryPassword());
            if (!SdpManagerService.SecureUtil.isEmpty(secretKeyEntry)) {
                return secretKeyEntry.getSecretKey().getEncoded();
            }
            throw new Exception("Failed to find key entry");
        }
        throw new SecurityException("Device seems to be compromised!");
    }

    /**
     * Builds and loads a fresh KeyStore on every call, with load(null) meaning no input stream;
     * exceptions are logged and rethrown unchanged.
     */
    private KeyStore getTimaKeyStore() throws Exception, KeyStoreException {
        try {
            KeyStore instance = KeyStore.getInstance(this.mKeyStoreType);
            instance.load(null);
            return instance;
        } catch (KeyStoreException e) {
            SDPLog.e("Unexpected exception while get TKS instance", e);
            throw e;
        } catch (Exception e2) {
            SDPLog.e("Unexpected exception while load TKS instance", e2);
            throw e2;
        }
    }

    // Returns 0 when the TIMA keystore initialized successfully, otherwise a non-zero status
    private int getTimaStatus() {
        // Stays -1 when the service is absent or the call throws, so every failure reads as a
        // non-zero status.
        int status = -1;
        long clearCallingIdentity = Binder.clearCallingIdentity();
        try {
            ITimaService asInterface = ITimaService.Stub.asInterface(ServiceManager.getService("tima"));
            if (asInterface != null) {
                // Tests the same flag the constructor used to pick the keystore type, so the init
                // call always matches that type.
                if (DEVICE_SUPPORT_FIPS_TIMA) {
                    status = asInterface.FipsKeyStore3_init(true);
                } else {
                    status = asInterface.KeyStore3_init();
                }
            } else {
                throw new Exception("Failed to get tima service");
            }
        } catch (Exception e) {
            SDPLog.e("Unexpected exception while check tima status", e);
        } finally {
            // Restores the identity in finally, so even a failed service call never leaves the
            // cleared identity in place.
            Binder.restoreCallingIdentity(clearCallingIdentity);
        }
        if (status != 0) {
            SDPLog.d("Device seems to be compromised!");
        }
        return status;
    }

    private void importKey(String alias, byte[] keyBytes) throws KeyStoreException, Exception {
        if (checkTimaStatus()) {
            // KeyStore.setEntry replaces any existing entry under the same alias.
            getTimaKeyStore().setEntry(alias, new KeyStore.SecretKeyEntry(new SecretKeySpec(keyBytes, "")), getEntryPassword());
            return;
        }
        throw new SecurityException("Device seems to be compromised!");
    }

    /**
     * The key is returned only if saving succeeded; on failure it is discarded and null is
     * returned.
     */
    public SecretKey generateAndSaveSecretKey(String alias) {
        SecretKey generateSecretKey = generateSecretKey();
        if (saveSecretKey(alias, generateSecretKey)) {
            return generateSecretKey;
        }
        return null;
    }

    public SecretKey generateSecretKey() {
        // Only creates random bytes and touches no keystore, so the caller must save the key to
        // keep it.
        return new SecretKeySpec(SdpManagerService.SecureUtil.generateRandomBytes(DEFAULT_KEY_LENGTH), "AES");
    }

    /**
     * Returns null when the status check fails, the entry is missing or the key bytes are empty;
     * the log line carries the status to tell these apart.
     */
    public SecretKey getSecretKey(String alias) {
        long clearCallingIdentity = Binder.clearCallingIdentity();
        try {
            byte[] key = getKey(alias);
            if (!SdpManagerService.SecureUtil.isEmpty(key)) {
                return new SecretKeySpec(key, "AES");
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            Binder.restoreCallingIdentity(clearCallingIdentity);
        }
        SDPLog.d(String.format("Unexpected failure while get secret [ Status : %d ]", Integer.valueOf(this.mKeyStoreStatus)));
        return null;
    }

    /**
     * Failures are swallowed and logged, so the caller cannot tell whether the entry was removed.
     */
    public void removeSecretKey(String alias) {
        long clearCallingIdentity = Binder.clearCallingIdentity();
        try {
            deleteKey(alias);
        } catch (Exception e) {
            e.printStackTrace();
            SDPLog.d(String.format("Unexpected failure while remove secret [ Status : %d ]", Integer.valueOf(this.mKeyStoreStatus)));
        } catch (Throwable th) {
            Binder.restoreCallingIdentity(clearCallingIdentity);
            throw th;
        }
        Binder.restoreCallingIdentity(clearCallingIdentity);
    }

    /**
     * Returns true only when importKey completes; a null secretKey raises NullPointerException,
     * which the Exception branch catches, giving false.
     */
    public boolean saveSecretKey(String alias, SecretKey secretKey) {
        long clearCallingIdentity = Binder.clearCallingIdentity();
        try {
            importKey(alias, secretKey.getEncoded());
            // The success path restores the identity here because it returns early; failure paths
            // restore it below.
            Binder.restoreCallingIdentity(clearCallingIdentity);
            return true;
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        } catch (Throwable th) {
            Binder.restoreCallingIdentity(clearCallingIdentity);
            throw th;
        }
        Binder.restoreCallingIdentity(clearCallingIdentity);
        SDPLog.d(String.format("Unexpected failure while save secret [ Status : %d ]", Integer.valueOf(this.mKeyStoreStatus)));
        return false;
    }
}
