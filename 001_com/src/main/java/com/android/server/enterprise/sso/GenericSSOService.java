package com.android.server.enterprise.sso;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings.Secure;
import android.provider.Settings;
import android.security.KeyPairGeneratorSpec;
import android.service.tima.ITimaService;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.adapterlayer.PackageManagerAdapter;
import com.android.server.enterprise.application.ApplicationPolicy;

import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.container.AuthenticationConfig;
import android.app.enterprise.sso.IGenericSSOCallback;
import com.samsung.android.knox.sso.common.GenericSSOConstants;
import com.samsung.android.knox.sso.common.IGenericSSO;
import com.samsung.android.knox.sso.common.TokenInfo;
import com.samsung.android.knox.sso.common.UserInfo;
import com.samsung.android.knox.sso.config.GenericSSOConfig;
import com.samsung.android.knox.sso.config.WhiteListPackage;
import com.samsung.android.knox.sso.serviceprovider.AuthenticationRequest;
import com.samsung.android.knox.sso.serviceprovider.GenericSSOSupportSolution;
import com.samsung.android.knox.sso.serviceprovider.WebServiceRequest;
import com.samsung.android.knox.sso.serviceprovider.WebServiceResponse;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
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
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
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
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GenericSSOService extends IGenericSSO.Stub implements EnterpriseServiceCallback {

    /**
     * Same provider name that getKeyPairFromAndroidKeyStore, initKeyStore and the storage-change
     * receiver pass as a literal; loadKey and the handler compare keystore types against it
     * case-insensitively to pick the AndroidKeyStore path.
     */
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";

    /**
     * Same transformation that encrypt and decrypt request, AES in CBC mode with PKCS#5 padding.
     * That mode needs the separate 16-byte IV those methods append to and read back from each
     * stored value.
     */
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    private static final String COMMON_VALUE = "value";

    /**
     * Equals the message code that setGenericSSOConfig posts and GenericSSOHandler handles by
     * applying a GenericSSOConfig for one user.
     */
    private static final int CONFIGURESSO = 5;

    /**
     * Equals the IV length: encrypt fills a 16-byte IV and decrypt reads the last 16 bytes of the
     * decoded value as that IV.
     */
    private static final int DATA_KEY_LENGTH = 16;

    /**
     * Equals the message code that onAdminRemoved posts so the handler deletes stored key material
     * once no other user has an enrolled vendor.
     */
    private static final int DELETE_KEYS = 6;

    private static final String ENCODING_UTF8 = "UTF-8";

    /**
     * enforceKnoxSSOPermission passes both this name and the one below to the admin permission
     * check, so a caller holding either of them is accepted.
     */
    private static final String GENERIC_SSO_PERMISSION = "com.sec.enterprise.mdm.permission.MDM_SSO";

    private static final String GENERIC_SSO_PERMISSION_NEW = "com.samsung.android.knox.permission.KNOX_SSO";

    private static final String KEYSPEC_ALGORITHM = "AES";

    private static final String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";

    /**
     * The keyword values match the element names written into the XML documents. "configuration"
     * is the request root, "ssoprovider" the enrolled vendor, and "vendorconfigs",
     * "whitelistpackage" and "customerbrand" its children. "usercertificate", "devicecertificate"
     * and "apptoken" (keyed by its "packagename" attribute) are the children of the token root.
     */
    private static final String KEYWORD_CONFIGURATION = "configuration";

    private static final String KEYWORD_CUSTOMERBRAND = "customerbrand";

    private static final String KEYWORD_DEVICE_CERTIFICATE = "devicecertificate";

    private static final String KEYWORD_SSOPROVIDER = "ssoprovider";

    private static final String KEYWORD_TOKEN_APPPKGNAME = "packagename";

    private static final String KEYWORD_TOKEN_CACHE = "apptoken";

    private static final String KEYWORD_USER_CERTIFICATE = "usercertificate";

    private static final String KEYWORD_VENDORCONFIG = "vendorconfigs";

    private static final String KEYWORD_WHITELISTPACKAGE = "whitelistpackage";

    /**
     * Alias of the RSA key pair in AndroidKeyStore whose public key wraps, and whose private key
     * unwraps, the AES key kept in the KnoxSSO_SCKF file.
     */
    private static final String KEY_STORE_CERT_ALIAS = "KnoxSSOKey";

    private static final String KNOXSSO_CONF_DATA_FILENAME = "ssoconfig.xml";

    /**
     * With the program.root property unset this resolves to "/data/system/", the folder that holds
     * the wrapped secret key file.
     */
    private static final String KNOXSSO_DATASYSTEM_DIR = System.getProperty("program.root", "") + "/data/system/";

    /**
     * File under /data/system holding the AES secret key wrapped with RSA/ECB/PKCS1Padding. It
     * exists only on the AndroidKeyStore path and is deleted when the key pair disappears, when
     * keys are deleted after the last enrolled vendor goes, or after migration to the TIMA
     * keystore.
     */
    private static final String KNOXSSO_SECRETKEY_FILE = "KnoxSSO_SCKF";

    private static final String KNOXSSO_TMP_CONF_DATA_FILENAME = "tmpssoconfig.xml";

    private static final String KNOXSSO_TOKEN_FILENAME = "ssotoken.xml";

    /**
     * Parent of the per-user folders. With program.root unset, user 10's request config is
     * "/data/system/users/10/ssoconfig.xml" and its token store
     * "/data/system/users/10/ssotoken.xml".
     */
    private static final String KNOXSSO_USERX_SSOCONF_DIR = System.getProperty("program.root", "") + "/data/system/users/";

    /**
     * Same 2000 ms used both as the NTP socket timeout in RetrieveFeedTask and as the wait in
     * setInitTime.
     */
    private static final long NTP_CONNECTION_TIMEOUT = 2000;

    /**
     * PKGCERT and PKGNAME equal the type argument of getPackageInfoForPid: 0 returns the package
     * name of a pid, 1 the signing certificate of that package.
     */
    private static final int PKGCERT = 1;

    private static final int PKGNAME = 0;

    /**
     * Monitor held by bindToService for the whole bind-and-wait, so only one thread at a time
     * replaces and awaits the shared countDownLatch.
     */
    private static final Object SERVICECONNECTIONWAIT = new Object();

    /**
     * Same 20000 ms that bindToService waits for the connection callback before giving up and
     * returning without a connected service.
     */
    private static final long SERVICE_CONNECTION_TIMEOUT = 20000;

    private static final String TAG = "GenericSSOService";

    /**
     * Keystore type that initKeyStore tries first; the AndroidKeyStore fallback is taken only when
     * this one cannot be loaded.
     */
    private static final String TIMA_KEYSTORE = "TIMAKeyStore";

    /**
     * TOKEN and USERINFO equal the handler message codes posted by getToken (2) and getUserInfo
     * (3).
     */
    private static final int TOKEN = 2;

    private static final int UNREGISTER = 1;

    private static final int USERINFO = 3;

    /**
     * RSA transformation used both in wrap and in unwrap of the AES key with the AndroidKeyStore
     * pair.
     */
    private static final String WRAP_ALGORITHM = "RSA/ECB/PKCS1Padding";

    /**
     * Latch for the bind in progress. bindToService creates a new one for each bind, and
     * SSOServiceConnection counts it down on connect or disconnect.
     */
    private static CountDownLatch countDownLatch = null;

    /**
     * Latch for the NTP request in progress. setInitTime creates it, and
     * RetrieveFeedTask.onPostExecute counts it down.
     */
    private static CountDownLatch countDownLatchNTP = null;

    /**
     * Serializes saveConfigToFile across all users and across both document kinds, so two writers
     * never interleave output in one file.
     */
    private static final Object mCacheLock = new Object();

    /**
     * Identity helper created in the constructor. The authentication-config, password,
     * admin-removal and systemReady calls delegate to it.
     */
    private static EnterpriseIdentity mEnterpriseId = null;

    /**
     * RSA pair from AndroidKeyStore. wrap and unwrap read it from here, so
     * getKeyPairFromAndroidKeyStore must fill it first. It is cleared on screen off, on admin
     * removal and after migration to the TIMA keystore.
     */
    private static KeyPair mKeyPair = null;

    /**
     * Keystore chosen by initKeyStore: TIMA when it loads, otherwise AndroidKeyStore. It is kept
     * until the storage-change receiver resets it to null, which makes the next initKeyStore
     * choose again.
     */
    private static KeyStore mKeystore = null;

    /**
     * AES key used by encrypt and decrypt. loadKey returns early while it is non-null, so each
     * point that sets it to null forces the next use to load the key again.
     */
    private static Key mSecretKey = null;

    /**
     * Guards the one-time unwrap in getSecretKeyFromAndroidKeyStore, so concurrent callers never
     * create or unwrap the key file twice at once.
     */
    private static final Object mSecretKeyLock = new Object();

    /**
     * Maps a user id to its bound authenticator connection. Only onServiceConnected puts an entry,
     * so an entry means the service was connected when it was added; disconnect and
     * cleanUpSSOConnections remove it.
     */
    private static Map<Integer, SSOServiceConnection> mSSOInterfaceMap = new ConcurrentHashMap<>();

    /**
     * Cache of parsed request configs by user id. The constructor recreates it, and
     * getSSOConfigForUserId fills a missing entry from disk.
     */
    private static SparseArray<RequestConfigDocument> requestConfigXMLDocs = null;

    /**
     * Cache of parsed token stores by user id, filled on demand by getTokenConfigForUserId. The
     * storage-change receiver empties it when the wrapped key can no longer be unwrapped.
     */
    private static SparseArray<TokenConfigDocument> tokenConfigXMLDocs = null;

    /**
     * AES key unwrapped from the key file; a non-null value short-circuits
     * getSecretKeyFromAndroidKeyStore.
     */
    private static SecretKey sSecretKeyFromAndroidKeyStore = null;

    private Context mContext;

    private EnterpriseDeviceManager mEDM;

    /**
     * Created on first use by getHandler on its own HandlerThread. Token, user-info, config and
     * key-deletion work runs there, off the binder threads.
     */
    private GenericSSOHandler mHandler;

    private HandlerThread mHandlerThread;

    /**
     * A negative value means the time anchor is not set yet. hasTokenExpired sets both anchors on
     * first use and adds the elapsed time since this one to initUTCTime.
     */
    private long initElapsedTime = -10000;

    /**
     * UTC milliseconds at the anchor. It comes from NTP when the server answers within the wait,
     * otherwise hasTokenExpired takes it from the device clock.
     */
    private long initUTCTime = -10000;

    /**
     * Per-user secure setting key. A stored 1 lets any calling app pass callingAppIsPermitted.
     * Enrollment, file configuration, whitelist edits and unenrollment by an admin write 0, while
     * enrollSSOVendorInternal writes 1.
     */
    private String WHITELIST_ALL_APPS_STATE = "genericsso_whitelist_all_apps";

    private String UNENROLL_SSO_AD_AUTHENTICATOR = "genericsso_unenroll_ad_authenticator";


    /**
     * Both caches are created before loading, because initRequestConfigDoc and initTokenConfigDoc
     * store into them. The documents loaded here are for the user of getCallingUid, which outside
     * an incoming binder call is this process's own uid. The static caches are replaced, so
     * documents cached by an earlier instance are discarded.
     */
    public GenericSSOService(Context context) {
        this.mContext = context;
        requestConfigXMLDocs = new SparseArray();
        tokenConfigXMLDocs = new SparseArray();
        initRequestConfigDoc(getUserId());
        initTokenConfigDoc(getUserId());
        if (GenericSSOConstants.DEBUG) {
            Log.d(TAG, "In GenericSSOService: registerReceiverForKeyClear");
        }
        // The receiver drops in-memory keys on screen off and deletes unusable token stores when
        // credential storage changes.
        registerReceiverForKeyClear();
        // Shared through a static field, so later instances replace the helper seen by all
        // delegating calls.
        mEnterpriseId = new EnterpriseIdentity(this.mContext);
        Log.d(TAG, "In GenericSSOService: Generic SSO Service start");
    }


    // Adds each not yet registered package, with its signature and config parameters, under the enrolled SSO vendor node.
    private int _addWhiteListPackages(ContextInfo cxtInfo, List<WhiteListPackage> whiteListPackage, int userId) {
        // Return codes: -3 for a null context, list or package name, -10 when the caller's uid is
        // not the stored mdmuid, -6 when no vendor is enrolled, -1 on any exception and 0 on
        // success.
        if (cxtInfo == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d(TAG, "In _addWhiteListPackages: cxtInfo is null");
            }
            return -3;
        }
        int callerUid = cxtInfo.mCallerUid;
        // isCallingMDMMatch is true while no vendor is enrolled, but the -6 check below still
        // rejects that case.
        if (!isCallingMDMMatch(userId, callerUid)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d(TAG, "In _addWhiteListPackages: MDM uid is not matched");
            }
            return -10;
        }
        if (GenericSSOConstants.DEBUG) {
            StringBuilder append = new StringBuilder().append("In _addWhiteListPackage: UserId: ");
            append.append(userId);
            Log.d(TAG, append.toString());
        }
        if (whiteListPackage == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d(TAG, "In addWhiteListPackage: Invalid Parameters.");
            }
            return -3;
        } else if (getEnrolledSSOVendor(userId) == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d(TAG, "In _addWhiteListPackage: No SSO Vendors have been enrolled.");
            }
            return -6;
        } else {
            try {
                // This is the cached document instance, so the appends below change the cache
                // directly; updateCacheAndFile afterwards rescans it and writes it to disk.
                RequestConfigDocument enrolledSSOVendorNode = getSSOConfigForUserId(userId);
                Node enrolledSSOVendorNodeObj = enrolledSSOVendorNode.getEnrolledSSOVendor();
                for (WhiteListPackage wlp : whiteListPackage) {
                    // The whitelist is read again on every pass, so a name listed twice in the
                    // input is added once: the second pass finds the node the first pass appended.
                    ArrayList<Node> whitelistedPackages = getWhitelistAppNode(enrolledSSOVendorNodeObj);
                    if (wlp.getPackageName() == null) {
                        if (GenericSSOConstants.DEBUG) {
                            Log.d(TAG, "In _addWhiteListPackage: Invalid Parameters. Package Name or Certificate is null");
                        }
                        return -3;
                    }
                    Map<String, String> configMap = wlp.getConfigMap();
                    // An already registered package is left as it is. Its signature and parameters
                    // are not replaced, so changing them needs a delete followed by a new add.
                    if (findNodeByAttribute(whitelistedPackages, "clientpackagename", wlp.getPackageName()) != null) {
                        if (GenericSSOConstants.DEBUG) {
                            Log.d(TAG, "In _addWhiteListPackage: the given whitelistpkg has already been registered");
                        }
                    } else {
                        if (GenericSSOConstants.DEBUG) {
                            Log.d(TAG, "In _addWhiteListPackage: the package hasn't been whitelisted");
                        }
                        Element whitelistpkg = enrolledSSOVendorNode.XMLDoc.createElement("whitelistpackage");
                        whitelistpkg.setAttribute("clientpackagename", wlp.getPackageName());
                        // Without a signature attribute, callingAppIsPermitted later accepts the
                        // package on its name alone.
                        if (!isNullOrEmpty(wlp.getSignature())) {
                            whitelistpkg.setAttribute("clientpackagesignature", wlp.getSignature());
                        } else if (GenericSSOConstants.DEBUG) {
                            Log.d(TAG, "In _addWhiteListPackage: the package signature hasn't been specified");
                        }
                        if (configMap != null) {
                            for (Map.Entry<String, String> e : configMap.entrySet()) {
                                // Each non-empty map value becomes a child element named by its
                                // key, with the value in a "value" attribute. A key that is not a
                                // valid XML name makes createElement throw DOMException, which
                                // ends in -1.
                                if (!isNullOrEmpty(e.getValue())) {
                                    Element parameter = enrolledSSOVendorNode.XMLDoc.createElement(e.getKey());
                                    parameter.setAttribute("value", e.getValue());
                                    whitelistpkg.appendChild(parameter);
                                    if (GenericSSOConstants.DEBUG) {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("In _addWhiteListPackage:  <");
                                        sb.append(e.getKey());
                                        sb.append(":");
                                        sb.append(e.getValue());
                                        sb.append("> parameter for - packageName ");
                                        sb.append(wlp.getPackageName());
                                        sb.append(" is added");
                                        Log.d(TAG, sb.toString());
                                    }
                                }
                            }
                        }
                        enrolledSSOVendorNodeObj.appendChild(whitelistpkg);
                    }
                }
                // Written once after the whole list, through update, the cache put and the file
                // save.
                updateCacheAndFile(userId, enrolledSSOVendorNode);
                Log.d(TAG, "In _addWhiteListPackages: removing whitelistAll flag");
                // Turning the allow-all setting off means only listed packages pass
                // callingAppIsPermitted afterwards. The result of the settings write is only
                // logged and does not change the return value.
                boolean s = setWhitelistAllAppsState(false, userId);
                StringBuilder sb2 = new StringBuilder();
                sb2.append("In _addWhiteListPackages: return from remove whitelisting all apps = ");
                sb2.append(s);
                Log.d(TAG, sb2.toString());
                return 0;
            } catch (NullPointerException e2) {
                Log.e(TAG, "In _addWhiteListPackage: NullPointerException.", e2);
                if (GenericSSOConstants.DEBUG) {
                    Log.d(TAG, "In _addWhiteListPackage: Returning Fail.");
                }
                return -1;
            } catch (Exception e3) {
                Log.e(TAG, "In _addWhiteListPackage: Exception.", e3);
                if (GenericSSOConstants.DEBUG) {
                    Log.d(TAG, "In _addWhiteListPackage: Returning Fail.");
                }
                return -1;
            }
        }
    }


    // Validates the SSO config sent by the calling MDM, installs it as the user's request config and pushes it to the enrolled vendor.
    private int _configureSSOByFile(final ContextInfo contextInfo, final byte[] configBytes, final int userId) {
        // contextInfo is dereferenced at once, so callers must pass the non-null result of the
        // permission check. Return codes: -10 uid mismatch, -3 empty bytes, -12 authenticator not
        // installed, -13 signature mismatch, -9 another vendor enrolled, -16 the push to the
        // authenticator failed, -5 file not found, -1 other failures, 0 success.
        final int mCallerUid = contextInfo.mCallerUid;
        if (!this.isCallingMDMMatch(userId, mCallerUid)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In _configureSSOByFile: MDM uid is not matched = " + mCallerUid);
            }
            return -10;
        }
        if (configBytes == null || configBytes.length == 0) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In _configureSSOByFile: config is null or is empty");
            }
            return -3;
        }
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Retrieves the package name of the previously enrolled SSO vendor.
            final Node enrolledSSOVendor = this.getSSOConfigForUserId(userId).getEnrolledSSOVendor();
            String textContent = null;
            if (enrolledSSOVendor != null) {
                // A vendor node without servicepackagename makes getNamedItem return null and this
                // line throw, which the generic catch turns into -1.
                textContent = enrolledSSOVendor.getAttributes().getNamedItem("servicepackagename").getTextContent();
            }
            // Creates a temporary request config file and writes the passed in byte array into the file.
            final String tempConfigFilePath = this.getTempConfigFilePath(userId);
            final File file = new File(tempConfigFilePath);
            // Opened with append set to false, so an earlier temp file is truncated before the new
            // bytes are written.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file, false));
            bufferedOutputStream.write(configBytes);
            bufferedOutputStream.flush();
            // Creates an xml document from the temp file.
            final Document xmlDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            xmlDoc.getDocumentElement().normalize();
            final RequestConfigDocument requestConfigXMLDoc = new RequestConfigDocument(xmlDoc);
            // Adds the callers uid as mdmuid to the xml document and updates the document.
            final Element element = (Element) requestConfigXMLDoc.getEnrolledSSOVendor();
            // Any mdmuid in the supplied file is overwritten with the caller's uid, so later admin
            // calls for this user must come from this uid to pass isCallingMDMMatch.
            element.setAttribute("mdmuid", new StringBuilder().append("").append(mCallerUid).toString());
            // getAttribute returns an empty string for a missing attribute, so an absent signature
            // skips the signature check below.
            final String servicePackageName = element.getAttribute("servicepackagename");
            final String servicePackageSignature = element.getAttribute("servicepackagesignature");
            // Rescans so the wrapper points at the edited ssoprovider node. The temp file is then
            // rewritten with the stamped mdmuid before the install and signature checks run.
            requestConfigXMLDoc.update();
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", new StringBuilder().append("In _configureSSOByFile: tmp sso config doc is updated in ").append(tempConfigFilePath).toString());
            }
            // Saves the xml document back to the temp file.
            saveConfigToFile(requestConfigXMLDoc.XMLDoc, tempConfigFilePath);
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", new StringBuilder().append("In _configureSSOByFile: updated sso config doc is saved at ").append(tempConfigFilePath).append(" for userId ").append(userId).toString());
            }
            // Checks if the enrolled vendor is installed and if the vendors app signature matches what the MDM defined in the xml.
            final long clearCallingIdentity = Binder.clearCallingIdentity();
            final ApplicationPolicy applicationPolicy = (ApplicationPolicy)EnterpriseDeviceManagerService.getPolicyService("application_policy");
            // When the application policy service is unavailable, both the install and signature
            // checks are skipped and configuration continues.
            if (applicationPolicy != null) {
                if (!applicationPolicy.isApplicationInstalled(servicePackageName, userId)) {
                    if (GenericSSOConstants.DEBUG) {Log.d("GenericSSOService", "In _configureSSOByFile: Authenticator not installed");}
                    file.delete();
                    Binder.restoreCallingIdentity(clearCallingIdentity);
                    return -12;
                }
                Binder.restoreCallingIdentity(clearCallingIdentity);
                // The certificate is the first non-null signature of the installed package as a
                // character string, and the comparison is an exact string match.
                String packageCert = this.getPackageCertForPkgname(userId, servicePackageName);
                if (!this.isNullOrEmpty(servicePackageSignature) && !servicePackageSignature.equals(packageCert)) {
                    file.delete();
                    if (GenericSSOConstants.DEBUG) {Log.d("GenericSSOService", "In _configureSSOByFile: Authenticator signature is not matched");}
                    return -13;
                }
            }
            Binder.restoreCallingIdentity(clearCallingIdentity);
            // If no vendor is enrolled yet or the enrolling vendor is the same one, the temp file replaces the request config,
            // the cached doc is reloaded and the config is pushed to the vendor. Otherwise the temp file is discarded.
            if (this.isNullOrEmpty(textContent) || servicePackageName.equals(textContent)) {
                // The old ssoconfig.xml is deleted before the rename, so for a moment the user has
                // no config file on disk.
                final File file2 = new File(this.getRequestConfigFilePath(userId));
                if (file2.exists()) {
                    file2.delete();
                }
                // renameTo reports failure by returning false rather than throwing, and that maps
                // to -1 here.
                if (!file.renameTo(file2)) {
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService", "In _configureSSOByFile: tempConfigFile failed to be saved to ssoconfig.xml");
                    }
                    return -1;
                }
                // The cache entry is dropped first because initRequestConfigDoc loads only when no
                // entry exists; after the reload the cache matches the renamed file.
                requestConfigXMLDocs.remove(userId);
                this.initRequestConfigDoc(userId);
                // The vendor-level bundle (service name, optional signature and vendorconfigs
                // values) is pushed to the authenticator. A non-zero answer leaves the new config
                // installed but returns -16.
                if (this.pushAuthenticatorConfig(userId, servicePackageName, this.getConfigDataForSSOVendor(userId)) == 0) {
                    return 0;
                }
                if (GenericSSOConstants.DEBUG) {Log.d("GenericSSOService", "In configureSSOByFile: failed because of pushAuthenticatorConfig()");}
                return -16;
            }
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In _configureSSOByFile: there's already one sso vendor enrolled for userId " + userId + ", please unenroll the existing one first");
            }
            file.delete();
            return -9;
        } catch (FileNotFoundException ex2) {
            // FileNotFoundException comes from opening the temp file for writing, for example when
            // the user's folder is absent.
            Log.e("GenericSSOService", "In _configureSSOByFile: File not found exception in configureSSOByFile", ex2);
            return -5;
        } catch (IOException ex3) {
            Log.e("GenericSSOService", "In configureSSOByFile: IO exception in configureSSOByFile", ex3);
            return -1;
        } catch (Exception ex4) {
            Log.e("GenericSSOService", "In configureSSOByFile: Exception", ex4);
            return -1;
        } finally {
            // The finally block runs on every exit, including the early returns after the stream
            // was opened, so the stream is always closed.
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException ex5) {
                    ex5.printStackTrace();
                }
            }
        }
    }


    /**
     * _enrollSSOVendor(): enroll specified sso vendor to GenericSSO.
     * vendorName: package name of the sso vendor.
     * vendorSignature: expected signature of the sso vendor package, optional.
     * vendorConfigs: list of config items such as server url for the sso vendor.
     * pushConfig : set, if the resulting config is to be pushed to the
     * authenticator.
     */
    private int _enrollSSOVendor(ContextInfo mdmContextInfo, String vendorName,
            String vendorSignature, Bundle vendorConfigs, int userId,
            boolean pushConfig) {
        // mdmContextInfo must be non-null. Its uid is stored as mdmuid for a new vendor and
        // compared against the stored one on re-enrollment. Return codes: -9 another vendor
        // enrolled, -3 empty name, -12 not installed, -13 signature mismatch, -10 uid mismatch on
        // re-enrollment, -16 push failed, -1 exception, 0 success.
        int mdmUid = mdmContextInfo.mCallerUid;

        if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "In _enrollSSOVendor mdmUid = "
                    + mdmUid);
        }

        boolean ssoNodeExist = false;
        if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "In _enrollSSOVendor userid = "
                    + userId);
        }

        // Cached document for the user, loaded from disk or created empty on first use.
        RequestConfigDocument requestConfigDocument = getSSOConfigForUserId(userId);
        Node existingAuthenticatorNode = requestConfigDocument
                .getEnrolledSSOVendor();

        String existingAuthenticator = getEnrolledSSOVendor(userId);
        Element ssoNode = null;
        // Re-enrolling the package that is already enrolled is allowed and goes through the update
        // branch below.
        if (existingAuthenticatorNode != null
                && existingAuthenticator != null
                && !existingAuthenticator.equals(vendorName)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService",
                        "In _enrollSSOVendor: there's already one sso vendor enrolled");
            }
            return -9;
        }

        // Because this check follows the enrolled-vendor test, a null name while a vendor is
        // enrolled yields -9 rather than -3, since equals(null) is false.
        if (isNullOrEmpty(vendorName)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService",
                        "In _enrollSSOVendor: authenticator is null or empty");
            }
            return -3;
        }

        // Identity is cleared for the policy and package lookups and restored on each exit from
        // this block.
        final long ident = Binder.clearCallingIdentity();
        ApplicationPolicy appPolicy = (ApplicationPolicy) EnterpriseDeviceManagerService
                .getPolicyService("application_policy");
        // A missing application policy service skips both the install and signature checks.
        if (appPolicy != null) {
            if (!appPolicy.isApplicationInstalled(vendorName, userId)) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService",
                            "In _enrollSSOVendor: Authenticator not installed");
                }
                Binder.restoreCallingIdentity(ident);
                return -12;
            }

            String cert = getPackageCertForPkgname(userId, vendorName);
            if (!isNullOrEmpty(vendorSignature)
                    && !vendorSignature.equals(cert)) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService",
                            "In _enrollSSOVendor: Authenticator signature is not matched");
                }
                Binder.restoreCallingIdentity(ident);
                return -13;
            }

        }
        Binder.restoreCallingIdentity(ident);

        try {
            Document ssoDoc = requestConfigDocument.XMLDoc;
            // This goes through the public overload, which runs the permission check again and
            // resolves the user from the context instead of the userId argument.
            String mdmVendor = getEnrolledSSOVendor(mdmContextInfo);

            if ((existingAuthenticatorNode != null && mdmVendor != null)
                    && mdmVendor.equals(vendorName)) {
                // Only this branch compares the caller's uid with the stored mdmuid; a first
                // enrollment has no stored uid to compare against.
                if (!isCallingMDMMatch(userId, mdmUid)) {
                    if (GenericSSOConstants.DEBUG)
                        Log.d("GenericSSOService",
                                "In _enrollSSOVendor: MDM uid is not matched");
                    return -10;
                }
                ssoNodeExist = true;
                // Each child except whitelistpackage is removed, so earlier vendorconfigs and
                // customerbrand data are dropped while the whitelist survives re-enrollment.
                NodeList childNodes = existingAuthenticatorNode.getChildNodes();
                // The child list is live, so walk it backwards while removing.
                for (int i = childNodes.getLength() - 1; i >= 0; i--) {
                    Node toAddChild = childNodes.item(i);
                    if (!toAddChild.getNodeName().equals("whitelistpackage")) {
                        existingAuthenticatorNode.removeChild(toAddChild);
                    }
                }
            } else {
                // New-vendor branch: an ssoprovider element carrying the package name, the
                // optional signature and the admin's uid.
                ssoNode = ssoDoc
                        .createElement("ssoprovider");
                if (!isNullOrEmpty(vendorSignature)) {
                    ssoNode.setAttribute(
                            "servicepackagesignature",
                            vendorSignature);
                } else {
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService",
                                "In _enrollSSOVendor: Authenticator signature is not specified");
                    }
                }
                ssoNode.setAttribute(
                        "servicepackagename",
                        vendorName);
                ssoNode.setAttribute("mdmuid",
                        "" + mdmUid);
            }

            // A null or empty bundle leaves the vendor without any vendorconfigs element.
            if (!isNullOrEmpty(vendorConfigs)) {
                Element whiteList = requestConfigDocument.XMLDoc
                        .createElement("vendorconfigs");
                Iterator<String> it = vendorConfigs.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // getString returns null for a missing or non-string value, so only non-empty
                    // string entries are stored. Each key becomes an element name with the value
                    // in a "value" attribute.
                    if (!isNullOrEmpty(vendorConfigs.getString(key))) {
                        Element configElement;
                        // The search runs over the vendorconfigs element created just above, so it
                        // can only find elements added earlier in this same loop.
                        Element existingConfigNode = (Element) existedNode(
                                whiteList, key);
                        if (existingConfigNode == null) {
                            configElement = requestConfigDocument.XMLDoc
                                    .createElement(key);
                            whiteList.appendChild(configElement);
                        } else {
                            configElement = existingConfigNode;
                        }

                        configElement.setAttribute("value",
                                vendorConfigs.getString(key));
                        if (GenericSSOConstants.DEBUG) {
                            Log.d("GenericSSOService",
                                    "In _enrollSSOVendor:  <" + key + ":"
                                            + vendorConfigs.getString(key)
                                            + "> parameter for - packageName  is added");
                        }
                    }
                }
                if (!ssoNodeExist) {
                    // The new vendorconfigs element goes under the new provider node, which is
                    // attached to the document only further down.
                    ssoNode.appendChild(whiteList);
                } else {
                    // The old vendor configs were removed above; append the
                    // new ones to the existing provider node.
                    existingAuthenticatorNode.appendChild(whiteList);
                }
            }

            if (!ssoNodeExist) {
                // The document's first child is taken as the root; the new vendor node is appended
                // to it.
                requestConfigDocument.XMLDoc.getFirstChild().appendChild(
                        ssoNode);
            }
            // normalize merges adjacent text nodes before the document is rescanned and saved.
            requestConfigDocument.XMLDoc.getDocumentElement().normalize();

            // Save this updated DOM to persistent store.
            updateCacheAndFile(userId, requestConfigDocument);

            // Push the authenticator config, if requested.
            Bundle newAuthenticatorConfigs = getConfigDataForSSOVendor(userId);
            // pushConfig is false for enrollSSOVendorInternal, which stores the config without
            // contacting the authenticator.
            if (pushConfig) {
                if (pushAuthenticatorConfig(userId, vendorName,
                        newAuthenticatorConfigs) != 0) {
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService",
                                "In _enrollSSOVendor: failed because of pushAuthenticatorConfig()");
                    }
                    return -16;
                }
            }
            // Unbinds any connection for the user, so the next request binds the vendor now named
            // in the config.
            cleanUpSSOConnections(userId);
            return 0;
        } catch (NullPointerException e) {
            Log.e("GenericSSOService",
                    "In _enrollSSOVendor: NullPointerException", e);
        } catch (DOMException dom) {
            Log.e("GenericSSOService", "In _enrollSSOVendor: DOMException",
                    dom);
        } catch (Exception ex) {
            Log.e("GenericSSOService", "In _enrollSSOVendor: Exception", ex);
        }
        return -1;
    }


    /**
     * addTokenToSecureStorage(): store tokens from SSO vendor for the calling
     * or current user.
     * appName: packagename of application who requesting
     * tokenInfo: response from authenticator
     *
     */
    private int addTokenToSecureStorage(ContextInfo contextInfo,
            String appName, TokenInfo tokenInfo) {
        // The user comes from the caller's context, and storing is delegated unchanged.
        int userId = EnterpriseDeviceManagerService
                .getCallingOrCurrentUserId(contextInfo);
        return addTokenToSecureStorageForUser(userId, appName, tokenInfo);
    }


    /**
     * addTokenToSecureStorageForUser(): store the user certificate, device
     * certificate and app token entries of tokenInfo in the token config of
     * the given user.
     * appName: packagename of application who requesting
     * tokenInfo: response from authenticator
     *
     */
    private int addTokenToSecureStorageForUser(int userId, String appName,
            TokenInfo tokenInfo) {
        // Both certificate nodes and the app's token node are created even when the response
        // carries no entries for them.
        if (tokenInfo == null || tokenInfo.getResponseBundle() == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService",
                        "In addTokenToSecureStorageForUser: token to save is null");
            }
            return -3;
        }
        try {
            // The cached document instance is edited in place and saved at the end.
            TokenConfigDocument tokenDoc = getTokenConfigForUserId(userId);

            Element userCert = (Element) tokenDoc.getUserCertificate();
            if (userCert == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService",
                            "In addTokenToSecureStorageForUser: the usercert doesn't exist");
                }
                userCert = tokenDoc.XMLDoc
                        .createElement("usercertificate");
                tokenDoc.XMLDoc.getFirstChild().appendChild(userCert);
            }
            Element deviceCert = (Element) tokenDoc.getDeviceCertificate();
            if (deviceCert == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService",
                            "In addTokenToSecureStorageForUser: the deviceCert doesn't exist");
                }
                deviceCert = tokenDoc.XMLDoc
                        .createElement("devicecertificate");
                tokenDoc.XMLDoc.getFirstChild().appendChild(deviceCert);
            }
            Element ssoTokenByApp = (Element) tokenDoc.getSSOTokenNode(appName);
            if (ssoTokenByApp == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService",
                            "In addTokenToSecureStorageForUser: the token for "
                                    + appName + " doesn't exist");
                }
                ssoTokenByApp = tokenDoc.XMLDoc
                        .createElement("apptoken");
                // "packagename" is the attribute TokenConfigDocument indexes apptoken nodes by, so
                // it must be set before the document is rescanned.
                ssoTokenByApp.setAttribute("packagename", appName);
                tokenDoc.XMLDoc.getFirstChild().appendChild(ssoTokenByApp);
            }
            // Stored as the decimal protocol type and parsed back with Integer.parseInt when the
            // token is read.
            ssoTokenByApp.setAttribute("protocoltype", ""
                    + tokenInfo.getProtocolType());

            Bundle vendorResponse = tokenInfo.getResponseBundle();
            Set<String> keys = vendorResponse.keySet();
            for (String key : keys) {
                String value = vendorResponse.getString(key);
                // Only null values are skipped here. An empty string reaches fillChildNodes, which
                // deletes the stored child of that name.
                if (value == null) {
                    continue;
                }
                // Certificates go to their own nodes, everything else to the app token.
                if (key.startsWith("SAML_RESPONSE_USER_CERT")
                        || key.startsWith("OAUTH_RESPONSE_USER_CERT")) {
                    // Routing is by prefix. A key such as "SAML_RESPONSE_USER_CERT_CHAIN" goes
                    // under usercertificate, one starting with "OAUTH_RESPONSE_DEVICE_CERT" under
                    // devicecertificate, and any other key under the app's token node.
                    fillChildNodes(tokenDoc, userCert, key, value);
                } else if (key.startsWith("SAML_RESPONSE_DEVICE_CERT")
                        || key.startsWith("OAUTH_RESPONSE_DEVICE_CERT")) {
                    fillChildNodes(tokenDoc, deviceCert, key, value);
                } else {
                    fillChildNodes(tokenDoc, ssoTokenByApp, key, value);
                }
            }
            // update rebuilds the package index, so token nodes created above can be found by
            // later lookups.
            updateCacheAndFile(userId, tokenDoc);
            return 0;
        } catch (NullPointerException e) {
            Log.e("GenericSSOService",
                    "In addTokenToSecureStorageForUser: NullPointerException", e);
        } catch (Exception ex) {
            Log.e("GenericSSOService",
                    "In addTokenToSecureStorageForUser: Exception", ex);
        }
        return -1;
    }


    /**
     * addTokenToGenericSSO(): add tokens from Authentication application
     * to Generic SSO
     * appName: packagename of application who requesting to add the token
     * tokenInfo: response from authenticator
     *
     */
    private int addTokenToGenericSSO(ContextInfo contextInfo, String appName,
            TokenInfo tokenInfo) {
        // The empty-name check only logs; the method continues with the name it was given.
        if (isNullOrEmpty(appName)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService",
                        "In addTokenToGenericSSO: appPkgName is null or empty string");
            }
        }

        int userId = EnterpriseDeviceManagerService
                .getCallingOrCurrentUserId(contextInfo);

        // The caller is identified by its binder pid through the running process list, not by any
        // argument.
        String packageName = getPackageInfoForPid(Binder.getCallingPid(), 0);
        // Any caller that is not the enrolled authenticator (or the shared-device keyguard when
        // that mode is on) is rejected with -1.
        if (!vendorPermissionCheck(userId, packageName)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService",
                        "In addTokenToGenericSSO: authenticator is not permitted to call this API");
            }
            return -1;
        }

        // When the authenticator names its own package, the response is treated as shared user and
        // device certificates; any other name stores a per-app token.
        boolean isSSOVendor = appName.equals(packageName) ? true : false;

        if (isSSOVendor) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService",
                        "In addTokenToGenericSSO: appPkgName is authenticator packagename, we add share token");
            }
            return addUserAndDeviceCertificatesForUser(userId, tokenInfo);
        } else {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService",
                        "In addTokenToGenericSSO: appPkgName is not application packagename, we add app token");
            }
            return addAppTokenToSecureStorageForUser(userId, appName, tokenInfo);
        }
    }


    /**
     * addAppTokenToSecureStorageForUser(): store the app token entries of
     * tokenInfo for appName in the token config of the given user.
     * Certificate entries and empty values are skipped.
     * appName: name of application the token belongs to.
     * tokenInfo: response from authenticator
     *
     * Returns 0 on success, -1 on failure.
     */

    private int addAppTokenToSecureStorageForUser(int userId, String appName,
            TokenInfo tokenInfo) {
        // A null tokenInfo or response bundle throws inside the try and is returned as -1.
        Element ssoTokenByApp = null;
        try {
            // Reuse the token node for that appName, or create it.
            TokenConfigDocument tokenDoc = getTokenConfigForUserId(userId);
            ssoTokenByApp = (Element) tokenDoc.getSSOTokenNode(appName);
            if (ssoTokenByApp == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService",
                            "In addAppTokenToSecureStorageForUser: the token for "
                                    + appName + " doesn't exist");
                }
                ssoTokenByApp = tokenDoc.XMLDoc
                        .createElement("apptoken");
                ssoTokenByApp.setAttribute("packagename", appName);
                tokenDoc.XMLDoc.getFirstChild().appendChild(ssoTokenByApp);
            }
            ssoTokenByApp.setAttribute("protocoltype", ""
                    + tokenInfo.getProtocolType());
            Bundle vendorResponse = tokenInfo.getResponseBundle();
            Set<String> keys = vendorResponse.keySet();
            for (String key : keys) {
                String value = vendorResponse.getString(key);
                // Unlike addTokenToSecureStorageForUser, empty values are skipped here, so this
                // path cannot delete a stored entry.
                if (isNullOrEmpty(value)) {
                    continue;
                }

                // Certificate keys are dropped here. Only the certificate paths store them, under
                // the shared nodes.
                if (key.startsWith("SAML_RESPONSE_USER_CERT")
                        || key.startsWith("OAUTH_RESPONSE_USER_CERT")
                        || key.startsWith("SAML_RESPONSE_DEVICE_CERT")
                        || key.startsWith("OAUTH_RESPONSE_DEVICE_CERT")) {
                    continue;
                }
                fillChildNodes(tokenDoc, ssoTokenByApp, key, value);
            }

            // Saved once after all keys are processed, with the package index rebuilt.
            updateCacheAndFile(userId, tokenDoc);
            return 0;
        } catch (NullPointerException e) {
            Log.e("GenericSSOService",
                    "In addAppTokenToSecureStorageForUser: NullPointerException",
                    e);
            return -1;
        } catch (Exception ex) {
            Log.e("GenericSSOService",
                    "In addAppTokenToSecureStorageForUser: error: "
                            + ex.toString());
            return -1;
        }
    }


    /**
     * addUserAndDeviceCertificatesForUser(): Updates User Cert and Device
     * Cert entries in the token config of the given user.
     * This will not delete the existing nodes instead updates them
     * with the new values. Other entries are ignored.
     * tokenInfo: response from authenticator
     *
     */

    private int addUserAndDeviceCertificatesForUser(int userId,
            TokenInfo tokenInfo) {
        // Both certificate nodes are created even if the response holds only one kind of
        // certificate. A null tokenInfo ends in -1 through the catch.
        try {
            // Reuse the certificate nodes, or create them.
            TokenConfigDocument tokenDoc = getTokenConfigForUserId(userId);

            Element userCert = (Element) tokenDoc.getUserCertificate();
            if (userCert == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService",
                            "In addUserAndDeviceCertificates: the usercert doesn't exist");
                }
                userCert = tokenDoc.XMLDoc
                        .createElement("usercertificate");
                tokenDoc.XMLDoc.getFirstChild().appendChild(userCert);
            }
            Element deviceCert = (Element) tokenDoc.getDeviceCertificate();
            if (deviceCert == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService",
                            "In addUserAndDeviceCertificates: the deviceCert doesn't exist");
                }
                deviceCert = tokenDoc.XMLDoc
                        .createElement("devicecertificate");
                tokenDoc.XMLDoc.getFirstChild().appendChild(deviceCert);
            }

            Bundle vendorResponse = tokenInfo.getResponseBundle();
            Set<String> keys = vendorResponse.keySet();

            for (String key : keys) {
                String value = vendorResponse.getString(key);
                // Empty values are skipped, so existing certificate entries can be overwritten
                // through this method but not removed.
                if (isNullOrEmpty(value)) {
                    continue;
                }
                // Route certificate entries to their nodes.
                if (key.startsWith("SAML_RESPONSE_USER_CERT")
                        || key.startsWith("OAUTH_RESPONSE_USER_CERT")) {
                    fillChildNodes(tokenDoc, userCert, key, value);
                } else if (key
                        .startsWith("SAML_RESPONSE_DEVICE_CERT")
                        || key.startsWith("OAUTH_RESPONSE_DEVICE_CERT")) {
                    fillChildNodes(tokenDoc, deviceCert, key, value);
                }
            }
            updateCacheAndFile(userId, tokenDoc);
            return 0;
        } catch (NullPointerException e) {
            Log.e("GenericSSOService",
                    "In addUserAndDeviceCertificates: NullPointerException", e);
        } catch (Exception ex) {
            Log.e("GenericSSOService",
                    "In addUserAndDeviceCertificates: error: " + ex.toString());
        }
        return -1;
    }


    /**
     * bindToService(): bind to service to do communication with sso service;
     *
     */

    private void bindToService(int userId, Intent serviceIntent) {
        // The connection object is built before the check below, and on that early return it is
        // discarded without binding.
        SSOServiceConnection serviceConnection = new SSOServiceConnection(userId);
        serviceConnection.mBindContext = mContext;

        // The map holds only connections whose onServiceConnected ran, so a bind that has not
        // connected yet is attempted again.
        if (mSSOInterfaceMap.containsKey(userId)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService",
                        "In bindToService: The SSO Service is already bound");
            }
            return;
        }
        // Holding the static monitor while waiting makes concurrent binds, for any users, run one
        // after another.
        synchronized (SERVICECONNECTIONWAIT) {
            Log.d("GenericSSOService",
                    "In bindToService: Binding to the service...");
            // Bind to the SSO service
            UserHandle userHandle = new UserHandle(userId);
            // BIND_AUTO_CREATE starts the authenticator service in the target user. A false result
            // means binding did not start, and the method returns without waiting.
            if (!mContext.bindServiceAsUser(serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE, userHandle)) {
                Log.e("GenericSSOService",
                        "In bindToService: Fail to bind to sso service");
                return;
            }

            try {
                // Blocks the calling thread for up to 20 s until a connection callback counts
                // down. Those callbacks arrive on the context's main thread, so calling this from
                // that thread would always wait the full time.
                countDownLatch = new CountDownLatch(1);
                boolean status = countDownLatch.await(
                        20000L,
                        TimeUnit.MILLISECONDS);
                // A timeout is only logged. Callers then get null from getSSOService and report
                // the service as not ready.
                if (!status) {
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService",
                                "In bindToService: CoutnDownLatch return false");
                    }
                }
            } catch (InterruptedException e) {
                Log.e("GenericSSOService",
                        "In bindToService: InterruptedException", e);
            }

        }
    }


    /**
     * config is expected to come from getConfigDataForPkgName for packageName, so a non-empty
     * bundle means the package is whitelisted under the enrolled vendor.
     */
    private boolean callingAppIsPermitted(int appPID, String packageName, Bundle config, int userId) {
        if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "In callingAppIsPermitted: packageName = " + packageName + " pid = " + appPID);
        }
        // With the allow-all setting at 1 for this user, every caller passes without any whitelist
        // or signature check.
        boolean IsAllowed = Secure.getIntForUser(this.mContext.getContentResolver(), this.WHITELIST_ALL_APPS_STATE, 0, userId) == 1;
        if (IsAllowed) {
            return IsAllowed;
        }
        // Example: getConfigDataForPkgName returns an empty bundle for a package not on the
        // whitelist, so it fails here, while a whitelisted package without a stored signature
        // passes on its name alone.
        if (config == null || config.isEmpty()) {
            Log.d("GenericSSOService", "In callingAppIsPermitted: Bundle configData is null or empty: " + packageName + " is not whitelisted");
            return false;
        } else if (config.getString("clientpackagesignature") == null) {
            return true;
        } else {
            // Type 1 resolves the pid's package in the pid's own user and returns its first
            // signature as a character string, compared exactly with the stored one.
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


    /**
     * Unbinds only when the connection still holds a service object. The map entry is removed
     * either way, so the next request binds again.
     */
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
     * The authenticator is asked to unregister first. Only when it returns 0 are the cached
     * documents and both files for the user deleted; any other result gives -16 and leaves local
     * state untouched.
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
            // Cache entries are removed together with the files, so the next lookup recreates
            // empty documents rather than reusing stale ones.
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
     * Deletes the app token of each whitelisted package and the user certificate, but keeps the
     * device certificate.
     */
    private int clearUserCertAndAppToken(ContextInfo cxtInfo) {
        try {
            int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo);
            TokenConfigDocument tokenConfig = getTokenConfigForUserId(userId);
            // getWhiteListPackages runs the permission check again and returns null when no vendor
            // is enrolled, in which case no app token is removed.
            List<String> whiteListPackages = getWhiteListPackages(cxtInfo);
            if (whiteListPackages != null) {
                for (String packageName : whiteListPackages) {
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService", "In clearUserCertAndAppToken: Processing packageName = " + packageName);
                    }
                    // Each deletion saves the token file; the final save below writes it once more
                    // with the user certificate gone.
                    deleteAppTokenForUser(userId, packageName);
                }
            }
            // tokenConfig is the same cached instance that the deletions edited, so its user
            // certificate reference is still current.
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
     * Handler path with an explicit user id. A null permission result gives -3, and success turns
     * off the allow-all setting, as in configureSSOByFile.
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
     * Generates a 256-bit AES key with a fresh SecureRandom. The key exists only in memory here;
     * loadKey stores it in the TIMA keystore, and getSecretKeyFromAndroidKeyStore wraps it into
     * the key file.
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
     * Runs the keystore work under this service's identity and restores the caller's identity even
     * when decryption throws. The alias is fixed to "GenericSSOService".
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
     * Returns null on empty input, when no secret key is loaded, or on any exception, so callers
     * may end up putting null values into their bundles.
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
            // Flag 0 is Base64.DEFAULT, which also reads the single-line NO_WRAP output that
            // encrypt writes.
            byte[] fullEncryptedBytes = Base64.decode(base64Token, 0);

            // initKeyStore must run before loadKey, because loadKey returns without a key while
            // mKeystore is null.
            initKeyStore();
            loadKey(keyAlias);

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
                // Sixteen is the IV length that encrypt appends. Example: a 44-character stored
                // value decodes to 32 bytes; the first 16 are ciphertext and the last 16 the IV. A
                // value shorter than 16 bytes gives a negative offset, throws, and returns null.
                int tagByteLength = 16;
                cipher.init(Cipher.DECRYPT_MODE, secretKey,new IvParameterSpec(fullEncryptedBytes, fullEncryptedbytesLength-tagByteLength, tagByteLength));
                byte[] decryptedOutputBytes = cipher.doFinal(fullEncryptedBytes, 0, fullEncryptedbytesLength-tagByteLength);

                // Decoded as UTF-8, matching how encrypt turned the text into bytes.
                String decryptedOutput = new String(decryptedOutputBytes, "UTF-8");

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
     * -3 for an empty name. A missing token is not an error: the file is still rewritten and 0
     * returned.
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
                // Token nodes are direct children of the root, which is where the add methods
                // append them.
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
     * Removes both shared certificate nodes and returns 0 even when neither existed.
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
            // update clears the cached certificate references, since the nodes are no longer in
            // the DOM.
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
     * Same identity handling and fixed alias as decrypt(String), so values written here can be
     * read back there.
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
     * The result is Base64 of the ciphertext followed by the 16-byte IV; decrypt depends on this
     * order. Null input, a missing key or any exception gives null.
     */
    private String encrypt(String keyAlias, String stringToEncrypt) {
        // This buffer becomes the IV after the SecureRandom fill below, so each call uses a new IV
        // and the same input encrypts to different output each time.
        final byte[] emptyArray = new byte[16];
        SecretKey secretKey = null;
        if (isNullOrEmpty(keyAlias) || isNullOrEmpty(stringToEncrypt)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In encrypt: Key alias or token to encrypt is null");
            }
            return null;
        }
        try {
            byte[] decryptedStringBytes = stringToEncrypt.getBytes("UTF-8");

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
            // Example: "abc" is 3 bytes, PKCS#5 pads it to one 16-byte block, the IV adds 16 more,
            // and the 32 bytes encode to 44 Base64 characters.
            byte[] encryptedBytes = cipher.doFinal(decryptedStringBytes);
            byte[] fullEncryptedBytes = new byte[encryptedBytes.length + emptyArray.length];

            // The IV is appended after the encrypted data
            System.arraycopy(encryptedBytes, 0, fullEncryptedBytes, 0, encryptedBytes.length);
            System.arraycopy(emptyArray, 0, fullEncryptedBytes, encryptedBytes.length, emptyArray.length);

            // Flag 2 is Base64.NO_WRAP, so the output is one line with no newline and fits an XML
            // attribute value.
            String fullEncryptedString = new String(Base64.encode(fullEncryptedBytes, 2), "UTF-8");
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
     * Passes both permission names, so an admin holding either passes. Callers treat a null result
     * as rejection and use the returned context's uid and user from then on.
     */
    private ContextInfo enforceKnoxSSOPermission(ContextInfo cxtInfo) {
        List<String> permissions = new ArrayList();
        permissions.addAll(Arrays.asList(new String[]{"com.sec.enterprise.mdm.permission.MDM_SSO", "com.samsung.android.knox.permission.KNOX_SSO"}));
        return getEDM().enforceActiveAdminPermissionByContext(cxtInfo, (ArrayList) permissions);
    }


    /**
     * Handler path for enrollment. configFileName is passed on as the vendor package name,
     * ssoToken as its signature, userData as the vendor configs and ssoVendorId as the user id,
     * and the config is pushed to the authenticator.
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
     * Returns the first element child named childNodeName, or null for a null parent, an empty
     * name or no match; setCustomerBrandInfo uses it to reuse existing elements.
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
                return tempArrayList.get(0);
            }
        } catch (NullPointerException nullPointerException) {
            Log.e("GenericSSOService", "In ExistedNode: NullPointerException", nullPointerException);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In ExistedNode: Exception", e);
        }
        return null;
    }


    /**
     * Sets or clears one encrypted entry. A non-empty value is encrypted into the "value"
     * attribute of the first child named childName, which is created if absent; an empty value
     * removes that child.
     */
    private void fillChildNodes(TokenConfigDocument configDoc, Element parentNode, String childName, String originalVlue) {
        Element childElement;
        if (parentNode == null || childName == null || originalVlue == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In fillChildNodes: parameters are not valid");
                return;
            }
            return;
        }
        try {
            ArrayList<Node> childNodes = getChildNodes(parentNode, childName);
            if (originalVlue.length() != 0) {
                if (childNodes != null && !childNodes.isEmpty()) {
                    childElement = (Element) childNodes.get(0);
                } else {
                    Element newElement = configDoc.XMLDoc.createElement(childName);
                    parentNode.appendChild(newElement);
                    childElement = newElement;
                }
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "the original value length = " + originalVlue.length());
                }
                // If encryption fails, a child created just above stays without a "value"
                // attribute, and readers that require "value" skip it.
                String encryptedValue = encrypt(originalVlue);
                if (encryptedValue == null) {
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService", "In fillChildNodes: encrypted token value is null, failed to fillChildNodes");
                        return;
                    }
                    return;
                }
                childElement.setAttribute("value", encryptedValue);
            } else if (childNodes != null && !childNodes.isEmpty()) {
                // Only the first match is removed; this method keeps at most one element per key
                // because it reuses the first match when setting.
                parentNode.removeChild(childNodes.get(0));
            }
        } catch (Exception ex) {
            Log.e("GenericSSOService", ex.toString());
        }
    }


    /**
     * Returns the first element whose findBy attribute equals value. Each node must carry that
     * attribute, because a missing one makes getNamedItem return null and this throws.
     */
    private Node findNodeByAttribute(List<Node> nodeList, String findBy, String value) {
        if (nodeList == null) {
            return null;
        }
        for (Node node : nodeList) {
            if (node.getNodeType() == 1 && node.getAttributes().getNamedItem(findBy).getTextContent().equals(value)) {
                return node;
            }
        }
        return null;
    }


    /**
     * Protocol types 1 and 3 read the SAML assertion and 2 reads the OAuth access token; any other
     * type or an invalid token gives null.
     */
    private String getAccessTokenByProtocolType(TokenInfo authToken) {
        if (authToken != null && authToken.getResponseBundle() != null) {
            int protocolType = authToken.getProtocolType();
            Bundle tokenInfo = authToken.getResponseBundle();
            String responseToken = null;
            switch (protocolType) {
                case 1:
                    responseToken = tokenInfo.getString("SAML_RESPONSE_ASSERTION");
                    break;
                case 2:
                    responseToken = tokenInfo.getString("OAUTH_RESPONSE_ACCESS_TOKEN");
                    break;
                case 3:
                    responseToken = tokenInfo.getString("SAML_RESPONSE_ASSERTION");
                    break;
            }
            return responseToken;
        }
        if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "In getAccessTokenByProtocolType: token is not valid");
            return null;
        }
        return null;
    }


    /**
     * Rebuilds a TokenInfo from the stored apptoken node: the protocol type is parsed from its
     * attribute, and each child's "value" is decrypted into a bundle keyed by the child's name.
     */
    private TokenInfo getAppTokenFromSecureStorageForUser(int userid, String aPkgname) {
        if (isNullOrEmpty(aPkgname)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In getAppTokenFromSecureStorageForUser: appPkgName is null or empty");
            }
            return null;
        }
        try {
            TokenInfo authToken = new TokenInfo();
            Element tokenNode = (Element) getTokenConfigForUserId(userid).getSSOTokenNode(aPkgname);
            if (tokenNode == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In getAppTokenFromSecureStorageForUser: the token for " + aPkgname + " doesn't exist");
                }
                return null;
            }
            // A missing protocoltype attribute reads as an empty string, fails parseInt, and the
            // method returns null.
            authToken.setProtocolType(Integer.parseInt(tokenNode.getAttribute("protocoltype")));
            ArrayList<Node> childNodes = getChildNodes(tokenNode);
            Bundle tokenBundle = new Bundle();
            // Token values are stored encrypted in the "value" attribute of each child element
            for (Node node : childNodes) {
                if (node.getNodeType() != 1 || getAttributeNode(node, "value") == null) {
                    continue;
                }
                // A value that fails to decrypt is stored as null under its key rather than
                // aborting the whole token.
                tokenBundle.putString(node.getNodeName(), decrypt(getAttributeNode(node, "value").getTextContent()));
            }
            authToken.setResponseBundle(tokenBundle);
            return authToken;
        } catch (NullPointerException ex) {
            Log.e("GenericSSOService", "In getAppTokenFromSecureStorageForUser: Exception", ex);
        } catch (Exception ex2) {
            Log.e("GenericSSOService", "In getAppTokenFromSecureStorageForUser: Exception", ex2);
        }
        return null;
    }


    /**
     * Null for a null node or empty key; otherwise the attribute node, whose text content is the
     * attribute's value.
     */
    private Node getAttributeNode(Node parentNode, String attributeKey) {
        if (parentNode == null || attributeKey == null || attributeKey.length() == 0) {
            return null;
        }
        return parentNode.getAttributes().getNamedItem(attributeKey);
    }


    /**
     * Copies the element children into a new list, so callers can remove nodes from the DOM while
     * iterating without skipping entries, as would happen with the live NodeList.
     */
    private ArrayList<Node> getChildNodes(Node parentNode) {
        if (parentNode == null) {
            return null;
        }
        try {
            NodeList nodesList = parentNode.getChildNodes();
            ArrayList<Node> childNodes = new ArrayList<>();
            for (int i = 0; i < nodesList.getLength(); i++) {
                Node node = nodesList.item(i);
                if (node.getNodeType() == 1) {
                    childNodes.add(node);
                }
            }
            return childNodes;
        } catch (NullPointerException ex) {
            Log.e("GenericSSOService", "In getChildNodes: NullPointerException", ex);
        } catch (Exception ex2) {
            Log.e("GenericSSOService", "In getChildNodes: Exception", ex2);
        }
        return null;
    }


    /**
     * Same copy, limited to elements named tagName; null for a null parent or an empty tag.
     */
    private ArrayList<Node> getChildNodes(Node parentNode, String tagName) {
        if (parentNode == null || isNullOrEmpty(tagName)) {
            return null;
        }
        try {
            NodeList nodesList = parentNode.getChildNodes();
            ArrayList<Node> retNodeList = new ArrayList<>();
            for (int i = 0; i < nodesList.getLength(); i++) {
                Node node = nodesList.item(i);
                if (node.getNodeType() == 1 && node.getNodeName().equals(tagName)) {
                    retNodeList.add(node);
                }
            }
            return retNodeList;
        } catch (NullPointerException ex) {
            Log.e("GenericSSOService", "In getChildNodes: NullPointerException", ex);
        } catch (Exception ex2) {
            Log.e("GenericSSOService", "In getChildNodes: Exception", ex2);
        }
        return null;
    }


    /**
     * Vendor-level config goes in first and package-level config second, so a package key
     * overrides a vendor key of the same name. Example: vendor "url"=A and package "url"=B give
     * "url"=B. Null values are dropped.
     */
    private Bundle getConfigData(int userid, String aPackageName) {
        Bundle vendorBundle = getConfigDataForSSOVendor(userid);
        Bundle packageBundle = getConfigDataForPkgName(userid, aPackageName);
        Bundle configBundle = new Bundle();
        if (!isNullOrEmpty(vendorBundle)) {
            for (String key : vendorBundle.keySet()) {
                String value = vendorBundle.getString(key);
                if (value != null) {
                    configBundle.putString(key, value);
                }
            }
        }
        if (!isNullOrEmpty(packageBundle)) {
            for (String key2 : packageBundle.keySet()) {
                String value2 = packageBundle.getString(key2);
                if (value2 != null) {
                    configBundle.putString(key2, value2);
                }
            }
        }
        return configBundle;
    }


    /**
     * Null when no vendor is enrolled or on an exception; an empty bundle when the package is not
     * whitelisted; otherwise the package name, its signature if stored, and the value of each
     * parameter child.
     */
    private Bundle getConfigDataForPkgName(int userid, String aPkgname) {
        try {
            RequestConfigDocument doc = getSSOConfigForUserId(userid);
            Node enrolledSSOVendor = doc.getEnrolledSSOVendor();
            if (enrolledSSOVendor == null) {
                return null;
            }
            ArrayList<Node> whitelistAppNodes = getWhitelistAppNode(enrolledSSOVendor);
            if (whitelistAppNodes == null) {
                return null;
            }
            Bundle returnBundle = new Bundle();
            Iterator<Node> it = whitelistAppNodes.iterator();
            // The loop does not stop at the first match, so if a package appears twice, the later
            // entry's keys overwrite the earlier ones.
            while (it.hasNext()) {
                Node selectedWLNode = it.next();
                if (selectedWLNode.getNodeType() == 1) {
                    Node pkgNode = getAttributeNode(selectedWLNode, "clientpackagename");
                    if (pkgNode.getTextContent().equals(aPkgname)) {
                        returnBundle.putString("clientpackagename", aPkgname);
                        if (getAttributeNode(selectedWLNode, "clientpackagesignature") != null) {
                            Node pkgSignature = getAttributeNode(selectedWLNode, "clientpackagesignature");
                            returnBundle.putString("clientpackagesignature", pkgSignature.getTextContent());
                        }
                        Iterator<Node> it2 = getChildNodes(selectedWLNode).iterator();
                        while (it2.hasNext()) {
                            Node subChild = it2.next();
                            if (subChild.getNodeType() == 1) {
                                // Each parameter child must have a "value" attribute; a missing
                                // one throws and the whole method returns null.
                                returnBundle.putString(subChild.getNodeName(), getAttributeNode(subChild, "value").getTextContent());
                            }
                        }
                    }
                }
            }
            return returnBundle;
        } catch (NullPointerException ex) {
            Log.e("GenericSSOService", "In getConfigDataForPkgName: NullPointerException", ex);
        } catch (Exception ex2) {
            Log.e("GenericSSOService", "In getConfigDataForPkgName: Exception", ex2);
        }
        return null;
    }


    /**
     * Never returns null. With no vendor enrolled the attribute lookup throws, the catch logs it,
     * and the empty bundle created first is returned.
     */
    private Bundle getConfigDataForSSOVendor(int userid) {
        Bundle vendorConfigs = null;
        try {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In getConfigDataForSSOVendor: start getConfigDataForSSOVendor");
            }
            vendorConfigs = new Bundle();
            RequestConfigDocument doc = getSSOConfigForUserId(userid);
            Node ssoVendor = doc.getEnrolledSSOVendor();
            Node servicePackageName = getAttributeNode(ssoVendor, "servicepackagename");
            vendorConfigs.putString("servicepackagename", servicePackageName.getTextContent());
            if (getAttributeNode(ssoVendor, "servicepackagesignature") != null) {
                Node packageSignatureNode = getAttributeNode(ssoVendor, "servicepackagesignature");
                vendorConfigs.putString("servicepackagesignature", packageSignatureNode.getTextContent());
            }
            ArrayList<Node> childList = getChildNodes(ssoVendor);
            Iterator<Node> it = childList.iterator();
            while (it.hasNext()) {
                Node childNode = it.next();
                // Only vendorconfigs children are read; whitelistpackage and customerbrand entries
                // never reach the vendor bundle.
                if (childNode.getNodeType() == 1 && childNode.getNodeName().equals("vendorconfigs")) {
                    Iterator<Node> it2 = getChildNodes(childNode).iterator();
                    while (it2.hasNext()) {
                        Node vendorConfigChild = it2.next();
                        if (getAttributeNode(vendorConfigChild, "value") != null) {
                            vendorConfigs.putString(vendorConfigChild.getNodeName(), getAttributeNode(vendorConfigChild, "value").getTextContent());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("GenericSSOService", "In getConfigDataForSSOVendor: Exception", ex);
        }
        return vendorConfigs;
    }


    /**
     * Returns the stored device certificate values as written, still encrypted, with no protocol
     * type set. It throws when the token document has no devicecertificate node or a child lacks
     * "value".
     */
    private TokenInfo getDeviceCertificate(int userid) {
        TokenInfo authToken = new TokenInfo();
        Bundle configDataBundle = new Bundle();
        TokenConfigDocument doc = getTokenConfigForUserId(userid);
        Node deviceCertificateNode = doc.getDeviceCertificate();
        NodeList childNodes = deviceCertificateNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node.getNodeType() == 1 && !isNullOrEmpty(node.getNodeName())) {
                Node attValue = node.getAttributes().getNamedItem("value");
                configDataBundle.putString(node.getNodeName(), attValue.getNodeValue());
            }
        }
        authToken.setResponseBundle(configDataBundle);
        return authToken;
    }


    /**
     * Looked up once by service name and then cached in mEDM.
     */
    private EnterpriseDeviceManager getEDM() {
        if (this.mEDM == null) {
            this.mEDM = (EnterpriseDeviceManager) this.mContext.getSystemService("enterprise_policy_new");
        }
        return this.mEDM;
    }


    /**
     * Same type mapping as the access token: 1 and 3 read the SAML expiry time, 2 the OAuth
     * expires-in field. hasTokenExpired parses the result as epoch milliseconds.
     */
    private String getExpirationTimeByProtocolType(TokenInfo authToken) {
        if (authToken != null && authToken.getResponseBundle() != null) {
            int protocolType = authToken.getProtocolType();
            Bundle tokenInfo = authToken.getResponseBundle();
            String responseExpirationTime = null;
            switch (protocolType) {
                case 1:
                    responseExpirationTime = tokenInfo.getString("SAML_RESPONSE_EXPIRED_TIME");
                    break;
                case 2:
                    responseExpirationTime = tokenInfo.getString("OAUTH_RESPONSE_EXPIRES_IN");
                    break;
                case 3:
                    responseExpirationTime = tokenInfo.getString("SAML_RESPONSE_EXPIRED_TIME");
                    break;
            }
            return responseExpirationTime;
        }
        if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "token is not valid");
            return null;
        }
        return null;
    }


    /**
     * Starts the worker thread on first use, with identity cleared so the thread is created under
     * this service's identity; later calls reuse it.
     */
    private Handler getHandler() {
        if (this.mHandler == null) {
            long token = Binder.clearCallingIdentity();
            this.mHandlerThread = new HandlerThread("GenericSSOService");
            this.mHandlerThread.start();
            this.mHandler = new GenericSSOHandler(this.mHandlerThread.getLooper());
            Binder.restoreCallingIdentity(token);
        }
        return this.mHandler;
    }


    /**
     * Loads the named keystore with no parameters. Any failure gives null, which lets initKeyStore
     * fall back to another type.
     */
    private KeyStore getInstanceOfKeyStore(String aAlias) {
        try {
            KeyStore keyInstance = KeyStore.getInstance(aAlias);
            keyInstance.load(null);
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "Keystore " + aAlias + " is initialized");
            }
            return keyInstance;
        } catch (KeyStoreException e) {
            Log.e("GenericSSOService", "In getInstanceOfKeyStore: KeyStore " + aAlias + " initializaiton failed (Android API level = " + Build.VERSION.SDK_INT + ")");
            if (GenericSSOConstants.DEBUG) {
                Log.e("GenericSSOService", "In getInstanceOfKeyStore: KeyStoreException", e);
            }
        } catch (NullPointerException npex) {
            Log.e("GenericSSOService", "In getInstanceOfKeyStore: NullPointerException", npex);
        } catch (IOException io) {
            Log.e("GenericSSOService", "In getInstanceOfKeyStore: IOException", io);
        } catch (NoSuchAlgorithmException nsa) {
            Log.e("GenericSSOService", "In getInstanceOfKeyStore: NoSuchAlgorithmException", nsa);
        } catch (CertificateException ce) {
            Log.e("GenericSSOService", "In getInstanceOfKeyStore: CertificateException", ce);
        }
        return null;
    }


    /**
     * Generates the RSA pair under KnoxSSOKey only when the alias is missing and then reads it
     * back, so the first call creates the pair and later calls reuse it.
     */
    @TargetApi(18)
    private KeyPair getKeyPairFromAndroidKeyStore() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException, InvalidAlgorithmParameterException, UnrecoverableEntryException {
        synchronized (this) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (!keyStore.containsAlias("KnoxSSOKey")) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In getKeyPairFromAndroidKeyStore: Key entry is not available");
                }
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();
                // Field 1 is Calendar.YEAR, so the generated certificate is valid from now for 100
                // years.
                endDate.add(1, 100);
                // The subject is CN=KnoxSSOKey with OU set to this context's package name, and the
                // serial number is 1.
                String alias = String.format("CN=%s, OU=%s", "KnoxSSOKey", this.mContext.getPackageName());
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(this.mContext).setAlias("KnoxSSOKey").setSubject(new X500Principal(alias)).setSerialNumber(BigInteger.ONE).setStartDate(startDate.getTime()).setEndDate(endDate.getTime()).build();
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                keyPairGenerator.initialize(spec);
                keyPairGenerator.generateKeyPair();
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "Key entry is generated for cert " + alias);
                }
            } else if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In getKeyPairFromAndroidKeyStore: Key entry is available");
            }
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In getKeyPairFromAndroidKeyStore: Reading Key entry");
            }
            // The public key comes from the entry's certificate and the private key from the entry
            // itself; together they form the returned pair.
            KeyStore.PrivateKeyEntry keyResult = (KeyStore.PrivateKeyEntry) keyStore.getEntry("KnoxSSOKey", null);
            PublicKey publicKey = keyResult.getCertificate().getPublicKey();
            PrivateKey privateKey = keyResult.getPrivateKey();
            KeyPair keyPair = new KeyPair(publicKey, privateKey);
            return keyPair;
        }
    }


    /**
     * Flag 64 is PackageManager.GET_SIGNATURES. The first non-null signature is returned as its
     * character string, or null if the package is absent in that user or has no signatures.
     */
    private String getPackageCertForPkgname(int userid, String aPkgname) {
        // Identity is cleared so packages in any user can be queried, and it is restored in
        // finally on every path.
        long identity = Binder.clearCallingIdentity();
        try {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In getPackageCertForPkgname: User id = " + userid);
            }
            PackageManagerAdapter packageManagerAdapter = PackageManagerAdapter.getInstance(this.mContext);
            PackageInfo pkgInfo = packageManagerAdapter.getPackageInfo(aPkgname, 64, userid);
            if (pkgInfo == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In getPackageCertForPkgname: pkgInfo is null");
                }
                return null;
            }
            Signature[] sig = pkgInfo.signatures;
            for (Signature localSignature : sig) {
                if (localSignature != null) {
                    String result = localSignature.toCharsString();
                    return result;
                }
            }
            return null;
        } catch (NullPointerException ex) {
            Log.e("GenericSSOService", "In getPackageCertForPkgname: NullPointerException", ex);
            return null;
        } catch (Exception ex2) {
            Log.e("GenericSSOService", "In getPackageCertForPkgname: Exception", ex2);
            return null;
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }


    /**
     * Type 0 returns the pid's package name; type 1 returns its signature, looked up in the user
     * of the pid's uid; any other type gives null.
     */
    private String getPackageInfoForPid(int pid, int type) {
        switch (type) {
            case 0:
                return getPackageNameForPid(pid);
            case 1:
                int userId = UserHandle.getUserId(Process.getUidForPid(pid));
                String pkgname = getPackageNameForPid(pid);
                return getPackageCertForPkgname(userId, pkgname);
            default:
                return null;
        }
    }


    /**
     * The service's own pid maps to "android". Other pids are matched against the running app
     * processes, and the process name is returned as the package name unless the process lists
     * its packages and that name is not one of them. Returns null otherwise, or when no process
     * matches.
     */
    private String getPackageNameForPid(int pid) {
        String packageName;
        if (pid == Process.myPid()) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In getPackageNameForPid:  pid = " + pid + " package name = android");
            }
            return "android";
        }
        try {
            packageName = null;
            ActivityManager am = (ActivityManager) this.mContext.getSystemService("activity");
            List runningApps = null;
            if (am != null) {
                runningApps = am.getRunningAppProcesses();
            }
            Iterator it = null;
            if (runningApps != null) {
                it = runningApps.iterator();
            }
            // When the process list is unavailable the iterator is null, the first hasNext throws,
            // and the catch returns null.
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityManager.RunningAppProcessInfo procInfo = (ActivityManager.RunningAppProcessInfo) it.next();
                if (procInfo.pid == pid) {
                    // Example: a process named "com.example.app" whose package list contains that
                    // name yields it, while "com.example.app:remote" is not in its list and yields
                    // null.
                    if (procInfo.pkgList == null || Arrays.asList(procInfo.pkgList).contains(procInfo.processName)) {
                        packageName = procInfo.processName;
                    }
                    break;
                }
            }
        } catch (NullPointerException e) {
            Log.e("GenericSSOService", "In getPackageNameForPid: null pointer exception in getPackageNameForPid", e);
            return null;
        } catch (Exception e2) {
            Log.e("GenericSSOService", "In getPackageNameForPid: Exception in getPackageNameForPid", e2);
            return null;
        }
        if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "In getPackageNameForPid:  pid = " + pid + " package name = " + packageName);
        }
        return packageName;
    }


    /**
     * Only OAuth (type 2) carries a refresh token; every other type gives null.
     */
    private String getRefreshTokenByProtocolType(TokenInfo token) {
        int protocolType;
        Bundle tokenBundle;
        if (token == null || token.getResponseBundle() == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In getRefreshTokenByProtocolType: token is not valid");
            }
            return null;
        }
        protocolType = token.getProtocolType();
        tokenBundle = token.getResponseBundle();
        switch (protocolType) {
            case 2:
                return tokenBundle.getString("OAUTH_RESPONSE_REFRESH_TOKEN");
        }
        return null;
    }


    /**
     * Example: user 10 with program.root unset gives "/data/system/users/10/ssoconfig.xml".
     */
    private String getRequestConfigFilePath(int userId) {
        return new StringBuilder(System.getProperty("program.root", "") + "/data/system/users/").append(userId).append("/").append("ssoconfig.xml").toString();
    }


    /**
     * Loads the user's document when it is missing. The result can still be null when the file
     * cannot be parsed, because initRequestConfigDoc only logs that failure.
     */
    private RequestConfigDocument getSSOConfigForUserId(int userId) {
        try {
            if (requestConfigXMLDocs.get(userId) == null) {
                initRequestConfigDoc(userId);
            }
            return requestConfigXMLDocs.get(userId);
        } catch (NullPointerException e) {
            Log.e("GenericSSOService", "In getSSOConfigForUserId: NullPointerException", e);
            return null;
        }
    }


    /**
     * Null when no connected entry exists for the user, including after a bind that timed out.
     */
    private GenericSSOSupportSolution getSSOService(int userId) {
        GenericSSOSupportSolution ssoService = null;
        if (mSSOInterfaceMap.containsKey(userId)) {
            SSOServiceConnection serviceConnection = mSSOInterfaceMap.get(userId);
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", new StringBuilder("In getSSOService: SSO service = ").append(serviceConnection.mUserId).toString());
            }
            ssoService = serviceConnection.getService();
        }
        return ssoService;
    }


    /**
     * Builds an intent restricted to the authenticator's own package, with action
     * "<package>.genericssoconnection", for example "com.example.auth.genericssoconnection".
     */
    private Intent getSSOServiceIntent(String servicePackage) {
        try {
            Intent ssoIntent = new Intent();
            ssoIntent.setPackage(servicePackage);
            ssoIntent.setAction(new StringBuilder().append(servicePackage).append(".genericssoconnection").toString());
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", new StringBuilder("In getSSOServiceIntent: action is: ").append(ssoIntent.getAction()).toString());
            }
            return ssoIntent;
        } catch (NullPointerException npe) {
            Log.e("GenericSSOService", "In getSSOServiceIntent: NullPointerException", npe);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In getSSOServiceIntent: Exception", e);
        }
        return null;
    }


    /**
     * Returns the cached unwrapped key if present. Otherwise it gets the RSA pair, creates and
     * wraps a new AES key when the file is missing, and then reads and unwraps the file.
     */
    @TargetApi(18)
    private final SecretKey getSecretKeyFromAndroidKeyStore() throws IOException, GeneralSecurityException {
        byte[] wrappedKey;
        synchronized (mSecretKeyLock) {
            if (sSecretKeyFromAndroidKeyStore != null) {
            } else {
                SecretKey secret;
                // Stored in mKeyPair because wrap and unwrap read it from there.
                mKeyPair = getKeyPairFromAndroidKeyStore();
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                File keyFile = new File(System.getProperty("program.root", "") + "/data/system/KnoxSSO_SCKF");
                if (keyFile.exists()) {
                } else {
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService", "In getSecretKeyFromAndroidKeyStore: Key file does not exists");
                    }
                    secret = createSecretKey();
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService", "In getSecretKeyFromAndroidKeyStore: Wrapping SecretKey");
                    }
                    wrappedKey = wrap(c, secret);
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService", "In getSecretKeyFromAndroidKeyStore: Writing SecretKey");
                    }
                    writeKeyData(keyFile, wrappedKey);
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService", "In getSecretKeyFromAndroidKeyStore: Finished writing SecretKey");
                    }
                }
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In getSecretKeyFromAndroidKeyStore: Reading SecretKey");
                }
                // The file is read back even right after it was written, so both paths reach the
                // key through the same unwrap.
                wrappedKey = readKeyData(keyFile);
                sSecretKeyFromAndroidKeyStore = unwrap(c, wrappedKey);
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In getSecretKeyFromAndroidKeyStore: Finished reading SecretKey");
                }
            }
            return sSecretKeyFromAndroidKeyStore;
        }
    }


    /**
     * Same folder as ssoconfig.xml, so the rename in _configureSSOByFile stays within one
     * directory.
     */
    private String getTempConfigFilePath(int userId) {
        return new StringBuilder(System.getProperty("program.root", "") + "/data/system/users/").append(userId).append("/").append("tmpssoconfig.xml").toString();
    }


    /**
     * Looks the service up by the name "tima"; asInterface returns null when no binder is
     * registered under it.
     */
    private ITimaService getTimaService() {
        return ITimaService.Stub.asInterface(ServiceManager.getService("tima"));
    }


    /**
     * request is the merged config bundle from getConfigData and carries servicepackagename and
     * clientpackagename. The refreshed token is returned to the caller but not stored here.
     */
    private TokenInfo getTokenByRefreshToken(ContextInfo contextInfo, Bundle request) {
        try {
            TokenInfo refreshToken;
            int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo);
            Intent sSOServiceIntent = getSSOServiceIntent(request.getString("servicepackagename"));
            if (sSOServiceIntent == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In getTokenByRefreshToken: cannot get SSO Service intent");
                }
                refreshToken = null;
            } else {
                // Binds if needed and may block for up to 20 s while waiting for the connection.
                bindToService(userId, sSOServiceIntent);
                GenericSSOSupportSolution sSoneService = getSSOService(userId);
                if (sSoneService == null) {
                    Log.d("GenericSSOService", "In getTokenByRefreshToken: sso service is not ready to use");
                    refreshToken = null;
                } else {
                    String servicePackageName = request.getString("servicepackagename");
                    AuthenticationRequest authenticationRequest = new AuthenticationRequest(servicePackageName, request.getString("clientpackagename"), null, request, null);
                    refreshToken = sSoneService.acquireTokenByRefreshToken(authenticationRequest);
                    if (refreshToken == null) {
                        Log.d("GenericSSOService", "In getTokenByRefreshToken: Fail to acquire valid token from sso service");
                        refreshToken = null;
                    }
                }
            }
            return refreshToken;
        } catch (NullPointerException e) {
            Log.e("GenericSSOService", "In getTokenByRefreshToken: NullPointerException", e);
            return null;
        } catch (RemoteException e2) {
            Log.e("GenericSSOService", "In getTokenByRefreshToken: RemoteException", e2);
            return null;
        } catch (Exception e3) {
            Log.e("GenericSSOService", "In getTokenByRefreshToken: Exception", e3);
            return null;
        }
    }


    /**
     * Example: user 10 with program.root unset gives "/data/system/users/10/ssotoken.xml".
     */
    private String getTokenConfigFilePath(int userId) {
        return new StringBuilder(System.getProperty("program.root", "") + "/data/system/users/").append(userId).append("/").append("ssotoken.xml").toString();
    }


    /**
     * Loads or creates the user's token store when missing; null only when parsing the file
     * failed.
     */
    private TokenConfigDocument getTokenConfigForUserId(int userId) {
        try {
            if (tokenConfigXMLDocs.get(userId) == null) {
                initTokenConfigDoc(userId);
            }
            return tokenConfigXMLDocs.get(userId);
        } catch (NullPointerException e) {
            Log.e("GenericSSOService", "In getTokenConfigForUserId: NullPointerException", e);
            return null;
        }
    }


    /**
     * Runs on the handler thread for message 2. It asks the authenticator for a fresh token built
     * from the merged config and returns it without caching it.
     */
    private TokenInfo getTokenFromConfigData(int userId, Bundle request) {
        try {
            Intent sSOServiceIntent = getSSOServiceIntent(request.getString("servicepackagename"));
            if (sSOServiceIntent == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In getTokenFromConfigData: cannot get SSO Service intent");
                }
                return null;
            }
            bindToService(userId, sSOServiceIntent);
            GenericSSOSupportSolution sSoneService = getSSOService(userId);
            if (sSoneService == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In getTokenFromConfigData: sso service is not ready to use");
                }
                return null;
            }
            String clientPackageName = request.getString("clientpackagename");
            String servicePackageName = request.getString("servicepackagename");
            AuthenticationRequest authenticationRequest = new AuthenticationRequest(servicePackageName, clientPackageName, null, request, null);
            TokenInfo requestedToken = sSoneService.acquireToken(authenticationRequest);
            if (requestedToken == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In getTokenFromConfigData: Fail to acquire valid token from sso service");
                }
                return null;
            }
            return requestedToken;
        } catch (NullPointerException npe) {
            Log.e("GenericSSOService", "In getTokenFromConfigData: NullPointerException", npe);
            return null;
        } catch (RemoteException e) {
            Log.e("GenericSSOService", "In getTokenFromConfigData: RemoteException", e);
            return null;
        } catch (Exception e2) {
            Log.e("GenericSSOService", "In getTokenFromConfigData: Exception", e2);
            return null;
        }
    }


    /**
     * Mirrors addTokenToGenericSSO: the authenticator gets the shared certificates when it names
     * its own package and a stored app token otherwise.
     */
    private TokenInfo getTokenFromGenericSSO(ContextInfo contextInfo, String appPkgName) {
        if (isNullOrEmpty(appPkgName) && GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "In getTokenFromGenericSSO: appPkgName is null or empty string");
        }
        int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo);
        String packageInfoForPid = getPackageInfoForPid(Binder.getCallingPid(), 0);
        if (vendorPermissionCheck(userId, packageInfoForPid)) {
            if (appPkgName.equals(packageInfoForPid)) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In getTokenFromGenericSSO: appPkgName is authenticator packagename, we return share token back");
                }
                return getUserAndDeviceCertificatesForUser(userId);
            }
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In getTokenFromGenericSSO: appPkgName is not application packagename, we return app token back");
            }
            return getAppTokenFromSecureStorageForUser(userId, appPkgName);
        } else if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "In getTokenFromGenericSSO: authenticator is not permitted to call this API");
        }
        return null;
    }


    /**
     * A stored access token that has not expired is returned; an expired one triggers a
     * refresh-token request; an unexpired token with no access value returns null, so getToken
     * asks the authenticator for a new one.
     */
    private TokenInfo getTokenFromLocalCache(ContextInfo mContextInfo, Bundle mAppTokenInfo) {
        int mUserId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(mContextInfo);
        if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", new StringBuilder("In getTokenFromLocalCache: get Token from cache for user Id = ").append(mUserId).toString());
        }
        try {
            TokenInfo appToken = getAppTokenFromSecureStorageForUser(mUserId, mAppTokenInfo.getString("clientpackagename"));
            if (appToken == null) {
                return null;
            }
            String accessToken = getAccessTokenByProtocolType(appToken);
            String expireTime = getExpirationTimeByProtocolType(appToken);
            // A missing or non-numeric expiry makes hasTokenExpired return true, so such a token
            // goes down the refresh path.
            if (isNullOrEmpty(accessToken) || hasTokenExpired(mContextInfo, expireTime)) {
                if (!hasTokenExpired(mContextInfo, expireTime)) {
                    return null;
                }
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In getTokenFromLocalCache: token in cache expired, so getTokenByRefreshToken is called");
                }
                TokenInfo tokFromRefresh = getTokenByRefreshToken(mContextInfo, mAppTokenInfo);
                if (tokFromRefresh == null) {
                    return null;
                }
                return tokFromRefresh;
            }
            return appToken;
        } catch (Exception e) {
            Log.e("GenericSSOService", "In getTokenFromLocalCache: Exception", e);
            return null;
        }
    }


    /**
     * Decrypts both certificate nodes into one bundle and returns null when neither has readable
     * entries. User and device entries share the bundle, so a device key with the same name
     * overwrites a user key.
     */
    private TokenInfo getUserAndDeviceCertificatesForUser(int userId) {
        int i;
        TokenInfo tokenInfo = new TokenInfo();
        Bundle tokenBundle = new Bundle();
        TokenConfigDocument tokenConfig = getTokenConfigForUserId(userId);
        Node userCert = tokenConfig.getUserCertificate();
        NodeList userCertAttributes;
        Node userCertAttribute;
        if (userCert != null) {
            userCertAttributes = userCert.getChildNodes();
            for (i = 0; i < userCertAttributes.getLength(); i++) {
                userCertAttribute = userCertAttributes.item(i);
                // Only DOM element nodes (type 1) with a name and a "value" attribute are read.
                // The decrypted text of that attribute becomes the bundle value under the
                // element name.
                if (userCertAttribute.getNodeType() == (short) 1 && !isNullOrEmpty(userCertAttribute.getNodeName()) && userCertAttribute.getAttributes().getNamedItem("value") != null) {
                    tokenBundle.putString(userCertAttribute.getNodeName(), decrypt(userCertAttribute.getAttributes().getNamedItem("value").getNodeValue()));
                }
            }
        }
        Node deviceCert = tokenConfig.getDeviceCertificate();
        if (deviceCert != null) {
            userCertAttributes = deviceCert.getChildNodes();
            for (i = 0; i < userCertAttributes.getLength(); i++) {
                userCertAttribute = userCertAttributes.item(i);
                if (userCertAttribute.getNodeType() == (short) 1 && !isNullOrEmpty(userCertAttribute.getNodeName()) && userCertAttribute.getAttributes().getNamedItem("value") != null) {
                    tokenBundle.putString(userCertAttribute.getNodeName(), decrypt(userCertAttribute.getAttributes().getNamedItem("value").getNodeValue()));
                }
            }
        }
        if (isNullOrEmpty(tokenBundle)) {
            return null;
        }
        tokenInfo.setResponseBundle(tokenBundle);
        return tokenInfo;
    }


    /**
     * Returns the stored user certificate values still encrypted. It throws when the node is
     * missing or a child lacks "value".
     */
    private TokenInfo getUserCertificate(int userId) {
        TokenInfo token = new TokenInfo();
        Bundle userCerts = new Bundle();
        Node userCert = getTokenConfigForUserId(userId).getUserCertificate();
        NodeList userCertAttributes = userCert.getChildNodes();
        for (int i = 0; i < userCertAttributes.getLength(); i++) {
            Node userCertAttribute = userCertAttributes.item(i);
            if (userCertAttribute.getNodeType() == (short) 1 && !isNullOrEmpty(userCertAttribute.getNodeName())) {
                userCerts.putString(userCertAttribute.getNodeName(), userCertAttribute.getAttributes().getNamedItem("value").getNodeValue());
            }
        }
        token.setResponseBundle(userCerts);
        return token;
    }


    /**
     * Example: uid 1010123 belongs to user 10, since each user owns a block of 100000 uids.
     */
    private int getUserId() {
        int callingUid = Binder.getCallingUid();
        int userId = UserHandle.getUserId(callingUid);
        if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", new StringBuilder("In getUserId: The uid = ").append(callingUid).append(" and userId = ").append(userId).toString());
        }
        return userId;
    }


    /**
     * Returns the vendor node's whitelistpackage children as a copied list, or null for a null
     * node.
     */
    private ArrayList<Node> getWhitelistAppNode(Node solutionNode) {
        if (solutionNode == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In getWhitelistAppNode: In getWhitelistAppNode: solution node is null");
            }
            return null;
        }
        if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "In getWhitelistAppNode: In getWhitelistAppNode: child node whitelistpackage is searched for " + solutionNode.getAttributes().getNamedItem("servicepackagename").getTextContent());
        }
        return getChildNodes(solutionNode, "whitelistpackage");
    }


    /**
     * Returns true when the token has expired or when expireOn cannot be parsed: the flag starts
     * as failed, and only a successful comparison clears it.
     */
    private boolean hasTokenExpired(ContextInfo contextInfo, String expireOn) {
        boolean checkFail = true;
        if (this.initElapsedTime < 0 || this.initUTCTime < 0) {
            // setInitTime anchors the elapsed clock and waits up to 2 s for an NTP answer. After
            // this block the anchors stay fixed for the life of this instance.
            setInitTime();
            // Without an answer from the time server, the device clock becomes the anchor.
            if (this.initUTCTime < 0) {
                this.initElapsedTime = SystemClock.elapsedRealtime();
                this.initUTCTime = System.currentTimeMillis();
            }
        }
        try {
            // Example: anchored at UTC 1,000,000 with elapsed 5,000, a later elapsed reading of
            // 65,000 gives 1,060,000, so an expiry of "1050000" has passed.
            long currentUTCtime = (SystemClock.elapsedRealtime() - this.initElapsedTime) + this.initUTCTime;
            if (GenericSSOConstants.DEBUG) {
                Log.d("In hasTokenExpired: SystemClock.elapsedRealtime()", new StringBuilder().append("").append(SystemClock.elapsedRealtime()).toString());
            }
            if (GenericSSOConstants.DEBUG) {
                Log.d("In hasTokenExpired: initElapsedTime", new StringBuilder().append("").append(this.initElapsedTime).toString());
            }
            if (GenericSSOConstants.DEBUG) {
                Log.d("In hasTokenExpired: initUTCTime", new StringBuilder().append("").append(this.initUTCTime).toString());
            }
            if (GenericSSOConstants.DEBUG) {
                StringBuilder stringBuilder = new StringBuilder();
                Log.d("GenericSSOService", stringBuilder.append("currentUTCtime vs expireOn : ").append(currentUTCtime).append(" vs ").append(expireOn).toString());
            }
            // An expiry equal to the current time still counts as valid.
            if (currentUTCtime <= Long.parseLong(expireOn)) {
                checkFail = false;
            }
            if (checkFail) {
                Log.d("GenericSSOService", "In hasTokenExpired: the token obtained has expired");
            } else {
                Log.d("GenericSSOService", "In hasTokenExpired: the token obtained is still valid");
            }
        } catch (Exception e) {
            Log.e("GenericSSOService", "In hasTokenExpired: Exception", e);
        }
        return checkFail;
    }


    /**
     * Chooses the keystore once, TIMA when it loads and AndroidKeyStore otherwise. While TIMA is
     * in use, each call checks whether both the old wrapped key file and the RSA alias still exist
     * and, if so, moves the key into TIMA under "GenericSSOService".
     */
    private void initKeyStore() throws IOException, GeneralSecurityException, KeyStoreException, NoSuchAlgorithmException, Exception {
        if (mKeystore == null) {
            mKeystore = getInstanceOfKeyStore("TIMAKeyStore");
        }
        if (mKeystore != null && mKeystore.getType().equalsIgnoreCase("timakeystore")) {
            File filePath = new File(System.getProperty("program.root", "") + "/data/system/KnoxSSO_SCKF");
            KeyStore androidKeystore = KeyStore.getInstance("AndroidKeyStore");
            androidKeystore.load(null);
            // Move a secret key left in AndroidKeyStore over to the TIMA keystore
            if (filePath.exists() && androidKeystore.containsAlias("KnoxSSOKey")) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In initKeyStore: Starting doing the migration from AndroidKeyStore to TIMA keystore");
                }
                // Setting mSecretKey here means the following loadKey returns at once with the
                // migrated key.
                mSecretKey = getSecretKeyFromAndroidKeyStore();
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In initKeyStore: Saving the secretKey to TIMA 3.0 KeyStore");
                }
                // Same password text that loadKey uses to read the entry back, so the migrated
                // entry is readable there.
                mKeystore.setKeyEntry("GenericSSOService", mSecretKey, "password_for_secret_key".toCharArray(), null);
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In initKeyStore: Cleaning up variables from memory, as well as keypair and keyfile from storage.");
                }
                // The in-memory pair and unwrapped key are dropped, and then the stored file and
                // alias are deleted, so migration runs only once.
                mKeyPair = null;
                sSecretKeyFromAndroidKeyStore = null;
                filePath.delete();
                androidKeystore.deleteEntry("KnoxSSOKey");
            }
        }
        // Reached with mKeystore still null only when the TIMA keystore failed to load.
        if (mKeystore == null) {
            mKeystore = getInstanceOfKeyStore("AndroidKeyStore");
        }
        if (mKeystore == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In initKeyStore: no KeyStore instance is running");
            }
        } else if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", new StringBuilder("In initKeyStore: Keystore Type ").append(mKeystore.getType()).append(" is running").toString());
        }
    }


    /**
     * Does nothing when the user already has a cached document.
     */
    private void initRequestConfigDoc(int userId) {
        String configFilePath = getRequestConfigFilePath(userId);
        if (requestConfigXMLDocs.get(userId) == null) {
            FileInputStream fis = null;
            try {
                Document xmlDocument = null;
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                // An empty file is treated like a missing one and replaced by a new document.
                if (isFileExist(configFilePath) && new File(configFilePath).length() != 0) {
                    Log.d("GenericSSOService", "In initRequestConfigDoc: ssoconfig.xml does exist");
                    fis = new FileInputStream(configFilePath);
                    xmlDocument = docBuilder.parse(fis);
                    xmlDocument.getDocumentElement().normalize();
                    requestConfigXMLDocs.put(userId, new RequestConfigDocument(xmlDocument));
                } else {
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService", "In initRequestConfigDoc: ssoconfig.xml doesn't exist for userId " + userId + ", an empty config file is created");
                    }
                    // Missing or empty file: start from an empty configuration and persist it
                    xmlDocument = docBuilder.newDocument();
                    Element element = xmlDocument.createElement("configuration");
                    xmlDocument.appendChild(element);
                    xmlDocument.getDocumentElement().normalize();
                    updateCacheAndFile(userId, new RequestConfigDocument(xmlDocument));
                }
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", configFilePath + " is loaded for userId " + userId);
                }
            } catch (IOException e) {
                Log.e("GenericSSOService", "In initRequestConfigDoc: IOException", e);
            } catch (ParserConfigurationException e2) {
                Log.e("GenericSSOService", "In initRequestConfigDoc: ParserConfigurationException", e2);
            } catch (SAXException e3) {
                Log.e("GenericSSOService", "In initRequestConfigDoc: SAXException", e3);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Same load-or-create steps as the request config, for ssotoken.xml with "ssotoken" as the
     * root element.
     */
    private void initTokenConfigDoc(int userId) {
        String tokenConfigFilePath = getTokenConfigFilePath(userId);
        if (tokenConfigXMLDocs.get(userId) == null) {
            FileInputStream fis = null;
            try {
                Document xmlDocument = null;
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                if (isFileExist(tokenConfigFilePath) && new File(tokenConfigFilePath).length() != 0) {
                    Log.d("GenericSSOService", "In initTokenConfigDoc: ssotoken.xml does exist");
                    fis = new FileInputStream(tokenConfigFilePath);
                    xmlDocument = docBuilder.parse(fis);
                    xmlDocument.getDocumentElement().normalize();
                    tokenConfigXMLDocs.put(userId, new TokenConfigDocument(xmlDocument));
                } else {
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService", "In initTokenConfigDoc: ssotoken.xml doesn't exist for userId " + userId + ", an empty config file is created");
                    }
                    // Missing or empty file: start from an empty token document and persist it
                    xmlDocument = docBuilder.newDocument();
                    Element element = xmlDocument.createElement("ssotoken");
                    xmlDocument.appendChild(element);
                    xmlDocument.getDocumentElement().normalize();
                    updateCacheAndFile(userId, new TokenConfigDocument(xmlDocument));
                }
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In initTokenConfigDoc: " + tokenConfigFilePath + " is loaded for userId " + userId);
                }
            } catch (IOException e) {
                Log.e("GenericSSOService", "In initTokenConfigDoc: IOException", e);
            } catch (ParserConfigurationException e2) {
                Log.e("GenericSSOService", "In initTokenConfigDoc: ParserConfigurationException", e2);
            } catch (SAXException e3) {
                Log.e("GenericSSOService", "In initTokenConfigDoc: SAXException", e3);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * True when no signature was configured; otherwise the installed authenticator's certificate
     * must match it exactly. A null bundle throws and gives false.
     */
    private boolean installedServiceIsPermitted(int userId, Bundle requestData) {
        try {
            String pkgSignatureInConfig = requestData.getString("servicepackagesignature");
            String pkgName = requestData.getString("servicepackagename");
            if (pkgSignatureInConfig == null) {
                Log.d("GenericSSOService", "In installedServiceIsPermitted: service package cert is" + pkgSignatureInConfig);
                return true;
            }
            String servicePkgSignatureOnDevice = getPackageCertForPkgname(userId, pkgName);
            if (pkgSignatureInConfig.equals(servicePkgSignatureOnDevice)) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In installedServiceIsPermitted: service package cert is matched between configured and installed");
                }
                return true;
            }
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In installedServiceIsPermitted: Fail to pass the servicePkg cert check: (ondevice vs config) " + servicePkgSignatureOnDevice + " vs " + pkgSignatureInConfig);
            }
            return false;
        } catch (Exception e) {
            Log.e("GenericSSOService", "In installedServiceIsPermitted: Exception", e);
            return false;
        }
    }


    /**
     * True while nothing is enrolled, so the first enrollment is open to any admin that passed the
     * permission check. Once a vendor exists, its mdmuid must equal the caller uid's decimal text,
     * for example "10123".
     */
    private boolean isCallingMDMMatch(int userId, int callingUid) {
        try {
            RequestConfigDocument configDoc = getSSOConfigForUserId(userId);
            if (configDoc == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In isCallingMDMMatch: the configDoc is null, return true");
                }
                return true;
            }
            Node nNodeSSOVendor = configDoc.getEnrolledSSOVendor();
            if (nNodeSSOVendor == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In isCallingMDMMatch: the enrolledVendor is null, return true");
                }
                return true;
            }
            Node mDmUidNode = getAttributeNode(nNodeSSOVendor, "mdmuid");
            // A vendor node without mdmuid rejects every caller.
            if (mDmUidNode == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In isCallingMDMMatch: the mDmUidNode is null, return false");
                }
                return false;
            } else if (mDmUidNode.getTextContent().equals("" + callingUid)) {
                return true;
            } else {
                return false;
            }
        } catch (NullPointerException e) {
            Log.e("GenericSSOService", "In isCallingMDMMatch: NullPointerException", e);
            return false;
        }
    }


    private boolean isFileExist(String configFilePath) {
        return new File(configFilePath).exists();
    }


    /**
     * Background task that queries NTP once and writes the outer instance's initUTCTime. On
     * failure the field is left as it was, so a negative sentinel stays in place.
     */
    class RetrieveFeedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... urls) {
            try {
                SntpClient client = new SntpClient();
                // 2000 ms as timeout
                if (client.requestTime("north-america.pool.ntp.org", 2000)) {
                    // getNtpTime is the server-corrected UTC time in milliseconds at the moment
                    // the response arrived.
                    initUTCTime = client.getNtpTime();
                    if (GenericSSOConstants.DEBUG) Log.d("utc time", initUTCTime + "");
                }

            } catch (Exception e) {
                if (GenericSSOConstants.DEBUG) Log.e("GenericSSOService", "In RetrieveFeedTask", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread; the count-down releases setInitTime before
            // its 2 s wait ends.
            if (countDownLatchNTP != null) {
                countDownLatchNTP.countDown();
            }
        }
    }


    /**
     * Check if network is available or not.
     *
     * @return boolean - true if network is available false if not
     */
    private boolean isNetworkAvailable() {
        // A network that is connected or still connecting both count as available. Identity is
        // cleared for the connectivity query and restored before returning.
        final long token = Binder.clearCallingIdentity();
        ConnectivityManager connectivityManager;
        NetworkInfo activeNetworkInfo;
        boolean result;

        connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        result = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        if (activeNetworkInfo != null && GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "Network type detected = " + activeNetworkInfo.getType());
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }


    /**
     * Check if bundle is null or empty
     *
     * @param input bundle input
     * @return boolean - true if bundle is null of empty false if it is not
     */
    private boolean isNullOrEmpty(Bundle input) {
        return (input == null || input.isEmpty());
    }


    /**
     * Check if string is null or empty
     *
     * @param input string input
     * @return boolean - true if string is null of empty false if it is not
     */
    private boolean isNullOrEmpty(String input) {
        return (input == null || input.length() == 0);
    }


    /**
     * Loads the SecretKey into mSecretKey if it's not already loaded
     *
     * @param key alias of the secret key in the keystore
     * @throws IOException
     * @throws GeneralSecurityException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     */
    private void loadKey(String key) throws IOException, GeneralSecurityException,
            KeyStoreException, NoSuchAlgorithmException {
        // Besides the early returns, the key argument is used only on the TIMA path as the entry
        // alias; the AndroidKeyStore path always uses the KnoxSSOKey pair and the key file.
        if (mSecretKey != null) {
            // secret key used to encrypt/decrypt the xml configuration doc
            // is already loaded
            if (GenericSSOConstants.DEBUG)
                Log.d("GenericSSOService", "In loadKey: SecretKey is already loaded.");
            return;
        }
        if (mKeystore == null) {
            if (GenericSSOConstants.DEBUG)
                Log.d("GenericSSOService", "In loadKey: loadkey() failed, because keystore is not initialized");
            return;
        }
        // clearing calling identity
        final long token = Binder.clearCallingIdentity();
        // For a keystore type that is neither TIMA nor AndroidKeyStore, mSecretKey stays null, and
        // encrypt and decrypt return null.
        if (mKeystore.getType().equalsIgnoreCase("timakeystore")) {
            if (!mKeystore.containsAlias(key)) {
                // if secret key is not already present in the TIMA key store
                // it is first created and then stored in the key store
                mSecretKey = createSecretKey();
                mKeystore.setKeyEntry(key, mSecretKey, "password_for_secret_key".toCharArray(),
                        null);
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In loadKey: keystore doesn't contain key with alias " + key +
                            ", so a new one is stored");
                }
            } else {
                // read the secret key from the TIMA key store
                mSecretKey = mKeystore.getKey(key, "password_for_secret_key".toCharArray());
            }
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In loadKey: secreteKey got from TIMAKeystore");
            }
        } else if (mKeystore.getType().equalsIgnoreCase("androidkeystore")) {
            // the key is obtained through the Android KeyStore
            mSecretKey = getSecretKeyFromAndroidKeyStore();
            if (GenericSSOConstants.DEBUG && mSecretKey != null && mSecretKey.getEncoded() != null) {
                Log.d("GenericSSOService", "In loadKey: secreteKey protected by AndroidKeyStore is loaded");
            }
        }
        // restoring calling identity
        Binder.restoreCallingIdentity(token);
    }


    /**
     * Returns a random string to be used as session id
     *
     * @return Random string
     */
    private String nextSessionId() {
        // 130 random bits printed in base 32 give at most 26 characters, since each digit carries
        // 5 bits.
        SecureRandom random = new SecureRandom();
        return new BigInteger(130, random).toString(32);
    }


    /**
     * Method to send authentication configuration to SSO provider service
     *
     * @param userId            current Knox user Id
     * @param packageName       package name of the SSO provider service to send authentication data
     * @param authenticatorData
     * @return An error code in case of failure or 0 if success
     */
    private int pushAuthenticatorConfig(int userId, String packageName, Bundle authenticatorData) {
        // Returns -1 when no intent can be built, no service connects, or an exception occurs;
        // otherwise the authenticator's own result code.
        try {
            Intent intent = getSSOServiceIntent(packageName);
            if (intent == null) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In pushAuthenticatorConfig: cannot get SSO Service intent");
                return -1;
            }
            // Binding and the remote call run under this service's identity, which is restored
            // even when they throw.
            final long token = Binder.clearCallingIdentity();
            int result;
            try {
                bindToService(userId, intent);
                GenericSSOSupportSolution mService = getSSOService(userId);
                if (mService == null) {
                    if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In pushAuthenticatorConfig: sso service is not ready to use");
                    return -1;
                }

                result = mService.pushAuthenticatorConfig(authenticatorData);
            } finally {
                Binder.restoreCallingIdentity(token);
            }

            if (GenericSSOConstants.DEBUG) {
                if (result == 0) {
                    Log.d("GenericSSOService", "In pushAuthenticatorConfig: sso vendor " + packageName +
                            " successfully complete this request");
                } else {
                    Log.d("GenericSSOService", "In pushAuthenticatorConfig: sso vendor " + packageName +
                            " fails to complete this request with error code " + result);
                }
            }
            return result;
        } catch (RemoteException re) {
            Log.e("GenericSSOService", "In pushAuthenticatorConfig: RemoteException", re);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In pushAuthenticatorConfig: Exception", e);
        }
        return -1;
    }


    /**
     * Method to re-authenticate with SSO provider
     *
     * @param userId current Knox user Id
     * @return Error code
     */
    private int reAuthenInAuthenticator(int userId) {
        // When nothing is enrolled the vendor node is null, the attribute read throws inside the
        // try, and -1 is returned.
        try {
            Node enrolledSSOVendorNode = getSSOConfigForUserId(userId)
                    .getEnrolledSSOVendor();
            // get enrolled vendor service package name
            Bundle vendorBundle = new Bundle();
            String servicePackageName = getAttributeNode(enrolledSSOVendorNode,
                    "servicepackagename").getTextContent();
            String servicePackageSignature = null;
            vendorBundle.putString("servicepackagename", servicePackageName);
            if (getAttributeNode(enrolledSSOVendorNode, "servicepackagesignature") != null) {
                servicePackageSignature = getAttributeNode(enrolledSSOVendorNode,
                        "servicepackagesignature").getTextContent();
                vendorBundle.putString("servicepackagesignature", servicePackageSignature);
            }
            // check installed servicepackage and the wrapped servicepackage storing on disk
            if (!installedServiceIsPermitted(userId, vendorBundle)) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In reAuthenInAuthenticator: Fail to pass the service package cert check");
                return -13;
            }
            // get intent for binding SSO service
            Intent intent = getSSOServiceIntent(servicePackageName);
            if (intent == null) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In reAuthenInAuthenticator: cannot get SSO Service intent");
                return -1;
            }
            // binding SSO service
            bindToService(userId, intent);
            GenericSSOSupportSolution mService = getSSOService(userId);
            if (mService == null) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In reAuthenInAuthenticator: sso service is not ready to use");
                return -1;
            }
            // get callinpackage which provide the user names enrolled in SSO
            // vendor
            ArrayList<Node> arrElementWhiteList = getWhitelistAppNode(enrolledSSOVendorNode);
            String clientPackageName = null;
            // Only the first whitelisted package's parameters are merged in. With an empty
            // whitelist, getConfigData gets a null name and sends vendor config only.
            if (arrElementWhiteList != null && arrElementWhiteList.size() > 0) {
                Node firstNode = arrElementWhiteList.get(0);
                clientPackageName = getAttributeNode(firstNode, "clientpackagename")
                        .getTextContent();
            }

            // Returns the authenticator's forceAuthenticate result unchanged.
            return mService.forceAuthenticate(getConfigData(userId, clientPackageName));
        } catch (NullPointerException npe) {
            Log.e("GenericSSOService", "In reAuthenInAuthenticator: NullPointerException", npe);
        } catch (RemoteException re) {
            Log.e("GenericSSOService", "In reAuthenInAuthenticator: RemoteException", re);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In reAuthenInAuthenticator: Exception", e);
        }
        return -1;
    }


    /**
     * Reads the whole file in 1 KB chunks into memory; the stream is closed even on failure.
     */
    private static byte[] readKeyData(File keyFile) throws IOException {
        if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In readKeyData: Reading key data from a file");
        InputStream is = new FileInputStream(keyFile);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (true) {
                int actual = is.read(buf);
                if (actual == -1)
                    break;
                baos.write(buf, 0, actual);
            }
            return baos.toByteArray();
        } finally {
            is.close();
        }
    }


    /**
     * Registered for all users with no permission and no handler, so both broadcasts are delivered
     * on the main thread.
     */
    private void registerReceiverForKeyClear() {
        // SCREEN_OFF & STORAGE_CHANGED is received only by registerReceiver, not by receiver in manifest file
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("android.security.STORAGE_CHANGED");
        mContext.registerReceiverAsUser(new ScreenOffReceiver(), UserHandle.ALL, filter, null, null);
    }


    /**
     * Saves the xml configuration to the file.
     *
     * @param xmlDoc
     * @param encryptedFile
     */
    private void saveConfigToFile(Document xmlDoc,
            String encryptedFile) {
        // Overwrites the file with indented XML under the cache lock. Errors are logged and not
        // rethrown, so callers get no signal that the write failed.
        synchronized (mCacheLock) {
            try
            {
                TransformerFactory tranFactory = TransformerFactory.newInstance();
                Transformer aTransformer = tranFactory.newTransformer();
                aTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
                FileOutputStream fos = new FileOutputStream(encryptedFile, false);

                DOMSource source;
                // if xml doc contents are null, a new empty xml document
                // will be created for writing an empty document
                if (xmlDoc == null) {
                    // An empty DOMSource produces an empty document in the file.
                    source = new DOMSource();
                } else {
                    source = new DOMSource(xmlDoc);
                }
                try {
                    aTransformer.transform(source, new StreamResult(fos));
                } finally {
                    fos.close();
                }
            }
            catch (TransformerConfigurationException e)
            {
                Log.e("GenericSSOService", "In getTokenConfigForUserId: TransformerConfigurationException", e);
            }
            catch (TransformerException e)
            {
                Log.e("GenericSSOService", "In getTokenConfigForUserId: TransformerException", e);
            }
            catch (FileNotFoundException e)
            {
                Log.e("GenericSSOService", "In getTokenConfigForUserId: FileNotFoundException", e);
            }
            catch (NullPointerException e)
            {
                Log.e("GenericSSOService", "In getTokenConfigForUserId: NullPointerException", e);
            }
            catch (IOException e)
            {
                Log.e("GenericSSOService", "In getTokenConfigForUserId: IOException", e);
            }
        }
    }


    /**
     * Method to initialize the current UTC and elapsed times
     */
    private void setInitTime() {
        // The elapsed anchor is taken before the NTP request starts, and the task writes
        // initUTCTime on its own thread.
        initElapsedTime = SystemClock.elapsedRealtime();
        new RetrieveFeedTask().execute();

        try {
            countDownLatchNTP = new CountDownLatch(1);
            // Wait maximum of 2 seconds for the NTP request to finish.
            if (!countDownLatchNTP.await(2000, TimeUnit.MILLISECONDS)) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In setInitTime: CountDownLatch return false");
            }
        } catch (InterruptedException e) {
            Log.e("GenericSSOService", "In setInitTime: exception " + e);
        }
        if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In setInitTime: UTC time when service is up is " + initUTCTime);
        if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In setInitTime: elapsedRealtime() when service is up is " + initElapsedTime);
    }


    /**
     * Persists whether all applications are whitelisted or not
     *
     * @param value true if apps are whitelisted false if not
     * @param userId current Knox user Id
     * @return success or failure
     */
    private boolean setWhitelistAllAppsState(boolean value, int userId) {
        // Stores 1 or 0 in the per-user secure setting read by callingAppIsPermitted, with
        // identity cleared so this service's own rights apply.
        final long token = Binder.clearCallingIdentity();
        boolean result = Settings.Secure.putIntForUser(mContext.getContentResolver(),
                WHITELIST_ALL_APPS_STATE, value ? 1 : 0, userId);
        Binder.restoreCallingIdentity(token);
        return result;
    }


    /**
     * Gets the Activity manager for the authenticator application; the application is not stopped.
     * @param packageName Context App's package name
     * @param userId  - User Id of admin
     */
    private void stopAuthenticatorApplication(String packageName, int userId) {
        if (packageName == null) {
            if (GenericSSOConstants.DEBUG) Log.e("GenericSSOService", "In stopAuthenticatorApplication: packageName is null");
            return;
        }

        final long token = Binder.clearCallingIdentity();

        try {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In stopAuthenticatorApplication: could not stop app " + e.toString());
        }
        Binder.restoreCallingIdentity(token);
    }


    /**
     * Method to un-register the account in the SSO
     * provider service given by the package name.
     *
     * @param userId      - User Id of the admin
     * @param packageName - SSO provider service package name
     * @param data        - data required for un-registration
     * @return - an error code in case of faliure or 0 if success
     */
    private int unRegisterInAuthenticator(int userId, String packageName, Bundle data) {
        // Returns -1 when no intent can be built, no service connects, or an exception occurs;
        // otherwise the authenticator's unregister result.
        try {
            Intent intent = getSSOServiceIntent(packageName);
            if (intent == null) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In unRegisterInAuthenticator: cannot get SSO Service intent");
                return -1;
            }

            bindToService(userId, intent);
            GenericSSOSupportSolution mService = getSSOService(userId);
            if (mService == null) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In unRegisterInAuthenticator: sso service is not ready to use");
                return -1;
            }

            return mService.unregister(data);
        } catch (NullPointerException npe) {
            Log.e("GenericSSOService", "In unRegisterInAuthenticator: NullPointerException", npe);
        } catch (RemoteException re) {
            Log.e("GenericSSOService", "In unRegisterInAuthenticator: RemoteException", re);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In unRegisterInAuthenticator", e);
        }
        return -1;
    }


    /**
     * Method to unregister the login data in the enrolled SSO provider service.
     *
     * @param userId current Knox user Id
     * @return an error code in case of failure or 0 if success
     */
    private int unregisterByAuthenticator(int userId) {
        // Returns 0 when nothing is enrolled, so unenrollment and admin removal can proceed; -13
        // when the installed authenticator's signature differs from the stored one; otherwise the
        // remote result.
        int result = -1;
        try {
            // get enrolled vendor service package name and signature
            Node enrolledSSOVendorNode = getSSOConfigForUserId(userId)
                    .getEnrolledSSOVendor();
            if (enrolledSSOVendorNode == null) {
                return 0;
            }
            String servicePackageName = getAttributeNode(enrolledSSOVendorNode,
                    "servicepackagename").getTextContent();
            String servicePackageSignature = null;
            if (getAttributeNode(enrolledSSOVendorNode, "servicepackagesignature") != null) {
                servicePackageSignature = getAttributeNode(enrolledSSOVendorNode,
                        "servicepackagesignature").getTextContent();
            }
            Bundle vendorBundle = new Bundle();
            vendorBundle.putString("servicepackagename", servicePackageName);
            // A missing signature is stored as null, which installedServiceIsPermitted treats as
            // no check.
            vendorBundle.putString("servicepackagesignature", servicePackageSignature);

            // check installed servicepackage and the wrapped servicepackage storing on disk
            if (!installedServiceIsPermitted(userId, vendorBundle)) {
                if (GenericSSOConstants.DEBUG) Log.d("GenericSSOService", "In unregisterByAuthenticator: " +
                        "Fail to pass the service package cert check");
                return -13;
            }

            // get callinpackage which provide the user names enrolled in SSO
            // vendor
            ArrayList<Node> arrElementWhiteList = getWhitelistAppNode(enrolledSSOVendorNode);
            String clientPackageName = null;
            if (arrElementWhiteList != null && arrElementWhiteList.size() > 0) {
                Node firstNode = arrElementWhiteList.get(0);
                clientPackageName = getAttributeNode(firstNode, "clientpackagename")
                        .getTextContent();
            }

            // Same first-package merge as reAuthenInAuthenticator, so the authenticator receives
            // the vendor config plus one client's parameters.
            Bundle configData = getConfigData(userId, clientPackageName);

            final long token = Binder.clearCallingIdentity();
            result = unRegisterInAuthenticator(userId, servicePackageName, configData);
            Binder.restoreCallingIdentity(token);
        } catch (NullPointerException npe) {
            Log.e("GenericSSOService", "In unregisterByAuthenticator: NullPointerException", npe);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In unregisterByAuthenticator: Exception", e);
        }
        return result;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private SecretKey unwrap(Cipher cipher, byte[] key) throws GeneralSecurityException {
        // Uses the private key of mKeyPair, which getSecretKeyFromAndroidKeyStore loads before
        // calling this.
        cipher.init(Cipher.UNWRAP_MODE, mKeyPair.getPrivate());
        return (SecretKey) cipher.unwrap(key, "AES", Cipher.SECRET_KEY);
    }


    /**
     * Update the cache and a file with given userId and updated document
     *
     * @param userId
     *            userId of the knox user
     * @param document
     *            requestConfigXMLDocument
     */
    private void updateCacheAndFile(int userId, RequestConfigDocument document) {

        // update runs before caching, so the enrolled-vendor reference reflects the DOM edits. The
        // cache is updated before the file, so a failed write leaves the cache ahead of the disk
        // until the next save.
        document.update();
        // save the request document in cache
        requestConfigXMLDocs.put(userId, document);
        if (GenericSSOConstants.DEBUG)
            Log.d("GenericSSOService", "In updateCacheAndFile: updated sso config doc is "
                + "updated in requestConfigXMLDocs array");
        // persists request config data on disk
        String requestConfigFile = getRequestConfigFilePath(userId);
        saveConfigToFile(document.XMLDoc, requestConfigFile);
        if (GenericSSOConstants.DEBUG)
            Log.d("GenericSSOService", "In updateCacheAndFile: updated sso "
                    + "request config doc is saved at " + requestConfigFile
                    + " for userId " + userId);
    }


    /**
     * Update the cache and a file with given userId and updated document
     *
     * @param userId   userId of the knox user
     * @param document tokenConfigXMLDocument
     */
    private void updateCacheAndFile(int userId, TokenConfigDocument document) {

        // Same order for the token store: update rebuilds the package index and certificate
        // references before the cache put and the write.
        document.update();
        // save the token document in cache
        tokenConfigXMLDocs.put(userId, document);
        if (GenericSSOConstants.DEBUG)
            Log.d("GenericSSOService", "In updateCacheAndFile: updated sso token doc is "
                    + "updated in tokenConfigXMLDocs array");
        // persists token config data on disk
        String tokenConfigFile = getTokenConfigFilePath(userId);
        saveConfigToFile(document.XMLDoc, tokenConfigFile);
        if (GenericSSOConstants.DEBUG)
            Log.d("GenericSSOService", "In updateCacheAndFile: updated sso "
                    + "token config doc is saved at " + tokenConfigFile
                    + " for userId " + userId);
    }


    /**
     * Vendor permission check. The calling package should have the same package name and
     * signature as the enrolled SSO vendor service; with shared device enabled, the shared
     * device keyguard package is permitted as well.
     *
     * @param userId
     *            current Knox user Id
     * @param callingPackage
     *            calling package
     * @return true if pass vendor permission check or false if failure
     */
    private boolean vendorPermissionCheck(int userId, String callingPackage) {
        // With nothing enrolled the service package name stays null and no caller matches, so only
        // the shared-device exception can pass. A null callingPackage throws inside the try and is
        // treated the same way.
        try {
            Node enrolledSSOVendorNode = getSSOConfigForUserId(userId).getEnrolledSSOVendor();
            Node servicePackageNameElement = getAttributeNode(enrolledSSOVendorNode,
                    "servicepackagename");
            String enrollServicePackageName = null;
            if(servicePackageNameElement != null)
                enrollServicePackageName = servicePackageNameElement.getTextContent(); 
            if (getAttributeNode(enrolledSSOVendorNode, "servicepackagesignature") != null) {
                String enrolledServicePackageSign = getAttributeNode(enrolledSSOVendorNode,
                        "servicepackagesignature").getTextContent();
                String callingPackageSign = getPackageCertForPkgname(userId, callingPackage);
                // When a signature is stored, both the package name and its certificate must
                // match.
                if (callingPackage.equals(enrollServicePackageName)
                        && enrolledServicePackageSign.equals(callingPackageSign)) {
                    return true;
                }
            } else {
                if (callingPackage.equals(enrollServicePackageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("GenericSSOService", "In vendorPermissionCheck: exception " + e);
        }
        boolean isSharedDeviceEnabled = false;
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager) mContext
                .getSystemService("enterprise_policy_new");
        if (edm != null && edm.getEnterpriseSharedDevicePolicy() != null) {
            isSharedDeviceEnabled = edm.getEnterpriseSharedDevicePolicy().isSharedDeviceEnabled();
            Log.d("GenericSSOService", "SharedDevice: " + isSharedDeviceEnabled);
        }

        // The shared-device exception accepts one fixed package name regardless of which vendor is
        // enrolled.
        if (isSharedDeviceEnabled) {
            if ("com.sec.enterprise.knox.shareddevice.keyguard".equals(callingPackage)) {
                return true;
            }
        }
        Log.d("GenericSSOService", "UserId:" + userId + " pkgName:" + callingPackage);
        return false;
    }


    @TargetApi(18)
    private byte[] wrap(Cipher keyCipher, SecretKey keyToWrap) throws GeneralSecurityException {
        // Mode 3 is Cipher.WRAP_MODE with the public key of mKeyPair, which must be loaded first.
        keyCipher.init(3, mKeyPair.getPublic());
        return keyCipher.wrap(keyToWrap);
    }


    /**
     * Replaces any existing file contents, and the stream is closed even if the write fails.
     */
    private static void writeKeyData(File encryptedKeySetFile, byte[] encryptedKeySet) throws IOException {
        if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "In writeKeyData: Writing key data to a file");
        }
        OutputStream encryptedKeyOutputStream = new FileOutputStream(encryptedKeySetFile);
        try {
            encryptedKeyOutputStream.write(encryptedKeySet);
        } finally {
            encryptedKeyOutputStream.close();
        }
    }


    /**
     * Public enrollment. serviceclassname is passed on as the vendor signature and ssopolicy as
     * the vendor configs; the user comes from the checked context, and the config is pushed to the
     * authenticator.
     */
    @Override
    public int enrollSSOVendor(ContextInfo cxtInfo, String servicepackagename, String serviceclassname, Bundle ssopolicy) {
        Log.d("GenericSSOService", "In enrollSSOVendor context infor before enforce = " + cxtInfo.toString());
        ContextInfo cxtInfo2 = enforceKnoxSSOPermission(cxtInfo);
        if (cxtInfo2 == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In enrollSSOVendor: cxtInfo is null");
            }
            return -3;
        }
        int mdmUid = cxtInfo2.mCallerUid;
        Log.d("GenericSSOService", "In enrollSSOVendor: mdmUid = " + mdmUid);
        int containerId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo2);
        int retVal = _enrollSSOVendor(cxtInfo2, servicepackagename, serviceclassname, ssopolicy, containerId, true);
        if (retVal == 0) {
            Log.d("GenericSSOService", "In enrollSSOVendor: success in enrolling, whitelisting false");
            // Success turns off the allow-all setting, so only whitelisted apps pass afterwards.
            boolean allwhite = setWhitelistAllAppsState(false, containerId);
            Log.d("GenericSSOService", "In enrollSSOVendor: return from whitelisting all apps = " + allwhite);
        } else {
            Log.d("GenericSSOService", "In enrollSSOVendor: Failed to enroll = " + retVal);
        }
        return retVal;
    }


    public int enrollSSOVendorInternal(ContextInfo cxtInfo, String servicepackagename, String providername, Bundle ssopolicy, int containerId) {
        // Only callers in this same process pass the pid check; any other caller gets
        // SecurityException.
        if (Binder.getCallingPid() != Process.myPid()) {
            throw new SecurityException("Need to be system process");
        }
        RequestConfigDocument configDoc = getSSOConfigForUserId(containerId);
        // Unlike the admin path, enrolling while any vendor is enrolled, even the same one, is
        // refused with -9.
        if (configDoc.getEnrolledSSOVendor() != null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In enrollSSOVendorInternal: there's already one sso vendor enrolled so user configuration is rejected.");
            }
            return -9;
        }
        // providername is passed as the signature. The config is stored but not pushed to the
        // authenticator.
        int retVal = _enrollSSOVendor(cxtInfo, servicepackagename, providername, ssopolicy, containerId, false);
        if (retVal == 0) {
            Log.d("GenericSSOService", "In enrollSSOVendorInternal: success in enrolling, whitelisting all apps.");
            // Turns on the allow-all setting, so every app may request tokens until an admin
            // changes the whitelist or the vendor.
            boolean allwhite = setWhitelistAllAppsState(true, containerId);
            Log.d("GenericSSOService", "In enrollSSOVendorInternal: return from whitelisting all apps = " + allwhite);
        }
        return retVal;
    }


    /**
     * Return codes: -10 uid mismatch, -3 empty name, -6 the package is not the enrolled one, -16
     * the authenticator did not unregister, -1 exception, 0 success.
     */
    public int _unenrollSSOVendor(ContextInfo cxtInfo, String authenticatorPkgName, int userId) {
        if (!isCallingMDMMatch(userId, cxtInfo.mCallerUid)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In unenrollSSOVendor: MDM uid is not matched");
            }
            return -10;
        }
        if (isNullOrEmpty(authenticatorPkgName)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In unenrollSSOVendor: authenticatorPkgName is null or empty");
            }
            return -3;
        }
        try {
            RequestConfigDocument configDoc = getSSOConfigForUserId(userId);
            // The given name must equal the enrolled package name exactly.
            if (configDoc.getEnrolledSSOVendor() != null && authenticatorPkgName.equals(configDoc.getEnrolledSSOPackageName())) {
                int res = clearConfigAndTokenForAuthenticator(userId);
                if (res == 0) {
                    // Connections are dropped only after the local data is removed.
                    cleanUpSSOConnections(userId);
                    stopAuthenticatorApplication(authenticatorPkgName, userId);
                    return res;
                }
                Log.d("GenericSSOService", "In unenrollSSOVendor: failed clearConfigAndTokenFor Authenticator");
                return -16;
            } else if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In unenrollSSOVendor: this authenticator " + authenticatorPkgName + " is not enrolled");
                return -6;
            } else {
                return -6;
            }
        } catch (NullPointerException e) {
            Log.e("GenericSSOService", "In unenrollSSOVendor: NullPointerException", e);
            return -1;
        } catch (Exception e2) {
            Log.e("GenericSSOService", "In unenrollSSOVendor: Exception", e2);
            return -1;
        }
    }


    /**
     * Asynchronous: results reach the callback from the handler thread, and a null callback means
     * failures go unreported. Checks run in order: network (-15), enrolled vendor (-6), caller
     * package (-1), whitelist (-7), the local cache when reAuthen is true, then the authenticator
     * signature (-13).
     */
    @Override
    public void getToken(ContextInfo cxtInfo, boolean reAuthen, IGenericSSOCallback ssoCallBack) {
        try {
            if (!isNetworkAvailable()) {
                Log.d("GenericSSOService", "In getToken: Checking networking connection - Failed.");
                if (ssoCallBack != null) {
                    ssoCallBack.onFail(-15);
                    return;
                }
                return;
            }
            int containerId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo);
            RequestConfigDocument configDoc = getSSOConfigForUserId(containerId);
            if (configDoc.getEnrolledSSOVendor() == null) {
                Log.d("GenericSSOService", "In getToken: the SSO Vendor is not registered");
                if (ssoCallBack != null) {
                    ssoCallBack.onFail(-6);
                    return;
                }
                return;
            }
            // The caller is identified by the binder peer's pid.
            int callingPid = Binder.getCallingPid();
            String callingApp = getPackageInfoForPid(callingPid, 0);
            if (isNullOrEmpty(callingApp)) {
                Log.d("GenericSSOService", "In getToken: cannot find the package name based on the pid " + callingPid);
                if (ssoCallBack != null) {
                    ssoCallBack.onFail(-1);
                    return;
                }
                return;
            }
            // Package-level config decides whitelisting, while the merged bundle built below
            // becomes the request sent to the authenticator.
            Bundle configdata = getConfigDataForPkgName(containerId, callingApp);
            if (!callingAppIsPermitted(callingPid, callingApp, configdata, containerId)) {
                Log.d("GenericSSOService", "In getToken: the callingApp " + callingApp + "is not permitted");
                if (ssoCallBack != null) {
                    ssoCallBack.onFail(-7);
                    return;
                }
                return;
            }
            Bundle authRequestdata = getConfigData(containerId, callingApp);
            if (reAuthen) {
                // A cached or refreshed token is delivered directly, without posting to the
                // handler.
                TokenInfo tempToken = getTokenFromLocalCache(cxtInfo, authRequestdata);
                if (tempToken != null) {
                    if (ssoCallBack != null) {
                        ssoCallBack.tokenInfoSuccess(tempToken);
                        Log.d("GenericSSOService", "In getToken: Getting a token successfully");
                        return;
                    }
                    return;
                }
            }
            if (!installedServiceIsPermitted(containerId, authRequestdata)) {
                Log.d("GenericSSOService", "In getToken: Fail to pass the service package cert check");
                if (ssoCallBack != null) {
                    ssoCallBack.onFail(-13);
                    return;
                }
                return;
            }
            // Message 2 carries the user id in arg1, the callback in obj and the request bundle as
            // data.
            Message msg = getHandler().obtainMessage(2);
            msg.arg1 = containerId;
            msg.obj = ssoCallBack;
            msg.setData(authRequestdata);
            getHandler().sendMessage(msg);
        } catch (NullPointerException n) {
            Log.e("GenericSSOService", "In getToken: null pointer exception in getToken", n);
        } catch (Exception e) {
            Log.e("GenericSSOService", "In getToken: Exception in getToken", e);
        }
    }


    @Override
    public String getEnrolledSSOVendor(ContextInfo cxtInfo) {
        // The permission check's result is passed straight to the user lookup.
        int containerId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(enforceKnoxSSOPermission(cxtInfo));
        return getEnrolledSSOVendor(containerId);
    }


    /**
     * Null when the document could not be loaded or no vendor is enrolled.
     */
    public String getEnrolledSSOVendor(int containerId) {
        RequestConfigDocument configDoc = getSSOConfigForUserId(containerId);
        return configDoc != null ? configDoc.getEnrolledSSOPackageName() : null;
    }


    @Override
    public Bundle getCustomerBrandInfo(ContextInfo cxtInfo) {
        // Only the enrolled authenticator may read brand data. Values are Base64-decoded back to
        // the bytes setCustomerBrandInfo stored and keyed by element name. Null on rejection or
        // error, including when nothing is enrolled.
        try {
            int containerId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo);
            int callingPid = Binder.getCallingPid();
            if (!vendorPermissionCheck(containerId, getPackageInfoForPid(callingPid, 0))) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In getCustomerBrandInfo: authenticator is not permitted to call this API");
                }
                return null;
            }
            RequestConfigDocument configDoc = getSSOConfigForUserId(containerId);
            Node configNode = configDoc.getEnrolledSSOVendor();
            Bundle b = new Bundle();
            for (Node customerBrandNode : getChildNodes(configNode)) {
                if (customerBrandNode.getNodeType() == 1 && customerBrandNode.getNodeName().equals("customerbrand")) {
                    for (Node innerNode : getChildNodes(customerBrandNode)) {
                        if (getAttributeNode(innerNode, "value") != null) {
                            Node valueNode = getAttributeNode(innerNode, "value");
                            byte[] valueBytes = Base64.decode(valueNode.getTextContent(), 0);
                            b.putByteArray(innerNode.getNodeName(), valueBytes);
                        }
                    }
                }
            }
            return b;
        } catch (Exception e) {
            Log.e("GenericSSOService", "In getCustomerBrandInfo: Exception", e);
            return null;
        }
    }


    @Override
    public int addAppTokenToGenericSSO(ContextInfo cxtInfo, String appPackageName, TokenInfo tokenInfo) {
        // -3 for an empty name and -1 for a caller failing vendorPermissionCheck; otherwise the
        // result of storing the app token.
        if (isNullOrEmpty(appPackageName)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In addAppTokenToGenericSSO: package name is null or empty string");
            }
            return -3;
        }
        int containerId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo);
        String callingPkg = getPackageInfoForPid(Binder.getCallingPid(), 0);
        if (!vendorPermissionCheck(containerId, callingPkg)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In addAppTokenToGenericSSO: authenticator is not permitted to call this API");
            }
            return -1;
        }
        return addAppTokenToSecureStorageForUser(containerId, appPackageName, tokenInfo);
    }


    @Override
    public TokenInfo getAppTokenFromGenericSSO(ContextInfo cxtInfo, String appPackageName) {
        // Null for an empty name or a rejected caller; otherwise the decrypted stored token for
        // that package.
        if (isNullOrEmpty(appPackageName)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In getAppTokenFromGenericSSO: appPkgName is null or empty string");
            }
            return null;
        }
        int containerId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo);
        int callingPid = Binder.getCallingPid();
        String callingPkg = getPackageInfoForPid(callingPid, 0);
        if (!vendorPermissionCheck(containerId, callingPkg)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In getAppTokenFromGenericSSO: authenticator is not permitted to call this API");
            }
            return null;
        }
        return getAppTokenFromSecureStorageForUser(containerId, appPackageName);
    }


    @Override
    public TokenInfo getUserAndDeviceCertFromGenericSSO(ContextInfo cxtInfo) {
        // Read of the decrypted shared certificates, allowed to the enrolled authenticator only.
        int containerId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo);
        int callingPid = Binder.getCallingPid();
        String callingPkg = getPackageInfoForPid(callingPid, 0);
        if (!vendorPermissionCheck(containerId, callingPkg)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In getUserAndDeviceCertFromGenericSSO: authenticator is not permitted to call this API");
            }
            return null;
        }
        return getUserAndDeviceCertificatesForUser(containerId);
    }


    @Override
    public int addUserAndDeviceCertToGenericSSO(ContextInfo cxtInfo, TokenInfo tokeninfo) {
        // Write of the certificate entries, allowed to the enrolled authenticator only; other keys
        // in the response are ignored.
        int containerId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo);
        String callingPkg = getPackageInfoForPid(Binder.getCallingPid(), 0);
        if (!vendorPermissionCheck(containerId, callingPkg)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In addUserAndDeviceCertToGenericSSO: authenticator is not permitted to call this API");
            }
            return -1;
        }
        return addUserAndDeviceCertificatesForUser(containerId, tokeninfo);
    }


    @Override
    public int addWhiteListPackages(ContextInfo cxtInfo, List<WhiteListPackage> pkgNameList) {
        // User taken from the checked context.
        ContextInfo cxtInfo2 = enforceKnoxSSOPermission(cxtInfo);
        if (cxtInfo2 == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In addWhiteListPackages: cxtInfo is null");
            }
            return -3;
        }
        int containerId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo2);
        return _addWhiteListPackages(cxtInfo2, pkgNameList, containerId);
    }


    public int addWhiteListPackages2(ContextInfo cxtInfo, List<WhiteListPackage> pkgNameList, int containerId) {
        // Used by the handler with an explicit user id rather than one resolved from the context.
        ContextInfo cxtInfo2 = enforceKnoxSSOPermission(cxtInfo);
        if (cxtInfo2 == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In addWhiteListPackages2: cxtInfo is null");
            }
            return -3;
        }
        return _addWhiteListPackages(cxtInfo2, pkgNameList, containerId);
    }


    @Override
    public int deleteWhiteListPackages(ContextInfo cxtInfo, List<String> packageNamesList) {
        // Return codes: -3 rejected context or empty list, -10 uid mismatch, -6 nothing enrolled,
        // -1 exception, and 0 on success, even when no listed package was found.
        ContextInfo cxtInfo2 = enforceKnoxSSOPermission(cxtInfo);
        if (cxtInfo2 == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In deleteWhiteListPackages: cxtInfo is null");
            }
            return -3;
        }
        int mdmUid = cxtInfo2.mCallerUid;
        int containerId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo2);
        if (!isCallingMDMMatch(containerId, mdmUid)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In deleteWhiteListPackages: MDM uid is not matched");
            }
            return -10;
        }
        if (cxtInfo2 == null || packageNamesList == null || packageNamesList.size() == 0) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In deleteWhiteListPackages: Invalid Parameters.");
            }
            return -3;
        } else if (getEnrolledSSOVendor(cxtInfo2) == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In deleteWhiteListPackages: No SSO Vendors have been enrolled.");
            }
            return -6;
        } else {
            try {
                RequestConfigDocument configDoc = getSSOConfigForUserId(containerId);
                Node ssoVendorNode = configDoc.getEnrolledSSOVendor();
                if (ssoVendorNode == null) {
                    if (GenericSSOConstants.DEBUG) {
                        Log.d("GenericSSOService", "In deleteWhiteListPackages: this sso vendor is not registered");
                    }
                    return -6;
                }
                // Names not on the whitelist are skipped. Because the whitelist is read again on
                // each pass, a repeated name is removed once.
                for (String pName : packageNamesList) {
                    Node tempNode = findNodeByAttribute(getWhitelistAppNode(ssoVendorNode), "clientpackagename", pName);
                    if (tempNode == null) {
                        if (GenericSSOConstants.DEBUG) {
                            Log.d("GenericSSOService", "In deleteWhiteListPackages: the package hasn't been whitelisted");
                        }
                    } else {
                        if (GenericSSOConstants.DEBUG) {
                            Log.d("GenericSSOService", "In deleteWhiteListPackages: package name is found in the whitelist of the given sso ssolution service");
                        }
                        ssoVendorNode.removeChild(tempNode);
                        if (GenericSSOConstants.DEBUG) {
                            Log.d("GenericSSOService", "In deleteWhiteListPackages: package name is removed from the whitelist of the given sso ssolution service");
                        }
                    }
                }
                // Saved once, and the allow-all setting is then turned off.
                updateCacheAndFile(containerId, configDoc);
                Log.d("GenericSSOService", "In deleteWhiteListPackages: removing whitelistall flag");
                boolean allwhite = setWhitelistAllAppsState(false, containerId);
                Log.d("GenericSSOService", "In deleteWhiteListPackages: return from remove whitelisting all apps(Remove log later) = " + allwhite);
                return 0;
            } catch (NullPointerException e) {
                Log.e("GenericSSOService", "In deleteWhiteListPackages: NullPointerException.", e);
                return -1;
            } catch (Exception e2) {
                Log.e("GenericSSOService", "In deleteWhiteListPackages: Exception.", e2);
                return -1;
            }
        }
    }


    @Override
    public int configureSSOByFile(ContextInfo cxtInfo, byte[] inputbyte) {
        // Public entry that resolves the user from the checked context; success turns the
        // allow-all setting off.
        ContextInfo cxtInfo2 = enforceKnoxSSOPermission(cxtInfo);
        if (cxtInfo2 == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In configureSSOByFile: cxtInfo is null");
            }
            return -3;
        }
        int containerId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo2);
        int retVal = _configureSSOByFile(cxtInfo2, inputbyte, containerId);
        if (retVal == 0) {
            Log.d("GenericSSOService", "In configureSSOByFile: success in unenrolling, removing whitelist");
            boolean allwhite = setWhitelistAllAppsState(false, containerId);
            Log.d("GenericSSOService", "In configureSSOByFile: return from remove whitelisting all apps = " + allwhite);
        } else {
            Log.d("GenericSSOService", "In configureSSOByFile: Failed to configure file = " + retVal);
        }
        return retVal;
    }


    /**
     * Runs on the handler thread for message 3. pluginId is used as the user id for binding and
     * connection lookup.
     */
    protected UserInfo acquireUserInfo(int pluginId, Bundle oauthdata) {
        try {
            Intent intent = getSSOServiceIntent(oauthdata.getString("servicepackagename"));
            if (intent == null) {
                Log.d("GenericSSOService", "In acquireUserInfo: cannot get SSO Service intent");
                return null;
            }
            bindToService(pluginId, intent);
            GenericSSOSupportSolution ssoService = getSSOService(pluginId);
            if (ssoService == null) {
                Log.d("GenericSSOService", "In acquireUserInfo: sso service is not ready to use");
                return null;
            }
            UserInfo info = ssoService.acquireUserInfo(new AuthenticationRequest(oauthdata.getString("servicepackagename"), oauthdata.getString("clientpackagename"), null, oauthdata, null));
            if (info != null) {
                return info;
            }
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In acquireUserInfo: Fail to get valid UserInfo from sso service");
                return null;
            }
            return null;
        } catch (NullPointerException n) {
            Log.e("GenericSSOService", "In acquireUserInfo: null pointer exception in getToken", n);
            return null;
        } catch (RemoteException r) {
            Log.e("GenericSSOService", "In acquireUserInfo: Remote Exception error", r);
            return null;
        } catch (Exception e) {
            Log.e("GenericSSOService", "In acquireUserInfo: Exception in getToken", e);
            return null;
        }
    }


    public Bundle getConfigDataForSSOVendorInternal(int containerId) {
        // Same-process callers only; any other caller gets SecurityException.
        if (Binder.getCallingPid() != Process.myPid()) {
            throw new SecurityException("Need to be system process");
        }
        return getConfigDataForSSOVendor(containerId);
    }


    @Override
    public int forceAuthenticate(ContextInfo cxtInfo) {
        // Return codes: -3 rejected context, -10 uid mismatch, -16 the authenticator did not
        // return 0, -1 exception, 0 success.
        ContextInfo cxtInfo2 = enforceKnoxSSOPermission(cxtInfo);
        if (cxtInfo2 == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In forceAuthenticate: cxtInfo is null");
            }
            return -3;
        }
        int mdmUid = cxtInfo2.mCallerUid;
        try {
            int containerId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo2);
            if (!isCallingMDMMatch(containerId, mdmUid)) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In forceAuthenticate: MDM uid is not matched");
                }
                return -10;
            }
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In forceAuthenticate: UserID = " + containerId);
            }
            long ident = Binder.clearCallingIdentity();
            int res = reAuthenInAuthenticator(containerId);
            Binder.restoreCallingIdentity(ident);
            if (res != 0) {
                Log.d("GenericSSOService", "In forceAuthenticate: Fail to clear authenticator's records");
                return -16;
            }
            // After the authenticator succeeds, stored app tokens of whitelisted packages and the
            // user certificate are removed; the result of that cleanup does not affect the return.
            clearUserCertAndAppToken(cxtInfo2);
            return res;
        } catch (Exception e) {
            Log.e("GenericSSOService", "In forceAuthenticate: Exception", e);
            return -1;
        }
    }


    /**
     * This method and the following authentication-config, verification, password and enforcement
     * methods pass their arguments unchanged to mEnterpriseId.
     */
    @Override
    public AuthenticationConfig getAuthenticationConfig(ContextInfo cxtInfo) {
        return mEnterpriseId.getAuthenticationConfig(cxtInfo);
    }


    @Override
    public AuthenticationConfig getAuthenticationConfigForContainer(int containerId) {
        return mEnterpriseId.getAuthenticationConfig(containerId);
    }


    @Override
    public TokenInfo verifyUserAuthentication(ContextInfo cxtInfo, String username, String identityData) {
        return mEnterpriseId.verifyUserAuthentication(cxtInfo, username, identityData);
    }


    @Override
    public TokenInfo performUserAuthentication(ContextInfo cxtInfo, AuthenticationConfig authConfigData) {
        return mEnterpriseId.performUserAuthentication(cxtInfo, authConfigData);
    }


    @Override
    public void validateUserAuthentication(ContextInfo cxtInfo, String userId, String token) {
        mEnterpriseId.validateUserAuthentication(cxtInfo, userId, token);
    }


    @Override
    public boolean resetPassword(ContextInfo cxtInfo) {
        return mEnterpriseId.resetPasswordByToken(cxtInfo);
    }


    @Override
    public boolean setUpdatedAuthenticationConfig(ContextInfo cxtInfo, AuthenticationConfig authConfigData) {
        return mEnterpriseId.setUpdatedAuthenticationConfig(cxtInfo, authConfigData);
    }


    @Override
    public int setAuthenticationConfig(ContextInfo cxtInfo, AuthenticationConfig authConfigData) {
        return mEnterpriseId.setAuthenticationConfig(cxtInfo, authConfigData);
    }


    @Override
    public int setAuthenticationConfigForContainer(AuthenticationConfig authConfigData, int clUserId) {
        return mEnterpriseId.setAuthenticationConfigForContainer(authConfigData, clUserId);
    }


    @Override
    public boolean isNetworkAuthenticationEnforced(ContextInfo cxtInfo) {
        return mEnterpriseId.isNetworkAuthenticationEnforced(cxtInfo);
    }


    @Override
    public void notifyToAddSystemService(String name, IBinder service) {
        // Registers the given binder with ServiceManager under name; any Throwable is logged
        // rather than passed back to the caller.
        try {
            ServiceManager.addService(name, service);
            android.util.Log.d("GenericSSOService", "Generic SSO service is added: " + name);
        } catch (Throwable e) {
            android.util.Log.e("GenericSSOService", "Failure add service" + e);
            e.printStackTrace();
        }
    }


    @Override
    public int removeAppTokenFromGenericSSO(ContextInfo cxtInfo, String pkgName) {
        // Allowed to the enrolled authenticator only: -3 for an empty name, -1 for a rejected
        // caller, otherwise the deletion result.
        if (isNullOrEmpty(pkgName)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In removeAppTokenFromGenericSSO: package name is null or empty string");
            }
            return -3;
        }
        int containerId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo);
        String callingPkg = getPackageInfoForPid(Binder.getCallingPid(), 0);
        if (!vendorPermissionCheck(containerId, callingPkg)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In removeAppTokenFromGenericSSO: authenticator is not permitted to call this API");
            }
            return -1;
        }
        return deleteAppTokenForUser(containerId, pkgName);
    }


    @Override
    public int removeUserAndDeviceCertFromGenericSSO(ContextInfo cxtInfo) {
        // Allowed to the enrolled authenticator only; removes both shared certificate nodes.
        int containerId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo);
        String callingPkg = getPackageInfoForPid(Binder.getCallingPid(), 0);
        if (!vendorPermissionCheck(containerId, callingPkg)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In removeUserAndDeviceCertFromGenericSSO: authenticator is not permitted to call this API");
            }
            return -1;
        }
        return deleteUserAndDeviceCertForUser(containerId);
    }


    @Override
    public WebServiceResponse processWebServiceRequest(ContextInfo cxtInfo, WebServiceRequest webRequestData) {
        // Synchronous, unlike getToken: the binder thread runs the checks, binds (possibly waiting
        // 20 s) and calls the authenticator directly. Every failure returns null.
        try {
            if (!isNetworkAvailable()) {
                android.util.Log.d("GenericSSOService", "In processWebServiceRequest: Checking networking connection - Failed.");
                return null;
            }
            int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo);
            int pid = android.os.Binder.getCallingPid();
            String callingPkg = getPackageInfoForPid(pid, 0);
            // Whitelisting is decided from package-level config, as in getToken.
            if (!callingAppIsPermitted(pid, callingPkg, getConfigDataForPkgName(userId, callingPkg), userId)) {
                if (GenericSSOConstants.DEBUG) {
                    android.util.Log.d("GenericSSOService", "In processWebServiceRequest: the callingApp " + callingPkg + "is not permitted");
                    return null;
                }
                return null;
            }
            Bundle appsData = getConfigData(userId, callingPkg);
            if (!installedServiceIsPermitted(userId, appsData)) {
                if (GenericSSOConstants.DEBUG) {
                    android.util.Log.d("GenericSSOService", "In processWebServiceRequest: Fail to pass the service package cert check");
                    return null;
                }
                return null;
            }
            Intent serviceIntent = getSSOServiceIntent(appsData.getString("servicepackagename"));
            if (serviceIntent == null) {
                if (GenericSSOConstants.DEBUG) {
                    android.util.Log.d("GenericSSOService", "In processWebServiceRequest: cannot get SSO Service intent");
                    return null;
                }
                return null;
            }
            bindToService(userId, serviceIntent);
            GenericSSOSupportSolution genericSSOServiceProvider = getSSOService(userId);
            if (genericSSOServiceProvider != null) {
                // The request carries the merged config together with the caller's web request.
                WebServiceResponse serviceResponse = genericSSOServiceProvider.acquireWebService(new AuthenticationRequest(appsData.getString("servicepackagename"), appsData.getString("clientpackagename"), null, appsData, webRequestData));
                if (serviceResponse == null) {
                    if (GenericSSOConstants.DEBUG) {
                        android.util.Log.d("GenericSSOService", "In processWebServiceRequest: Fail to acquire valid service response from sso service");
                        return null;
                    }
                    return null;
                }
                android.util.Log.d("GenericSSOService", "In processWebServiceRequest: serviceResponse don't have any fault");
                return serviceResponse;
            }
            android.util.Log.d("GenericSSOService", "In processWebServiceRequest: sso service is not ready to use");
            return null;
        } catch (NullPointerException npe) {
            android.util.Log.e("GenericSSOService", "In processWebServiceRequest: null pointer exception in getToken", npe);
            return null;
        } catch (RemoteException e) {
            android.util.Log.e("GenericSSOService", "In processWebServiceRequest: Remote Exception error", e);
            return null;
        } catch (Exception e2) {
            android.util.Log.e("GenericSSOService", "In processWebServiceRequest: Exception in getToken", e2);
            return null;
        }
    }


    @Override
    public void getUserInfo(ContextInfo cxtInfo, IGenericSSOCallback callBack) {
        // Same checks as getToken, without the cache step. The result is delivered from the
        // handler after message 3 is processed.
        try {
            if (!isNetworkAvailable()) {
                android.util.Log.d("GenericSSOService", "In getUserInfo: Checking networking connection - Failed.");
                if (callBack != null) {
                    callBack.onFail(-15);
                    return;
                }
                return;
            }
            int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo);
            Node vendorNode = getSSOConfigForUserId(userId).getEnrolledSSOVendor();
            if (vendorNode == null) {
                android.util.Log.d("GenericSSOService", "In getUserInfo: the SSO Vendor is not registered");
                if (callBack != null) {
                    callBack.onFail(-6);
                    return;
                }
                return;
            }
            int pid = android.os.Binder.getCallingPid();
            String callingPkg = getPackageInfoForPid(pid, 0);
            if (!callingAppIsPermitted(pid, callingPkg, getConfigDataForPkgName(userId, callingPkg), userId)) {
                android.util.Log.d("GenericSSOService", "In getUserInfo: the callingApp " + callingPkg + "is not permitted");
                if (callBack != null) {
                    callBack.onFail(-7);
                    return;
                }
                return;
            }
            Bundle appsData = getConfigData(userId, callingPkg);
            if (!installedServiceIsPermitted(userId, appsData)) {
                android.util.Log.d("GenericSSOService", "In getUserInfo: Fail to pass the service package cert check");
                if (callBack != null) {
                    callBack.onFail(-13);
                    return;
                }
                return;
            }
            Message ssoMsg = getHandler().obtainMessage(3);
            ssoMsg.arg1 = userId;
            ssoMsg.obj = callBack;
            ssoMsg.setData(appsData);
            getHandler().sendMessage(ssoMsg);
            // Logged once the message is queued, before the authenticator has answered.
            android.util.Log.d("GenericSSOService", "In getUserInfo: Getting user info successfully");
        } catch (Exception e) {
            android.util.Log.e("GenericSSOService", "In getUserInfo: exception in getUserInfo", e);
        }
    }


    @Override
    public List<String> getWhiteListPackages(ContextInfo cxtInfo) {
        // Returns the whitelisted package names in document order; null when nothing is enrolled
        // or on error.
        ContextInfo info = enforceKnoxSSOPermission(cxtInfo);
        int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(info);
        String vendor = getEnrolledSSOVendor(info);
        if (vendor == null) {
            if (GenericSSOConstants.DEBUG) {
                android.util.Log.d("GenericSSOService", "In getWhiteListPackages: No SSO Vendors have been enrolled.");
                return null;
            }
            return null;
        }
        try {
            NodeList nodeList = getSSOConfigForUserId(userId).getEnrolledSSOVendor().getChildNodes();
            List<String> whitelistPkgList = new ArrayList<>();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node nNode = nodeList.item(i);
                // Reads the live NodeList directly, which is fine here because nothing is removed
                // during the loop.
                if (nNode.getNodeType() == 1 && nNode.getNodeName().equals("whitelistpackage")) {
                    Node whitelistPkg = nNode.getAttributes().getNamedItem("clientpackagename");
                    String name = whitelistPkg.getTextContent();
                    whitelistPkgList.add(name);
                }
            }
            return whitelistPkgList;
        } catch (NullPointerException npe) {
            android.util.Log.e("GenericSSOService", "In getWhiteListPackages: NullPointerException.", npe);
            return null;
        } catch (Exception e) {
            android.util.Log.e("GenericSSOService", "In getWhiteListPackages: Exception.", e);
            return null;
        }
    }


    @Override
    public int unenrollSSOVendor(ContextInfo cxtInfo, String vendor) {
        // Public unenrollment for the checked context's user; success turns the allow-all setting
        // off.
        ContextInfo info = enforceKnoxSSOPermission(cxtInfo);
        if (info == null) {
            if (GenericSSOConstants.DEBUG) {
                android.util.Log.d("GenericSSOService", "In unenrollSSOVendor: cxtInfo is null");
            }
            return -3;
        }
        int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(info);
        int res = _unenrollSSOVendor(info, vendor, userId);
        if (res == 0) {
            android.util.Log.d("GenericSSOService", "In unenrollSSOVendor: success in unenrolling, removing whitelist");
            boolean rtVal = setWhitelistAllAppsState(false, userId);
            android.util.Log.d("GenericSSOService", "In unenrollSSOVendor: return from remove whitelisting all apps = " + rtVal);
        } else {
            android.util.Log.d("GenericSSOService", "In unenrollSSOVendor: Failed to unenroll = " + res);
        }
        return res;
    }


    @Override
    public int setCustomerBrandInfo(ContextInfo cxtInfo, Bundle brandInfo) {
        // Return codes: -3 for a rejected context, an empty bundle or an undecodable logo, -10 uid
        // mismatch, -6 nothing enrolled, -1 exception, 0 success.
        ContextInfo info = enforceKnoxSSOPermission(cxtInfo);
        if (info == null) {
            if (GenericSSOConstants.DEBUG) {
                android.util.Log.d("GenericSSOService", "In setCustomerBrandInfo: cxtInfo is null");
            }
            return -3;
        }
        int callerUid = info.mCallerUid;
        if (isNullOrEmpty(brandInfo)) {
            if (GenericSSOConstants.DEBUG) {
                android.util.Log.d("GenericSSOService", "In setCustomizedBrandingInfo: invalid parameters");
            }
            return -3;
        }
        try {
            int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(info);
            if (!isCallingMDMMatch(userId, callerUid)) {
                if (GenericSSOConstants.DEBUG) {
                    android.util.Log.d("GenericSSOService", "In setCustomerBrandInfo: MDM uid is not matched");
                }
                return -10;
            }
            if (GenericSSOConstants.DEBUG) {
                android.util.Log.d("GenericSSOService", "In setCustomizedBrandingInfo: UserID = " + userId);
            }
            String vendor = getEnrolledSSOVendor(info);
            if (vendor == null) {
                if (GenericSSOConstants.DEBUG) {
                    android.util.Log.d("GenericSSOService", "In setCustomizedBrandingInfo: No SSO Vendors have been enrolled.");
                }
                return -6;
            }
            RequestConfigDocument ssoConfig = getSSOConfigForUserId(userId);
            Node enrollmentNode = ssoConfig.getEnrolledSSOVendor();
            Document xmlDoc = ssoConfig.XMLDoc;
            // The customerbrand element is reused, so keys missing from this bundle keep their
            // earlier values.
            Element customerBrandElement = (Element) existedNode(enrollmentNode, "customerbrand");
            if (customerBrandElement == null) {
                customerBrandElement = xmlDoc.createElement("customerbrand");
                enrollmentNode.appendChild(customerBrandElement);
            }
            // The logo must decode as a bitmap
            if (brandInfo.containsKey("customer_brand_logo")) {
                // A logo that BitmapFactory cannot decode returns -3 before any value is written.
                byte[] bitmapInfo = brandInfo.getByteArray("customer_brand_logo");
                Bitmap mBitmap = BitmapFactory.decodeByteArray(bitmapInfo, 0, bitmapInfo.length);
                if (mBitmap == null) {
                    return -3;
                }
            }
            for (String brandInfoKey : brandInfo.keySet()) {
                // Values that are not byte arrays read as null and are skipped, as are empty
                // arrays.
                byte[] infoData = brandInfo.getByteArray(brandInfoKey);
                if (infoData != null && infoData.length > 0) {
                    // NO_WRAP Base64 keeps the value on one line; for example, 3 bytes encode to 4
                    // characters.
                    byte[] base64EncodedInfo = android.util.Base64.encode(infoData, 2);
                    Element ele = (Element) existedNode(customerBrandElement, brandInfoKey);
                    if (ele == null) {
                        ele = xmlDoc.createElement(brandInfoKey);
                        customerBrandElement.appendChild(ele);
                    }
                    String encodedKeyString = new String(base64EncodedInfo, "UTF-8");
                    ele.setAttribute("value", encodedKeyString);
                    if (GenericSSOConstants.DEBUG) {
                        android.util.Log.d("GenericSSOService", "In setCustomizedBrandingInfo:  <" + brandInfoKey + ":" + encodedKeyString + "> is added");
                    }
                }
            }
            updateCacheAndFile(userId, ssoConfig);
            return 0;
        } catch (NullPointerException e) {
            android.util.Log.e("GenericSSOService", "In setCustomizedBrandingInfo: NullPointerException", e);
            return -1;
        } catch (Exception e2) {
            android.util.Log.e("GenericSSOService", "In setCustomizedBrandingInfo: Exception", e2);
            return -1;
        }
    }


    @Override
    public void setGenericSSOConfig(int op, int type, GenericSSOConfig data) {
        // App id 1000 is the system uid in any user; every other caller gets SecurityException.
        int appId = android.os.UserHandle.getAppId(android.os.Binder.getCallingUid());
        if (appId == 1000) {
            Message ssoMsg = getHandler().obtainMessage(5);
            // op travels in arg1, which the handler reads as the calling uid, and type in arg2,
            // which it reads as the user id.
            ssoMsg.arg1 = op;
            ssoMsg.arg2 = type;
            ssoMsg.obj = data;
            getHandler().sendMessage(ssoMsg);
            return;
        }
        throw new SecurityException("Process should have system uid");
    }


    @Override
    public void systemReady() {
        // For each user whose id passes SemPersonaManager's isKnoxId or isLegacyClId and for which
        // mEnterpriseId.checkADCExist is true, the helper provisions a reset password token.
        UserManager userManager = (UserManager) this.mContext.getSystemService("user");
        List<android.content.pm.UserInfo> userList = userManager.getUsers();
        for (android.content.pm.UserInfo user : userList) {
            if ((SemPersonaManager.isKnoxId(user.id) || SemPersonaManager.isLegacyClId(user.id)) && mEnterpriseId.checkADCExist(user.id)) {
                android.util.Log.d("GenericSSOService", "systemReady: provision token for user " + user.id);
                mEnterpriseId.provisionResetPasswordToken(user.id);
            }
        }
    }


    public int unenrollSSOVendor2(ContextInfo cxtInfo, String vendor, int userId) {
        // Used by the handler to roll back an enrollment whose whitelist step failed; the user id
        // is explicit.
        ContextInfo info = enforceKnoxSSOPermission(cxtInfo);
        if (info == null) {
            if (GenericSSOConstants.DEBUG) {
                android.util.Log.d("GenericSSOService", "In unenrollSSOVendor2: cxtInfo is null");
            }
            return -3;
        }
        int res = _unenrollSSOVendor(info, vendor, userId);
        if (res == 0) {
            android.util.Log.d("GenericSSOService", "In unenrollSSOVendor2: success in unenrolling, removing whitelist");
            boolean rtVal = setWhitelistAllAppsState(false, userId);
            android.util.Log.d("GenericSSOService", "In unenrollSSOVendor2: return from remove whitelisting all apps = " + rtVal);
        } else {
            android.util.Log.d("GenericSSOService", "In unenrollSSOVendor2: Failed to unenroll = " + res);
        }
        return res;
    }


    @Override
    public void onPreAdminRemoval(int adminUid) {
        // Passes the admin uid to the helper, whereas onAdminRemoved passes a user id to the same
        // helper method.
        mEnterpriseId.onAdminRemoved(adminUid);
        android.util.Log.d("GenericSSOService", "Pre Admin removed" + adminUid);
    }


    @Override
    public void onAdminRemoved(int adminUid) {
        if (GenericSSOConstants.DEBUG) {
            android.util.Log.d("GenericSSOService", "In onAdminRemoved: Admin removed" + adminUid);
        }
        // Cleanup runs only when a vendor is enrolled for the admin's user and this admin's uid is
        // the stored mdmuid.
        int userId = UserHandle.getUserId(adminUid);
        try {
            String vendor = getEnrolledSSOVendor(userId);
            if (vendor == null) {
                if (GenericSSOConstants.DEBUG) {
                    android.util.Log.d("GenericSSOService", "In onAdminRemoved: Generic SSO was not used");
                }
            } else if (!isCallingMDMMatch(userId, adminUid)) {
                if (GenericSSOConstants.DEBUG) {
                    android.util.Log.d("GenericSSOService", "In onAdminRemoved: MDM uid is not matched");
                }
            } else {
                // Unlike unenrollment, a failed remote unregister is only logged, and local data
                // is removed anyway.
                if (unregisterByAuthenticator(userId) != 0 && GenericSSOConstants.DEBUG) {
                    android.util.Log.d("GenericSSOService", "In onAdminRemoved: Fail to clear records remotely");
                }
                requestConfigXMLDocs.delete(userId);
                tokenConfigXMLDocs.delete(userId);
                mEnterpriseId.onAdminRemoved(userId);
                String reqFilePath = getRequestConfigFilePath(userId);
                File configFile = new File(reqFilePath);
                if (configFile.exists()) {
                    configFile.delete();
                }
                String tokenFilePath = getTokenConfigFilePath(userId);
                File tokenCfgFile = new File(tokenFilePath);
                if (tokenCfgFile.exists()) {
                    tokenCfgFile.delete();
                }
                // The key fields are static and shared by all users, so clearing them makes the
                // next encrypt or decrypt for any user load the key again.
                mSecretKey = null;
                mKeyPair = null;
                sSecretKeyFromAndroidKeyStore = null;
                // Message 6 deletes stored key material on the handler thread if no other user
                // still has an enrolled vendor.
                Message ssoMsg = getHandler().obtainMessage(6);
                ssoMsg.arg1 = userId;
                getHandler().sendMessage(ssoMsg);
                cleanUpSSOConnections(userId);
            }
        } catch (SecurityException e) {
            android.util.Log.e("GenericSSOService", "In onAdminRemoved: SecurityException", e);
        } catch (Exception e2) {
            android.util.Log.e("GenericSSOService", "In onAdminRemoved: Exception", e2);
        }
    }


    @Override
    public void onAdminAdded(int uid) {
    }


    /**
     * Handles messages 2 (token), 3 (user info), 5 (apply config) and 6 (delete keys) on the
     * worker thread; other codes are ignored.
     */
    private final class GenericSSOHandler extends Handler {
        public GenericSSOHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // arg1 holds a user id for messages 2, 3 and 6 but the calling uid for message 5.
            int userId = msg.arg1;
            Bundle bundle = msg.getData();

            switch (msg.what) {
                // remove the SSO keys once no other user has an enrolled vendor
                case 6:
                    try {
                        boolean enrolledVendorExists = false;
                        List<android.content.pm.UserInfo> list = new ArrayList<android.content.pm.UserInfo>();
                        UserManager userManager =(UserManager)mContext.getSystemService(Context.USER_SERVICE);
                        if (userManager != null)
                            list = userManager.getUsers(true);
                        if (list != null && list.size() > 0) {
                            for (android.content.pm.UserInfo userInfo: list) {
                                int curId = userInfo.id;
                                if (curId == userId)
                                    continue;
                                // get the SSO configuration
                                RequestConfigDocument requestConfig = getSSOConfigForUserId(curId);
                                if (requestConfig != null) {
                                    if (requestConfig.getEnrolledSSOVendor() != null) {
                                        enrolledVendorExists = true;
                                        if(GenericSSOConstants.DEBUG) {
                                            Log.d("GenericSSOService", "In handleMessage: Enrolled vendor exists" + curId);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        if(!enrolledVendorExists) {
                            final long token = Binder.clearCallingIdentity();
                            // initKeyStore may pick or migrate the keystore first. If none loads,
                            // mKeystore is null and the type lookup throws into the catch.
                            initKeyStore();
                            if (mKeystore.getType().equalsIgnoreCase("timakeystore")) {
                                // On the TIMA keystore the AES entry is deleted; on
                                // AndroidKeyStore the RSA pair and the wrapped key file are
                                // deleted.
                                if (mKeystore.containsAlias("GenericSSOService")) {
                                    mKeystore.deleteEntry("GenericSSOService");
                                    Log.d("GenericSSOService", "In handleMessage: SecretKey is deleted from TIMAKeystore");
                                }
                            } else if (mKeystore.getType().equalsIgnoreCase("androidkeystore")) {
                                if (mKeystore.containsAlias("KnoxSSOKey")) {
                                    mKeystore.deleteEntry("KnoxSSOKey");
                                    File SSO_SecretKeyFilePath = new File(System.getProperty("program.root", "") + "/data/system/KnoxSSO_SCKF");
                                    SSO_SecretKeyFilePath.delete();

                                    if(GenericSSOConstants.DEBUG) {
                                        Log.d("GenericSSOService", "In handleMessage: KeyPair is deleted from AndroidKeyStore, and SecretKey file is deleted");
                                    }
                                }
                            }
                            Binder.restoreCallingIdentity(token);
                        }
                    } catch (SecurityException securityException) {
                        Log.e("GenericSSOService", "In handleMessage: SecurityException", securityException);
                    } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
                        Log.e("GenericSSOService", "In handleMessage: NoSuchAlgorithmException", noSuchAlgorithmException);
                    } catch (KeyStoreException keyStoreException) {
                        Log.e("GenericSSOService", "In handleMessage: KeyStoreException", keyStoreException);
                    } catch (IOException ioException) {
                        Log.e("GenericSSOService", "In handleMessage: IOException", ioException);
                    } catch (Exception exception) {
                        Log.e("GenericSSOService", "In handleMessage: Exception", exception);
                    }
                    break;
                case 2: {
                    try {
                        IGenericSSOCallback callback = (IGenericSSOCallback)msg.obj;
                        // Blocks this thread while binding and during the remote call; the token
                        // is passed to the callback but not stored.
                        TokenInfo tokenInfo = getTokenFromConfigData(userId, bundle);
                        if (callback != null) {
                            if (tokenInfo != null) {
                                callback.tokenInfoSuccess(tokenInfo);
                                Log.d("GenericSSOService", "In handleMessage: Getting a token successfully");
                            } else {
                                callback.onFail(-1);
                                Log.d("GenericSSOService", "In handleMessage: Failed to get a token");
                            }
                        }
                    } catch (RemoteException remoteException) {
                        Log.e("GenericSSOService", "In handleMessage: RemoteException", remoteException);
                    }
                } break;
                case 3: {
                    try {
                        IGenericSSOCallback callback = (IGenericSSOCallback)msg.obj;
                        // Blocks this thread in the same way; a null result is reported to the
                        // callback as -1.
                        UserInfo userInfo = acquireUserInfo(userId, bundle);
                        if (callback != null) {
                            if (userInfo != null)
                                callback.userInfoSuccess(userInfo);
                            else
                                callback.onFail(-1);
                        }
                    } catch (RemoteException re) {
                        Log.e("GenericSSOService", "In handleMessage: RemoteException", re);
                    }
                } break;
                // apply a GenericSSOConfig for the given user
                case 5: {
                    int ret = 0;
                    boolean usedFile = false;
                    GenericSSOConfig config = (GenericSSOConfig)msg.obj;
                    int callingUid = msg.arg1;
                    int userIdx = msg.arg2;
                    // The ContextInfo is built from the uid and user id, so the permission checks
                    // run for that admin in that user.
                    ContextInfo stContext = new ContextInfo(callingUid, userIdx);
                    // A config file takes precedence; in that case the package, signature, configs
                    // and whitelist fields of the config are not used.
                    if (config.getSSOConfigFile() != null) {
                        if(GenericSSOConstants.DEBUG) {
                            Log.d("GenericSSOService", "In handleMessage: Calling configureSSOByFile2");
                        }
                        ret = configureSSOByFile2(stContext, config.getSSOConfigFile(), userIdx);
                        usedFile = true;
                    } else {
                        if(GenericSSOConstants.DEBUG) {
                            Log.d("GenericSSOService", "In handleMessage: Calling enrollSSOVendor2");
                        }
                        ret = enrollSSOVendor2(stContext, config.getAuthenticatorPkgName(), config.getAuthenticatorPkgSignature(), config.getAuthenticatorConfig(), userIdx);
                    }

                    if (ret < 0) {
                        Log.d("GenericSSOService", "In handleMessage: Enrollment is failed.");
                    }

                    // Whitelisting follows only a successful package-based enrollment, and if it
                    // fails the enrollment is rolled back with unenrollSSOVendor2.
                    if (!usedFile && ret == 0 && config.getWhiteListPackages() != null) {
                        if(GenericSSOConstants.DEBUG) {
                            Log.d("GenericSSOService", "In handleMessage: getWhiteListPackages is not null");
                        }
                        int res = addWhiteListPackages2(stContext, config.getWhiteListPackages(), userIdx);
                        if (res < 0) {
                            Log.d("GenericSSOService", "In handleMessage: Add whitelist failed. Unenrolling.");
                            ret = unenrollSSOVendor2(stContext, config.getAuthenticatorPkgName(), userIdx);
                        }
                    }
                } break;
            }
        }
    };


    /**
     * Minimal SNTP client: it sends one 48-byte client request over UDP and derives the server
     * time from the four timestamps in the reply.
     */
    static class SntpClient {

        private static final String TAG = "SntpClient";

        /**
         * NTP port 123, client mode 3 and protocol version 3 go into the request's first byte and
         * destination.
         */
        private static final int NTP_PORT = 123;
        private static final int NTP_MODE_CLIENT = 3;
        private static final int NTP_VERSION = 3;

        private static final int NTP_PACKET_SIZE = 48;

        /**
         * Byte offsets of the originate, receive and transmit timestamps in the 48-byte packet;
         * each timestamp is 8 bytes of seconds and fraction.
         */
        private static final int ORIGINATE_TIME_OFFSET = 24;
        private static final int RECEIVE_TIME_OFFSET = 32;
        private static final int TRANSMIT_TIME_OFFSET = 40;

        private static final int REFERENCE_TIME_OFFSET = 16;

        /**
         * 70 years × 365 days plus 17 leap days is 25,567 days; times 86,400 s that is
         * 2,208,988,800 seconds between the 1900 and 1970 epochs.
         */
        private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

        private long mNtpTime;
        private long mNtpTimeReference;
        private long mRoundTripTime;

        /**
         * Reads a big-endian unsigned 32-bit value into a long.
         */
        private long read32(byte[] buffer, int offset) {
            byte b0 = buffer[offset];
            byte b1 = buffer[offset+1];
            byte b2 = buffer[offset+2];
            byte b3 = buffer[offset+3];

            // Undoes sign extension: byte 0xFF is -1 in Java, and (-1 & 0x7F) + 0x80 gives 255.
            int i0 = ((b0 & 0x80) == 0x80) ? (b0 & 0x7F) + 0x80 : b0;
            int i1 = ((b1 & 0x80) == 0x80) ? (b1 & 0x7F) + 0x80 : b1;
            int i2 = ((b2 & 0x80) == 0x80) ? (b2 & 0x7F) + 0x80 : b2;
            int i3 = ((b3 & 0x80) == 0x80) ? (b3 & 0x7F) + 0x80 : b3;

            return ((long)i0 << 24) + ((long)i1 << 16) + ((long)i2 << 8) + (long)i3;
        }

        /**
         * The fraction is in units of 2^-32 s. Example: 0x80000000 is half of 2^32, which gives
         * 500 ms.
         */
        private long readTimeStamp(byte[] buffer, int offset) {
            long seconds = read32(buffer, offset);
            long fraction = read32(buffer, offset + 4);
            return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
        }

        /**
         * Example: 1500 ms writes seconds 1 + 2,208,988,800 and a fraction of 500 × 2^32 / 1000 =
         * 0x80000000.
         */
        private void writeTimeStamp(byte[] buffer, int offset, long time) {
            long seconds = time / 1000L;
            long milliseconds = time - seconds * 1000L;
            seconds += OFFSET_1900_TO_1970;

            int pos = offset;
            buffer[pos++] = (byte)(seconds >> 24);
            buffer[pos++] = (byte)(seconds >> 16);
            buffer[pos++] = (byte)(seconds >> 8);
            buffer[pos++] = (byte)(seconds >> 0);

            long fraction = milliseconds * 0x100000000L / 1000L;
            buffer[pos++] = (byte)(fraction >> 24);
            buffer[pos++] = (byte)(fraction >> 16);
            buffer[pos++] = (byte)(fraction >> 8);
            // low-order bits of the fraction are filled with random data
            buffer[pos++] = (byte)(Math.random() * 255.0);
        }

        /**
         * Returns false on any failure, including no reply within timeout ms on receive; the
         * stored results change only on success.
         */
        public boolean requestTime(String host, int timeout) {
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                socket.setSoTimeout(timeout);
                InetAddress address = InetAddress.getByName(host);
                byte[] buffer = new byte[NTP_PACKET_SIZE];
                DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

                // First byte 3 | (3 << 3) = 27: client mode in the low 3 bits and version 3 above
                // them.
                buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

                long requestTime = System.currentTimeMillis();
                long requestTicks = SystemClock.elapsedRealtime();
                // The server copies this transmit time into the originate field of its reply,
                // which the offset calculation reads back.
                writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);

                socket.send(request);

                // The reply is received into the same buffer, overwriting the request.
                DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                socket.receive(response);
                long responseTicks = SystemClock.elapsedRealtime();
                // Response wall time is derived from the request time plus elapsed ticks, so a
                // device clock change during the exchange does not skew it.
                long responseTime = requestTime + (responseTicks - requestTicks);

                socket.close();

                long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
                long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
                long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
                long roundTripTime = responseTicks - requestTicks - (transmitTime - receiveTime);
                // Example: originate 1000, receive 1600, transmit 1610 and response 1020 after 20
                // ms elapsed give an offset of (600 + 590) / 2 = 595, a round trip of 20 − 10 =
                // 10, and mNtpTime 1615.
                long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime))/2;

                mNtpTime = responseTime + clockOffset;
                // Elapsed-time ticks at which mNtpTime was valid, so later times can be derived
                // without the device clock.
                mNtpTimeReference = responseTicks;
                mRoundTripTime = roundTripTime;
            } catch (Exception e) {
                if (GenericSSOConstants.DEBUG) {
                    Log.e(TAG, "In requestTime: Exception", e);
                }
                return false;
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }

            return true;
        }

        public long getNtpTime() {
            return mNtpTime;
        }

        public long getNtpTimeReference() {
            return mNtpTimeReference;
        }

        public long getRoundTripTime() {
            return mRoundTripTime;
        }
    }


    /**
     * Static, so it works directly on the static key fields shared by all instances.
     */
    static class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Dropping the in-memory keys on screen off forces the next encrypt or decrypt to
                // load them again through loadKey.
                sSecretKeyFromAndroidKeyStore = null;
                mSecretKey = null;
                mKeyPair = null;
                if (GenericSSOConstants.DEBUG)   Log.d("GenericSSOService", "In onReceive: Action Screen Off (keys are cleared from memory)");
            } else if (action.equals("android.security.STORAGE_CHANGED")) {
                if (GenericSSOConstants.DEBUG)   Log.d("GenericSSOService", "In onReceive: Action Credential Storage Changed");
                try {
                    KeyStore aKeyStore = KeyStore.getInstance("AndroidKeyStore");
                    aKeyStore.load(null);
                    // If the RSA pair is gone while the wrapped key file remains, the file can no
                    // longer be unwrapped, so it is deleted together with the token store of each
                    // user whose store is cached, since those values were encrypted with that key.
                    if (!aKeyStore.containsAlias("KnoxSSOKey")) {
                        File SSO_SecretKeyFilePath = new File(System.getProperty("program.root", "") + "/data/system/KnoxSSO_SCKF");
                        if (SSO_SecretKeyFilePath.exists()) {
                            SSO_SecretKeyFilePath.delete();
                            if (tokenConfigXMLDocs != null) {
                                // Walks backwards because deleting from the SparseArray shifts the
                                // later indexes.
                                for (int userIdx = tokenConfigXMLDocs.size() - 1; userIdx >= 0; userIdx--) {
                                    int userId = tokenConfigXMLDocs.keyAt(userIdx);
                                    tokenConfigXMLDocs.delete(userId);
                                    File ssoTokenFile = new File (System.getProperty("program.root", "") + "/data/system/users/" + userId + "/" + "ssotoken.xml" );
                                    ssoTokenFile.delete();
                                }
                            }
                            mSecretKey = null;
                            mKeyPair = null;
                            sSecretKeyFromAndroidKeyStore = null;
                            // Clearing mKeystore makes the next initKeyStore choose a keystore
                            // again.
                            mKeystore = null;
                        }
                    }
                } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
                    Log.e("GenericSSOService", "In onReceive --- Action Credential Storage Changed: NoSuchAlgorithmException", noSuchAlgorithmException);
                } catch (KeyStoreException keyStoreException) {
                    Log.e("GenericSSOService", "In onReceive --- Action Credential Storage Changed: KeyStoreException", keyStoreException);
                } catch (IOException ioException) {
                    Log.e("GenericSSOService", "In onReceive --- Action Credential Storage Changed: IOException", ioException);
                } catch (CertificateException certificateException) {
                    Log.e("GenericSSOService", "In onReceive --- Action Credential Storage Changed: CertificateException", certificateException);
                } catch (Exception exception) {
                    Log.e("GenericSSOService", "In onReceive --- Action Credential Storage Changed: General Exception", exception);
                }
            }
        }
    }



    /**
     * Wraps the token DOM with quick references: apptoken nodes indexed by packagename, plus the
     * two certificate nodes. update must follow each DOM edit, which updateCacheAndFile does.
     */
    static class TokenConfigDocument {
        HashMap<String, Node> tokens = null;
        Document XMLDoc = null;
        Node deviceCert = null;
        Node userCert = null;

        TokenConfigDocument(Document doc) {
            XMLDoc = doc;
            tokens = new HashMap<String, Node>();
            update();
        }

        private Node getDeviceCertificate() {
            return deviceCert;
        }

        /**
         * Null name gives null; otherwise the indexed apptoken node for that package, if any.
         */
        private Node getSSOTokenNode(String packageName) {
            if (packageName != null)
                return tokens.get(packageName);
            return null;
        }

        private Node getUserCertificate() {
            return userCert;
        }

        private void update() {
            try {
                updateToken();
            } catch (NullPointerException nullPointerException) {
                if(GenericSSOConstants.DEBUG) {
                    Log.e("GenericSSOService", "In update: Exception", nullPointerException);
                }
            } catch (Exception exception) {
                if(GenericSSOConstants.DEBUG) {
                    Log.e("GenericSSOService", "In update: Exception", exception);
                }
            }
        }

        /**
         * Rebuilds from scratch: a later apptoken for the same package replaces the earlier one in
         * the index, and the last certificate node of each kind wins. An apptoken without
         * packagename throws, and update catches it, leaving the index filled only up to that
         * node.
         */
        private void updateToken() {
            Node root = XMLDoc.getFirstChild();
            tokens.clear();
            deviceCert = null;
            userCert = null;
            NodeList nodeList = root.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); ++i) {
                Node nd = nodeList.item(i);
                if ((nd.getNodeType() == Node.ELEMENT_NODE)
                        && (nd.getNodeName().equals("apptoken"))) {
                    String key = nd.getAttributes()
                                    .getNamedItem("packagename").getTextContent();
                    tokens.put(key, nd);
                } else if (nd.getNodeType() == Node.ELEMENT_NODE
                        && nd.getNodeName().equals("devicecertificate")) {
                    deviceCert = nd;
                } else if (nd.getNodeType() == Node.ELEMENT_NODE
                        && nd.getNodeName().equals("usercertificate")) {
                    userCert = nd;
                }
            }
        }
    }


    /**
     * The first ssoprovider child of the root is taken as the enrolled vendor; any later ones are
     * ignored.
     */
    static class RequestConfigDocument {
        Document XMLDoc = null;
        private Node enrolledVendor = null;

        RequestConfigDocument(Document XMLDoc) {
            this.XMLDoc = XMLDoc;
            update();
        }

        /**
         * A vendor node without servicepackagename makes getNamedItem return null and this throws.
         */
        private String getEnrolledSSOPackageName() {
            if (enrolledVendor == null)
                return null;
            return enrolledVendor.getAttributes().getNamedItem("servicepackagename").getTextContent();
        }

        private Node getEnrolledSSOVendor() {
            return enrolledVendor;
        }

        private void update() {
            try {
                updateEnrolledSSOVendor();
            } catch (NullPointerException nullPointerException) {
                if(GenericSSOConstants.DEBUG) Log.e("GenericSSOService", "In update: Exception", nullPointerException);
            } catch (Exception exception) {
                if(GenericSSOConstants.DEBUG) Log.e("GenericSSOService", "In update: Exception", exception);
            }
        }

        private void updateEnrolledSSOVendor() {
            Node root = XMLDoc.getFirstChild();
            enrolledVendor = null;

            NodeList nodeList = root.getChildNodes();
            // A root with no children means no vendor is enrolled.
            if (nodeList == null || nodeList.getLength() == 0) {
                return;
            }
            for (int i = 0; i < nodeList.getLength(); ++i) {
                Node currentNode = nodeList.item(i);
                if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals("ssoprovider")) {
                    enrolledVendor = currentNode;
                    return;
                }
            }
        }
    }


    /**
     * Registers itself in mSSOInterfaceMap only once connected and removes itself on disconnect;
     * both callbacks release the bind wait in bindToService.
     */
    static class SSOServiceConnection implements
            ServiceConnection {
        private GenericSSOSupportSolution mService;
        private int mUserId;
        private Context mBindContext;


        public SSOServiceConnection(int userId) {
            mUserId = userId;
        }

        public GenericSSOSupportSolution getService() {
            return mService;
        }

        @Override
        public void onServiceConnected(ComponentName cName, IBinder boundService) {
            Log.d("GenericSSOService", "onServiceConnected SSOServiceConnection");
            // asInterface turns the raw binder into the authenticator interface used by the
            // request methods.
            mService = GenericSSOSupportSolution.Stub.asInterface(
                    boundService);
            // Remove then put replaces any earlier connection stored for the same user.
            mSSOInterfaceMap.remove(mUserId);
            mSSOInterfaceMap.put(mUserId, this);
            if (countDownLatch != null)
                countDownLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("GenericSSOService", "onServiceDisConnected SSOServiceConnection");
            mService = null;
            mSSOInterfaceMap.remove(mUserId);
            // Unbinding on disconnect stops this binding, so a restarted authenticator is reached
            // only by a new bind on the next request.
            if (mBindContext != null) {
                mBindContext.unbindService(this);
                mBindContext = null;
            }
            if (countDownLatch != null)
                countDownLatch.countDown();
        }
    }
}
