package com.android.server.enterprise.sso;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.UserHandle;
import android.security.KeyPairGeneratorSpec;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.adapterlayer.PackageManagerAdapter;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.sso.common.GenericSSOConstants;
import com.samsung.android.knox.sso.common.IGenericSSO;
import com.samsung.android.knox.sso.common.TokenInfo;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import javax.security.auth.x500.X500Principal;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GenericSSOService extends IGenericSSO.Stub implements EnterpriseServiceCallback {
    private Context mContext;
    private EnterpriseDeviceManager mEDM;
    private GenericSSOHandler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * Stores one token field as an encrypted "value" attribute on the first child of parentNode
     * named childName. The child is created if it does not exist. An empty originalVlue instead
     * removes that first child. Later children with the same name are never touched.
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
                // If encryption returns null, nothing is written. A child created just above stays
                // in the document without a "value" attribute, and the token reader skips such
                // children.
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
                parentNode.removeChild(childNodes.get(0));
            }
        } catch (Exception ex) {
            Log.e("GenericSSOService", ex.toString());
        }
    }

    /**
     * Returns the first element node whose attribute findBy equals value. Returns null for a null
     * list or when nothing matches.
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
     * Protocol types 1 and 3 both carry a SAML assertion, and type 2 carries an OAuth access
     * token. Any other type returns null.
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
     * Rebuilds a TokenInfo from the stored token node. Each child element's decrypted "value"
     * becomes a bundle entry keyed by the element name. Returns null when the package name is
     * empty, when no token exists, or on any exception. A non-numeric protocoltype attribute
     * therefore also yields null.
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
            authToken.setProtocolType(Integer.parseInt(tokenNode.getAttribute("protocoltype")));
            ArrayList<Node> childNodes = getChildNodes(tokenNode);
            Bundle tokenBundle = new Bundle();
            // Token values are stored encrypted in the "value" attribute of each child element
            for (Node node : childNodes) {
                if (node.getNodeType() != 1 || getAttributeNode(node, "value") == null) {
                    continue;
                }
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
     * Returns null for a null parent or empty key, and also when the attribute is absent.
     */
    private Node getAttributeNode(Node parentNode, String attributeKey) {
        if (parentNode == null || attributeKey == null || attributeKey.length() == 0) {
            return null;
        }
        return parentNode.getAttributes().getNamedItem(attributeKey);
    }

    /**
     * Node type 1 is ELEMENT_NODE, so text, whitespace and comment nodes are dropped. Returns an
     * empty list when there are no element children, and null only for a null parent or an
     * exception.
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
     * Like getChildNodes(Node), but keeps only elements whose tag equals tagName. Returns null for
     * an empty tagName.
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
     * Merges vendor-wide settings first and per-package settings second, so a package key
     * overrides a vendor key. For example, vendor "x"="a" plus package "x"="b" gives "x"="b". Null
     * values from either side are skipped. The result is never null, and is empty when both
     * sources are null or empty.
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
     * Collects settings from every whitelisted app entry whose clientpackagename equals aPkgname.
     * If several entries match, later ones overwrite earlier keys. Returns an empty bundle when
     * none match and null when there is no enrolled vendor. Any exception while reading also
     * returns null rather than a partial bundle.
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
     * Unlike the per-package lookup, this returns the bundle filled so far when an exception is
     * caught. With no enrolled vendor, the servicepackagename read throws, so the result is an
     * empty bundle, not null.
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
     * Has no exception handling, so a missing device certificate node or a child without a "value"
     * attribute throws to the caller. For an attribute node, getNodeValue returns the attribute's
     * value.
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
     * Fetched lazily and cached after the first non-null lookup.
     */
    private EnterpriseDeviceManager getEDM() {
        if (this.mEDM == null) {
            this.mEDM = (EnterpriseDeviceManager) this.mContext.getSystemService("enterprise_policy_new");
        }
        return this.mEDM;
    }

    /**
     * Uses the same protocol-type mapping as getAccessTokenByProtocolType. For OAuth the value is
     * the stored expires-in string as is.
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
     * Creates the handler thread lazily on first use. The calling identity is cleared around
     * creation so the thread is started under the service's own identity rather than the binder
     * caller's.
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
     * The argument is passed as the KeyStore type, not an entry alias. load(null) must run before
     * the store can be used. Returns null on any listed failure.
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
     * Runs under the service lock so two concurrent first calls cannot both find the alias missing
     * and each generate a key. Once created, the "KnoxSSOKey" pair is reused on every later call.
     * The self-signed certificate has serial 1 and subject CN=KnoxSSOKey, OU=<this package>.
     * Failures from the keystore propagate to the caller.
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
                // Field 1 is Calendar.YEAR, so the certificate is valid from now until 100 years
                // from now.
                endDate.add(1, 100);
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
            // The entry is cast to PrivateKeyEntry because an RSA pair generated under this alias
            // is stored as one. The public key is taken from its certificate.
            KeyStore.PrivateKeyEntry keyResult = (KeyStore.PrivateKeyEntry) keyStore.getEntry("KnoxSSOKey", null);
            PublicKey publicKey = keyResult.getCertificate().getPublicKey();
            PrivateKey privateKey = keyResult.getPrivateKey();
            KeyPair keyPair = new KeyPair(publicKey, privateKey);
            return keyPair;
        }
    }

    /**
     * Clears the calling identity so the package lookup, which may be for another user, runs with
     * the service's permissions. The finally block restores it on every return path, including the
     * error paths.
     */
    private String getPackageCertForPkgname(int userid, String aPkgname) {
        long identity = Binder.clearCallingIdentity();
        try {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In getPackageCertForPkgname: User id = " + userid);
            }
            PackageManagerAdapter packageManagerAdapter = PackageManagerAdapter.getInstance(this.mContext);
            // Flag 64 is PackageManager.GET_SIGNATURES. Without it, pkgInfo.signatures is not
            // filled in.
            PackageInfo pkgInfo = packageManagerAdapter.getPackageInfo(aPkgname, 64, userid);
            if (pkgInfo == null) {
                if (GenericSSOConstants.DEBUG) {
                    Log.d("GenericSSOService", "In getPackageCertForPkgname: pkgInfo is null");
                }
                return null;
            }
            Signature[] sig = pkgInfo.signatures;
            // Only the first non-null signature is returned, encoded by toCharsString. A package
            // with no usable signature yields null.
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
     * Type 0 returns the caller's package name. Type 1 returns that package's signing certificate,
     * looked up in the user that owns the pid. Any other type returns null.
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
     * processes, and the process name is returned as the package name. Returns null when no
     * process matches.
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
            // When the ActivityManager or its process list is unavailable, the iterator is null
            // and the resulting NullPointerException is caught below, returning null.
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityManager.RunningAppProcessInfo procInfo = (ActivityManager.RunningAppProcessInfo) it.next();
                if (procInfo.pid == pid) {
                    packageName = procInfo.processName;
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
}
