package com.android.server.enterprise.sso;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.service.tima.ITimaService;
import android.service.tima.ITimaService$Stub;
import android.util.Log;
import android.util.SparseArray;

import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.sso.common.GenericSSOConstants;
import com.samsung.android.knox.sso.common.IGenericSSO;
import com.samsung.android.knox.sso.common.TokenInfo;
import com.samsung.android.knox.sso.serviceprovider.AuthenticationRequest;
import com.samsung.android.knox.sso.serviceprovider.GenericSSOSupportSolution;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Binder-side implementation of IGenericSSO. Key material, service connections and the per-user
 * config caches are static, so every instance shares them.
 */
public class GenericSSOService extends IGenericSSO.Stub implements EnterpriseServiceCallback {
    /**
     * Service connections keyed by user id, at most one per user.
     */
    private static Map<Integer, SSOServiceConnection> mSSOInterfaceMap;
    private static KeyPair mKeyPair;
    private static KeyStore mKeystore;
    private static Key mSecretKey;
    private static final Object mSecretKeyLock = new Object();
    private static SecretKey sSecretKeyFromAndroidKeyStore;
    /**
     * Parsed request config documents cached per user id. A missing entry triggers a load.
     */
    private static SparseArray<RequestConfigDocument> requestConfigXMLDocs;
    private static SparseArray<TokenConfigDocument> tokenConfigXMLDocs;
    private long initElapsedTime;
    /**
     * Negative sentinel meaning the time anchor is not yet set. See hasTokenExpired.
     */
    private long initUTCTime = -10000L;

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
        // Only protocol type 2 is read, from the OAUTH_RESPONSE_REFRESH_TOKEN key. Any other type
        // yields null.
        switch (protocolType) {
            case 2:
                return tokenBundle.getString("OAUTH_RESPONSE_REFRESH_TOKEN");
        }
        return null;
    }

    private String getRequestConfigFilePath(int userId) {
        // Per-user file under /data/system/users/<userId>/. For user 10 this is
        // /data/system/users/10/ssoconfig.xml.
        return new StringBuilder("/data/system/users/").append(userId).append("/").append("ssoconfig.xml").toString();
    }

    private RequestConfigDocument getSSOConfigForUserId(int userId) {
        try {
            // The per-user document is loaded lazily on first use. Any NullPointerException during
            // lookup or loading yields null to the caller instead of propagating.
            if (requestConfigXMLDocs.get(userId) == null) {
                initRequestConfigDoc(userId);
            }
            return requestConfigXMLDocs.get(userId);
        } catch (NullPointerException e) {
            Log.e("GenericSSOService", "In getSSOConfigForUserId: NullPointerException", e);
            return null;
        }
    }

    private GenericSSOSupportSolution getSSOService(int userId) {
        GenericSSOSupportSolution ssoService = null;
        // Returns null when no connection is recorded for the user. Callers treat that as the
        // service not being ready.
        if (mSSOInterfaceMap.containsKey(userId)) {
            SSOServiceConnection serviceConnection = mSSOInterfaceMap.get(userId);
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", new StringBuilder("In getSSOService: SSO service = ").append(serviceConnection.mUserId).toString());
            }
            ssoService = serviceConnection.getService();
        }
        return ssoService;
    }

    private Intent getSSOServiceIntent(String servicePackage) {
        try {
            Intent ssoIntent = new Intent();
            ssoIntent.setPackage(servicePackage);
            // The action is the package name plus a fixed suffix. For example, "com.example.sso"
            // becomes "com.example.sso.genericssoconnection". The explicit package limits
            // resolution to that package.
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

    @TargetApi(18)
    private final SecretKey getSecretKeyFromAndroidKeyStore() throws IOException, GeneralSecurityException {
        byte[] wrappedKey;
        // The static lock makes creation of the key file and the cached key happen once across all
        // callers.
        synchronized (mSecretKeyLock) {
            if (sSecretKeyFromAndroidKeyStore != null) {
            } else {
                SecretKey secret;
                mKeyPair = getKeyPairFromAndroidKeyStore();
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                File keyFile = new File("/data/system/KnoxSSO_SCKF");
                // If the key file already exists, the key is read from disk only. Otherwise a
                // fresh secret key is created, wrapped with the RSA key pair and written first.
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
                // The key is always read back and unwrapped, even right after it was written. The
                // returned key is therefore the one on disk, and a wrap or write problem shows up
                // here.
                wrappedKey = readKeyData(keyFile);
                sSecretKeyFromAndroidKeyStore = unwrap(c, wrappedKey);
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In getSecretKeyFromAndroidKeyStore: Finished reading SecretKey");
                }
            }
            return sSecretKeyFromAndroidKeyStore;
        }
    }

    private String getTempConfigFilePath(int userId) {
        // Lives in the same per-user directory as ssoconfig.xml, under a separate temporary name.
        return new StringBuilder("/data/system/users/").append(userId).append("/").append("tmpssoconfig.xml").toString();
    }

    private ITimaService getTimaService() {
        // Looks up the binder registered under "tima" and wraps it in the ITimaService interface.
        return ITimaService$Stub.asInterface(ServiceManager.getService("tima"));
    }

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
                // The service is looked up right after binding. If no connection for the user is
                // recorded yet, the request returns null instead of waiting.
                bindToService(userId, sSOServiceIntent);
                GenericSSOSupportSolution sSoneService = getSSOService(userId);
                if (sSoneService == null) {
                    Log.d("GenericSSOService", "In getTokenByRefreshToken: sso service is not ready to use");
                    refreshToken = null;
                } else {
                    String servicePackageName = request.getString("servicepackagename");
                    // The whole request bundle is passed through to the service provider along
                    // with the two package names.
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

    private String getTokenConfigFilePath(int userId) {
        // Per-user token store. For user 10 this is /data/system/users/10/ssotoken.xml.
        return new StringBuilder("/data/system/users/").append(userId).append("/").append("ssotoken.xml").toString();
    }

    private TokenConfigDocument getTokenConfigForUserId(int userId) {
        try {
            // Same lazy per-user loading as the request config. A NullPointerException yields
            // null.
            if (tokenConfigXMLDocs.get(userId) == null) {
                initTokenConfigDoc(userId);
            }
            return tokenConfigXMLDocs.get(userId);
        } catch (NullPointerException e) {
            Log.e("GenericSSOService", "In getTokenConfigForUserId: NullPointerException", e);
            return null;
        }
    }

    private TokenInfo getTokenFromConfigData(int userId, Bundle request) {
        try {
            Intent sSOServiceIntent = getSSOServiceIntent(request.getString("servicepackagename"));
            if (sSOServiceIntent == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In getTokenFromConfigData: cannot get SSO Service intent");
                }
                return null;
            }
            // Binds to the provider's service, then asks it for a new token for the client package
            // named in the request.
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

    private TokenInfo getTokenFromGenericSSO(ContextInfo contextInfo, String appPkgName) {
        if (isNullOrEmpty(appPkgName) && GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", "In getTokenFromGenericSSO: appPkgName is null or empty string");
        }
        int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo);
        // The calling package is resolved from the Binder calling pid, not from an argument.
        String packageInfoForPid = getPackageInfoForPid(Binder.getCallingPid(), 0);
        if (vendorPermissionCheck(userId, packageInfoForPid)) {
            // When the caller asks for its own package, it gets the shared user and device
            // certificate token. For any other package, it gets that package's cached app token.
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
            // The cached token is returned only if it has an access token and has not expired.
            // hasTokenExpired runs twice here, so its log lines appear twice and the clock can
            // move between the two calls.
            if (isNullOrEmpty(accessToken) || hasTokenExpired(mContextInfo, expireTime)) {
                // An empty access token whose expiry is still in the future returns null without
                // trying a refresh. Only an expired token, including one with unparseable expiry,
                // goes on to the refresh-token flow.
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

    private TokenInfo getUserAndDeviceCertificatesForUser(int mUserId) {
        int i;
        TokenInfo tokenInfo = new TokenInfo();
        Bundle tokenBundle = new Bundle();
        TokenConfigDocument tokenConfig = getTokenConfigForUserId(mUserId);
        Node userCert = tokenConfig.getUserCertificate();
        NodeList userCertAttributes;
        Node userCertAttribute;
        if (userCert != null) {
            userCertAttributes = userCert.getChildNodes();
            for (i = 0; i < userCertAttributes.getLength(); i++) {
                userCertAttribute = userCertAttributes.item(i);
                // Only DOM element nodes (type 1) with a name are read. Each one must carry a
                // "value" attribute, whose decrypted text becomes the bundle value under the
                // element name.
                if (userCertAttribute.getNodeType() == (short) 1 && !isNullOrEmpty(userCertAttribute.getNodeName())) {
                    tokenBundle.putString(userCertAttribute.getNodeName(), decrypt(userCertAttribute.getAttributes().getNamedItem("value").getNodeValue()));
                }
            }
        }
        Node deviceCert = tokenConfig.getDeviceCertificate();
        if (deviceCert != null) {
            userCertAttributes = deviceCert.getChildNodes();
            // The device certificate loop runs after the user loop, so a device element with the
            // same name overwrites the user entry in the bundle.
            for (i = 0; i < userCertAttributes.getLength(); i++) {
                userCertAttribute = userCertAttributes.item(i);
                if (userCertAttribute.getNodeType() == (short) 1 && !isNullOrEmpty(userCertAttribute.getNodeName())) {
                    tokenBundle.putString(userCertAttribute.getNodeName(), decrypt(userCertAttribute.getAttributes().getNamedItem("value").getNodeValue()));
                }
            }
        }
        // Returns null when neither certificate section gives any entry.
        if (isNullOrEmpty(tokenBundle)) {
            return null;
        }
        tokenInfo.setResponseBundle(tokenBundle);
        return tokenInfo;
    }

    private TokenInfo getUserCertificate(int mUserId) {
        TokenInfo token = new TokenInfo();
        Bundle userCerts = new Bundle();
        Node userCert = getTokenConfigForUserId(mUserId).getUserCertificate();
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

    private int getUserId() {
        int callingUid = Binder.getCallingUid();
        // The user id comes from the calling uid. For example, uid 1010123 gives user 10.
        int userId = UserHandle.getUserId(callingUid);
        if (GenericSSOConstants.DEBUG) {
            Log.d("GenericSSOService", new StringBuilder("In getUserId: The uid = ").append(callingUid).append(" and userId = ").append(userId).toString());
        }
        return userId;
    }

    private ArrayList<Node> getWhitelistAppNode(Node solutionNode) {
        if (solutionNode == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In getWhitelistAppNode: In getWhitelistAppNode: solution node is null");
            }
            return null;
        }
        if (GenericSSOConstants.DEBUG) {
            // The debug log reads the servicepackagename attribute, so the solution node is
            // expected to carry it.
            Log.d("GenericSSOService", "In getWhitelistAppNode: In getWhitelistAppNode: child node whitelistpackage is searched for " + solutionNode.getAttributes().getNamedItem("servicepackagename").getTextContent());
        }
        return getChildNodes(solutionNode, "whitelistpackage");
    }

    private boolean hasTokenExpired(ContextInfo contextInfo, String expireOn) {
        boolean checkFail = true;
        // initUTCTime starts at -10000, so the first call always runs setInitTime to anchor the
        // clock. After that, elapsed time since the anchor is added to the anchored UTC value.
        if (this.initElapsedTime < 0 || this.initUTCTime < 0) {
            setInitTime();
        }
        try {
            // This gives wall-clock time from the monotonic clock, so later changes to the device
            // clock do not shift it. For example, with initElapsedTime 5000, initUTCTime
            // 1700000000000 and elapsedRealtime 65000, the result is 1700000060000. expireOn must
            // use the same unit and epoch as initUTCTime.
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
            // A token is still valid at exactly its expiry instant. A null or non-numeric expireOn
            // throws here, is caught below, and leaves checkFail true, so unparseable expiry
            // counts as expired.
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

    private void initKeyStore() throws IOException, GeneralSecurityException, KeyStoreException, NoSuchAlgorithmException, Exception {
        if (mKeystore == null) {
            mKeystore = getInstanceOfKeyStore("TIMAKeyStore");
        }
        // Migration runs only when the active keystore is TIMA. The type check also skips it when
        // an earlier call already fell back to AndroidKeyStore.
        if (mKeystore != null && mKeystore.getType().equalsIgnoreCase("timakeystore")) {
            File filePath = new File("/data/system/KnoxSSO_SCKF");
            KeyStore androidKeystore = KeyStore.getInstance("AndroidKeyStore");
            androidKeystore.load(null);
            // Move a secret key left in AndroidKeyStore over to the TIMA keystore
            if (filePath.exists() && androidKeystore.containsAlias("KnoxSSOKey")) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In initKeyStore: Starting doing the migration from AndroidKeyStore to TIMA keystore");
                }
                // Loads or creates the AndroidKeyStore-wrapped key so it can be stored again as a
                // TIMA entry.
                mSecretKey = getSecretKeyFromAndroidKeyStore();
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In initKeyStore: Saving the secretKey to TIMA 3.0 KeyStore");
                }
                mKeystore.setKeyEntry("GenericSSOService", mSecretKey, "password_for_secret_key".toCharArray(), null);
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In initKeyStore: Cleaning up variables from memory, as well as keypair and keyfile from storage.");
                }
                // The cached key pair and unwrapped key are cleared, and the key file and alias
                // are deleted. The migration condition then no longer holds, so migration runs at
                // most once.
                mKeyPair = null;
                sSecretKeyFromAndroidKeyStore = null;
                filePath.delete();
                androidKeystore.deleteEntry("KnoxSSOKey");
            }
        }
        // Falls back to AndroidKeyStore only when no TIMA keystore instance could be obtained.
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
}
