package com.android.server.enterprise.sso;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.SparseArray;

import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.container.AuthenticationConfig;
import com.samsung.android.knox.sso.authrequest.IGenericSSOCallback;
import com.samsung.android.knox.sso.common.GenericSSOConstants;
import com.samsung.android.knox.sso.common.IGenericSSO;
import com.samsung.android.knox.sso.common.TokenInfo;
import com.samsung.android.knox.sso.config.GenericSSOConfig;
import com.samsung.android.knox.sso.serviceprovider.AuthenticationRequest;
import com.samsung.android.knox.sso.serviceprovider.GenericSSOSupportSolution;
import com.samsung.android.knox.sso.serviceprovider.WebServiceRequest;
import com.samsung.android.knox.sso.serviceprovider.WebServiceResponse;
import java.io.File;
import java.security.Key;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.SecretKey;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Binder entry point for generic SSO. Authentication calls are passed straight to mEnterpriseId.
 * Per-user request and token config documents are cached in static SparseArrays keyed by user id,
 * so every instance shares them. The key fields are also static.
 */
public class GenericSSOService extends IGenericSSO.Stub implements EnterpriseServiceCallback {
    private static Key mSecretKey;
    private static KeyPair mKeyPair;
    private static SecretKey sSecretKeyFromAndroidKeyStore;
    private static SparseArray<RequestConfigDocument> requestConfigXMLDocs;
    private static SparseArray<TokenConfigDocument> tokenConfigXMLDocs;
    private static EnterpriseIdentity mEnterpriseId;
    private Context mContext;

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
        // Throwable is caught so that a failed registration is only logged and never propagates
        // back to the caller.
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
        return 0;
    }

    @Override
    public int removeUserAndDeviceCertFromGenericSSO(ContextInfo cxtInfo) {
        return 0;
    }

    @Override
    public WebServiceResponse processWebServiceRequest(ContextInfo cxtInfo, WebServiceRequest webRequestData) {
        // Every failure path returns null, including the caught exceptions. A caller therefore
        // cannot tell a permission failure from a network or provider failure.
        try {
            if (!isNetworkAvailable()) {
                android.util.Log.d("GenericSSOService", "In processWebServiceRequest: Checking networking connection - Failed.");
                return null;
            }
            int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cxtInfo);
            // The calling package comes from the binder calling pid, not from cxtInfo. It must be
            // read on the binder thread that is handling this call.
            int pid = android.os.Binder.getCallingPid();
            String callingPkg = getPackageInfoForPid(pid, 0);
            // Checks run in this order: network, calling app, then the installed service package.
            // Only then is the service bound. A caller that fails a check never causes a bind.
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
            // Binding has just been requested. A null provider here means none is connected for
            // this user yet, and the request is not retried.
            GenericSSOSupportSolution genericSSOServiceProvider = getSSOService(userId);
            if (genericSSOServiceProvider != null) {
                // The authentication request carries the service and client package names from the
                // app's config bundle, together with the bundle itself and the web request.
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
        try {
            // On every early failure the callback is notified only when it is non-null. The
            // success path delivers results later through the handler, not from this method.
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
            // Message 3 carries the user id in arg1, the callback in obj and the app's config
            // bundle as data. The handler owns the callback from here on.
            Message ssoMsg = getHandler().obtainMessage(3);
            ssoMsg.arg1 = userId;
            ssoMsg.obj = callBack;
            ssoMsg.setData(appsData);
            getHandler().sendMessage(ssoMsg);
            android.util.Log.d("GenericSSOService", "In getUserInfo: Getting user info successfully");
        } catch (Exception e) {
            android.util.Log.e("GenericSSOService", "In getUserInfo: exception in getUserInfo", e);
        }
    }

    @Override
    public List<String> getWhiteListPackages(ContextInfo cxtInfo) {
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
            // Only the enrolled vendor's direct children are scanned. A vendor with no
            // whitelistpackage elements yields an empty list, not null.
            NodeList nodeList = getSSOConfigForUserId(userId).getEnrolledSSOVendor().getChildNodes();
            List<String> whitelistPkgList = new ArrayList<>();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node nNode = nodeList.item(i);
                // Node type 1 is the DOM ELEMENT_NODE. Text and comment children are skipped.
                if (nNode.getNodeType() == 1 && nNode.getNodeName().equals("whitelistpackage")) {
                    Node whitelistPkg = nNode.getAttributes().getNamedItem("clientpackagename");
                    // A whitelistpackage element without a clientpackagename attribute throws
                    // NullPointerException here. The whole call then returns null, not a partial
                    // list.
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
        ContextInfo info = enforceKnoxSSOPermission(cxtInfo);
        if (info == null) {
            if (GenericSSOConstants.DEBUG) {
                android.util.Log.d("GenericSSOService", "In unenrollSSOVendor: cxtInfo is null");
            }
            return -3;
        }
        int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(info);
        int res = _unenrollSSOVendor(info, vendor, userId);
        // The whitelist-all-apps state is cleared only when unenrolling returned 0. On failure it
        // is left as it was.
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
            // Only the MDM whose uid matches the enrolled one for this user may change branding.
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
            // An existing customerbrand element is reused, so repeated calls update one element
            // instead of adding siblings.
            Element customerBrandElement = (Element) existedNode(enrollmentNode, "customerbrand");
            if (customerBrandElement == null) {
                customerBrandElement = xmlDoc.createElement("customerbrand");
                enrollmentNode.appendChild(customerBrandElement);
            }
            // The logo must decode as a bitmap
            if (brandInfo.containsKey("customer_brand_logo")) {
                byte[] bitmapInfo = brandInfo.getByteArray("customer_brand_logo");
                Bitmap mBitmap = BitmapFactory.decodeByteArray(bitmapInfo, 0, bitmapInfo.length);
                if (mBitmap == null) {
                    return -3;
                }
            }
            // Keys whose value is not a non-empty byte array are skipped silently. Values are
            // never removed, so a key left out of a later call keeps its old value.
            for (String brandInfoKey : brandInfo.keySet()) {
                byte[] infoData = brandInfo.getByteArray(brandInfoKey);
                if (infoData != null && infoData.length > 0) {
                    // Flag 2 is Base64.NO_WRAP, which keeps the attribute on one line. For
                    // example, 5 input bytes become 8 characters including padding.
                    byte[] base64EncodedInfo = android.util.Base64.encode(infoData, 2);
                    // Each key becomes a child element named after the key. Setting the same key
                    // again overwrites its value attribute.
                    Element ele = (Element) existedNode(customerBrandElement, brandInfoKey);
                    if (ele == null) {
                        ele = xmlDoc.createElement(brandInfoKey);
                        customerBrandElement.appendChild(ele);
                    }
                    String encodedKeyString = new String(base64EncodedInfo, "UTF_8");
                    ele.setAttribute("value", encodedKeyString);
                    if (GenericSSOConstants.DEBUG) {
                        android.util.Log.d("GenericSSOService", "In setCustomizedBrandingInfo:  <" + brandInfoKey + ":" + encodedKeyString + "> is added");
                    }
                }
            }
            // The cache and file are written only after every key has been processed. An exception
            // before this point leaves the file unchanged.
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
        // App id 1000 is the system uid in any user. For example, uid 1001000 in user 10 gives app
        // id 1001000 % 100000 = 1000. All other callers get SecurityException.
        int appId = android.os.UserHandle.getAppId(android.os.Binder.getCallingUid());
        if (appId == 1000) {
            // Message 5 carries op in arg1, type in arg2 and the config in obj. The work runs
            // later on the handler, so this call returns before the config is applied.
            Message ssoMsg = getHandler().obtainMessage(5);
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
        UserManager userManager = (UserManager) this.mContext.getSystemService("user");
        List<android.content.pm.UserInfo> userList = userManager.getUsers();
        for (android.content.pm.UserInfo user : userList) {
            // Reset-password tokens are provisioned only for Knox or legacy container users for
            // which checkADCExist is true. Other users are skipped.
            if ((SemPersonaManager.isKnoxId(user.id) || SemPersonaManager.isLegacyClId(user.id)) && mEnterpriseId.checkADCExist(user.id)) {
                android.util.Log.d("GenericSSOService", "systemReady: provision token for user " + user.id);
                mEnterpriseId.provisionResetPasswordToken(user.id);
            }
        }
    }

    /**
     * Same as unenrollSSOVendor, except the target user is given explicitly instead of being
     * derived from the caller.
     */
    public int unenrollSSOVendor2(ContextInfo cxtInfo, String vendor, int userId) {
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
        mEnterpriseId.onAdminRemoved(adminUid);
        android.util.Log.d("GenericSSOService", "Pre Admin removed" + adminUid);
    }

    @Override
    public void onAdminRemoved(int adminUid) {
        if (GenericSSOConstants.DEBUG) {
            android.util.Log.d("GenericSSOService", "In onAdminRemoved: Admin removed" + adminUid);
        }
        // The admin uid maps to its user id, so the cleanup below applies to that user's config.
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
                // Remote records are cleared first, while the user's config is still cached and on
                // disk. A nonzero result does not stop the local cleanup.
                if (unregisterByAuthenticator(userId) != 0 && GenericSSOConstants.DEBUG) {
                    android.util.Log.d("GenericSSOService", "In onAdminRemoved: Fail to clear records remotely");
                }
                // Both cached documents are dropped before their files are deleted. This keeps
                // later reads from returning the removed config.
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
                // These key fields are static and shared by all users. Clearing them on one user's
                // admin removal affects every user.
                mSecretKey = null;
                mKeyPair = null;
                sSecretKeyFromAndroidKeyStore = null;
                // Message 6 with the user id in arg1 hands further per-user cleanup to the
                // handler. cleanUpSSOConnections then runs without waiting for it.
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
}
