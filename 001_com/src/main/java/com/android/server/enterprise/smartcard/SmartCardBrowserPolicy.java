/*
 * Serves the smart-card browser policy for device admins. It keeps two kinds of data in EDM
 * storage: a per-admin, per-container flag saying whether browser authentication is enabled, and a
 * table of client certificate aliases keyed by host URL and port. Enable and disable calls write
 * the caller's own flag, compare the combined state across all admins before and after the write,
 * and broadcast to the browser packages only when that combined state changed. The admin-removal
 * callbacks share the preAuthState map: onPreAdminRemoval records the state before removal, and
 * onAdminRemoved compares it with the state afterwards.
 */
package com.android.server.enterprise.smartcard;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Log;

import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.adapterlayer.PackageManagerAdapter;
import com.android.server.enterprise.content.SecContentProvider;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.SemPersonaManager;
import com.sec.enterprise.knox.smartcard.policy.ISmartCardBrowserPolicy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object acts as both the Binder stub for policy calls and the callback that receives service
 * registration and admin lifecycle events.
 */
public class SmartCardBrowserPolicy extends ISmartCardBrowserPolicy.Stub implements EnterpriseServiceCallback {

    private static String TAG = "SmartCardBrowserPolicy";
    private final Context mContext;
    private EnterpriseDeviceManager mEDM = null;
    private EdmStorageProvider mEdmStorageProvider = null;
    /**
     * Maps an admin id to the combined authentication state captured just before that admin's
     * removal. Access is synchronized on the map itself, and onAdminRemoved removes each entry
     * once it has used it.
     */
    private Map<Integer, Boolean> preAuthState = null;
    private PackageManager mPackageManager;
    private PackageManagerAdapter mPackageManagerAdapter;
    /**
     * Package that enableAuthentication installs into an existing persona user when the package is
     * already available to the calling user context.
     */
    private static String packageName = "com.chrome.deviceextras.samsung";

    @Override
    public void notifyToAddSystemService(String name, IBinder service) {

        // Any Throwable from registration is logged and swallowed, so the caller never sees a
        // failure.
        try {
            ServiceManager.addService(name, service);
            Log.d(TAG,"SmartcardBrowser Policy service is added: "+ name);
        } catch (Throwable e) {
            Log.e(TAG,"Failure add service"+ e);
            e.printStackTrace();
        }
    }


    /**
     * The EnterpriseDeviceManager is not resolved here; getEDM looks it up on first use.
     */
    public SmartCardBrowserPolicy(Context context) {

        mContext = context;
        mEdmStorageProvider = new EdmStorageProvider(mContext);
        preAuthState = new HashMap<Integer, Boolean>();
        mPackageManager = mContext.getPackageManager();
        mPackageManagerAdapter = PackageManagerAdapter.getInstance(mContext);
    }

    /**
     * Every writing method (enable, disable, set and remove alias) passes through this check and
     * then uses the returned ContextInfo rather than the one it was given.
     */
    private ContextInfo enforcePermission(ContextInfo cInfo) {
        return getEDM().enforceActiveAdminPermissionByContext(cInfo, "android.permission.sec.MDM_SMARTCARD");
    }

    /**
     * Looked up from the context on first call and cached in mEDM afterwards.
     */
    private EnterpriseDeviceManager getEDM() {
        if (mEDM == null) {
            mEDM = (EnterpriseDeviceManager)
                    mContext.getSystemService("enterprise_policy_new");
        }
        return mEDM;
    }

    /**
     * Returns true if any stored flag for the container is true, so authentication stays on while
     * any admin has it enabled. For example, stored values [false, true] give true. An empty list
     * or a storage exception gives false.
     */
    private boolean isAuthenticationEnabledAsUser(int containerId, int asUser) {

        boolean ret = false;
        try {
            List<Boolean> list = mEdmStorageProvider
                .getBooleanListAsUser(containerId, "SmartCardBrowserTable",
                    "browserAuthEnabled", asUser);
            for (Boolean value : list) {
                if (value == true) {
                    ret = true;
                    break;
                }
            }
        } catch(Exception e) {
            Log.w(TAG, "isAuthenticationEnabled() failed");
        }
        return ret;
    }

    @Override
    public boolean disableAuthentication(ContextInfo cInfo) {

        ContextInfo callerInfo = enforcePermission(cInfo);
        int callingUserId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(callerInfo);
        int cId = callerInfo.mContainerId;
        // The combined state is read before and after the write because it is an OR over all
        // admins. If admin A disables while admin B still has true, the state stays true and
        // nothing is broadcast.
        boolean result = false;
        try {
            boolean curAuthState = isAuthenticationEnabled(callerInfo);
            // Writes only the caller's own row, keyed by its uid and container; other admins'
            // flags are untouched.
            result = mEdmStorageProvider.putBoolean(callerInfo.mCallerUid, cId,
                    "SmartCardBrowserTable", "browserAuthEnabled", false);
            boolean newAuthState = isAuthenticationEnabled(callerInfo);
            if (newAuthState != curAuthState) {
                broadcastIntentAsUser(false, cId, callingUserId);
            }
            // Observers are notified whenever the write succeeds, even if the combined state did
            // not change.
            if (result) {
                SecContentProvider
                    .notifyPolicyChangesAsUser(mContext, "SmartCardBrowserPolicy/isAuthenticationEnabled",
                            callingUserId);
            }
        } catch (Exception e) {
            Log.w(TAG, "disableAuthentication() failed");
            result = false;
        }
        return result;
    }

    @Override
    public boolean enableAuthentication(ContextInfo cInfo) {
        ContextInfo callerInfo = enforcePermission(cInfo);
        int callingUserId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(callerInfo);
        int cId = callerInfo.mContainerId;
        boolean result = false;
        // Calling identity is cleared for the whole body so the persona lookup, package install
        // and broadcast run as this process; the finally block restores it on every path.
        long token = Binder.clearCallingIdentity();
        try {
            boolean curAuthState = isAuthenticationEnabled(callerInfo);
            result = mEdmStorageProvider.putBoolean(callerInfo.mCallerUid, cId,
                    "SmartCardBrowserTable", "browserAuthEnabled", true);
            boolean newAuthState = isAuthenticationEnabled(callerInfo);

            // Install the device extras package for the persona if the main user already has it
            SemPersonaManager mPersonaManager = (SemPersonaManager) mContext
                  .getSystemService("persona");
            // The package install below happens only when callingUserId is an existing persona and
            // the package is available in the current context.
            boolean isPersonaExist = mPersonaManager.exists(callingUserId);
            int returnCode = 0;
            if (isPersonaExist) {
                if(mPackageManager.isPackageAvailable(packageName)) {
                    Log.w(TAG,"packageAlreadyInstalled in main user is true");
                    Log.w(TAG," installExistingPackageForPersona "+ packageName+" for  "+callingUserId);
                    // A failed install is only logged; it does not change the value this method
                    // returns.
                    returnCode = mPackageManager.installExistingPackageAsUser(packageName, callingUserId);
                    if (returnCode != PackageManager.INSTALL_SUCCEEDED) {
                        Log.w(TAG," Failure to install package "+packageName+" package manager result code is "+ returnCode);
                    }
                }
            }

            // As in disableAuthentication, the broadcast is sent only when the combined state
            // flips, here from false to true.
            if (newAuthState != curAuthState) {
                broadcastIntentAsUser(true, cId, callingUserId);
            }
            if (result) {
                SecContentProvider
                    .notifyPolicyChangesAsUser(mContext, "SmartCardBrowserPolicy/isAuthenticationEnabled",
                            callingUserId);
            }
        } catch (Exception e) {
            Log.w(TAG, "enableAuthentication() failed");
            result = false;
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        return result;
    }

    @Override
    public boolean isAuthenticationEnabled(ContextInfo cInfo) {
        // This read path does no permission enforcement; it reports the combined state for the
        // caller's container and user.
        ContextInfo callerInfo = cInfo;
        int callingUserId  = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(callerInfo);
        return isAuthenticationEnabledAsUser(callerInfo.mContainerId, callingUserId);
    }

    @Override
    public boolean setClientCertificateAlias(ContextInfo cInfo, String hostUrl, int port, String alias) {
        ContextInfo callerInfo = enforcePermission(cInfo);
        int cId = callerInfo.mContainerId;
        int callingUserId  = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(callerInfo);
        // A null host or alias is rejected before any storage access.
        if ((hostUrl == null) || (alias == null)){
            return false;
        }
        // The host is trimmed and lowercased so that " MAIL.Host " and "mail.host" match the same
        // row. The alias is only trimmed, so its case is kept.
        hostUrl = hostUrl.trim().toLowerCase();
        alias = alias.trim();

        // The lookup covers every admin of the user, so if any admin already has an alias for this
        // container, host and port, the call fails. There is no overwrite; the existing entry must
        // be removed first.
        String storedAlias = getClientCertificateAliasAsUser(cId, callingUserId, hostUrl, port);
        Log.w(TAG, "setClientCertificateAlias() stored Alias is " + storedAlias);
        if (storedAlias != null) {
            return false;
        }
        Log.w(TAG, "setClientCertificateAlias() Inserting the alias: " + alias + " for hostURL:" + hostUrl + " and port:" + port);
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            values.put("adminUid", callerInfo.mCallerUid);
            values.put("containerID", cId);
            values.put("hostUrl", hostUrl);
            values.put("port", port);
            values.put("certAlias", alias);
            // Inserts a new row without updating any existing one; the duplicate check above is
            // what keeps one alias per host and port.
            result = mEdmStorageProvider.putValuesNoUpdate("SmartCardBrowserCertAliasTable",values);
            if (result) {
                SecContentProvider
                    .notifyPolicyChangesAsUser(mContext, "SmartCardBrowserPolicy/getClientCertificateAlias",
                            callingUserId);
            }
        } catch (Exception e) {
            Log.w(TAG, "setClientCertificateAlias() failed");
        }
        return result;
    }

    /**
    *  Returns the client certificate alias for the client authentication of the specified SSL/TLS connection.
    **/
    @Override
    public String getClientCertificateAlias(ContextInfo cInfo, String hostUrl, int port) {
        // Like isAuthenticationEnabled, this getter does not enforce the permission. The host is
        // normalized the same way as in setClientCertificateAlias so that lookups match stored
        // rows.
        int cId = cInfo.mContainerId;
        int callingUserId  = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cInfo);
        if (hostUrl == null) {
            return null;
        }
        hostUrl = hostUrl.trim().toLowerCase();
        return migrationAliasName(getClientCertificateAliasAsUser(cId, callingUserId, hostUrl, port));
    }

    /**
     * Maps four legacy alias names to current ones by exact, case-sensitive match: "PIV
     * Authentication" becomes "Identity", for example. Any other value, including null, is
     * returned unchanged.
     */
    private String migrationAliasName(String getAlias) {
        if(getAlias == null){
            return getAlias;
        }
        String setAlias = getAlias;
        if("Key Management".equals(getAlias)){
            setAlias = "Encryption";
        } else if ("PIV Authentication".equals(getAlias)){
            setAlias = "Identity";
        } else if ("Digital Signature".equals(getAlias)){
            setAlias = "Signature";
        } else if ("Card Authentication".equals(getAlias)){
            setAlias = "Card ID";
        }
        return setAlias;
    }

    private String getClientCertificateAliasAsUser(int containerId,
            int asUser, String hostUrl, int port) {
        String ret = null;
        try {
            // Admins are queried one by one in list order, each with a filter on uid, container,
            // host and port. The first non-null certAlias found is returned, so when several
            // admins match, the earlier one wins.
            List<Long> adminUidList = mEdmStorageProvider.getAdminLUidListAsUser(asUser);
            for (Long uid : adminUidList) {
                ContentValues cv = new ContentValues();
                cv.put("adminUid", uid);
                cv.put("containerID", containerId);
                cv.put("hostUrl", hostUrl);
                cv.put("port", port);
                List<ContentValues> values = mEdmStorageProvider.getValuesList("SmartCardBrowserCertAliasTable",
                    new String[] {"certAlias" }, cv);
                if (values == null || values.isEmpty()) {
                    continue;
                }
                for (ContentValues c : values) {
                    ret=c.getAsString("certAlias");
                    if (ret != null) {
                        return ret;
                    }
                }
            }
        } catch (Exception e) {
            // If an exception occurs partway through, the value found so far is returned, which is
            // null unless an alias was already read.
            Log.w(TAG, "getClientCertificateAliasAsUser() failed");
        }
        return ret;
    }

    /*
     *  Removes the client certificate alias for the client authentication of the specified SSL/TLS connection.
     */
    @Override
    public boolean removeClientCertificateAlias(ContextInfo cInfo, String hostUrl, int port) {
        // The filter includes the caller's uid, so only the caller's own alias can be removed. An
        // alias set by another admin still blocks setClientCertificateAlias for this host and
        // port.
        ContextInfo callerInfo = enforcePermission(cInfo);
        int cId = callerInfo.mContainerId;
        boolean ret=false;
        if (hostUrl == null) {
            return ret;
        }
        hostUrl = hostUrl.trim().toLowerCase();

        ContentValues cv = new ContentValues();
        cv.put("adminUid", callerInfo.mCallerUid);
        cv.put("containerID", cId);
        cv.put("hostUrl", hostUrl);
        cv.put("port", port);

        // Returns true only when matching rows existed and the delete actually removed at least
        // one of them.
        if ( mEdmStorageProvider.getCount("SmartCardBrowserCertAliasTable", cv) > 0) {
            if ( mEdmStorageProvider.delete("SmartCardBrowserCertAliasTable", cv) > 0) {
                // Observers are notified for the user derived from the caller's uid, not the user
                // from getCallingOrCurrentUserId used by the other methods.
                SecContentProvider.notifyPolicyChangesAsUser(mContext, "SmartCardBrowserPolicy/getClientCertificateAlias",
                        UserHandle.getUserId(callerInfo.mCallerUid));
                return true;
            }
        }

        return ret;
    }

    /**
     * Sends the same action and enabled flag to two browser packages, each as its own
     * package-targeted intent, to the given user. The identity is cleared so both sends run as
     * this process.
     */
    private void broadcastIntentAsUser(boolean value, int containerId, int asUser) {
        Intent intent = new Intent("edm.intent.action.smartcard.browser.authentication");
        intent.setPackage("com.sec.android.app.sbrowser");
        intent.putExtra("edm.intent.extra.smartcard.authentication.enabled", value);

        Intent intent1 = new Intent("edm.intent.action.smartcard.browser.authentication");
        intent1.setPackage("com.android.chrome");
        intent1.putExtra("edm.intent.extra.smartcard.authentication.enabled", value);

        long token = Binder.clearCallingIdentity();
        mContext.sendBroadcastAsUser(intent, new UserHandle(asUser));
        mContext.sendBroadcastAsUser(intent1, new UserHandle(asUser));
        Binder.restoreCallingIdentity(token);
    }

    @Override
    public void onAdminAdded(int aId) {

    }

    // broadcast the current authentication state if it differs from the one saved before removal,
    // or if no state was saved
    @Override
    public void onAdminRemoved(int aId) {
        // Always checks container 0. If a snapshot exists, say true before removal and false now,
        // the state changed and false is broadcast. If there is no snapshot, newAuthState is set
        // to the opposite of the current state, so the current state is always broadcast.
        ContextInfo cInfo = new ContextInfo(aId);
        int callingUserId  = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cInfo);
        boolean newAuthState = false;
        boolean curAuthState = false;
        synchronized (preAuthState) {
            curAuthState = isAuthenticationEnabledAsUser(0, callingUserId);
            if (preAuthState.containsKey(aId)) {
                newAuthState = preAuthState.get(aId);
                preAuthState.remove(aId);
            } else {
                if (curAuthState) {
                    newAuthState = false;
                } else {
                    newAuthState = true;
                }
            }
        }
        if (curAuthState != newAuthState) {
            broadcastIntentAsUser(curAuthState, 0, callingUserId);
        }

    }

    // remember the authentication state before the admin is removed
    @Override
    public void onPreAdminRemoval(int aId) {

        // Only the first snapshot per admin id is kept; a repeated call before onAdminRemoved
        // leaves the earlier value in place.
        ContextInfo cInfo = new ContextInfo(aId);
        int callingUserId  = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(cInfo);
        synchronized (preAuthState) {
            if (!preAuthState.containsKey(aId)) {
                preAuthState.put(aId, isAuthenticationEnabledAsUser(0, callingUserId));
            }
        }
    }

    @Override
    public void systemReady() {

    }
}
