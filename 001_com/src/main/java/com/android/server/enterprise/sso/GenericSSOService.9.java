package com.android.server.enterprise.sso;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.container.AuthenticationConfig;
import com.samsung.android.knox.sso.authrequest.IGenericSSOCallback;
import com.samsung.android.knox.sso.common.GenericSSOConstants;
import com.samsung.android.knox.sso.common.IGenericSSO;
import com.samsung.android.knox.sso.common.TokenInfo;
import com.samsung.android.knox.sso.common.UserInfo;
import com.samsung.android.knox.sso.config.WhiteListPackage;
import com.samsung.android.knox.sso.serviceprovider.AuthenticationRequest;
import com.samsung.android.knox.sso.serviceprovider.GenericSSOSupportSolution;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import org.w3c.dom.Node;

public class GenericSSOService extends IGenericSSO.Stub implements EnterpriseServiceCallback {

    private static EnterpriseIdentity mEnterpriseId;
    private static KeyPair mKeyPair;

    @TargetApi(18)
    private byte[] wrap(Cipher keyCipher, SecretKey keyToWrap) throws GeneralSecurityException {
        keyCipher.init(3, mKeyPair.getPublic());
        return keyCipher.wrap(keyToWrap);
    }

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
            boolean allwhite = setWhitelistAllAppsState(false, containerId);
            Log.d("GenericSSOService", "In enrollSSOVendor: return from whitelisting all apps = " + allwhite);
        } else {
            Log.d("GenericSSOService", "In enrollSSOVendor: Failed to enroll = " + retVal);
        }
        return retVal;
    }

    public int enrollSSOVendorInternal(ContextInfo cxtInfo, String servicepackagename, String providername, Bundle ssopolicy, int containerId) {
        if (Binder.getCallingPid() != Process.myPid()) {
            throw new SecurityException("Need to be system process");
        }
        RequestConfigDocument configDoc = getSSOConfigForUserId(containerId);
        if (configDoc.getEnrolledSSOVendor() != null) {
            if (GenericSSOConstants.DEBUG) {
                Log.d("GenericSSOService", "In enrollSSOVendorInternal: there's already one sso vendor enrolled so user configuration is rejected.");
            }
            return -9;
        }
        int retVal = _enrollSSOVendor(cxtInfo, servicepackagename, providername, ssopolicy, containerId, false);
        if (retVal == 0) {
            Log.d("GenericSSOService", "In enrollSSOVendorInternal: success in enrolling, whitelisting all apps.");
            boolean allwhite = setWhitelistAllAppsState(true, containerId);
            Log.d("GenericSSOService", "In enrollSSOVendorInternal: return from whitelisting all apps = " + allwhite);
        }
        return retVal;
    }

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
            if (configDoc.getEnrolledSSOVendor() != null && authenticatorPkgName.equals(configDoc.getEnrolledSSOPackageName())) {
                int res = clearConfigAndTokenForAuthenticator(userId);
                if (res == 0) {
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
        int containerId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(enforceKnoxSSOPermission(cxtInfo));
        return getEnrolledSSOVendor(containerId);
    }

    public String getEnrolledSSOVendor(int containerId) {
        RequestConfigDocument configDoc = getSSOConfigForUserId(containerId);
        return configDoc != null ? configDoc.getEnrolledSSOPackageName() : null;
    }

    @Override
    public Bundle getCustomerBrandInfo(ContextInfo cxtInfo) {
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
        return 0;
    }

    @Override
    public TokenInfo getAppTokenFromGenericSSO(ContextInfo cxtInfo, String appPackageName) {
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
        return 0;
    }

    @Override
    public int addWhiteListPackages(ContextInfo cxtInfo, List<WhiteListPackage> pkgNameList) {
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
        if (Binder.getCallingPid() != Process.myPid()) {
            throw new SecurityException("Need to be system process");
        }
        return getConfigDataForSSOVendor(containerId);
    }

    @Override
    public int forceAuthenticate(ContextInfo cxtInfo) {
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
            clearUserCertAndAppToken(cxtInfo2);
            return res;
        } catch (Exception e) {
            Log.e("GenericSSOService", "In forceAuthenticate: Exception", e);
            return -1;
        }
    }

    @Override
    public AuthenticationConfig getAuthenticationConfig(ContextInfo cxtInfo) {
        return mEnterpriseId.getAuthenticationConfig(cxtInfo);
    }

    @Override
    public AuthenticationConfig getAuthenticationConfigForContainer(int containerId) {
        return mEnterpriseId.getAuthenticationConfig(containerId);
    }
}
