package com.android.server.enterprise.sso;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Log;

import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.application.ApplicationPolicy;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.sso.common.GenericSSOConstants;
import com.samsung.android.knox.sso.common.IGenericSSO;
import com.samsung.android.knox.sso.common.TokenInfo;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Binder implementation of IGenericSSO. It keeps per-user SSO vendor config and token documents
 * and binds to the vendor's service per user.
 */
public class GenericSSOService extends IGenericSSO.Stub implements
        EnterpriseServiceCallback {

    private static final Object SERVICECONNECTIONWAIT = new Object();
    private static CountDownLatch countDownLatch;
    /**
     * Keyed by user id. bindToService treats an existing key as already bound.
     */
    private static Map<Integer, SSOServiceConnection> mSSOInterfaceMap;

    private Context mContext;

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

        RequestConfigDocument requestConfigDocument = getSSOConfigForUserId(userId);
        Node existingAuthenticatorNode = requestConfigDocument
                .getEnrolledSSOVendor();

        String existingAuthenticator = getEnrolledSSOVendor(userId);
        Element ssoNode = null;
        // Only one vendor can be enrolled per user. A different vendorName returns -9, and the
        // same name falls through to re-enrollment. This check runs before the empty-name check,
        // so with a vendor already enrolled a null or empty vendorName returns -9, not -3.
        if (existingAuthenticatorNode != null
                && existingAuthenticator != null
                && !existingAuthenticator.equals(vendorName)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService",
                        "In _enrollSSOVendor: there's already one sso vendor enrolled");
            }
            return -9;
        }

        if (isNullOrEmpty(vendorName)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService",
                        "In _enrollSSOVendor: authenticator is null or empty");
            }
            return -3;
        }

        final long ident = Binder.clearCallingIdentity();
        ApplicationPolicy appPolicy = (ApplicationPolicy) EnterpriseDeviceManagerService
                .getPolicyService("application_policy");
        // Without the application policy service, the installed and signature checks are skipped
        // entirely.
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
            // The signature is compared only when one is given. A null or empty vendorSignature
            // accepts whatever certificate the package has.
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
            String mdmVendor = getEnrolledSSOVendor(mdmContextInfo);

            // This is the re-enroll path. The vendor enrolled by this MDM context matches
            // vendorName, so the existing ssoprovider node is reused and only the MDM with the
            // stored uid may change it (otherwise -10). All of its children except
            // "whitelistpackage" are dropped, including the old "vendorconfigs".
            if ((existingAuthenticatorNode != null && mdmVendor != null)
                    && mdmVendor.equals(vendorName)) {
                if (!isCallingMDMMatch(userId, mdmUid)) {
                    if (GenericSSOConstants.DEBUG)
                        Log.d("GenericSSOService",
                                "In _enrollSSOVendor: MDM uid is not matched");
                    return -10;
                }
                ssoNodeExist = true;
                NodeList childNodes = existingAuthenticatorNode.getChildNodes();
                // The child list is live, so walk it backwards while removing.
                for (int i = childNodes.getLength() - 1; i >= 0; i--) {
                    Node toAddChild = childNodes.item(i);
                    if (!toAddChild.getNodeName().equals("whitelistpackage")) {
                        existingAuthenticatorNode.removeChild(toAddChild);
                    }
                }
            } else {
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
                // The caller's uid is recorded here and is what isCallingMDMMatch checks on a
                // later re-enroll.
                ssoNode.setAttribute("mdmuid",
                        "" + mdmUid);
            }

            // A null or empty bundle adds no "vendorconfigs" node. On re-enroll this leaves the
            // provider with no vendor configs, because the old ones were removed above.
            if (!isNullOrEmpty(vendorConfigs)) {
                Element whiteList = requestConfigDocument.XMLDoc
                        .createElement("vendorconfigs");
                Iterator<String> it = vendorConfigs.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // getString returns null for absent or non-String values, so these are skipped
                    // along with empty strings.
                    if (!isNullOrEmpty(vendorConfigs.getString(key))) {
                        Element configElement;
                        Element existingConfigNode = (Element) existedNode(
                                whiteList, key);
                        if (existingConfigNode == null) {
                            // The bundle key becomes the element name, so a key that is not a
                            // valid XML name makes createElement throw a DOMException. The method
                            // then returns -1.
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
                    ssoNode.appendChild(whiteList);
                } else {
                    // The old vendor configs were removed above; append the
                    // new ones to the existing provider node.
                    existingAuthenticatorNode.appendChild(whiteList);
                }
            }

            if (!ssoNodeExist) {
                // The first child of the document is taken as the root that holds all providers.
                requestConfigDocument.XMLDoc.getFirstChild().appendChild(
                        ssoNode);
            }
            // Normalizing merges adjacent text nodes before the document is written out.
            requestConfigDocument.XMLDoc.getDocumentElement().normalize();

            // Save this updated DOM to persistent store.
            updateCacheAndFile(userId, requestConfigDocument);

            // Push the authenticator config, if requested.
            Bundle newAuthenticatorConfigs = getConfigDataForSSOVendor(userId);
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
            // Reached only when saving and the optional push both succeed.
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
        // Any exception while editing or saving gives -1.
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
        // The target user comes from the context, or the current user when the context gives none.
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
        // A missing token or response bundle returns -3 before the token document is read.
        if (tokenInfo == null || tokenInfo.getResponseBundle() == null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService",
                        "In addTokenToSecureStorageForUser: token to save is null");
            }
            return -3;
        }
        try {
            TokenConfigDocument tokenDoc = getTokenConfigForUserId(userId);

            // Both certificate nodes are created if missing, even when the response carries no
            // certificate keys, so an empty node may be saved.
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
                ssoTokenByApp.setAttribute("packagename", appName);
                tokenDoc.XMLDoc.getFirstChild().appendChild(ssoTokenByApp);
            }
            ssoTokenByApp.setAttribute("protocoltype", ""
                    + tokenInfo.getProtocolType());

            Bundle vendorResponse = tokenInfo.getResponseBundle();
            Set<String> keys = vendorResponse.keySet();
            for (String key : keys) {
                String value = vendorResponse.getString(key);
                // Only null values are skipped here, so empty strings are stored. The other two
                // token writers skip empty values as well.
                if (value == null) {
                    continue;
                }
                // Certificates go to their own nodes, everything else to the app token.
                if (key.startsWith("SAML_RESPONSE_USER_CERT")
                        || key.startsWith("OAUTH_RESPONSE_USER_CERT")) {
                    fillChildNodes(tokenDoc, userCert, key, value);
                } else if (key.startsWith("SAML_RESPONSE_DEVICE_CERT")
                        || key.startsWith("OAUTH_RESPONSE_DEVICE_CERT")) {
                    fillChildNodes(tokenDoc, deviceCert, key, value);
                } else {
                    fillChildNodes(tokenDoc, ssoTokenByApp, key, value);
                }
            }
            // The document is saved once, after all entries are written.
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
        // An empty appName is only logged, and the call still proceeds.
        if (isNullOrEmpty(appName)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService",
                        "In addTokenToGenericSSO: appPkgName is null or empty string");
            }
        }

        int userId = EnterpriseDeviceManagerService
                .getCallingOrCurrentUserId(contextInfo);

        // The caller is identified by the package of its calling pid. It must pass
        // vendorPermissionCheck for the user, otherwise the result is -1.
        String packageName = getPackageInfoForPid(Binder.getCallingPid(), 0);
        if (!vendorPermissionCheck(userId, packageName)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService",
                        "In addTokenToGenericSSO: authenticator is not permitted to call this API");
            }
            return -1;
        }

        // If the caller names its own package, only the user and device certificates are stored.
        // Any other appName stores only non-certificate entries, under that app's token node.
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
            // The protocol type is overwritten on every call, so the node keeps the latest
            // response's type.
            ssoTokenByApp.setAttribute("protocoltype", ""
                    + tokenInfo.getProtocolType());
            Bundle vendorResponse = tokenInfo.getResponseBundle();
            Set<String> keys = vendorResponse.keySet();
            for (String key : keys) {
                String value = vendorResponse.getString(key);
                // Null and empty values are skipped, so an existing entry is never overwritten
                // with an empty string.
                if (isNullOrEmpty(value)) {
                    continue;
                }

                // Certificate keys are skipped here and left to
                // addUserAndDeviceCertificatesForUser. Because the match is on prefix, any key
                // starting with one of these names counts as a certificate.
                if (key.startsWith("SAML_RESPONSE_USER_CERT")
                        || key.startsWith("OAUTH_RESPONSE_USER_CERT")
                        || key.startsWith("SAML_RESPONSE_DEVICE_CERT")
                        || key.startsWith("OAUTH_RESPONSE_DEVICE_CERT")) {
                    continue;
                }
                fillChildNodes(tokenDoc, ssoTokenByApp, key, value);
            }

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

            // Keys that are not certificate keys are ignored here, and app token entries are
            // untouched.
            for (String key : keys) {
                String value = vendorResponse.getString(key);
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
        SSOServiceConnection serviceConnection = new SSOServiceConnection(userId);

        // If the user already has an entry in the map, no new bind is made and the connection
        // object created above is discarded.
        if (mSSOInterfaceMap.containsKey(userId)) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService",
                        "In bindToService: The SSO Service is already bound");
            }
            return;
        }
        // Binds are serialized on this lock, so only one caller waits on the static latch at a
        // time.
        synchronized (SERVICECONNECTIONWAIT) {
            Log.d("GenericSSOService",
                    "In bindToService: Binding to the service...");
            // Bind to the SSO service
            UserHandle userHandle = new UserHandle(userId);
            // If the bind request is refused, the method returns without waiting.
            if (!mContext.bindServiceAsUser(serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE, userHandle)) {
                Log.e("GenericSSOService",
                        "In bindToService: Fail to bind to sso service");
                return;
            }

            try {
                // A fresh latch is created for every bind and shared through a static field. The
                // wait ends early only if the latch is counted down, and otherwise after 20000 ms
                // (20 s). Both a timeout and an interrupt are only logged, and the method returns
                // normally either way.
                countDownLatch = new CountDownLatch(1);
                boolean status = countDownLatch.await(
                        20000L,
                        TimeUnit.MILLISECONDS);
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
}
