/*
 * Stores each user's enterprise identity authentication settings as an XML document, talks to an
 * external authenticator service, and keeps a lock-screen escrow token that can later clear the
 * user's credential. Admin and system entry points funnel into _setAuthenticationConfig. It writes
 * an authenticationprovider element into a per-user cached DOM and persists it. It then calls
 * provisionResetPasswordToken, which stores the escrow token handle and the token bytes,
 * AES-encrypted under a key that an AndroidKeyStore RSA pair wraps on disk. The authentication
 * calls bind to the authenticator through a static latch, call acquireToken synchronously or on a
 * handler thread, and use the result to set or clear a per-user secure setting. The caches,
 * service connections and keys are static, so all instances share them, and every constructor call
 * replaces the caches.
 */
package com.android.server.enterprise.sso;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockPatternUtils;
import com.android.internal.widget.LockscreenCredential;
import com.android.server.SdpManagerService;
import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.adapterlayer.PackageManagerAdapter;
import com.android.server.enterprise.application.ApplicationPolicy;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.container.AuthenticationConfig;
import com.samsung.android.knox.sso.common.TokenInfo;
import com.samsung.android.knox.sso.serviceprovider.AuthenticationRequest;
import com.samsung.android.knox.sso.serviceprovider.GenericSSOSupportSolution;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The static maps are recreated by every constructor call, so a second instance discards whatever
 * documents and service connections the first one cached. Public entry points check the caller's
 * app id themselves: 1000 is the system app id; 5250 is accepted by some methods and has no
 * meaning shown here.
 */
public class EnterpriseIdentity {
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String AUTH_CONF_DATA_FILENAME = "authconfig.xml";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String COMMON_VALUE = "value";
    /**
     * An empty "program.root" property gives the plain "/data/system/" path; a set property
     * prefixes every file path built from this constant and from KNOX_USERX_AUTHCONF_DIR.
     */
    private static final String DATASYSTEM_DIR = System.getProperty("program.root", "") + "/data/system/";
    private static final int DATA_KEY_LENGTH = 16;
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private static final String EID_PASSWORD_TOKEN = "password_token";
    private static final String EID_PASSWORD_TOKEN_HANDLE = "password_token_handle";
    private static final String EID_PASSWORD_TOKEN_KEY = "password_token_key";
    public static final String EID_TOKEN = "eid_reset_password_token";
    private static final String ENCODING_UTF8 = "UTF-8";
    private static final String IS_CONFIGURED_BY_MDM = "isConfiguredByMDM";
    private static final String KEYSPEC_ALGORITHM = "AES";
    private static final String KEYWORD_AUTHPROVIDER = "authenticationprovider";
    private static final String KEYWORD_CONFIGURATION = "configuration";
    private static final String KEY_STORE_ALIAS = "KnoxEIDTokenKey";
    private static final String KNOXEID_SECRETKEY_FILE = "KnoxEID_SCKF";
    private static final String KNOX_USERX_AUTHCONF_DIR = System.getProperty("program.root", "") + "/data/system/users/";
    private static final String NETWORK_AUTH_FORCE_STATE = "network_auth_force_state";
    /**
     * Monitor held while one bind is in flight, so only one thread at a time replaces and waits on
     * the shared countDownLatch.
     */
    private static final Object SERVICECONNECTIONWAIT = new Object();
    /**
     * Milliseconds a bind waits for onServiceConnected, which is 20 seconds; the caller's thread
     * is blocked for that long in the worst case.
     */
    private static final long SERVICE_CONNECTION_TIMEOUT = 20000;
    private static final String TAG = "EnterpriseIdentity";
    /**
     * Message code posted by validateUserAuthentication and matched by EnterpriseIDHandler; both
     * sites use the literal 4 rather than this constant, so a change must touch them too.
     */
    private static final int USERAUTHENTICATION = 4;
    private static final String WRAP_ALGORITHM = "RSA/ECB/PKCS1Padding";
    /**
     * Per-user cache keyed by user id. Puts in updateCache and updateCacheAndFile hold mCacheLock,
     * while gets and deletes elsewhere do not.
     */
    private static SparseArray<AuthenticationConfigDocument> authenticationConfigXMLDocs = null;
    /**
     * Recreated for each bind; connection callbacks count down whichever latch is current at that
     * moment, which is why binds are serialized on SERVICECONNECTIONWAIT.
     */
    private static CountDownLatch countDownLatch = null;
    private static final Object mCacheLock = new Object();
    /**
     * Holds a connection for a user only between onServiceConnected and onServiceDisconnected, so
     * a present entry normally has a live service.
     */
    private static Map<Integer, EnterpriseIdServiceConnection> mEnterpriseIDServiceInterfaceMap = null;
    /**
     * Set by getSecretKeyFromAndroidKeyStore before wrap or unwrap run; both read it, so they must
     * not be called before that method has loaded the pair.
     */
    private static KeyPair mKeyPair = null;
    private static KeyStore mKeystore = null;
    /**
     * Loaded once by loadKey and then reused for every encrypt and decrypt; it is never reset, so
     * later keystore changes are not picked up in this process.
     */
    private static Key mSecretKey = null;
    private static final Object mSecretKeyLock = new Object();
    /**
     * Unwrapped AES key cached under mSecretKeyLock; after the first successful load the key file
     * is not read again.
     */
    private static SecretKey sSecretKeyFromAndroidKeyStore = null;
    private HandlerThread handlerThread;
    private Context mContext;
    private EnterpriseDeviceManager mEDM;
    private EnterpriseIDHandler mHandler;
    private final LockPatternUtils mLockPatternUtils;
    private ILockSettings mLockSettingsService;
    private SdpManagerService mSdpManagerService;

    /**
     * Wraps one user's XML document and caches a pointer to its first authenticationprovider
     * element; after any structural edit, update must be called or the cached pointer can refer to
     * a removed node.
     */
    static class AuthenticationConfigDocument {
        private Node authIDProvider = null;
        Document XMLDoc = null;

        /**
         * Runs update at once so the provider pointer is ready before the document enters the
         * cache.
         */
        AuthenticationConfigDocument(Document document) {
            XMLDoc = document;
            update();
        }

        private Node getAuthIDProvider() {
            return this.authIDProvider;
        }

        private void updateIDAuthenticator() {
            // Takes the document's first child as the root, which assumes the configuration
            // element is the first node; a leading comment or processing instruction would make
            // the search run over the wrong node.
            Node root = this.XMLDoc.getFirstChild();
            // Cleared first so a document that has lost its provider element does not keep a stale
            // reference.
            this.authIDProvider = null;
            NodeList childNodes = root.getChildNodes();
            if (childNodes == null || childNodes.getLength() == 0) {
                return;
            }
            // The first authentication provider element under the root is used
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node kid = childNodes.item(i);
                // Node type 1 is Node.ELEMENT_NODE, so whitespace text nodes and comments between
                // elements are skipped.
                if (kid.getNodeType() == 1 && kid.getNodeName().equals(EnterpriseIdentity.KEYWORD_AUTHPROVIDER)) {
                    this.authIDProvider = kid;
                    return;
                }
            }
        }

        /**
         * Any failure is only logged; because updateIDAuthenticator clears the pointer before
         * reading children, a failure such as a missing root leaves the provider null rather than
         * stale.
         */
        private void update() {
            try {
                updateIDAuthenticator();
            } catch (NullPointerException e) {
                if (EnterpriseIdentity.DEBUG) {
                    Log.e(EnterpriseIdentity.TAG, "In AuthenticationConfigDocument update: NullPointerException", e);
                }
            } catch (Exception e2) {
                if (EnterpriseIdentity.DEBUG) {
                    Log.e(EnterpriseIdentity.TAG, "In AuthenticationConfigDocument update: Exception", e2);
                }
            }
        }

        /**
         * DOM getAttribute returns an empty string, not null, when the attribute is absent, so
         * callers test the result with isNullOrEmpty.
         */
        private String getAuthIdpPackageName() {
            if (this.authIDProvider == null) {
                return null;
            }
            return ((Element) this.authIDProvider).getAttribute("servicepackagename");
        }
    }

    /**
     * One instance is created per bind attempt for a given user; on connect it registers itself in
     * the static map, which is how later calls find an already bound service.
     */
    static class EnterpriseIdServiceConnection implements ServiceConnection {
        private GenericSSOSupportSolution mService;
        private int mUserId;

        public EnterpriseIdServiceConnection(int uid) {
            this.mUserId = uid;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(EnterpriseIdentity.TAG, "onServiceConnected EnterpriseIdServiceConnection");
            this.mService = GenericSSOSupportSolution.Stub.asInterface(service);
            // Removing before putting replaces any older connection object stored for the same
            // user with this one.
            EnterpriseIdentity.mEnterpriseIDServiceInterfaceMap.remove(Integer.valueOf(this.mUserId));
            EnterpriseIdentity.mEnterpriseIDServiceInterfaceMap.put(this.mUserId, this);
            // Releases a thread waiting in bindToEnterpriseIdAuthenticator; the null check covers
            // callbacks that arrive before any bind has created a latch.
            if (EnterpriseIdentity.countDownLatch != null) {
                EnterpriseIdentity.countDownLatch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(EnterpriseIdentity.TAG, "onServiceDisConnected EnterpriseIdServiceConnection");
            // Dropping the map entry makes the next bindToEnterpriseIdAuthenticator call bind
            // afresh instead of returning a dead interface.
            this.mService = null;
            EnterpriseIdentity.mEnterpriseIDServiceInterfaceMap.remove(Integer.valueOf(this.mUserId));
            // Counting down here as well lets a waiting bind return at once with a null service
            // instead of waiting the full timeout.
            if (EnterpriseIdentity.countDownLatch != null) {
                EnterpriseIdentity.countDownLatch.countDown();
            }
        }

        public GenericSSOSupportSolution getService() {
            return this.mService;
        }
    }

    /**
     * Resets the shared caches and then loads, or creates, the config document for the user of the
     * calling uid.
     */
    public EnterpriseIdentity(Context context) {
        this.mContext = context;
        authenticationConfigXMLDocs = new SparseArray<>();
        mEnterpriseIDServiceInterfaceMap = new ConcurrentHashMap<>();
        this.mLockPatternUtils = new LockPatternUtils(this.mContext);
        initAuthenticationConfigDoc(getUserId());
    }

    /**
     * Moves a user from a legacy SdpManagerService token to a lock-settings escrow token that
     * holds resetToken. Returns the new escrow handle, or 0 when any step before the escrow add
     * fails. The legacy key is derived before the escrow token is added, so a failed derivation
     * leaves the legacy token in place.
     */
    private long tokenMigration(byte[] resetToken, int userId) {
        long handle = 0;
        SdpManagerService sdpManager = getSdpManagerService();
        ILockSettings lockSettings = getLockSettings();
        // Calls into lock settings and the SDP service run under this process's identity; the
        // finally block restores the caller's identity on every return path.
        long callingId = Binder.clearCallingIdentity();
        try {
            // Missing services or an empty token end the migration with handle 0, which callers
            // read as failure.
            if (lockSettings == null || sdpManager == null || SdpManagerService.SecureUtil.isEmpty(resetToken)) {
                Log.d(TAG, "In tokenMigration: Failed due to invalid parameter");
                return handle;
            } else if (!sdpManager.hasLegacyToken(userId)) {
                Log.d(TAG, "In tokenMigration: Failed due to no legacy token found");
                return handle;
            } else {
                // The legacy token must be recovered and its master key derived before anything
                // changes; each null result returns 0 with nothing modified.
                byte[] resetTokenTemp = sdpManager.getResetTokenViaTrusted(userId);
                if (resetTokenTemp == null) {
                    Log.d(TAG, "In tokenMigration: Failed in legacy token derivation");
                    return handle;
                }
                byte[] sdpTemp = sdpManager.getLegacyMasterKey(resetTokenTemp, userId, 2);
                if (sdpTemp == null) {
                    Log.d(TAG, "In tokenMigration: Failed in legacy key derivation");
                    return handle;
                }
                // A handle of 0 means lock settings refused the token; it is returned as-is so the
                // caller stores 0.
                long handle2 = this.mLockPatternUtils.addEscrowToken(resetToken, userId, null);
                if (handle2 == 0) {
                    Log.d(TAG, "In tokenMigration: Failed to add escrow token");
                    return handle2;
                }
                // A failed legacy removal is only logged; migration goes on, so the legacy token
                // may remain next to the new escrow token.
                if (!sdpManager.removeLegacyToken(userId)) {
                    Log.d(TAG, "In tokenMigration: Failed to remove legacy token");
                }
                // The shift runs only if unlocking with the new token succeeds, and any exception
                // from either call is swallowed, so the handle is still returned and the caller
                // treats the migration as provisioned.
                try {
                    // Android 15 verifies an escrow token through the lock settings' internal form and hands
                    // out no synthetic secret, so the verified token is the secret the shift seals under
                    if (!this.mLockPatternUtils.unlockUserWithToken(handle2, resetToken, userId) || !sdpManager.generationalShift(resetToken, sdpTemp, userId)) {
                        Log.d(TAG, "In tokenMigration: Failed in sdp generational shift");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return handle2;
            }
        } finally {
            Binder.restoreCallingIdentity(callingId);
        }
    }

    /**
     * Ensures the user has an active escrow token and records it on the provider element. The
     * EID_PASSWORD_TOKEN attribute holds the encrypted 32 token bytes and
     * EID_PASSWORD_TOKEN_HANDLE holds the handle in decimal. Returns true only when the final
     * handle is nonzero. The provider element must already exist; otherwise the attribute read
     * throws, and _setAuthenticationConfig catches that as failure.
     */
    public boolean provisionResetPasswordToken(int userId) {
        // Placeholder only; every path that uses the bytes first replaces them with fresh random
        // ones.
        byte[] tokenConfig = new byte[32];
        AuthenticationConfigDocument authDoc = getAuthConfigForUserId(userId);
        Element xmlNode = (Element) authDoc.getAuthIDProvider();
        long token = 0;
        long callingId = Binder.clearCallingIdentity();
        try {
            // An empty handle attribute marks a user never provisioned, because getAttribute
            // yields an empty string for a missing attribute.
            if (isNullOrEmpty(xmlNode.getAttribute(EID_PASSWORD_TOKEN_HANDLE))) {
                Log.d(TAG, "In provisionResetPasswordToken: EID_PASSWORD_TOKEN_HANDLE = null in XML");
                tokenConfig = generateRandomBytes(32);
                xmlNode.setAttribute(EID_PASSWORD_TOKEN, encrypt(EID_PASSWORD_TOKEN_KEY, tokenConfig));
                SdpManagerService sdpManager = getSdpManagerService();
                // A user who still has a legacy SDP token is migrated so the token stays tied to
                // that state; otherwise, or when the SDP service is missing, a new escrow token is
                // added directly.
                token = (sdpManager == null || !sdpManager.hasLegacyToken(userId)) ? this.mLockPatternUtils.addEscrowToken(tokenConfig, userId, null) : tokenMigration(tokenConfig, userId);
                // The handle is stored even when it is 0, so a failed attempt leaves "0" in the
                // file; the next call then takes the else branch and retries there if the token is
                // not active.
                xmlNode.setAttribute(EID_PASSWORD_TOKEN_HANDLE, String.valueOf(token));
                updateCacheAndFile(userId, authDoc);
            } else {
                // Long.parseLong throws on a non-numeric attribute; the exception escapes to the
                // caller.
                long token2 = Long.parseLong(xmlNode.getAttribute(EID_PASSWORD_TOKEN_HANDLE));
                token = token2;
                // An inactive token is replaced outright: new random bytes, new ciphertext, the
                // old handle removed, and a new handle added and saved.
                if (!this.mLockPatternUtils.isEscrowTokenActive(token, userId)) {
                    tokenConfig = generateRandomBytes(32);
                    xmlNode.setAttribute(EID_PASSWORD_TOKEN, encrypt(EID_PASSWORD_TOKEN_KEY, tokenConfig));
                    // Zero is the failure value from addEscrowToken, so there is no token behind
                    // it to remove.
                    if (token != 0) {
                        this.mLockPatternUtils.removeEscrowToken(token, userId);
                    }
                    token = this.mLockPatternUtils.addEscrowToken(tokenConfig, userId, null);
                    xmlNode.setAttribute(EID_PASSWORD_TOKEN_HANDLE, String.valueOf(token));
                    updateCacheAndFile(userId, authDoc);
                }
            }
            return token != 0;
        } finally {
            Binder.restoreCallingIdentity(callingId);
        }
    }

    /**
     * Clears the user's lock credential using the provisioned escrow token. It requires app id
     * 5250, a stored handle and a stored ciphertext, and returns false as soon as any of them is
     * missing or decryption fails.
     */
    public boolean resetPasswordByToken(ContextInfo contextInfo) {
        if (UserHandle.getAppId(Binder.getCallingUid()) != 5250) {
            throw new SecurityException("Process should have KnoxCore uid");
        }
        int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo);
        byte[] tokenConfig = new byte[32];
        Element xmlNode = (Element) getAuthConfigForUserId(userId).getAuthIDProvider();
        // Provisioning must have run first; this method never provisions on its own.
        if (isNullOrEmpty(xmlNode.getAttribute(EID_PASSWORD_TOKEN_HANDLE))) {
            Log.d(TAG, "In resetPasswordByToken: EID_PASSWORD_TOKEN_HANDLE = null in XML.Need to provision token");
            return false;
        }
        long tokenHandle = Long.parseLong(xmlNode.getAttribute(EID_PASSWORD_TOKEN_HANDLE));
        if (isNullOrEmpty(xmlNode.getAttribute(EID_PASSWORD_TOKEN))) {
            Log.d(TAG, "In resetPasswordByToken: EID_PASSWORD_TOKEN = null in XML.");
            return false;
        }
        // decrypt returns null for any Base64, key or padding failure, which ends the reset with
        // false.
        byte[] tokenConfig2 = decrypt(EID_PASSWORD_TOKEN_KEY, xmlNode.getAttribute(EID_PASSWORD_TOKEN));
        if (tokenConfig2 == null) {
            return false;
        }
        LockPatternUtils lockPatternUtils = this.mLockPatternUtils;
        LockPatternUtils lockPatternUtils2 = this.mLockPatternUtils;
        // Setting the credential to none with the token removes the screen lock for that user; the
        // result is whatever lock settings reports.
        return lockPatternUtils.setLockCredentialWithToken(LockscreenCredential.createNone(), tokenHandle, tokenConfig2, userId);
    }

    /**
     * True when the user has a secure lock-screen credential, as reported by lock settings.
     */
    public boolean checkADCExist(int userId) {
        return this.mLockPatternUtils.isSecure(userId);
    }

    /**
     * Callers ask for 32 bytes, used as the raw escrow token value.
     */
    static byte[] generateRandomBytes(int bytesLength) {
        return new SecureRandom().generateSeed(bytesLength);
    }

    /**
     * Encrypts bytes with the shared AES key using CBC and a fresh random IV, and returns Base64
     * of the ciphertext followed by the IV. The alias argument is only checked for emptiness; the
     * key itself is always the cached mSecretKey. Example: 32 input bytes gain a full 16-byte
     * padding block, giving 48 ciphertext bytes, plus 16 IV bytes is 64 bytes, which encodes to 88
     * Base64 characters. Every failure returns null.
     */
    private String encrypt(String serialInEnc, byte[] serial) {
        if (isNullOrEmpty(serialInEnc)) {
            if (DEBUG) {
                Log.d(TAG, "In encrypt: Key alias to encrypt is null");
            }
            return null;
        }
        try {
            // The keystore must be initialized before loadKey, which does nothing while mKeystore
            // is still null.
            initKeyStore();
            loadKey(serialInEnc);
            // instanceof is also false for null, so a key that failed to load makes the method
            // return null instead of throwing.
            if (!(mSecretKey instanceof SecretKey)) {
                if (DEBUG) {
                    Log.d(TAG, "In encrypt: the retrieved key in keystore is not SecretKey");
                }
                return null;
            }
            // Sixteen bytes is the AES block size, the IV length CBC requires; decrypt reads back
            // exactly this many trailing bytes.
            byte[] ivKey = new byte[16];
            new SecureRandom().nextBytes(ivKey);
            IvParameterSpec ivSpec = new IvParameterSpec(ivKey);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            if (DEBUG) {
                Log.d(TAG, "In encrypt: Provider is " + cipher.getProvider());
            }
            if (cipher != null) {
                // Mode 1 is Cipher.ENCRYPT_MODE.
                cipher.init(1, (SecretKey) mSecretKey, ivSpec);
                byte[] result = cipher.doFinal(serial);
                // Output layout: ciphertext followed by the IV
                byte[] newOut = new byte[(result.length + ivKey.length)];
                System.arraycopy(result, 0, newOut, 0, result.length);
                System.arraycopy(ivKey, 0, newOut, result.length, ivKey.length);
                // Base64 flag 2 is NO_WRAP, so the result has no line breaks and fits in a single
                // XML attribute value.
                String s = new String(Base64.encode(newOut, 2), ENCODING_UTF8);
                if (DEBUG) {
                    Log.d(TAG, "In encrypt: Encrypted output " + s);
                }
                if (DEBUG) {
                    Log.d(TAG, "In encrypt: the length = " + s.length());
                }
                return s;
            }
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, "In encrypt: InvalidAlgorithmParameterException", e);
            return null;
        } catch (InvalidKeyException e2) {
            Log.e(TAG, "In encrypt: InvalidKeyException", e2);
            return null;
        } catch (NoSuchProviderException e3) {
            Log.e(TAG, "In encrypt: NoSuchProviderException", e3);
            return null;
        } catch (NoSuchAlgorithmException e4) {
            Log.e(TAG, "In encrypt: NoSuchAlgorithmException", e4);
            return null;
        } catch (NoSuchPaddingException e5) {
            Log.e(TAG, "In encrypt: NoSuchPaddingException", e5);
            return null;
        } catch (IllegalBlockSizeException e6) {
            Log.e(TAG, "In encrypt: IllegalBlockSizeException", e6);
            return null;
        } catch (BadPaddingException e7) {
            Log.e(TAG, "In encrypt: BadPaddingException", e7);
            return null;
        } catch (ProviderException e8) {
            Log.e(TAG, "In encrypt: ProviderException", e8);
            return null;
        } catch (KeyStoreException e9) {
            Log.e(TAG, "In encrypt: KeyStoreException", e9);
            return null;
        } catch (UnrecoverableKeyException e10) {
            Log.e(TAG, "In encrypt: UnrecoverableKeyException", e10);
            return null;
        } catch (IOException e11) {
            Log.e(TAG, "In encrypt: IOException", e11);
            return null;
        } catch (Exception e12) {
            Log.e(TAG, "In encrypt: Exception", e12);
            return null;
        }
    }

    /**
     * Reverses encrypt: decodes Base64, takes the last 16 bytes as the IV and decrypts everything
     * before them. Example: an 88-character string decodes to 64 bytes, the IV is bytes 48 to 63,
     * and bytes 0 to 47 decrypt to the original 32. Input shorter than 16 bytes, bad Base64 and a
     * wrong key all end in a caught exception and a null return.
     */
    private byte[] decrypt(String serialInEnc, String text) {
        if (isNullOrEmpty(serialInEnc) || isNullOrEmpty(text)) {
            if (DEBUG) {
                Log.d(TAG, "In decrypt: Key alias or token to encrypt is null");
            }
            return null;
        }
        try {
            // Base64 flag 0 is DEFAULT, which also accepts the unwrapped output that encrypt
            // produces.
            byte[] cipherInput = Base64.decode(text, 0);
            initKeyStore();
            loadKey(serialInEnc);
            if (!(mSecretKey instanceof SecretKey)) {
                if (DEBUG) {
                    Log.d(TAG, "In decrypt: the retrieved key in keystore is not SecretKey");
                }
                return null;
            }
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            if (DEBUG) {
                Log.d(TAG, "In decrypt: Provider is " + cipher.getProvider());
            }
            if (cipher != null) {
                // Mode 2 is Cipher.DECRYPT_MODE; the IV is read in place from the tail of the
                // decoded buffer.
                cipher.init(2, (SecretKey) mSecretKey, new IvParameterSpec(cipherInput, cipherInput.length - 16, 16));
                byte[] decrypted = cipher.doFinal(cipherInput, 0, cipherInput.length - 16);
                // The UTF-8 string only feeds the debug length log; the raw decrypted bytes are
                // what the method returns.
                String decrypt = new String(decrypted, ENCODING_UTF8);
                if (DEBUG) {
                    Log.d(TAG, "In decrypt: the length = " + decrypt.length());
                }
                return decrypted;
            }
            if (DEBUG) {
                Log.d(TAG, "In decrypt: cipher is null");
            }
            return null;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "In decrypt: NoSuchAlgorithmException", e);
            return null;
        } catch (KeyStoreException e2) {
            Log.e(TAG, "In decrypt: KeyStoreException", e2);
            return null;
        } catch (InvalidKeyException e3) {
            Log.e(TAG, "In decrypt: InvalidKeyException", e3);
            return null;
        } catch (NoSuchPaddingException e4) {
            Log.e(TAG, "In encrypt: NoSuchPaddingException", e4);
            return null;
        } catch (IllegalBlockSizeException e5) {
            Log.e(TAG, "In decrypt: IllegalBlockSizeException", e5);
            return null;
        } catch (BadPaddingException e6) {
            Log.e(TAG, "In decrypt: BadPaddingException", e6);
            return null;
        } catch (UnrecoverableKeyException e7) {
            Log.e(TAG, "In decrypt: UnrecoverableKeyException", e7);
            return null;
        } catch (IOException e8) {
            Log.e(TAG, "In decrypt: IOException", e8);
            return null;
        } catch (InvalidAlgorithmParameterException e9) {
            Log.e(TAG, "In decrypt: InvalidAlgorithmParameterException", e9);
            return null;
        } catch (GeneralSecurityException e10) {
            Log.e(TAG, "In decrypt: GeneralSecurityException", e10);
            return null;
        } catch (Exception e11) {
            Log.e(TAG, "In decrypt: Exception", e11);
            return null;
        }
    }

    /**
     * Returns the authenticator's interface for a user, binding to it if needed. A connection
     * already in the static map is reused. Otherwise the method binds as that user and blocks
     * until the connect or disconnect callback counts the latch down or the timeout passes, then
     * returns whatever the new connection holds, which is null if it never connected. It is called
     * from binder threads and from the handler thread.
     */
    private GenericSSOSupportSolution bindToEnterpriseIdAuthenticator(int userID, String packageName) {
        EnterpriseIdServiceConnection enterpriseIdServiceConn = new EnterpriseIdServiceConnection(userID);
        // The map only holds connected connections, so a hit here skips binding entirely.
        if (mEnterpriseIDServiceInterfaceMap.get(userID) != null) {
            if (!DEBUG) {
                return mEnterpriseIDServiceInterfaceMap.get(userID).getService();
            }
            Log.d(TAG, "In bindToEnterpriseIdAuthenticator: The EnterpriseIdService is already bound");
            return mEnterpriseIDServiceInterfaceMap.get(userID).getService();
        }
        try {
            Intent intent = new Intent();
            intent.setPackage(packageName);
            // The action is the package name plus a fixed suffix: package "com.example.idp" gives
            // action "com.example.idp.genericssoconnection".
            intent.setAction(packageName + ".genericssoconnection");
            if (DEBUG) {
                Log.d(TAG, "In bindToEnterpriseIdAuthenticator: action is: " + intent.getAction());
            }
            // The lock keeps a second bind from replacing countDownLatch while this one waits. The
            // callbacks count down without taking this lock, so waiting while holding it cannot
            // block them.
            synchronized (SERVICECONNECTIONWAIT) {
                Log.d(TAG, "In bindToEnterpriseIdAuthenticator: Binding to the service...");
                countDownLatch = new CountDownLatch(1);
                // Flag 1 is Context.BIND_AUTO_CREATE, so the service is started if it is not
                // running; the bind is made in the target user's space.
                if (this.mContext.bindServiceAsUser(intent, enterpriseIdServiceConn, 1, new UserHandle(userID))) {
                    try {
                        // On timeout the bind stays registered; if the service connects later, it
                        // enters the map and the next call reuses it.
                        if (!countDownLatch.await(SERVICE_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS) && DEBUG) {
                            Log.d(TAG, "In bindToEnterpriseIdAuthenticator: CoutnDownLatch return false");
                        }
                    } catch (InterruptedException e) {
                        Log.e(TAG, "In bindToEnterpriseIdAuthenticator: InterruptedException", e);
                    }
                } else {
                    Log.d(TAG, "In bindToEnterpriseIdAuthenticator: Fail to bind to sso service");
                }
            }
            return enterpriseIdServiceConn.getService();
        } catch (NullPointerException e2) {
            Log.e(TAG, "In bindToEnterpriseIdAuthenticator: NullPointerException", e2);
            return null;
        } catch (Exception e3) {
            Log.e(TAG, "In bindToEnterpriseIdAuthenticator: Exception", e3);
            return null;
        }
    }

    /**
     * Lazily obtains the AndroidKeyStore instance; if that fails, the field stays null and the
     * next call tries again.
     */
    private void initKeyStore() throws IOException, GeneralSecurityException, KeyStoreException, NoSuchAlgorithmException, Exception {
        if (mKeystore == null) {
            mKeystore = getInstanceOfKeyStore(ANDROID_KEYSTORE);
        }
        if (mKeystore == null) {
            if (DEBUG) {
                Log.d(TAG, "In initKeyStore: no KeyStore instance is running");
            }
        } else if (DEBUG) {
            Log.d(TAG, "In initKeyStore: Keystore Type " + mKeystore.getType() + " is running");
        }
    }

    /**
     * Loads the AES key once into mSecretKey; the alias argument is not used to look anything up.
     * Calling identity is cleared so key creation and file access run as this process rather than
     * as the binder caller.
     */
    private void loadKey(String serialInEnc) throws IOException, GeneralSecurityException, KeyStoreException, NoSuchAlgorithmException {
        if (mSecretKey != null) {
            if (DEBUG) {
                Log.d(TAG, "In loadKey: SecretKey is already loaded");
            }
        } else if (mKeystore == null) {
            if (DEBUG) {
                Log.d(TAG, "In loadKey: loadkey() failed, because keystore is not initialized");
            }
        } else {
            long callingId = Binder.clearCallingIdentity();
            mSecretKey = getSecretKeyFromAndroidKeyStore();
            if (DEBUG && mSecretKey != null && mSecretKey.getEncoded() != null) {
                Log.d(TAG, "In loadKey: secreteKey protected by AndroidKeyStore is loaded");
            }
            Binder.restoreCallingIdentity(callingId);
        }
    }

    /**
     * AndroidKeyStore must be loaded with a null parameter before use; any failure in getInstance
     * or load is logged and yields null.
     */
    private KeyStore getInstanceOfKeyStore(String keyStoreType) {
        try {
            KeyStore keyStoreInstance = KeyStore.getInstance(keyStoreType);
            keyStoreInstance.load(null);
            if (DEBUG) {
                Log.d(TAG, "Keystore " + keyStoreType + " is initialized");
            }
            return keyStoreInstance;
        } catch (KeyStoreException e) {
            Log.e(TAG, "In getInstanceOfKeyStore: KeyStore " + keyStoreType + " initializaiton failed (Android API level = " + Build.VERSION.SDK_INT + ")");
            if (DEBUG) {
                Log.e(TAG, "In getInstanceOfKeyStore: KeyStoreException", e);
            }
            return null;
        } catch (NullPointerException e2) {
            Log.e(TAG, "In getInstanceOfKeyStore: NullPointerException", e2);
            return null;
        } catch (IOException e3) {
            Log.e(TAG, "In getInstanceOfKeyStore: IOException", e3);
            return null;
        } catch (NoSuchAlgorithmException e4) {
            Log.e(TAG, "In getInstanceOfKeyStore: NoSuchAlgorithmException", e4);
            return null;
        } catch (CertificateException e5) {
            Log.e(TAG, "In getInstanceOfKeyStore: CertificateException", e5);
            return null;
        }
    }

    /**
     * App id 5250 skips the admin check and gets its own ContextInfo back. Any other caller must
     * be an active admin holding one of the two listed permissions, and the ContextInfo that check
     * returns replaces the one passed in.
     */
    private ContextInfo enforceSecurityPermission(ContextInfo cxtInfo) {
        String callerPackage = this.mContext.getPackageManager().getNameForUid(Binder.getCallingUid());
        int callerAppId = UserHandle.getAppId(Binder.getCallingUid());
        if (callerAppId == 5250) {
            return cxtInfo;
        }
        return getEDM().enforceActiveAdminPermissionByContext(cxtInfo, new ArrayList<>(Arrays.asList("android.permission.sec.MDM_SECURITY", "com.samsung.android.knox.permission.KNOX_SECURITY")));
    }

    /**
     * Flattens the provider's child elements into a Bundle keyed by element name, with each value
     * taken from that element's "value" attribute. Example: a child realm element with value
     * "corp" becomes the entry realm = "corp". Children without a value attribute are left out,
     * and null is returned when there is no provider element.
     */
    private Bundle getEnterpriseIdAuthenticationConfig(int userId) {
        AuthenticationConfigDocument localAuthenticationConfigXMLDoc = getAuthConfigForUserId(userId);
        Node enterpriseIdauthenticator = null;
        if (localAuthenticationConfigXMLDoc != null) {
            enterpriseIdauthenticator = localAuthenticationConfigXMLDoc.getAuthIDProvider();
        }
        if (enterpriseIdauthenticator == null) {
            Log.d(TAG, "In getEnterpriseIdAuthenticationConfig: enterpriseId authenticator is " + enterpriseIdauthenticator);
            return null;
        }
        Bundle bundle = new Bundle();
        NodeList authenticatorChildNodes = enterpriseIdauthenticator.getChildNodes();
        for (int index = 0; index < authenticatorChildNodes.getLength(); index++) {
            Node child = authenticatorChildNodes.item(index);
            // Only element children (node type 1) can carry attributes; text nodes between
            // elements are skipped.
            if (child.getNodeType() == 1) {
                Node childAttributeValue = getAttributeNode(child, COMMON_VALUE);
                if (childAttributeValue != null) {
                    bundle.putString(child.getNodeName(), childAttributeValue.getTextContent());
                }
            }
        }
        return bundle;
    }

    /**
     * Returns the named attribute node of an element, or null for a null node, an empty name or an
     * absent attribute.
     */
    private Node getAttributeNode(Node xmlNode, String nodeName) {
        if (xmlNode == null || nodeName == null || nodeName.length() == 0) {
            return null;
        }
        return xmlNode.getAttributes().getNamedItem(nodeName);
    }

    /**
     * Lets a system caller (app id 1000) authenticate right away with a supplied config. The
     * config is stored first, then the method binds to the configured authenticator and returns
     * its acquireToken result synchronously. A signature mismatch returns a TokenInfo with status
     * -13, and any other failure returns null.
     */
    public TokenInfo performUserAuthentication(ContextInfo contextInfo, AuthenticationConfig config) {
        int callingAppId = UserHandle.getAppId(Binder.getCallingUid());
        TokenInfo tokenInfo = null;
        if (callingAppId == 1000) {
            int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo);
            if (config == null) {
                Log.d(TAG, "In performUserAuthentication: Performing user authentication is failed :" + config);
                return null;
            }
            String checkEnterpriseIdAuthenPkg = config.getAuthenticatorPkgName();
            // The installed package's first signature as a hex string, or null when the package is
            // missing for that user.
            String sign = getPackageCertForPkgname(userId, checkEnterpriseIdAuthenPkg);
            // The check runs only when the config carries a signature; an empty one lets any
            // installed package through.
            if (!isNullOrEmpty(config.getAuthenticatorPkgSignature()) && !config.getAuthenticatorPkgSignature().equals(sign)) {
                if (DEBUG) {
                    Log.d(TAG, "In performUserAuthentication: Authenticator signature is not matched");
                }
                tokenInfo = new TokenInfo();
                tokenInfo.setResponseBundle(AuthenticationConfig.AUTHENTICATION_STATUS, -13);
                return tokenInfo;
            }
            if (DEBUG) {
                Log.d(TAG, "In performUserAuthentication: calling _setAuthenticationConfig");
            }
            // The config is written before binding and its result code is not checked, so
            // authentication is attempted even when storing or token provisioning reported
            // failure.
            _setAuthenticationConfig(userId, config);
            GenericSSOSupportSolution serv = bindToEnterpriseIdAuthenticator(userId, checkEnterpriseIdAuthenPkg);
            if (serv == null) {
                Log.d(TAG, "In performUserAuthentication: The authenticator is" + serv);
                return null;
            }
            try {
                // Only configs marked as set up by an admin are pushed to the authenticator before
                // the token request.
                if (config.isConfiguredByMDM()) {
                    serv.pushAuthenticatorConfig(config.getAuthenticatorConfig());
                }
                return serv.acquireToken(new AuthenticationRequest(config.getAuthenticatorPkgName(), null, null, config.getAuthenticatorConfig(), null));
            } catch (RemoteException e) {
                Log.e(TAG, "In performUserAuthentication: RemoteException", e);
            } catch (Exception e2) {
                Log.e(TAG, "In performUserAuthentication: Exception", e2);
            }
            return null;
        } else {
            throw new SecurityException("Process should have system uid");
        }
    }

    /**
     * Checks a username and password in the background. It posts a request carrying the password
     * and operation mode "3" to the handler thread and returns at once; the outcome only changes
     * the per-user network-auth flag. The username is checked for emptiness but is not added to
     * the request.
     */
    public void validateUserAuthentication(ContextInfo contextInfo, String username, String password) {
        int callingAppId = UserHandle.getAppId(Binder.getCallingUid());
        if (callingAppId == 1000 || callingAppId == 5250) {
            if (contextInfo == null) {
                if (DEBUG) {
                    Log.d(TAG, "In validateUserAuthentication: cxtInfo is null");
                }
                return;
            }
            int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo);
            if (DEBUG) {
                Log.d(TAG, "validateUserAuthentication: contextInfo: " + contextInfo.toString());
            }
            if (isNullOrEmpty(username) || isNullOrEmpty(password)) {
                Log.d(TAG, "In validateUserAuthentication: Usernames or password is null");
                return;
            }
            // Without a provider element the bundle is null, and the request is sent with a null
            // config and no password.
            Bundle authConfigBundle = getEnterpriseIdAuthenticationConfig(userId);
            if (authConfigBundle != null) {
                authConfigBundle.putString(AuthenticationConfig.ENTERPRISEID_PASSWORD, password);
                authConfigBundle.putString(AuthenticationConfig.OPERATION_MODE, "3");
            }
            AuthenticationRequest authReq = new AuthenticationRequest(getEnterpriseIdAuthenticator(userId), null, null, authConfigBundle, null);
            // The user id travels in arg1 and the request in obj, which is where
            // EnterpriseIDHandler reads them.
            Message msg = getHandler().obtainMessage(4);
            msg.arg1 = userId;
            msg.obj = authReq;
            getHandler().sendMessage(msg);
            // Only the field is cleared; the thread keeps running and mHandler still holds its
            // looper, so later calls reuse the same thread because getHandler checks mHandler.
            this.handlerThread = null;
            return;
        }
        throw new SecurityException("Process should have system uid");
    }

    /**
     * System-only update that first clears the network-auth enforced flag and then stores the
     * config. The int result of _setAuthenticationConfig is discarded, so false comes back only
     * when an exception escapes.
     */
    public boolean setUpdatedAuthenticationConfig(ContextInfo contextInfo, AuthenticationConfig config) {
        if (UserHandle.getAppId(Binder.getCallingUid()) == 1000) {
            int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo);
            if (DEBUG) {
                Log.d(TAG, "In setUpdatedAuthenticationConfig : UserID = " + userId);
            }
            try {
                if (isNetworkAuthenticationEnforced(userId)) {
                    setNetworkAuthenticationEnforced(false, userId);
                }
                _setAuthenticationConfig(userId, config);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "In setUpdatedAuthenticationConfig : exception" + e);
                return false;
            }
        } else {
            throw new SecurityException("Process should have system uid");
        }
    }

    /**
     * Admin entry point for storing the config. It returns -2 unless the user is a container or
     * device-owner-enabled user. When the lock is enforced and the bundle flag does not mark the
     * request as internal, it returns -4 if the authenticator is not installed and -13 if the
     * signatures differ. Otherwise it returns 0 or -1 from _setAuthenticationConfig.
     */
    public int setAuthenticationConfig(ContextInfo contextInfo, AuthenticationConfig config) {
        String packageName;
        int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(enforceSecurityPermission(contextInfo));
        if (!SemPersonaManager.isKnoxId(userId) && !SemPersonaManager.isDoEnabled(userId)) {
            Log.d(TAG, "Enterprise Identity not supported on device level ");
            return -2;
        }
        Bundle configBundle = config.getAuthenticatorConfig();
        boolean isMDMEnterpriseIdentity = false;
        if (configBundle != null) {
            // Bundle.getInt returns 0 for a missing key, so only an explicit 1 skips the installed
            // and signature checks.
            isMDMEnterpriseIdentity = configBundle.getInt("is_from_knox_core") == 1;
            Log.d(TAG, "In setAuthenticationConfig: skipInstalledStatusCheck" + isMDMEnterpriseIdentity);
        }
        if (!isMDMEnterpriseIdentity && config.getEnforceEnterpriseIdentityLock()) {
            String packageName2 = config.getAuthenticatorPkgName();
            if (packageName2 == null) {
                // Without a package name in the config, a fixed default package is the one checked
                // for installation and signature.
                packageName = "com.sec.android.service.singlesignon";
            } else {
                packageName = packageName2;
            }
            if (!isAuthenticatorApplicationInstalled(packageName, userId)) {
                return -4;
            }
            String packageSignature = getPackageCertForPkgname(userId, packageName);
            String authenticatorSignature = config.getAuthenticatorPkgSignature();
            // The request is refused only when both signatures are known and differ; a null on
            // either side passes.
            if (!(packageSignature == null || authenticatorSignature == null || packageSignature.equals(authenticatorSignature))) {
                Log.d(TAG, "Enterprise Identity requested signature is different from IdP signature");
                return -13;
            }
        }
        return _setAuthenticationConfig(userId, config);
    }

    /**
     * Same lookup as getAuthenticationConfig(int), for the user resolved from a ContextInfo that
     * has passed the permission check.
     */
    public AuthenticationConfig getAuthenticationConfig(ContextInfo contextInfo) {
        return getAuthenticationConfig(EnterpriseDeviceManagerService.getCallingOrCurrentUserId(enforceSecurityPermission(contextInfo)));
    }

    /**
     * Fills the cache for one user if it has no entry yet. An existing non-empty file is parsed
     * into a document. A missing or empty file gets a new document with a bare configuration root,
     * which is cached and written out at once. Parse or I/O errors are logged and leave the cache
     * entry empty, so getAuthConfigForUserId returns null for that user.
     */
    private void initAuthenticationConfigDoc(int userId) {
        FileInputStream tokenDataStream = null;
        String authConfigFilePath = getAuthConfigFilePath(userId);
        if (authenticationConfigXMLDocs.get(userId) == null) {
            try {
                DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // A zero-length file is treated like a missing one, since parsing it would fail.
                if (isFileExist(authConfigFilePath) && new File(authConfigFilePath).length() != 0) {
                    tokenDataStream = new FileInputStream(authConfigFilePath);
                    Document xmldoc = docBuilder.parse(tokenDataStream);
                    // normalize merges adjacent text nodes so the child scans in
                    // AuthenticationConfigDocument see a stable node list.
                    xmldoc.getDocumentElement().normalize();
                    authenticationConfigXMLDocs.put(userId, new AuthenticationConfigDocument(xmldoc));
                } else {
                    Log.d(TAG, "In initAuthenticationConfigDoc: authconfig.xml doesn't exist for userId " + userId + ", an empty config file is created");
                    Document doc = docBuilder.newDocument();
                    doc.appendChild(doc.createElement(KEYWORD_CONFIGURATION));
                    doc.getDocumentElement().normalize();
                    // Writing the empty document right away means the file exists after the first
                    // access.
                    updateCacheAndFile(userId, new AuthenticationConfigDocument(doc));
                }
                if (DEBUG) {
                    Log.d(TAG, authConfigFilePath + " is loaded with auth details for userId " + userId);
                }
                if (tokenDataStream != null) {
                    try {
                        tokenDataStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "In initAuthenticationConfigDoc: IOException", e);
                    }
                }
            } catch (IOException e2) {
                Log.e(TAG, "In initAuthenticationConfigDoc: IOException", e2);
                if (tokenDataStream != null) {
                    try {
                        tokenDataStream.close();
                    } catch (IOException e3) {
                        Log.e(TAG, "In initAuthenticationConfigDoc: IOException", e3);
                    }
                }
            } catch (ParserConfigurationException e4) {
                Log.e(TAG, "In initAuthenticationConfigDoc: ParserConfigurationException", e4);
                if (tokenDataStream != null) {
                    try {
                        tokenDataStream.close();
                    } catch (IOException e5) {
                        Log.e(TAG, "In initAuthenticationConfigDoc: IOException", e5);
                    }
                }
            } catch (SAXException e6) {
                Log.e(TAG, "In initAuthenticationConfigDoc: SAXException", e6);
                if (tokenDataStream != null) {
                    try {
                        tokenDataStream.close();
                    } catch (IOException e7) {
                        Log.e(TAG, "In initAuthenticationConfigDoc: IOException", e7);
                    }
                }
            } catch (Throwable th) {
                if (tokenDataStream != null) {
                    try {
                        tokenDataStream.close();
                    } catch (IOException e8) {
                        Log.e(TAG, "In initAuthenticationConfigDoc: IOException", e8);
                    }
                }
                throw th;
            }
        }
    }

    /**
     * Example: user 10 maps to "<root>/data/system/users/10/authconfig.xml", where root is the
     * optional "program.root" prefix.
     */
    private String getAuthConfigFilePath(int userId) {
        return KNOX_USERX_AUTHCONF_DIR + userId + "/" + AUTH_CONF_DATA_FILENAME;
    }

    /**
     * Refreshes the provider pointer, caches the document and writes it to the user's file. update
     * runs first so the cached document already points at the current provider element.
     */
    private void updateCacheAndFile(int userId, AuthenticationConfigDocument configDoc) {
        configDoc.update();
        synchronized (mCacheLock) {
            authenticationConfigXMLDocs.put(userId, configDoc);
        }
        if (DEBUG) {
            Log.d(TAG, "In updateCacheAndFile: updated authentication config doc is updated in authenticationConfigXMLDocs array");
        }
        String authConfigFilePath = getAuthConfigFilePath(userId);
        saveConfigToFile(configDoc.XMLDoc, authConfigFilePath);
        if (DEBUG) {
            Log.d(TAG, "In updateCacheAndFile: updated authentication config doc is saved at " + authConfigFilePath + " for userId " + userId);
        }
    }

    /**
     * Same as updateCacheAndFile without writing the file.
     */
    private void updateCache(int userId, AuthenticationConfigDocument configDoc) {
        configDoc.update();
        synchronized (mCacheLock) {
            authenticationConfigXMLDocs.put(userId, configDoc);
        }
        if (DEBUG) {
            Log.d(TAG, "In updateCache: updated authentication config doc is updated in authenticationConfigXMLDocs array");
        }
    }

    /**
     * Loads on first use; returns null when loading failed, so callers must handle a missing
     * document.
     */
    private AuthenticationConfigDocument getAuthConfigForUserId(int uid) {
        try {
            if (authenticationConfigXMLDocs.get(uid) == null) {
                initAuthenticationConfigDoc(uid);
            }
            return authenticationConfigXMLDocs.get(uid);
        } catch (NullPointerException e) {
            Log.e(TAG, "In getAuthConfigForUserId: NullPointerException", e);
            return null;
        }
    }

    private boolean isNullOrEmpty(String str) {
        if (str == null || str.isEmpty()) {
            return true;
        }
        return false;
    }

    private boolean isNullOrEmpty(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Creates the worker thread and handler on first use. Identity is cleared so the thread is
     * created under this process's identity rather than the binder caller's.
     */
    private Handler getHandler() {
        if (this.mHandler == null) {
            long origId = Binder.clearCallingIdentity();
            this.handlerThread = new HandlerThread(TAG);
            this.handlerThread.start();
            this.mHandler = new EnterpriseIDHandler(this.handlerThread.getLooper());
            Binder.restoreCallingIdentity(origId);
        }
        return this.mHandler;
    }

    /**
     * Runs background authentication requests one at a time on its own looper; each bind can block
     * that looper for up to the bind timeout.
     */
    private final class EnterpriseIDHandler extends Handler {
        public EnterpriseIDHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                int userId = msg.arg1;
                // Only message code 4 is handled; any other message is ignored.
                if (msg.what == 4) {
                    AuthenticationRequest request = (AuthenticationRequest) msg.obj;
                    // The bind happens on this thread, so a slow authenticator delays every
                    // request queued after it.
                    GenericSSOSupportSolution serv = EnterpriseIdentity.this.bindToEnterpriseIdAuthenticator(userId, request.getAuthenticatorPkgName());
                    Log.e(EnterpriseIdentity.TAG, "In handleMessage: USERAUTHENTICATION");
                    if (serv == null) {
                        Log.e(EnterpriseIdentity.TAG, "In handleMessage: The authenticator value is" + serv);
                        return;
                    }
                    try {
                        TokenInfo token = serv.acquireToken(request);
                        if (token != null) {
                            // Status is read from the response bundle; getInt returns 0 when the
                            // key is absent.
                            int status = token.getResponseBundle().getInt(AuthenticationConfig.AUTHENTICATION_STATUS);
                            Log.d(EnterpriseIdentity.TAG, "In handleMessage: acquireToken(): status " + status);
                            // Statuses -1 and -2 set the network-auth enforced flag to 1; -18, -15
                            // and every other value leave the flag as it is.
                            if (status != -18 && status != -15) {
                                switch (status) {
                                    case -2:
                                    case -1:
                                        EnterpriseIdentity.this.setNetworkAuthenticationEnforced(true, userId);
                                        return;
                                    default:
                                        return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            Log.e(EnterpriseIdentity.TAG, "In handleMessage: acquireToken returns null");
                            return;
                        }
                    } catch (RemoteException e) {
                        Log.e(EnterpriseIdentity.TAG, "In handleMessage: RemoteException", e);
                    }
                }
            }
        }
    }

    /**
     * The provider's package name attribute: an empty string when the attribute is absent, null
     * when there is no provider or no document.
     */
    public String getEnterpriseIdAuthenticator(int userId) {
        AuthenticationConfigDocument localAuthenticationConfigXMLDoc = getAuthConfigForUserId(userId);
        if (localAuthenticationConfigXMLDoc != null) {
            return localAuthenticationConfigXMLDoc.getAuthIdpPackageName();
        }
        return null;
    }

    /**
     * Looked up once and cached on first use.
     */
    private EnterpriseDeviceManager getEDM() {
        if (this.mEDM == null) {
            this.mEDM = (EnterpriseDeviceManager) this.mContext.getSystemService("enterprise_policy_new");
        }
        return this.mEDM;
    }

    /**
     * Cached after the first successful lookup; while the service is not registered the result
     * stays null and the lookup repeats on the next call.
     */
    private ILockSettings getLockSettings() {
        if (this.mLockSettingsService == null) {
            this.mLockSettingsService = ILockSettings.Stub.asInterface(ServiceManager.getService("lock_settings"));
        }
        return this.mLockSettingsService;
    }

    private SdpManagerService getSdpManagerService() {
        if (this.mSdpManagerService == null) {
            // The cast to the concrete class works only because the service object is registered
            // within this same process.
            this.mSdpManagerService = (SdpManagerService) ServiceManager.getService("sdp");
        }
        return this.mSdpManagerService;
    }

    /**
     * Clears a user's state when the removed admin's uid equals that user's container owner uid,
     * built from the stored owner app id. It must be called from this same process. It drops the
     * cached document and unbinds any authenticator, and only for user 0 also deletes the config
     * file. A uid that is not the owner is ignored without error.
     */
    public void onAdminRemoved(int uid) {
        if (DEBUG) {
            Log.d(TAG, "In OnAdminRemoved: uid = " + uid);
        }
        // Example: uid 1010123 gives user id 10, since user ids advance in blocks of 100000 uids.
        int userId = UserHandle.getUserId(uid);
        if (DEBUG) {
            Log.d(TAG, "In OnAdminRemoved: userId = " + userId);
        }
        if (Binder.getCallingPid() == Process.myPid()) {
            if (uid == UserHandle.getUid(userId, new EdmStorageProvider(this.mContext).getMUMContainerOwnerUid(userId))) {
                Log.d(TAG, "In OnAdminRemoved: Correct admin = all config is removed");
                authenticationConfigXMLDocs.delete(userId);
                if (mEnterpriseIDServiceInterfaceMap.containsKey(userId)) {
                    // Unbinds only while the service is connected; the entry is removed in both
                    // cases so the next call binds afresh.
                    if (mEnterpriseIDServiceInterfaceMap.get(userId).getService() != null) {
                        this.mContext.unbindService(mEnterpriseIDServiceInterfaceMap.get(userId));
                    }
                    mEnterpriseIDServiceInterfaceMap.remove(Integer.valueOf(userId));
                }
                if (userId == 0) {
                    File localFile = new File(getAuthConfigFilePath(userId));
                    if (localFile.exists() && !localFile.delete() && DEBUG) {
                        Log.d(TAG, "In onAdminRemoved : file is not removed");
                    }
                }
            }
            return;
        }
        throw new SecurityException("Need to be system process");
    }

    /**
     * Makes a 256-bit AES key with the default provider; the key leaves this method only after
     * being RSA-wrapped and written to disk.
     */
    private SecretKey createSecretKey() throws KeyStoreException, NoSuchAlgorithmException, IOException, UnrecoverableKeyException, NoSuchProviderException {
        KeyGenerator keyGen = KeyGenerator.getInstance(KEYSPEC_ALGORITHM);
        keyGen.init(256, new SecureRandom());
        SecretKey result = keyGen.generateKey();
        if (DEBUG) {
            Log.d(TAG, "secret key is created");
        }
        return result;
    }

    /**
     * Mode 3 is Cipher.WRAP_MODE; the public half of mKeyPair encrypts the AES key for storage.
     */
    @TargetApi(18)
    private byte[] wrap(Cipher privateCipher, SecretKey key) throws GeneralSecurityException {
        privateCipher.init(3, mKeyPair.getPublic());
        return privateCipher.wrap(key);
    }

    /**
     * Mode 4 is Cipher.UNWRAP_MODE, and the type argument 3 is Cipher.SECRET_KEY; the
     * AndroidKeyStore private key recovers the AES key.
     */
    @TargetApi(18)
    private SecretKey unwrap(Cipher privateCipher, byte[] wrappedKey) throws GeneralSecurityException {
        privateCipher.init(4, mKeyPair.getPrivate());
        return (SecretKey) privateCipher.unwrap(wrappedKey, KEYSPEC_ALGORITHM, 3);
    }

    /**
     * Overwrites the file with the given bytes; the stream is closed even when the write fails.
     */
    private static void writeKeyData(File file, byte[] data) throws IOException {
        if (DEBUG) {
            Log.d(TAG, "In writeKeyData: Writing key data to a file");
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Reads the entire file in 1024-byte chunks; read returns -1 at end of file, which ends the
     * loop.
     */
    private static byte[] readKeyData(File file) throws IOException {
        if (DEBUG) {
            Log.d(TAG, "In readKeyData: Reading key data from a file");
        }
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int count = in.read(buffer);
                if (count != -1) {
                    bytes.write(buffer, 0, count);
                } else {
                    return bytes.toByteArray();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Returns the RSA key pair stored in AndroidKeyStore under KEY_STORE_ALIAS, creating it the
     * first time. The new key gets a self-signed certificate valid for 100 years. The public key
     * is taken from that certificate and the private key stays a keystore handle.
     */
    @TargetApi(18)
    private KeyPair getKeyPairFromAndroidKeyStore() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException, InvalidAlgorithmParameterException, UnrecoverableEntryException {
        KeyPair keyPair;
        synchronized (this) {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
            keyStore.load(null);
            if (!keyStore.containsAlias(KEY_STORE_ALIAS)) {
                if (DEBUG) {
                    Log.d(TAG, "In getKeyPairFromAndroidKeyStore: Key entry is not available");
                }
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // Calendar field 1 is YEAR, so the certificate ends 100 years after creation.
                end.add(1, 100);
                String token = String.format("CN=%s, OU=%s", KEY_STORE_ALIAS, this.mContext.getPackageName());
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(this.mContext).setAlias(KEY_STORE_ALIAS).setSubject(new X500Principal(token)).setSerialNumber(BigInteger.ONE).setStartDate(start.getTime()).setEndDate(end.getTime()).build();
                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", ANDROID_KEYSTORE);
                kpGenerator.initialize(spec);
                kpGenerator.generateKeyPair();
                if (DEBUG) {
                    Log.d(TAG, "Key entry is generated for token " + token);
                }
            } else if (DEBUG) {
                Log.d(TAG, "In getKeyPairFromAndroidKeyStore: Key entry is available");
            }
            if (DEBUG) {
                Log.d(TAG, "In getKeyPairFromAndroidKeyStore: Reading Key entry");
            }
            // A null protection parameter is what AndroidKeyStore accepts for reading an entry.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_STORE_ALIAS, null);
            keyPair = new KeyPair(privateKeyEntry.getCertificate().getPublicKey(), privateKeyEntry.getPrivateKey());
        }
        return keyPair;
    }

    /**
     * Returns the process-wide AES key, loading it once under mSecretKeyLock. It loads the RSA
     * pair first, and if the wrapped-key file is missing it creates, wraps and writes a new AES
     * key. It then always reads and unwraps the file, so first and later runs obtain the key the
     * same way.
     */
    @TargetApi(18)
    private final SecretKey getSecretKeyFromAndroidKeyStore() throws IOException, GeneralSecurityException {
        SecretKey secretKey;
        synchronized (mSecretKeyLock) {
            if (sSecretKeyFromAndroidKeyStore == null) {
                mKeyPair = getKeyPairFromAndroidKeyStore();
                Cipher privateCipher = Cipher.getInstance(WRAP_ALGORITHM);
                // The path is the same as DATASYSTEM_DIR plus KNOXEID_SECRETKEY_FILE, built inline
                // here.
                File keyDataFile = new File(System.getProperty("program.root", "") + "/data/system/KnoxEID_SCKF");
                if (!keyDataFile.exists()) {
                    if (DEBUG) {
                        Log.d(TAG, "In getSecretKeyFromAndroidKeyStore: Key file does not exists");
                    }
                    SecretKey secretKeyt = createSecretKey();
                    if (DEBUG) {
                        Log.d(TAG, "In getSecretKeyFromAndroidKeyStore: Wrapping SecretKey");
                    }
                    byte[] wrappedKey = wrap(privateCipher, secretKeyt);
                    if (DEBUG) {
                        Log.d(TAG, "In getSecretKeyFromAndroidKeyStore: Writing SecretKey");
                    }
                    writeKeyData(keyDataFile, wrappedKey);
                    if (DEBUG) {
                        Log.d(TAG, "In getSecretKeyFromAndroidKeyStore: Finished writing SecretKey");
                    }
                }
                if (DEBUG) {
                    Log.d(TAG, "In getSecretKeyFromAndroidKeyStore: Reading SecretKey");
                }
                sSecretKeyFromAndroidKeyStore = unwrap(privateCipher, readKeyData(keyDataFile));
                if (DEBUG) {
                    Log.d(TAG, "In getSecretKeyFromAndroidKeyStore: Finished reading SecretKey");
                }
                secretKey = sSecretKeyFromAndroidKeyStore;
            } else {
                secretKey = sSecretKeyFromAndroidKeyStore;
            }
        }
        return secretKey;
    }

    /**
     * Asks the application policy service as this process; false when that service is unavailable
     * or reports the package absent for the user.
     */
    private boolean isAuthenticatorApplicationInstalled(String packageName, int userId) {
        ApplicationPolicy applicationPolicy = (ApplicationPolicy) EnterpriseDeviceManagerService.getPolicyService("application_policy");
        if (applicationPolicy != null) {
            long callingId = Binder.clearCallingIdentity();
            try {
                if (applicationPolicy.isApplicationInstalled(packageName, userId)) {
                    return true;
                }
            } finally {
                Binder.restoreCallingIdentity(callingId);
            }
        }
        Log.d(TAG, "In isAuthenticatorApplicationInstalled: Authenticator is not installed");
        return false;
    }

    /**
     * Rebuilds an AuthenticationConfig from the user's XML. Boolean attributes count as true only
     * when equal to "true", and a missing attribute means false. When no provider element exists,
     * the first getAttribute throws, and the catch returns null.
     */
    public AuthenticationConfig getAuthenticationConfig(int userId) {
        AuthenticationConfig config;
        AuthenticationConfigDocument localAuthenticationConfigXMLDoc = getAuthConfigForUserId(userId);
        if (localAuthenticationConfigXMLDoc == null) {
            Log.d(TAG, "In getAuthenticationConfig: cannot get configDoc for userID:" + userId);
            return null;
        }
        try {
            Node enterpriseIdInfoNode = localAuthenticationConfigXMLDoc.getAuthIDProvider();
            String packageName = localAuthenticationConfigXMLDoc.getAuthIdpPackageName();
            // An empty package attribute is passed on as null.
            if (isNullOrEmpty(packageName)) {
                packageName = null;
            }
            String sign = null;
            boolean enforceRemoteAuthAlways = false;
            boolean forceEnterpriseIdentityLock = false;
            boolean hideEnterpriseIdentityLock = false;
            boolean isConfiguredByMDM = false;
            Element authenticationProviderElement = (Element) enterpriseIdInfoNode;
            if (isNullOrEmpty(authenticationProviderElement.getAttribute("servicepackagesignature"))) {
                Log.d(TAG, "In getAuthenticationConfig: AUTHENTICATOR_PACKAGE_SIGNATURE = null in XML");
            } else {
                sign = authenticationProviderElement.getAttribute("servicepackagesignature");
            }
            if (isNullOrEmpty(authenticationProviderElement.getAttribute("enforceRemoteAuthAlways"))) {
                Log.d(TAG, "In getAuthenticationConfig: Error to look up. ENFORCE_REMOTE_AUTH_ALWAYS=null in XML");
            } else {
                enforceRemoteAuthAlways = authenticationProviderElement.getAttribute("enforceRemoteAuthAlways").equals("true");
            }
            if (isNullOrEmpty(authenticationProviderElement.getAttribute("forceEnterpriseIDLock"))) {
                Log.d(TAG, "In getAuthenticationConfig: Error to look up. FORCE_ENTERPRISE_IDENTITY_LOCK=null in XML");
            } else {
                forceEnterpriseIdentityLock = authenticationProviderElement.getAttribute("forceEnterpriseIDLock").equals("true");
            }
            if (isNullOrEmpty(authenticationProviderElement.getAttribute("hideEnterpriseIDLock"))) {
                Log.d(TAG, "In getAuthenticationConfig: Error to look up. HIDE_ENTERPRISE_ID_LOCK=null in XML");
            } else {
                hideEnterpriseIdentityLock = authenticationProviderElement.getAttribute("hideEnterpriseIDLock").equals("true");
            }
            if (isNullOrEmpty(authenticationProviderElement.getAttribute(IS_CONFIGURED_BY_MDM))) {
                Log.d(TAG, "In getAuthenticationConfig: Error to look up. isConfiguredByMDM=null in XML");
            } else {
                isConfiguredByMDM = authenticationProviderElement.getAttribute(IS_CONFIGURED_BY_MDM).equals("true");
            }
            // The option bundle comes from the provider's child elements, so it reflects whatever
            // the last stored config left there.
            config = new AuthenticationConfig(enforceRemoteAuthAlways, forceEnterpriseIdentityLock, hideEnterpriseIdentityLock, packageName, sign, getEnterpriseIdAuthenticationConfig(userId));
            Log.d(TAG, "In getAuthenticationConfig: RemoteAuthAlways: " + enforceRemoteAuthAlways + "forceEnterpriseID: " + forceEnterpriseIdentityLock + "hideEnterpriseID: " + hideEnterpriseIdentityLock + "Authenticator: " + packageName);
            config.setConfiguredByMDM(isConfiguredByMDM);
            return config;
        } catch (Exception e) {
            Log.e(TAG, "In getAuthenticationConfig: Exception", e);
            return null;
        }
    }

    /**
     * System-only path that stores a config for an explicit user with no admin, installed or
     * signature checks.
     */
    public int setAuthenticationConfigForContainer(AuthenticationConfig config, int userId) {
        if (UserHandle.getAppId(Binder.getCallingUid()) == 1000) {
            return _setAuthenticationConfig(userId, config);
        }
        throw new SecurityException("Process should have system uid");
    }

    /**
     * Returns the first non-null signature of the package for a user as a hex string, using flag
     * 64, PackageManager.GET_SIGNATURES. Example: signatures [null, A, B] return A's string. A
     * missing package gives null, and a null signature array throws and the catch turns that into
     * null.
     */
    private String getPackageCertForPkgname(int uid, String packagename) {
        String certChars = null;
        long sId = Binder.clearCallingIdentity();
        try {
            if (DEBUG) {
                Log.d(TAG, "In getPackageCertForPkgname: User id = " + uid);
            }
            PackageInfo installedPkgsInfo = PackageManagerAdapter.getInstance(this.mContext).getPackageInfo(packagename, 64, uid);
            if (installedPkgsInfo == null) {
                Log.d(TAG, "In getPackageCertForPkgname: pkgInfo is null");
                return null;
            }
            Signature[] signatures = installedPkgsInfo.signatures;
            int length = signatures.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    break;
                }
                Signature cert = signatures[index];
                if (cert != null) {
                    certChars = cert.toCharsString();
                    break;
                }
                index++;
            }
            return certChars;
        } catch (NullPointerException npe) {
            Log.e(TAG, "In getPackageCertForPkgname: NullPointerException", npe);
            return null;
        } catch (Exception e) {
            Log.e(TAG, "In getPackageCertForPkgname: Exception", e);
            return null;
        } finally {
            Binder.restoreCallingIdentity(sId);
        }
    }

    /**
     * Writes a config into the user's document, persists it, and then provisions the
     * reset-password token. Returns 0 on success and -1 when the document is unavailable, a step
     * throws, or provisioning fails; in that last case the user's cached document and config file
     * are removed. A new provider element is attached to the root only after its option children
     * have been added.
     */
    private int _setAuthenticationConfig(int userId, AuthenticationConfig authConfig) {
        try {
            AuthenticationConfigDocument configDoc = getAuthConfigForUserId(userId);
            if (configDoc == null) {
                return -1;
            }
            boolean isAuthenticationProviderExists = false;
            Node enterpriseIdInfoProvider = configDoc.getAuthIDProvider();
            String authPkgname = authConfig.getAuthenticatorPkgName();
            Element enterpriseIdInfoProviderElem;
            // No provider yet: build a detached element and fill in its attributes and children
            // before it is appended to the root.
            if (enterpriseIdInfoProvider == null) {
                Element newProviderElem = configDoc.XMLDoc.createElement(KEYWORD_AUTHPROVIDER);
                if (!isNullOrEmpty(authPkgname)) {
                    newProviderElem.setAttribute("servicepackagename", authPkgname);
                }
                if (!isNullOrEmpty(authConfig.getAuthenticatorPkgSignature())) {
                    newProviderElem.setAttribute("servicepackagesignature", authConfig.getAuthenticatorPkgSignature());
                }
                // Hide and enforce-remote-auth cannot both be on, so a config that sets both is
                // stored with hide set to false.
                if (authConfig.getHideEnterpriseIdentityLock() && authConfig.getEnforceRemoteAuthAlways()) {
                    Log.i(TAG, "In _setAuthenticationConfig: Incorrect configuration. Both hide and enforce set to true.");
                    newProviderElem.setAttribute("hideEnterpriseIDLock", "false");
                } else {
                    newProviderElem.setAttribute("hideEnterpriseIDLock", authConfig.getHideEnterpriseIdentityLock() ? "true" : "false");
                }
                newProviderElem.setAttribute("forceEnterpriseIDLock", authConfig.getEnforceEnterpriseIdentityLock() ? "true" : "false");
                newProviderElem.setAttribute("enforceRemoteAuthAlways", authConfig.getEnforceRemoteAuthAlways() ? "true" : "false");
                newProviderElem.setAttribute(IS_CONFIGURED_BY_MDM, authConfig.isConfiguredByMDM() ? "true" : "false");
                StringBuilder sb = new StringBuilder();
                sb.append("In _setAuthenticationConfig AUTHENTICATOR_PACKAGE_NAME:   ");
                sb.append(newProviderElem.getAttribute("servicepackagename"));
                Log.d(TAG, sb.toString());
                Log.d(TAG, "In _setAuthenticationConfig FORCE_ENTERPRISE_IDENTITY_LOCK:   " + newProviderElem.getAttribute("forceEnterpriseIDLock"));
                Log.d(TAG, "In _setAuthenticationConfig HIDE_ENTERPRISE_ID_LOCK:   " + newProviderElem.getAttribute("hideEnterpriseIDLock"));
                Log.d(TAG, "In _setAuthenticationConfig ENFORCE_REMOTE_AUTH_ALWAYS:   " + newProviderElem.getAttribute("enforceRemoteAuthAlways"));
                Log.d(TAG, "In _setAuthenticationConfig IS_CONFIGURED_BY_MDM:  " + newProviderElem.getAttribute(IS_CONFIGURED_BY_MDM));
                enterpriseIdInfoProviderElem = newProviderElem;
            } else {
                // An existing provider loses all option children except the username element, so
                // options missing from the new bundle do not survive the update.
                removeAll(enterpriseIdInfoProvider);
                Element existingProviderElem = (Element) enterpriseIdInfoProvider;
                if (!isNullOrEmpty(authPkgname)) {
                    existingProviderElem.setAttribute("servicepackagename", authPkgname);
                }
                if (!isNullOrEmpty(authConfig.getAuthenticatorPkgSignature())) {
                    existingProviderElem.setAttribute("servicepackagesignature", authConfig.getAuthenticatorPkgSignature());
                }
                if (authConfig.getHideEnterpriseIdentityLock() && authConfig.getEnforceRemoteAuthAlways()) {
                    Log.i(TAG, "In _setAuthenticationConfig when node not null: Incorrect configuration. Both hide and enforce set to true.");
                    existingProviderElem.setAttribute("hideEnterpriseIDLock", "false");
                } else {
                    existingProviderElem.setAttribute("hideEnterpriseIDLock", authConfig.getHideEnterpriseIdentityLock() ? "true" : "false");
                }
                existingProviderElem.setAttribute("forceEnterpriseIDLock", authConfig.getEnforceEnterpriseIdentityLock() ? "true" : "false");
                existingProviderElem.setAttribute("enforceRemoteAuthAlways", authConfig.getEnforceRemoteAuthAlways() ? "true" : "false");
                existingProviderElem.setAttribute(IS_CONFIGURED_BY_MDM, authConfig.isConfiguredByMDM() ? "true" : "false");
                isAuthenticationProviderExists = true;
                // Null on this branch because edits go straight to the existing element;
                // isAuthenticationProviderExists picks the target below.
                enterpriseIdInfoProviderElem = null;
            }
            Bundle authConfigBundle = authConfig.getAuthenticatorConfig();
            if (!isNullOrEmpty(authConfigBundle)) {
                Set<String> keys = authConfigBundle.keySet();
                for (String key : keys) {
                    Log.d(TAG, "Key = " + key);
                    // Status, password and operation-mode keys are never persisted, so a password
                    // added for a request is not written to the file. Non-string values are
                    // skipped too, because getString returns null for them.
                    if (!key.equals(AuthenticationConfig.AUTHENTICATION_STATUS)
                            && !key.equals(AuthenticationConfig.ENTERPRISEID_PASSWORD)
                            && !key.equals(AuthenticationConfig.OPERATION_MODE)
                            && !isNullOrEmpty(authConfigBundle.getString(key))) {
                        // For a new provider the lookup gets a null root and returns null, so
                        // every option becomes a new child element.
                        Element enterpriseIdOption = (Element) existedNode(enterpriseIdInfoProvider, key);
                        if (enterpriseIdOption == null) {
                            enterpriseIdOption = configDoc.XMLDoc.createElement(key);
                            if (!isAuthenticationProviderExists) {
                                enterpriseIdInfoProviderElem.appendChild(enterpriseIdOption);
                            } else {
                                enterpriseIdInfoProvider.appendChild(enterpriseIdOption);
                            }
                        }
                        enterpriseIdOption.setAttribute(COMMON_VALUE, authConfigBundle.getString(key));
                        if (DEBUG) {
                            Log.d(TAG, "In _setAuthenticationConfig:  <" + key + ":" + authConfigBundle.getString(key) + "> parameter for - packageName  is added");
                        }
                    }
                }
            }
            if (!isAuthenticationProviderExists) {
                // The new provider is attached to the root only now, after its option children are
                // in place.
                configDoc.XMLDoc.getFirstChild().appendChild(enterpriseIdInfoProviderElem);
            }
            configDoc.XMLDoc.getDocumentElement().normalize();
            // Only container users get a file write at this point; other users are cached here,
            // though provisioning may still write their file.
            if (SemPersonaManager.isKnoxId(userId)) {
                updateCacheAndFile(userId, configDoc);
            } else {
                updateCache(userId, configDoc);
            }
        } catch (Exception e2) {
            Log.e(TAG, "In setAuthenticationConfig: Exception", e2);
            return -1;
        }
        boolean configurationSucceed = false;
        try {
            // Runs after the document is cached, because provisioning reads the provider element
            // from the cache; any exception counts as failure.
            configurationSucceed = provisionResetPasswordToken(userId);
        } catch (Exception e) {
            Log.i(TAG, "Exception while provisioning token. Exception:" + e);
        }
        Log.i(TAG, "Token to reset password provisioned:" + configurationSucceed);
        if (!configurationSucceed) {
            // Failure discards both the cached document and the file, so the next access recreates
            // an empty configuration and the stored settings are lost.
            authenticationConfigXMLDocs.delete(userId);
            File clearFile = new File(getAuthConfigFilePath(userId));
            if (clearFile.exists() && !clearFile.delete() && DEBUG) {
                Log.d(TAG, "In _setAuthenticationConfig : file is not removed");
            }
            return -1;
        }
        return 0;
    }

    /**
     * Serializes a document over the given file under mCacheLock, so writes do not interleave with
     * cache puts. A null document writes an empty source. Errors are only logged, so the caller
     * cannot tell whether the file changed.
     */
    private void saveConfigToFile(Document doc, String configFilePath) {
        synchronized (mCacheLock) {
            try {
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                OutputStream outStr = new FileOutputStream(configFilePath, false);
                try {
                    DOMSource source = doc == null ? new DOMSource() : new DOMSource(doc);
                    StreamResult fileOutStr = new StreamResult(outStr);
                    transformer.transform(source, fileOutStr);
                    Log.d(TAG, "In saveConfigToFile: config file is saved successfully");
                } finally {
                    outStr.close();
                }
            } catch (TransformerConfigurationException e) {
                Log.e(TAG, "In getTokenConfigForUserId: TransformerConfigurationException", e);
            } catch (TransformerException e2) {
                Log.e(TAG, "In getTokenConfigForUserId: TransformerException", e2);
            } catch (FileNotFoundException e3) {
                Log.e(TAG, "In getTokenConfigForUserId: FileNotFoundException", e3);
            } catch (NullPointerException e4) {
                Log.e(TAG, "In getTokenConfigForUserId: NullPointerException", e4);
            } catch (IOException e5) {
                Log.e(TAG, "In getTokenConfigForUserId: IOException", e5);
            }
        }
        return;
    }

    /**
     * Returns the first element child of root with the given name, or null when root or name is
     * missing or no child matches.
     */
    private Node existedNode(Node root, String data) {
        if (root == null || isNullOrEmpty(data)) {
            return null;
        }
        try {
            NodeList rooNL = root.getChildNodes();
            List<Node> resultNode = new ArrayList<>();
            for (int index = 0; index < rooNL.getLength(); index++) {
                Node child = rooNL.item(index);
                if (child.getNodeType() == 1 && child.getNodeName().equals(data)) {
                    resultNode.add(child);
                }
            }
            if (!resultNode.isEmpty()) {
                return resultNode.get(0);
            }
            return null;
        } catch (NullPointerException e) {
            Log.e(TAG, "In existedNode: NullPointerException", e);
            return null;
        } catch (Exception e2) {
            Log.e(TAG, "In existedNode: Exception", e2);
            return null;
        }
    }

    /**
     * Strips every child of the provider except elements named ENTERPRISEID_USERNAME, so the
     * stored username survives a config update while all other options are rebuilt.
     */
    private void removeAll(Node root) {
        NodeList rooNL = root.getChildNodes();
        if (rooNL != null) {
            // Walk backwards because the child list shrinks as nodes are removed
            for (int index = rooNL.getLength() - 1; index >= 0; index--) {
                // Text nodes report the name "#text", so whitespace between elements is removed
                // too.
                if (!rooNL.item(index).getNodeName().equals(AuthenticationConfig.ENTERPRISEID_USERNAME)) {
                    root.removeChild(rooNL.item(index));
                }
            }
        }
    }

    /**
     * Reports whether network authentication is forced for the resolved user, for callers with app
     * id 1000 or 5250. The per-user secure setting is read with default 0, so an unset value means
     * false. A null ContextInfo returns false.
     */
    public boolean isNetworkAuthenticationEnforced(ContextInfo contextInfo) {
        boolean res;
        if (UserHandle.getAppId(Binder.getCallingUid()) != 1000 && UserHandle.getAppId(Binder.getCallingUid()) != 5250) {
            throw new SecurityException("Process should have system uid");
        } else if (contextInfo == null) {
            if (DEBUG) {
                Log.d(TAG, "In isNetworkAuthenticationEnforced: cxtInfo is null");
            }
            return false;
        } else {
            int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo);
            long callingId = Binder.clearCallingIdentity();
            if (Settings.Secure.getIntForUser(this.mContext.getContentResolver(), NETWORK_AUTH_FORCE_STATE, 0, userId) == 1) {
                res = true;
            } else {
                res = false;
            }
            Log.d(TAG, "In isNetworkAuthenticationEnforced: " + res);
            Binder.restoreCallingIdentity(callingId);
            return res;
        }
    }

    /**
     * Internal variant with no caller check, used before a config update.
     */
    private boolean isNetworkAuthenticationEnforced(int userId) {
        long callingId = Binder.clearCallingIdentity();
        boolean isNetworkAuthenticationEnforced = Settings.Secure.getIntForUser(this.mContext.getContentResolver(), NETWORK_AUTH_FORCE_STATE, 0, userId) == 1;
        Log.d(TAG, "In isNetworkAuthenticationEnforced: " + isNetworkAuthenticationEnforced);
        Binder.restoreCallingIdentity(callingId);
        return isNetworkAuthenticationEnforced;
    }

    /**
     * Stores 1 or 0 in the per-user secure setting as this process; the handler sets it to 1, and
     * a successful verification or config update sets it to 0.
     */
    private void setNetworkAuthenticationEnforced(boolean isAuthenticationEnforced, int userId) {
        long callingId = Binder.clearCallingIdentity();
        Settings.Secure.putIntForUser(this.mContext.getContentResolver(), NETWORK_AUTH_FORCE_STATE, isAuthenticationEnforced ? 1 : 0, userId);
        Binder.restoreCallingIdentity(callingId);
    }

    private boolean isFileExist(String fileName) {
        return new File(fileName).exists();
    }

    /**
     * User id of the binder caller; when no binder call is in progress this is the process's own
     * uid, which is the case during construction from this process.
     */
    private int getUserId() {
        int task = Binder.getCallingUid();
        int userId = UserHandle.getUserId(task);
        if (DEBUG) {
            Log.d(TAG, "In getUserId: The uid = " + task + " and userId = " + userId);
        }
        return userId;
    }

    /**
     * Synchronous counterpart of validateUserAuthentication. It checks the caller and arguments,
     * sends the password with operation mode "3" to the user's authenticator, and returns its
     * TokenInfo. A status of 0 clears the network-auth enforced flag. Null comes back for a null
     * ContextInfo, empty credentials, a failed bind or a RemoteException.
     */
    public TokenInfo verifyUserAuthentication(ContextInfo contextInfo, String username, String password) {
        int callingAppId = UserHandle.getAppId(Binder.getCallingUid());
        TokenInfo tokenInfo = null;
        if (callingAppId == 1000 || callingAppId == 5250) {
            if (contextInfo == null) {
                if (DEBUG) {
                    Log.d(TAG, "In verifyUserAuthentication: cxtInfo is null");
                }
                return null;
            } else if (isNullOrEmpty(username) || isNullOrEmpty(password)) {
                Log.d(TAG, "In verifyUserAuthentication: Usernames or password is null");
                return null;
            } else {
                int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo);
                String authenticatorPackageName = getEnterpriseIdAuthenticator(userId);
                Bundle authConfigBundle = getEnterpriseIdAuthenticationConfig(userId);
                if (authConfigBundle != null) {
                    authConfigBundle.putString(AuthenticationConfig.ENTERPRISEID_PASSWORD, password);
                    authConfigBundle.putString(AuthenticationConfig.OPERATION_MODE, "3");
                }
                // With no provider element the package name and bundle are both null, so the bind
                // below gets a null package.
                AuthenticationRequest authReq = new AuthenticationRequest(authenticatorPackageName, null, null, authConfigBundle, null);
                GenericSSOSupportSolution serv = bindToEnterpriseIdAuthenticator(userId, authenticatorPackageName);
                if (serv == null) {
                    Log.d(TAG, "In verifyUserAuthentication: The authenticator value is null");
                    return null;
                }
                try {
                    TokenInfo result = serv.acquireToken(authReq);
                    // Only status 0 clears the flag; any other status leaves it, unlike the
                    // handler path, which sets it on -1 and -2.
                    if (result != null && result.getResponseBundle().getInt(AuthenticationConfig.AUTHENTICATION_STATUS) == 0) {
                        setNetworkAuthenticationEnforced(false, userId);
                    }
                    return result;
                } catch (RemoteException e) {
                    Log.e(TAG, "In performExchangeAuthentication: RemoteException", e);
                    return tokenInfo;
                }
            }
        } else {
            throw new SecurityException("Process should have system uid");
        }
    }
}
