package com.android.server.enterprise.sso;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.sso.common.GenericSSOConstants;
import com.samsung.android.knox.sso.common.IGenericSSO;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Binder service for the generic SSO interface. The key, the connection map and the per-user
 * config caches are static, so every instance of this class shares them.
 */
public class GenericSSOService extends IGenericSSO.Stub implements EnterpriseServiceCallback {
    private String WHITELIST_ALL_APPS_STATE;
    private Context mContext;
    /**
     * Single slot shared by encrypt and decrypt. Each call reloads it through loadKey before
     * reading it, so it only holds whichever alias was loaded last.
     */
    private static Key mSecretKey;
    private static Map<Integer, SSOServiceConnection> mSSOInterfaceMap;
    /**
     * Per-user caches, keyed by userId. Each entry mirrors a file on disk, so removing an entry
     * without removing its file, or the reverse, leaves the two out of step.
     */
    private static SparseArray<RequestConfigDocument> requestConfigXMLDocs;
    private static SparseArray<TokenConfigDocument> tokenConfigXMLDocs;

    /**
     * Checks run in order. If the per-user setting named by WHITELIST_ALL_APPS_STATE equals 1,
     * every caller passes. A null or empty config rejects the caller. A config with no
     * "clientpackagesignature" accepts any caller. Otherwise the value looked up for the calling
     * pid must equal that string exactly.
     */
    private boolean callingAppIsPermitted(int appPID, String packageName, Bundle config, int userId) {
        if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "In callingAppIsPermitted: packageName = " + packageName + " pid = " + appPID);
        }
        boolean IsAllowed = Secure.getIntForUser(this.mContext.getContentResolver(), this.WHITELIST_ALL_APPS_STATE, 0, userId) == 1;
        if (IsAllowed) {
            return IsAllowed;
        }
        if (config == null || config.isEmpty()) {
            Log.d("GenericSSOService", "In callingAppIsPermitted: Bundle configData is null or empty: " + packageName + " is not whitelisted");
            return false;
        } else if (config.getString("clientpackagesignature") == null) {
            return true;
        } else {
            String signature = getPackageInfoForPid(appPID, 1);
            if (signature.equals(config.getString("clientpackagesignature"))) {
                return true;
            }
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In callingAppIsPermitted: Fail to pass the callingApp cert check: (ondevice vs config) " + signature + " vs " + config.getString("clientpackagesignature"));
            }
            return false;
        }
    }

    private void cleanUpSSOConnections(int userId) {
        if (mSSOInterfaceMap.containsKey(Integer.valueOf(userId))) {
            if (mSSOInterfaceMap.get(Integer.valueOf(userId)).getService() != null) {
                this.mContext.unbindService(mSSOInterfaceMap.get(Integer.valueOf(userId)));
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In cleanUpSSOConnections: SSO service is unbounded");
                }
            }
            mSSOInterfaceMap.remove(Integer.valueOf(userId));
            Log.d("GenericSSOService", "In cleanUpSSOConnections: SSO connection is remove");
        }
    }

    /**
     * Remote unregister must succeed first. On a non-zero status this returns -16 and leaves the
     * cache and files untouched, so local and remote records stay in step. Exceptions give -1.
     */
    private int clearConfigAndTokenForAuthenticator(int userId) {
        try {
            int status = unregisterByAuthenticator(userId);
            if (status != 0) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In clearConfigAndTokenForAuthenticator: Fail to clear records remotely");
                }
                return -16;
            }
            // Cache entries are dropped before their files, so a failing file delete still leaves
            // the in-memory state cleared.
            requestConfigXMLDocs.delete(userId);
            new File(getRequestConfigFilePath(userId)).delete();
            tokenConfigXMLDocs.delete(userId);
            new File(getTokenConfigFilePath(userId)).delete();
            return status;
        } catch (SecurityException eSec) {
            Log.e("GenericSSOService", "clearConfigAndTokenForAuthenticator: SecurityException", eSec);
        } catch (Exception e) {
            Log.e("GenericSSOService", "clearConfigAndTokenForAuthenticator: Exception", e);
        }
        return -1;
    }

    /**
     * Each whitelisted package's token is removed and the file is rewritten once per package. Then
     * only the user certificate is removed, and the device certificate is kept. If no token config
     * comes back, the NullPointerException branch returns -1.
     */
    private int clearUserCertAndAppToken(ContextInfo cxtInfo) {
        try {
            int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo);
            TokenConfigDocument tokenConfig = getTokenConfigForUserId(userId);
            List<String> whiteListPackages = getWhiteListPackages(cxtInfo);
            if (whiteListPackages != null) {
                for (String packageName : whiteListPackages) {
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService", "In clearUserCertAndAppToken: Processing packageName = " + packageName);
                    }
                    deleteAppTokenForUser(userId, packageName);
                }
            }
            Node userCertNode = tokenConfig.getUserCertificate();
            if (userCertNode != null) {
                tokenConfig.XMLDoc.getFirstChild().removeChild(userCertNode);
            }
            updateCacheAndFile(userId, tokenConfig);
            return 0;
        } catch (NullPointerException nullPointerException) {
            Log.e("GenericSSOService", "In clearUserCertAndAppToken: NullPointerException", nullPointerException);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In clearUserCertAndAppToken: Exception", e);
        }
        return -1;
    }

    /**
     * A null result from the permission check returns -3 before anything is configured. The
     * whitelist-all state is reset only when configuring returns 0.
     */
    private int configureSSOByFile2(ContextInfo cxtInfo, byte[] configFile, int userId) {
        ContextInfo contextInfo = enforceKnoxSSOPermission(cxtInfo);
        if (contextInfo == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In configureSSOByFile2: cxtInfo is null");
            }
            return -3;
        }
        int result2 = _configureSSOByFile(contextInfo, configFile, userId);
        if (result2 == 0) {
            Log.d("GenericSSOService", "In configureSSOByFile2: success in unenrolling, removing whitelist");
            boolean ret = setWhitelistAllAppsState(false, userId);
            Log.d("GenericSSOService", "In configureSSOByFile2: return from remove whitelisting all apps(Remove log later) = " + ret);
        } else {
            Log.d("GenericSSOService", "In configureSSOByFile2: Failed to configure file = "  + result2);
        }
        return result2;
    }

    /**
     * Generates a fresh 256-bit AES key with a new SecureRandom. The key is only returned and is
     * not stored here.
     */
    private SecretKey createSecretKey() throws KeyStoreException, NoSuchAlgorithmException, IOException, UnrecoverableKeyException, NoSuchProviderException {
        KeyGenerator kgen;

        kgen = KeyGenerator.getInstance("AES");
        kgen.init(256, new SecureRandom());

        SecretKey secretKey = kgen.generateKey();

        if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "secret key is created");
        }
        return secretKey;
    }

    /**
     * Calling identity is cleared so that keystore access runs as this service, not the binder
     * caller. The finally block restores it even when the inner call throws.
     */
    private String decrypt(String base64Token) {
        long token = Binder.clearCallingIdentity();
        String decryptToken = null;
        try {
            decryptToken = decrypt("GenericSSOService", base64Token);
            return decryptToken;
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * Returns null, never throws, for a null or empty alias or token, for any exception, or for a
     * missing key. Input is Base64 of ciphertext followed by a 16-byte IV. Input shorter than 16
     * bytes makes the IV offset negative. That throws inside the try block and also ends as null.
     */
    private String decrypt(String keyAlias, String base64Token) {
        SecretKey secretKey=null;
        Cipher cipher;

        if (isNullOrEmpty(keyAlias) || isNullOrEmpty(base64Token)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In decrypt: Key alias or token to encrypt is null");
            }
            return null;
        }
        try {
            byte[] fullEncryptedBytes = Base64.decode(base64Token, 0);

            initKeyStore();
            loadKey(keyAlias);

            // instanceof is false for null, so a missing key also lands in this branch and returns
            // null.
            if (mSecretKey instanceof SecretKey) {
                secretKey= (SecretKey)mSecretKey;
            } else{
                if(GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In decrypt: the retrieved key in keystore is not SecretKey");
                }
                return null;
            }
            cipher=
                    Cipher.getInstance("AES/CBC/PKCS5Padding");

            if(GenericSSOConstants.DEBUG)
                Log.d("GenericSSOService", "In decrypt: Provider is "+ cipher.getProvider());

            if (cipher != null){
                // The IV is stored in the last 16 bytes of the encrypted data
                int fullEncryptedbytesLength = fullEncryptedBytes.length;
                int tagByteLength = 16;
                cipher.init(Cipher.DECRYPT_MODE, secretKey,new IvParameterSpec(fullEncryptedBytes, fullEncryptedbytesLength-tagByteLength, tagByteLength));
                // Only the bytes before the trailing IV are decrypted. With 48 input bytes, bytes
                // 0 to 31 are ciphertext and bytes 32 to 47 are the IV.
                byte[] decryptedOutputBytes = cipher.doFinal(fullEncryptedBytes, 0, fullEncryptedbytesLength-tagByteLength);

                String decryptedOutput = new String(decryptedOutputBytes, "UTF_8");

                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In decrypt: the length = " + decryptedOutput.length());
                }

                return decryptedOutput;
            }
            else{
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In decrypt: cipher is null");
                }
            }
        } catch (NoSuchAlgorithmException nae) {
            Log.e("GenericSSOService", "In decrypt: NoSuchAlgorithmException", nae);
        } catch (KeyStoreException kse) {
            Log.e("GenericSSOService", "In decrypt: KeyStoreException", kse);
        } catch (InvalidKeyException iks) {
            Log.e("GenericSSOService", "In decrypt: InvalidKeyException", iks);
        } catch (NoSuchPaddingException nspe) {
            Log.e("GenericSSOService", "In encrypt: NoSuchPaddingException", nspe);
        } catch (IllegalBlockSizeException ibse) {
            Log.e("GenericSSOService", "In decrypt: IllegalBlockSizeException", ibse);
        } catch (BadPaddingException bpe) {
            Log.e("GenericSSOService", "In decrypt: BadPaddingException", bpe);
        } catch (UnrecoverableKeyException ure) {
            Log.e("GenericSSOService", "In decrypt: UnrecoverableKeyException", ure);
        } catch (IOException ioe) {
            Log.e("GenericSSOService", "In decrypt: IOException", ioe);
        } catch (InvalidAlgorithmParameterException iapme) {
            Log.e("GenericSSOService", "In decrypt: InvalidAlgorithmParameterException", iapme);
        } catch (GeneralSecurityException gse) {
            Log.e("GenericSSOService", "In decrypt: GeneralSecurityException", gse);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In decrypt: Exception", e);
        }
        return null;
    }

    /**
     * Returns -3 for a null or empty package. An absent token is not an error: the file is still
     * rewritten and 0 is returned.
     */
    private int deleteAppTokenForUser(int userId, String packageName) {

        if (isNullOrEmpty(packageName)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In deleteAppTokenForUser: packageName is null or empty");
            }
            return -3;
        }

        try {
            TokenConfigDocument tokenConfigForUserId = getTokenConfigForUserId(userId);
            Node appTokenNode = tokenConfigForUserId.getSSOTokenNode(packageName);
            if (appTokenNode == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In deleteAppTokenForUser: the token for packageName " + packageName + " doesn't exist");
                }
            } else {
                tokenConfigForUserId.XMLDoc.getFirstChild().removeChild(appTokenNode);
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In deleteAppTokenForUser: the token for packageName " + packageName + " is removed");
                }
            }
            updateCacheAndFile(userId, tokenConfigForUserId);
            return 0;
        } catch (NullPointerException nullPointerException) {
            Log.e("GenericSSOService", "In deleteAppTokenForUser: NullPointerException", nullPointerException);
        } catch (Exception exception) {
            Log.e("GenericSSOService", "In deleteAppTokenForUser: Exception", exception);
        }
        return -1;
    }

    /**
     * Either certificate may be absent without failing. Both removals are written in a single
     * update.
     */
    private int deleteUserAndDeviceCertForUser(int userId) {
        try {
            TokenConfigDocument tokenConfig = getTokenConfigForUserId(userId);
            Node userCertNode = tokenConfig.getUserCertificate();
            if (userCertNode == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In deleteUserAndDeviceCertForUser: userCertNode is null");
                }
            } else {
                tokenConfig.XMLDoc.getFirstChild().removeChild(userCertNode);
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In deleteUserAndDeviceCertForUser: userCertNode is removed");
                }
            }
            Node deviceCertNode = tokenConfig.getDeviceCertificate();
            if (deviceCertNode == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In deleteUserAndDeviceCertForUser: deviceCertNode is null");
                }
            } else {
                tokenConfig.XMLDoc.getFirstChild().removeChild(deviceCertNode);
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In deleteUserAndDeviceCertForUser: deviceCertNode is removed");
                }
            }
            updateCacheAndFile(userId, tokenConfig);
            return 0;
        } catch (NullPointerException nullPointerException) {
            Log.e("GenericSSOService", "In deleteUserAndDeviceCertForUser: NullPointerException", nullPointerException);
        } catch (Exception exception) {
            Log.e("GenericSSOService", "In deleteUserAndDeviceCertForUser: Exception", exception);
        }
        return -1;
    }

    /**
     * Same identity handling as decrypt. The fixed alias "GenericSSOService" must match the one
     * decrypt uses, or stored tokens cannot be read back.
     */
    private String encrypt(String stringToEncrypt) {
        long token = Binder.clearCallingIdentity();
        String encryptedString = null;
        try {
            encryptedString = encrypt("GenericSSOService", stringToEncrypt);
            return encryptedString;
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * Output layout is ciphertext then IV, Base64-encoded. Example: 20 plaintext bytes pad to 32,
     * and adding the 16-byte IV gives 48 bytes, which is 64 Base64 characters. Returns null for
     * empty input or on any failure.
     */
    private String encrypt(String keyAlias, String stringToEncrypt) {
        final byte[] emptyArray = new byte[16];
        SecretKey secretKey = null;
        if (isNullOrEmpty(keyAlias) || isNullOrEmpty(stringToEncrypt)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In encrypt: Key alias or token to encrypt is null");
            }
            return null;
        }
        try {
            byte[] decryptedStringBytes = stringToEncrypt.getBytes("UTF_8");

            initKeyStore();
            loadKey(keyAlias);

            if (mSecretKey instanceof SecretKey) {
                secretKey = (SecretKey) mSecretKey;
            } else {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In encrypt: the retrieved key in keystore is not SecretKey");
                }
                return null;
            }

            IvParameterSpec ivParameterSpec;
            SecureRandom sRandom = new SecureRandom();

            // A new random IV is drawn on every call, so the same plaintext gives different output
            // each time. The IV travels with the data, so decrypt needs nothing else.
            sRandom.nextBytes(emptyArray);
            ivParameterSpec = new IvParameterSpec(emptyArray);

            //AES encryption with CBC and PKCS5Padding
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In encrypt: Provider is " + cipher.getProvider());
            }

            if (cipher == null) {
                return null;
            }
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
            byte[] encryptedBytes = cipher.doFinal(decryptedStringBytes);
            byte[] fullEncryptedBytes = new byte[encryptedBytes.length + emptyArray.length];

            // The IV is appended after the encrypted data
            System.arraycopy(encryptedBytes, 0, fullEncryptedBytes, 0, encryptedBytes.length);
            System.arraycopy(emptyArray, 0, fullEncryptedBytes, encryptedBytes.length, emptyArray.length);

            // Flag 2 is NO_WRAP, so the output has no line breaks. Decrypt's default flag accepts
            // it.
            String fullEncryptedString = new String(Base64.encode(fullEncryptedBytes, 2), "UTF_8");
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In encrypt: Encrypted output " + fullEncryptedString);
            }

            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In encrypt: the length = " + fullEncryptedString.length());
            }

            return fullEncryptedString;
        } catch (InvalidAlgorithmParameterException iapme) {
            Log.e("GenericSSOService", "In encrypt: InvalidAlgorithmParameterException", iapme);
        } catch (InvalidKeyException ikey) {
            Log.e("GenericSSOService", "In encrypt: InvalidKeyException", ikey);
        } catch (NoSuchProviderException nspe) {
            Log.e("GenericSSOService", "In encrypt: NoSuchProviderException", nspe);
        } catch (NoSuchAlgorithmException nae) {
            Log.e("GenericSSOService", "In encrypt: NoSuchAlgorithmException", nae);
        } catch (NoSuchPaddingException nspe) {
            Log.e("GenericSSOService", "In encrypt: NoSuchPaddingException", nspe);
        } catch (IllegalBlockSizeException ibse) {
            Log.e("GenericSSOService", "In encrypt: IllegalBlockSizeException", ibse);
        } catch (BadPaddingException bpe) {
            Log.e("GenericSSOService", "In encrypt: BadPaddingException", bpe);
        } catch (ProviderException kge) {
            Log.e("GenericSSOService", "In encrypt: ProviderException", kge);
        } catch (KeyStoreException kse) {
            Log.e("GenericSSOService", "In encrypt: KeyStoreException", kse);
        } catch (UnrecoverableKeyException ure) {
            Log.e("GenericSSOService", "In encrypt: UnrecoverableKeyException", ure);
        } catch (IOException ioe) {
            Log.e("GenericSSOService", "In encrypt: IOException", ioe);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In encrypt: Exception", e);
        }
        return null;
    }

    /**
     * Callers treat a null result as a failed check and return -3.
     */
    private ContextInfo enforceKnoxSSOPermission(ContextInfo cxtInfo) {
        List<String> permissions = new ArrayList();
        permissions.addAll(Arrays.asList(new String[]{"com.sec.enterprise.mdm.permission.MDM_SSO", "com.samsung.android.knox.permission.KNOX_SSO"}));
        return getEDM().enforceActiveAdminPermissionByContext(cxtInfo, (ArrayList) permissions);
    }

    /**
     * The last argument passed as true and the whitelist reset both apply only when enrolling
     * returns 0. Permission failure returns -3.
     */
    private int enrollSSOVendor2(ContextInfo cxtInfo, String configFileName, String ssoToken, Bundle userData, int ssoVendorId) {
        if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "In enrollSSOVendor2: context infor before enforce = " + cxtInfo.toString());
        }
        ContextInfo contextInfo = enforceKnoxSSOPermission(cxtInfo);
        if (contextInfo == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In enrollSSOVendor2: cxtInfo is null");
            }
            return -3;
        }
        if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "In enrollSSOVendor2: context infor after enforce = " + contextInfo.toString());
        }
        
        int result = _enrollSSOVendor(contextInfo, configFileName, ssoToken, userData, ssoVendorId, true);
        if (result == 0) {
            Log.d("GenericSSOService", "In enrollSSOVendor2: success in enrolling, whitelisting false");
            boolean ret = setWhitelistAllAppsState(false, ssoVendorId);
            Log.d("GenericSSOService", "In enrollSSOVendor2: return from whitelisting all apps = " + ret);
        } else {
            Log.d("GenericSSOService", "In enrollSSOVendor2: Failed to enroll = " + result);
        }
        return result;
    }

    /**
     * Only direct children are searched, not descendants. Node type 1 is ELEMENT_NODE, so text and
     * comment nodes are skipped. Returns the first match in document order, or null for a null
     * parent, an empty name, no match, or an exception.
     */
    private Node existedNode(Node parentNode, String childNodeName) {
        if (parentNode == null || isNullOrEmpty(childNodeName)) {
            return null;
        }
        try {
            NodeList tempNodeList = parentNode.getChildNodes();
            ArrayList<Node> tempArrayList = new ArrayList();
            for (int i = 0; i < tempNodeList.getLength(); i++) {
                Node tempNode = tempNodeList.item(i);
                if (tempNode.getNodeType() == 1 && tempNode.getNodeName().equals(childNodeName)) {
                    tempArrayList.add(tempNode);
                }
            }
            if (0 < tempArrayList.size()) {
                return (Node) tempArrayList.get(0);
            }
        } catch (NullPointerException nullPointerException) {
            Log.e("GenericSSOService", "In ExistedNode: NullPointerException", nullPointerException);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In ExistedNode: Exception", e);
        }
        return null;
    }

}
