/*
 * Manages encrypted per-container storage behind a binder interface: it creates, mounts, unmounts
 * and removes each container's DE and CE partitions through EnterprisePartitionManager. Each
 * partition key is kept in KeyProtector under a type-specific alias plus the container id.
 * createPartition derives a key by HMAC from a password and a random salt, creates the partition
 * and then stores the key, removing the partition again if storing fails. Mounting releases the
 * stored key and hands it Base64-encoded to the partition manager, then sets or clears container
 * attribute 512 by outcome. checkStoreDeKey, reached from mountFS, unmount and isMounted, moves a
 * DE key from a file into KeyProtector.
 */
package com.android.server;

import android.content.Context;
import android.content.pm.IPersonaFileHandler;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Base64;
import android.util.Log;

import com.android.server.pm.TimaHelper;
import com.samsung.android.knox.ContainerProxy;
import com.samsung.android.knox.SemPersonaManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves IPersonaFileHandler calls; all instance state is assigned in the constructor and is not
 * reassigned anywhere in this class.
 */
public class KnoxFileHandler extends IPersonaFileHandler.Stub {
    static final String TAG = "KnoxFileHandler";
    static final String TIMA_TAG = "KnoxFileHandler.tima";
    /**
     * True only when ro.build.type is exactly "eng"; it gates the verbose key-lookup logs in
     * retrieveEcryptFSPwd and getTimaKeyStore.
     */
    private static final boolean DEBUG;
    private final static String PREFIX_DATA_SYSTEM_USERS_PATH = "/data/system/users";
    /**
     * checkStoreDeKey appends the container id to this name, so for container 10 it looks for
     * /data/system/users/10/knox_edk_de_10 under the program.root prefix.
     */
    private final static String FILE_EDK_DE_PATH = "knox_edk_de_";

    // Generate the Encryption key random byte of this length (128-bits)
    private static final int MAX_LENGTH = 16;
    /**
     * Length in bytes of the random salt that generateEcryptfsKey uses as the HMAC key.
     */
    private static final int MAX_SALT_LENGTH = 32;

    /**
     * Number of Base64 characters of the released CE key that checkStoreDeKey uses as the AES
     * password. A 32-byte HMAC-SHA256 key encodes to 44 characters, and the first 32 ASCII
     * characters give a 32-byte AES key.
     */
    private static final int ECRYPTFS_KEY_LENGTH = 32;

    private Context mContext;

    private KeyProtector mKeyProtector;

    private TimaHelper mTimaHelper;

    // Alias name for the ecryptfs key
    private static String KEYSTORE_FILE_PATH = "/data/system/container/key";
    /**
     * Type 1 and type 4 keys are stored as this name plus the container id, and type 3 keys as
     * this name plus "De" plus the id, for example "ecryptfsKeyDe10".
     */
    private static String ALIAS_NAME = "ecryptfsKey";
    private static String TIMA_KEYSTORE_NAME = "FipsTimaKeyStore";

    /**
     * These storage flags are bit masks that callers combine with |; for example unmount(int)
     * passes 0x11 to cover both DE and CE.
     */
    public static final int FLAG_STORAGE_DE = 0x10;
    public static final int FLAG_STORAGE_CE = 0x01;
    public static final int FLAG_STORAGE_CE_NO_REMOUNT = 0x100;


    /**
     * Performs the actual partition create, remove, mount and unmount work; every storage
     * operation in this class goes through it.
     */
    EnterprisePartitionManager mEpm = null;

    public KnoxFileHandler(Context ctx) {
        mEpm = EnterprisePartitionManager.getInstance(ctx);
        mContext = ctx;
        mTimaHelper = TimaHelper.getInstance();
        mKeyProtector = KeyProtector.getInstance();
    }

    static {
        String build_type = SystemProperties.get("ro.build.type");
        if(build_type.equals("eng"))
        {
            DEBUG = true;
        } else {
            DEBUG = false;
        }
    }

    /**
     * Returns true for every container, so in retrieveEcryptFSPwd only the timaEnabled argument
     * decides whether the keystore is read.
     */
    private boolean checkTimaStatus(int containerId) {
        return true;
    }


    private void setFsErrorState(int containerId) {
        // Sets attribute bit 512 on the container; every failed mount sets it, and
        // setFsSuccessState clears it after a full successful mount.
        SemPersonaManager.setAttributes(containerId, 512);
    }

    private void setFsSuccessState(int containerId) {
        SemPersonaManager.clearAttributes(containerId, 512);
    }


    /**
     * Sends a device-compromise policy update with the container id as the user handle;
     * checkTimaError is its only caller.
     */
    private void setTimaCompromisedState(int containerId) {
        Log.d(TAG, "setTimaCompromisedState is called..");
        Bundle bundle = new Bundle();
        bundle.putInt("android.intent.extra.user_handle", containerId);
        ContainerProxy.sendPolicyUpdate("knox.container.proxy.POLICY_DEVICE_COMPROMISE", bundle);
    }

    /**
     * Returns true for every container, so the encryption checks in removePartitionInternal,
     * unmount and isMounted always pass.
     */
    private boolean isFileSystemEncrypted(int containerId) {
        return true;
    }

    private Object getTimaService() {
        return null;
    }

    private int getTimaStatus() {
        return mTimaHelper.getTimaStatus();
    }

    /**
     * Saves the key under alias plus container id through KeyProtector; an unknown type returns
     * false without touching KeyProtector.
     */
    private boolean storeEcryptFSKey(int containerId, byte[] key, boolean timaEnabled, int type) {
        Log.d(TAG, "storeEcryptFSKey enter");
        boolean result = false;

        String aliasName = getEcryptfsAliasByType(type);
        if (aliasName == null)
            return false;
        if (mKeyProtector.protect(key, aliasName + containerId, containerId)) {
            Log.d(KnoxFileHandler.TAG, "Succesfully saved key "+aliasName+containerId);
            result = true;
        } else {
            Log.d(KnoxFileHandler.TAG, "Failed to save key "+aliasName+containerId);
        }

        return result;
    }

    /**
     * Reads entry ALIAS_NAME plus container id from the keystore when timaEnabled is set,
     * Base64-encodes it and returns only its first 16 characters. A missing entry, a null entry or
     * any exception leaves the result null.
     */
    private String retrieveEcryptFSPwd(int containerId, boolean timaEnabled, int keyId) {
        Log.d(TAG, "retrieveEcryptFSPwd enter");
        String key = null;

        try {
            if (DEBUG)
            {
                Log.d(TAG, "retrieveEcryptFSPwd-> isTimaEnabled :"+timaEnabled);
            }
            if (timaEnabled && checkTimaStatus(containerId)) {
                KeyStore keyStore = null;
                try {
                    keyStore = getTimaKeyStore();

                    if (!keyStore.isKeyEntry(ALIAS_NAME+containerId)) {
                        key = null;
                        if (DEBUG)
                          Log.d(KnoxFileHandler.TAG, "key not found : " + ALIAS_NAME+containerId
                                                     +" in TIMA keystore");

                    } else {
                        // The entry is protected by the decimal container id as its password; see
                        // getEntryPassword.
                        KeyStore.SecretKeyEntry keyEntry =
                                (KeyStore.SecretKeyEntry) keyStore.getEntry(ALIAS_NAME + containerId, getEntryPassword(containerId));

                        if (null != keyEntry) {
                            key = Base64.encodeToString(keyEntry.getSecretKey().getEncoded(),
                                                        Base64.DEFAULT);
                            if (DEBUG)
                              Log.d(KnoxFileHandler.TAG, "Found key : " + ALIAS_NAME
                                                         + containerId + " from TIMA keystore");

                        } else {
                            if (DEBUG)
                                Log.d(KnoxFileHandler.TAG, "key " + ALIAS_NAME + containerId
                                                           +" entry is null in TIMA keystore");
                            key = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (keyStore == null) {
                        Log.d(KnoxFileHandler.TAG, "retrieveEcryptFSPwd :: Null keystore...");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String messageKeyNew = null;
        if (key != null) {
            messageKeyNew = key.substring(0, MAX_LENGTH);

        }
        return messageKeyNew;

    }

    /**
     * Releases the stored key bytes for the type's alias and returns them Base64-encoded with
     * Base64.DEFAULT, which appends a line terminator. It returns null for an unknown type or when
     * KeyProtector releases nothing; mountByType and checkStoreDeKey depend on that null.
     */
    private String retrieveEcryptFSKey(int containerId, boolean timaEnabled, int keyId, int type)
    {
      Log.d(TAG, "retrieveEcryptFSKey enter");
      String key = null;

      String aliasName = getEcryptfsAliasByType(type);
      if (aliasName == null)
        return null;

      byte [] result = null;
      result = mKeyProtector.releaseMinor(aliasName + containerId, containerId);

      if (result != null) {
          Log.d(KnoxFileHandler.TAG, "Succesfully retrieved key "+aliasName+containerId);
          key = Base64.encodeToString(result, Base64.DEFAULT);
      } else {
          Log.d(KnoxFileHandler.TAG, "Failed to retrieve key "+aliasName+containerId);
      }
      return key;
    }

    /**
     * Maps storage type to key alias: types 1 and 4 share the CE alias, so CE and CE-no-remount
     * mounts use the same key, and type 3 gets the DE alias. Any other type yields null, which
     * makes callers skip KeyProtector.
     */
    private String getEcryptfsAliasByType(int type) {
        String alias = null;
        switch (type) {
            case 1:
            case 4:
                alias = ALIAS_NAME;
                break;
            case 3:
                alias = ALIAS_NAME + "De";
                break;
            default:
                Log.e(KnoxFileHandler.TAG, "Not specified type");
                break;
        }
        return alias;
    }

    private String retrieveEcryptFSKeyForTima20(int containerId,int type) {
        return null;
    }

    /**
     * Returns null for every call; getTimaKeyStore passes this value to KeyStore.getInstance as
     * the keystore type.
     */
    private String getTimaKeyStoreName() {
        return null;
    }

    private boolean storeEcryptfsKeyForTima20(int containerId, byte[] key, int type) {
        return true;
    }

    /**
     * Builds the entry password from the id's decimal digits, so container 10 gets {'1','0'}. The
     * string form of an int always has at least one character, so the else branch is not taken.
     */
    private KeyStore.ProtectionParameter getEntryPassword(int containerId)  {
        char[] containerPwd;
        String str = containerId +"";
        if (str.length() > 0) {
            containerPwd = str.toCharArray();
            Log.d(KnoxFileHandler.TAG, "Returning key password");
            return new KeyStore.PasswordProtection(containerPwd);
        } else {
            return null;
        }
    }

    private byte[] generateSalt() {
        SecureRandom rn = new SecureRandom();
        byte[] salt = new byte[MAX_SALT_LENGTH];
        rn.nextBytes(salt);
        return salt;
    }

    /**
     * HMACs the password bytes (platform default charset) with a fresh 32-byte random salt as the
     * key, giving a 32-byte key. The salt is discarded afterwards, so the same password yields a
     * different key on each call. A null password or any exception returns null.
     */
    private byte[] generateEcryptfsKey(String passwd) {
        byte[] key = null;

        if(passwd == null)
            return key;

        try {
            byte[] salt = generateSalt();
            SecretKeySpec skey = new SecretKeySpec(salt, "HmacSHA256");

            Mac mac = Mac.getInstance("HmacSHA256", "AndroidOpenSSL");
            mac.init(skey);
            key = mac.doFinal(passwd.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(KnoxFileHandler.TAG, "Error inside generateCMK ");
        }
        return key;
    }

    private SemPersonaManager getPersonaManager() {
        return (SemPersonaManager)mContext.getSystemService("persona");
    }

    /**
     * Loads the keystore with a null parameter; both failure paths log when DEBUG is set and
     * rethrow, and retrieveEcryptFSPwd catches them.
     */
    private KeyStore getTimaKeyStore() throws Exception, KeyStoreException {
        KeyStore keyStore = null;
        String keystoreName = getTimaKeyStoreName();
        try {
            keyStore = KeyStore.getInstance(keystoreName);
            keyStore.load(null);
        } catch (KeyStoreException e) {
            if (DEBUG)
                Log.d(TIMA_TAG, "Failed to get TKS instance..." + keystoreName);
            throw e;
        } catch (Exception e) {
            if (DEBUG)
                Log.d(TIMA_TAG, "Failed to load TKS instance..." + keystoreName);
            throw e;
        }

        return keyStore;
    }

    /**
     * Runs key generation, then partition creation, then key storage in that order. A partition
     * whose key could not be stored is removed again, using the flag for its type (type 3 becomes
     * 0x10), so no partition is left without a key.
     */
    private boolean createPartitionInternal(int containerId, String sekret, boolean timaEnabled, int type) throws RemoteException {
        byte[] ecryptfsKey;
        ecryptfsKey = generateEcryptfsKey(sekret);
        if (ecryptfsKey != null
            && mEpm.createPartition(containerId, type)) {
          Log.d(KnoxFileHandler.TAG, "Knox persona partition successfully created..");
          if (!storeEcryptFSKey(containerId, ecryptfsKey, timaEnabled, type)) {
              Log.d(KnoxFileHandler.TAG, "createPartition : secretkey not saved successfully. Removing partition");
              // keyId here carries the storage flag mask that removePartitionInternal tests bit by
              // bit.
              removePartition(containerId, timaEnabled, convertStorageTypeToFlag(type));
              return false;
          } else {
              return true;
          }
        }
        return false;
    }

    /**
     * Creates DE storage (type 3) first and CE storage (type 1) second from the same password.
     * Each call draws its own salt, so the two partitions get different keys.
     */
    public boolean createPartition(int containerId, String sekret, boolean timaEnabled,int keyId)
    throws RemoteException {
        if (null == sekret) {
            // INTERNAL: create a random password if we are NOT providing one.
            byte[] passwordBytes = new byte[MAX_LENGTH];
            SecureRandom rn = new SecureRandom();
            rn.nextBytes(passwordBytes);
            sekret = Base64.encodeToString(passwordBytes, Base64.DEFAULT);
            sekret = sekret.substring(0, MAX_LENGTH);
        } else {
            Log.d(KnoxFileHandler.TAG, "createPartition : password with password");
        }

        if (isDirectBootEnabled()) {
            if (!createPartitionInternal(containerId, sekret, timaEnabled, 3)) {
                Log.e(KnoxFileHandler.TAG, "Failed to create DE storage");
                return false;
            }
        }

        if (!createPartitionInternal(containerId, sekret, timaEnabled, 1)) {
            Log.e(KnoxFileHandler.TAG, "Failed to create CE storage");

            // Rolls back the DE partition created just above, so a CE failure leaves neither
            // partition behind.
            removePartition(containerId, timaEnabled, FLAG_STORAGE_DE);
            return false;
        }

        Log.d(KnoxFileHandler.TAG, "createPartition : success all...");

        return true;
    }

    /**
     * keyId is treated as a storage flag mask, so 0x11 removes both DE and CE keys and partitions.
     */
    public boolean removePartition(int containerId, boolean timaEnabled, int keyId)
    throws RemoteException {
        return removePartitionInternal(containerId, timaEnabled, keyId, false);
    }

    /**
     * Maps type 1 to 0x01, type 3 to 0x10 and type 4 to 0x100, and any other type to -1.
     */
    private int convertStorageTypeToFlag(int type) {
        int flag = -1;
        switch (type) {
            case 1:
                flag = FLAG_STORAGE_CE;
                break;
            case 3:
                flag = FLAG_STORAGE_DE;
                break;
            case 4:
                flag = FLAG_STORAGE_CE_NO_REMOUNT;
                break;
            default:
                Log.e(KnoxFileHandler.TAG, "Not specified storage type");
                break;
        }

        return flag;
    }

    /**
     * Handles DE before CE, and for each flagged storage deletes the key before removing the
     * partition. With InfoOnly set it deletes keys only and counts each partition as removed. A
     * storage whose flag is absent counts as success; the 0x100 flag selects nothing here.
     */
    private boolean removePartitionInternal(int containerId,
                                            boolean timaEnabled,
                                            int keyId,
                                            boolean InfoOnly) throws RemoteException {
        boolean ret = true;
        boolean ce_result = true;
        boolean de_result = true;

        if (!isFileSystemEncrypted(containerId)) {
            Log.d(KnoxFileHandler.TAG, "remove partition failed.., file system not encrypted!!");
            return false;
        }

        /*DE*/
        if ((keyId & FLAG_STORAGE_DE) == FLAG_STORAGE_DE) {
            deleteEcryptFSKey(containerId, timaEnabled, 3);

            de_result = InfoOnly ? true :
                        mEpm.removePartition(containerId, 3);
        }

        /*CE*/
        if ((keyId & FLAG_STORAGE_CE) == FLAG_STORAGE_CE) {
            deleteEcryptFSKey(containerId, timaEnabled, 1);

            ce_result = InfoOnly ? true :
                        mEpm.removePartition(containerId, 1);
        }

        // The non-short-circuit & combines results that were both computed already; the call
        // succeeds only if every attempted removal succeeded.
        ret = ce_result & de_result;

        return ret;
    }

    /**
     * A failed delete or an unknown type is only logged, so removal of the partition goes ahead
     * either way.
     */
    private void deleteEcryptFSKey(int containerId, boolean timaEnabled, int type) {

        Log.d(TAG, "deleteEcryptFSKey enter");

        String aliasName = getEcryptfsAliasByType(type);

        if (aliasName != null && mKeyProtector.delete(aliasName + containerId, containerId)) {
            Log.d(KnoxFileHandler.TAG, "Successfully removed key "+aliasName+containerId);
        } else {
            Log.d(KnoxFileHandler.TAG, "Failed to remove key "+aliasName+containerId);
        }
    }

    /**
     * Returns true for every input and changes no stored key.
     */
    public boolean changeEncryptionKey(int containerId, String newsekret, String previousSekret,
                                       boolean timaEnabled,int type) {
        Boolean result = true;

        return result;
    }

    /**
     * Calls removePartitionInternal with InfoOnly set, so the keys for the flagged storage are
     * deleted and the partitions stay in place.
     */
    public boolean clearLegacyEncryptionKey(int containerId, boolean timaEnabled, int keyId)
    throws RemoteException {
        boolean result = removePartitionInternal(containerId, timaEnabled, keyId, true);

        return result;
    }


    /**
     * Mounts with the released key when there is one. When no key is released and timaEnabled is
     * set, it checks the TIMA status for a compromise state and sets the error attribute before
     * returning false.
     */
    private boolean mountByType(int containerId, boolean timaEnabled, int keyId, boolean clearSecret, int type) {
        String skret = retrieveEcryptFSKey(containerId, timaEnabled, keyId, type);
        // null if the key could not be released
        if (skret != null) {
          return mEpm.mount(containerId, skret, clearSecret, type);
        } else if (timaEnabled) {
            checkTimaError(containerId, getTimaStatus());
            setFsErrorState(containerId);
        }

        return false;
    }

    /**
     * Mounts CE only, through mountFS with the 0x01 flag; DE is not mounted by this entry point.
     */
    public boolean mount(int containerId, String sekret,boolean timaEnabled,int keyId)
    throws RemoteException {
        return mountFS(containerId, sekret, timaEnabled, keyId, false, FLAG_STORAGE_CE);
    }

    /**
     * Migrates any DE key file first, then mounts DE if 0x10 is set, then CE if 0x01 is set,
     * otherwise CE-no-remount if 0x100 is set. For 0x11 that means DE, then CE. The first failure
     * sets attribute 512 and returns false, and only a full pass clears it.
     */
    public boolean mountFS(int containerId, String sekret,boolean timaEnabled, int keyId, boolean clearSecret, int storageType) throws RemoteException {
        if (isDirectBootEnabled()) {
            checkStoreDeKey(containerId);
            if ((storageType & FLAG_STORAGE_DE) == FLAG_STORAGE_DE) {
                if (!mountByType(containerId, timaEnabled, keyId, clearSecret, 3)) {
                    setFsErrorState(containerId);
                    return false;
                }
            }
        }

        if ((storageType & FLAG_STORAGE_CE) == FLAG_STORAGE_CE) {
            if (!mountByType(containerId, timaEnabled, keyId, clearSecret, 1)) {
                setFsErrorState(containerId);
                return false;
            }
        } else if ((storageType & FLAG_STORAGE_CE_NO_REMOUNT) == FLAG_STORAGE_CE_NO_REMOUNT) {
            if (!mountByType(containerId, timaEnabled, keyId, clearSecret, 4)) {
                setFsErrorState(containerId);
                return false;
            }
        }

        // successfully mounted.. Update the user attribute.
        setFsSuccessState(containerId);
        return true;
    }

    /**
     * Unmounts both storages with mask 0x11.
     */
    public boolean unmount(int containerId ) throws RemoteException {
        return unmount(containerId, FLAG_STORAGE_DE | FLAG_STORAGE_CE);
    }

    /**
     * Tries the CE unmount before the DE unmount, and attempts both even when the first fails. The
     * result is true only when each flagged unmount succeeds.
     */
    public boolean unmount(int containerId, int storageType) throws RemoteException {
        if (!isFileSystemEncrypted(containerId)) {
            Log.d(KnoxFileHandler.TAG, "Unmounting failed.., file system not encrypted!!");
            return false;
        }

        boolean result = false;
        boolean result_ce = true;
        boolean result_de = true;

        if ((storageType & FLAG_STORAGE_CE) == FLAG_STORAGE_CE) {
            result_ce = mEpm.unmount(containerId, 1);
        }

        if ((storageType & FLAG_STORAGE_DE) == FLAG_STORAGE_DE) {
            result_de = mEpm.unmount(containerId, 3);
        }

        checkStoreDeKey(containerId); // runs regardless of the unmount result
        result = result_ce & result_de;

        return result;
    }

    public boolean isEncrypted(int containerId) throws RemoteException {
        return isFileSystemEncrypted(containerId);
    }

    /**
     * Migrates any DE key file before asking the partition manager whether the container is
     * mounted.
     */
    public boolean isMounted(int containerId) {

        if (!isFileSystemEncrypted(containerId)) {
            Log.d(KnoxFileHandler.TAG, "Unmounting failed.., file system not encrypted!!");
            return false;
        }
        checkStoreDeKey(containerId);

        return mEpm.isMounted(containerId);
    }

    /**
     * Only these four status values move the container to the compromised state; every other
     * status is ignored.
     */
    private void checkTimaError(int containerId, int status) {
        switch (status) {
            case 65548:
            case 65549:
            case 65550:
            case 65551:
                Log.d(TIMA_TAG, "Setting to KNOX_STATE_TIMA_COMPROMISED.....");
                setTimaCompromisedState(containerId);
                break;
            default:
                break;
        }
    }

    /**
     * TIMA counts as available only when the helper reports status 0.
     */
    public boolean isTimaAvailable()
    {
        if(getTimaStatus() == 0)
            return true;
        else
            return false;
    }

    //DE Encrypt
    public static boolean isDirectBootEnabled() {
        // Returns true for every call, so createPartition and mountFS always take their DE paths.
        return true;
    }

    /**
     * Reads at most 100 bytes in one read. The file starts with up to five ASCII digits giving the
     * ciphertext length, and the ciphertext always begins at offset 5 however many digits there
     * are. The ciphertext is decrypted with AES/CBC/PKCS7 using passwd's bytes as the key and a
     * fixed 16-byte IV. Any missing file, read error, bad length or decrypt error returns null.
     */
    private byte[] readDeKeyFromFile(String file_name, String passwd) {
        if (file_name == null) {
            return null;
        }
        byte [] buffer = null;
        File file = new File(file_name);
        if (file != null && file.exists()) {
            int len = 0;
            byte [] de_key = null;
            int key_size = 0;
            byte [] tmp = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                fis.available();
                buffer = new byte[100];
                fis.read(buffer);
            } catch (IOException ioe){
                ioe.printStackTrace();
                buffer = null;
            } catch (Exception e) {
                e.printStackTrace();
                buffer = null;
            } finally{
                try {
                    if(fis != null) {
                        fis.close();
                    }
                } catch(IOException ioe) {
                    buffer = null;
                }
            }
            if (buffer != null) {
                int cnt = 0;
                // length prefix: up to 5 leading ASCII digits
                for (; cnt < 5 ; cnt++){
                    if(buffer[cnt] >= 0x30 && buffer[cnt] <= 0x39){
                        len++;
                    } else {
                        break;
                    }
                }
                if (0 < len) {
                    tmp = new byte[len];
                    for(cnt = 0 ; cnt < len ; cnt++){
                        tmp[cnt] = (byte)buffer[cnt];
                    }
                    // For a header "00048" this parses 48, and for "48" followed by a non-digit it
                    // parses 48 as well.
                    key_size = Integer.valueOf(new String(tmp));
                    // The upper bound keeps reads inside the 100-byte buffer: with the largest
                    // allowed size, 95, the last byte read is at index 94 + 5 = 99.
                    if (0 < key_size && key_size < 96){
                        de_key = new byte[key_size];
                        for(cnt = 0 ; cnt < key_size ; cnt++) {
                            de_key[cnt] = (byte)buffer[cnt+5];
                        }
                        buffer = null;
                        try {
                            SecretKeySpec secretKey = new SecretKeySpec(passwd.getBytes(), "AES/CBC/PKCS7Padding");
                            byte[] ivArray = new byte[] {0x00 ,0x00 ,0x00 ,0x00 ,
                                    0x00 ,0x00 ,0x00 ,0x00 ,
                                    0x00 ,0x00 ,0x00 ,0x00 ,
                                    0x00 ,0x00 ,0x00 ,0x00};
                            IvParameterSpec iv = new IvParameterSpec(ivArray);
                            Cipher mCipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "AndroidOpenSSL");
                            mCipher.init(Cipher.DECRYPT_MODE, secretKey ,iv);
                            buffer = mCipher.doFinal(de_key);
                        } catch (Exception e) {
                            e.printStackTrace();
                            buffer = null;
                            Log.e(KnoxFileHandler.TAG, "error inside aes decrypt de key");
                        }

                        return buffer;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Builds the legacy DE key path and, if that file exists, releases the CE key (type 1). It
     * decrypts the file with the first 32 Base64 characters of that key and stores the result as
     * the DE key (type 3). The file is deleted only after a successful store, so a failed step
     * leaves it to be retried on the next call.
     */
    public void checkStoreDeKey(int containerId) {
        StringBuilder sb = new StringBuilder();
        String passwd = null;
        sb.append(System.getProperty("program.root", ""));
        sb.append(PREFIX_DATA_SYSTEM_USERS_PATH);
        sb.append("/");
        sb.append(containerId);
        sb.append("/");
        sb.append(FILE_EDK_DE_PATH);
        sb.append(containerId);
        File file = new File(sb.toString());
        if (file != null && file.exists()) {
            passwd = retrieveEcryptFSKey(containerId, true, containerId, 1);
            if (passwd != null) {
                passwd = passwd.substring(0, ECRYPTFS_KEY_LENGTH);
                byte[] keyBytes = readDeKeyFromFile(sb.toString(), passwd);
                if (storeEcryptFSKey(containerId, keyBytes, true, 3)) {
                    Log.d(KnoxFileHandler.TAG, "Success to store DE key!!");
                    // If the delete fails, the file remains and the whole migration runs again on
                    // the next mount, unmount or isMounted call.
                    if (!file.delete()) {
                        Log.e(KnoxFileHandler.TAG, "Failed to delete legacy DE key..");
                    }
                } else {
                    Log.e(KnoxFileHandler.TAG, "Failed to store DE key..");
                }
            }
        }
    }
}
