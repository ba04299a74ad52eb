package com.android.server.enterprise.sso;
import android.content.Context;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseArray;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.sso.common.GenericSSOConstants;
import com.samsung.android.knox.sso.common.IGenericSSO;
import com.samsung.android.knox.sso.config.WhiteListPackage;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import javax.crypto.SecretKey;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GenericSSOService extends IGenericSSO.Stub implements EnterpriseServiceCallback {
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String COMMON_VALUE = "value";
    private static final int CONFIGURESSO = 5;
    private static final int DATA_KEY_LENGTH = 16;
    private static final int DELETE_KEYS = 6;
    private static final String ENCODING_UTF8 = "UTF_8";
    private static final String GENERIC_SSO_PERMISSION = "com.sec.enterprise.mdm.permission.MDM_SSO";
    private static final String GENERIC_SSO_PERMISSION_NEW = "com.samsung.android.knox.permission.KNOX_SSO";
    private static final String KEYSPEC_ALGORITHM = "AES";
    private static final String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";
    private static final String KEYWORD_CONFIGURATION = "configuration";
    private static final String KEYWORD_CUSTOMERBRAND = "customerbrand";
    private static final String KEYWORD_DEVICE_CERTIFICATE = "devicecertificate";
    private static final String KEYWORD_SSOPROVIDER = "ssoprovider";
    private static final String KEYWORD_TOKEN_APPPKGNAME = "packagename";
    private static final String KEYWORD_TOKEN_CACHE = "apptoken";
    private static final String KEYWORD_USER_CERTIFICATE = "usercertificate";
    private static final String KEYWORD_VENDORCONFIG = "vendorconfigs";
    private static final String KEYWORD_WHITELISTPACKAGE = "whitelistpackage";
    private static final String KEY_STORE_CERT_ALIAS = "KnoxSSOKey";
    private static final String KNOXSSO_CONF_DATA_FILENAME = "ssoconfig.xml";
    private static final String KNOXSSO_DATASYSTEM_DIR = "/data/system/";
    private static final String KNOXSSO_SECRETKEY_FILE = "KnoxSSO_SCKF";
    private static final String KNOXSSO_TMP_CONF_DATA_FILENAME = "tmpssoconfig.xml";
    private static final String KNOXSSO_TOKEN_FILENAME = "ssotoken.xml";
    private static final String KNOXSSO_USERX_SSOCONF_DIR = "/data/system/users/";
    private static final long NTP_CONNECTION_TIMEOUT = 2000;
    private static final int PKGCERT = 1;
    private static final int PKGNAME = 0;
    private static final Object SERVICECONNECTIONWAIT = new Object();
    private static final long SERVICE_CONNECTION_TIMEOUT = 20000;
    private static final String TAG = "GenericSSOService";
    private static final String TIMA_KEYSTORE = "TIMAKeyStore";
    private static final int TOKEN = 2;
    private static final int UNREGISTER = 1;
    private static final int USERINFO = 3;
    private static final String WRAP_ALGORITHM = "RSA/ECB/PKCS1Padding";
    private static CountDownLatch countDownLatch = null;
    private static CountDownLatch countDownLatchNTP = null;
    private static final Object mCacheLock = new Object();
    private static EnterpriseIdentity mEnterpriseId = null;
    private static KeyPair mKeyPair = null;
    private static KeyStore mKeystore = null;
    private static Key mSecretKey = null;
    private static final Object mSecretKeyLock = new Object();
    private static Map<Integer, SSOServiceConnection> mSSOInterfaceMap = new ConcurrentHashMap<>();
    private static SparseArray<RequestConfigDocument> requestConfigXMLDocs = null;
    private static SparseArray<TokenConfigDocument> tokenConfigXMLDocs = null;
    private static SecretKey sSecretKeyFromAndroidKeyStore = null;
    private Context mContext;
    private EnterpriseDeviceManager mEDM;
    private GenericSSOHandler mHandler;
    private HandlerThread mHandlerThread;
    private long initElapsedTime = -10000;
    private long initUTCTime = -10000;
    private String WHITELIST_ALL_APPS_STATE = "genericsso_whitelist_all_apps";
    private String UNENROLL_SSO_AD_AUTHENTICATOR = "genericsso_unenroll_ad_authenticator";

    public GenericSSOService(Context context) {
        this.mContext = context;
        // These static caches are replaced every time an instance is built. They must exist before
        // the two init calls below, which both take the current user id.
        requestConfigXMLDocs = new SparseArray();
        tokenConfigXMLDocs = new SparseArray();
        initRequestConfigDoc(getUserId());
        initTokenConfigDoc(getUserId());
        if (GenericSSOConstants.DEBUG) {
            Log.d(TAG, "In GenericSSOService: registerReceiverForKeyClear");
        }
        registerReceiverForKeyClear();
        // Static field, so building a later instance replaces the identity used by every instance.
        mEnterpriseId = new EnterpriseIdentity(this.mContext);
        Log.d(TAG, "In GenericSSOService: Generic SSO Service start");
    }

    // Adds each not yet registered package, with its signature and config parameters, under the enrolled SSO vendor node.
    private int _addWhiteListPackages(ContextInfo cxtInfo, List<WhiteListPackage> whiteListPackage, int userId) {
        if (cxtInfo == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d(TAG, "In _addWhiteListPackages: cxtInfo is null");
            }
            // Return codes used here: -3 for bad input, -10 when the caller is not the MDM for
            // this user, -6 when no vendor is enrolled, -1 for any exception, and 0 on success.
            return -3;
        }
        int callerUid = cxtInfo.mCallerUid;
        // Only the caller whose uid matches the MDM for userId may change this user's whitelist.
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
                RequestConfigDocument enrolledSSOVendorNode = getSSOConfigForUserId(userId);
                Node enrolledSSOVendorNodeObj = enrolledSSOVendorNode.getEnrolledSSOVendor();
                for (WhiteListPackage wlp : whiteListPackage) {
                    // Fetched again on every pass, after the previous pass may have appended a
                    // node, so the duplicate check below uses the vendor node's current children.
                    ArrayList<Node> whitelistedPackages = getWhitelistAppNode(enrolledSSOVendorNodeObj);
                    if (wlp.getPackageName() == null) {
                        if (GenericSSOConstants.DEBUG) {
                            Log.d(TAG, "In _addWhiteListPackage: Invalid Parameters. Package Name or Certificate is null");
                        }
                        // A null package name stops the whole call with -3. This happens before
                        // updateCacheAndFile runs for this call.
                        return -3;
                    }
                    Map<String, String> configMap = wlp.getConfigMap();
                    // A package that is already registered is skipped without error. Its existing
                    // signature and parameters are left as they are, and it does not change the
                    // return code.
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
                        // The signature is optional. When it is null or empty, the attribute is
                        // left out instead of being written as an empty value.
                        if (!isNullOrEmpty(wlp.getSignature())) {
                            whitelistpkg.setAttribute("clientpackagesignature", wlp.getSignature());
                        } else if (GenericSSOConstants.DEBUG) {
                            Log.d(TAG, "In _addWhiteListPackage: the package signature hasn't been specified");
                        }
                        if (configMap != null) {
                            for (Map.Entry<String, String> e : configMap.entrySet()) {
                                // Entries with a null or empty value are dropped. Each key becomes
                                // an element name, so a key that is not a valid XML name makes
                                // createElement throw a DOMException. That exception is caught
                                // below and turns the call into -1.
                                if (!isNullOrEmpty((String) e.getValue())) {
                                    Element parameter = enrolledSSOVendorNode.XMLDoc.createElement((String) e.getKey());
                                    parameter.setAttribute("value", (String) e.getValue());
                                    whitelistpkg.appendChild(parameter);
                                    if (GenericSSOConstants.DEBUG) {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("In _addWhiteListPackage:  <");
                                        sb.append((String) e.getKey());
                                        sb.append(":");
                                        sb.append((String) e.getValue());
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
                // Written once after the loop, so all packages added in this call are saved
                // together.
                updateCacheAndFile(userId, enrolledSSOVendorNode);
                Log.d(TAG, "In _addWhiteListPackages: removing whitelistAll flag");
                // Adding an explicit whitelist switches off the whitelist-all-apps state. The
                // result is only logged, and the call returns 0 even if clearing fails.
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

}
