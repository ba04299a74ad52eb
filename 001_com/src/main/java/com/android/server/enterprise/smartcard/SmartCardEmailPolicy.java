/*
 * Stores and serves, per admin, container and email address, whether smart card authentication is
 * required for email and which encryption and signature certificate aliases apply, all as rows of
 * SmartCardEmailTable. Writers first pass the admin permission check and then touch only rows
 * keyed by the caller's uid, container and trimmed, lower-cased address. Readers use the same
 * normalization but look across every admin of the resolved user, so one admin's setting is
 * visible to all callers in that container. Aliases must attach to a row that requireCredentials
 * has created. When the user-wide count of enabled rows moves between zero and non-zero, an
 * authentication broadcast tells listeners the new state.
 */
package com.android.server.enterprise.smartcard;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.UserHandle;

import com.android.server.enterprise.EnterpriseContainerSubscriber;
import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.log.Log;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.sec.enterprise.knox.smartcard.policy.ISmartCardEmailPolicy;

import java.util.Iterator;
import java.util.List;

/**
 * Works both as the binder implementation of the policy interface and as a subscriber to admin and
 * container lifecycle events, reacting only to admin removal.
 */
public class SmartCardEmailPolicy extends ISmartCardEmailPolicy.Stub implements EnterpriseServiceCallback, EnterpriseContainerSubscriber {
    private static String TAG = "SmartCardEmailPolicy";
    private final Context mContext;
    private EnterpriseDeviceManager mEDM;
    private EdmStorageProvider mEdmStorageProvider;
    private int[] mEmailAccts;

    public SmartCardEmailPolicy(Context context) {
        this.mEDM = null;
        this.mEdmStorageProvider = null;
        this.mEmailAccts = new int[2];
        this.mContext = context;
        this.mEdmStorageProvider = new EdmStorageProvider(this.mContext);
    }

    /**
     * Clears the binder identity so the broadcast goes out as this service rather than as the
     * remote caller, then restores it. The intent carries only the enabled flag and is delivered
     * to the given user.
     */
    private void broadcastIntentAsUser(boolean enable, int sdId, int userId) {
        Intent intent = new Intent("edm.intent.action.smartcard.email.authentication");
        intent.addFlags(16777216);
        intent.putExtra("edm.intent.extra.smartcard.authentication.enabled", enable);
        long callingID = Binder.clearCallingIdentity();
        this.mContext.sendBroadcastAsUser(intent, new UserHandle(userId));
        Binder.restoreCallingIdentity(callingID);
    }

    /**
     * The returned ContextInfo, not the one passed in, supplies the caller uid and container that
     * every writer uses as its row key.
     */
    private ContextInfo enforcePermission(ContextInfo contextInfo) {
        return getEDM().enforceActiveAdminPermissionByContext(contextInfo, "android.permission.sec.MDM_SMARTCARD");
    }

    /**
     * Walks each admin uid of the user and queries that admin's rows for this email and container.
     * It returns the first non-null alias it meets, so when several admins hold one, admin list
     * order decides the winner. It returns null when no alias is stored or when storage throws.
     */
    private String getAliasName(String aliasType, int sdId, int userId, String emailAddress) {
        String aliasName = null;
        try {
            Iterator it = this.mEdmStorageProvider.getAdminLUidListAsUser(userId).iterator();
            while (it.hasNext()) {
                Long adminUid = (Long) it.next();
                ContentValues condition = new ContentValues();
                condition.put("EmailAddress", emailAddress);
                condition.put("containerID", Integer.valueOf(sdId));
                condition.put("adminUid", adminUid);
                String[] columns = new String[2];
                // The requested alias type picks which column is read, and the same name is then
                // used to pull the value out of each result row.
                if (aliasType.equals("encryptionCertificateAlias")) {
                    columns[0] = "encryptionCertificateAlias";
                } else if (aliasType.equals("signatureCertificateAlias")) {
                    columns[0] = "signatureCertificateAlias";
                }
                List<ContentValues> values = this.mEdmStorageProvider.getValuesList("SmartCardEmailTable", columns, condition);
                if (values != null && !values.isEmpty()) {
                    Iterator valueIt = values.iterator();
                    while (valueIt.hasNext()) {
                        ContentValues value = (ContentValues) valueIt.next();
                        aliasName = value.getAsString(columns[0]);
                        if (aliasName != null) {
                            return aliasName;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getAliasName() failed");
            return aliasName;
        }
        Log.w(TAG, "getAliasName() alias name =" + aliasName);
        return aliasName;
    }

    /**
     * Fetched lazily on first use and then cached in mEDM for later calls.
     */
    private EnterpriseDeviceManager getEDM() {
        if (this.mEDM == null) {
            this.mEDM = (EnterpriseDeviceManager) this.mContext.getSystemService("enterprise_policy_new");
        }
        return this.mEDM;
    }

    private int getEmailAcctCountAsUser(int sdId, int userId, String emailAddress) {
        int count = 0;
        try {
            Iterator it = this.mEdmStorageProvider.getAdminLUidListAsUser(userId).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Long adminUid = (Long) it.next();
                ContentValues condition = new ContentValues();
                condition.put("emailAuthEnabled", 1);
                condition.put("containerID", Integer.valueOf(sdId));
                condition.put("adminUid", adminUid);
                if (emailAddress != null) {
                    condition.put("EmailAddress", emailAddress);
                }
                count += this.mEdmStorageProvider.getCount("SmartCardEmailTable", condition);
            }
        } catch (Exception e) {
            Log.w(TAG, "getEmailAcctCountAsUser() failed");
            return count;
        }
        Log.w(TAG, "getEmailAcctCountAsUser() count =" + count);
        return count;
    }

    /**
     * True when any admin of the user has enabled authentication for any address in the container.
     */
    private boolean isAuthenticationEnabledAsUser(int sdId, int userId) {
        return getEmailAcctCountAsUser(sdId, userId, null) > 0;
    }

    /**
     * Turns legacy stored labels into their current names, for example "Key Management" becomes
     * "Encryption". Unknown labels come back unchanged, and null passes through.
     */
    private String migrationAliasName(String aliasName) {
        if (aliasName == null) {
            return aliasName;
        }
        String newAliasName = aliasName;
        if ("Key Management".equals(aliasName)) {
            newAliasName = "Encryption";
        } else if ("PIV Authentication".equals(aliasName)) {
            newAliasName = "Identity";
        } else if ("Digital Signature".equals(aliasName)) {
            newAliasName = "Signature";
        } else if ("Card Authentication".equals(aliasName)) {
            newAliasName = "Card ID";
        }
        return newAliasName;
    }

    @Override
    public String getSMIMEEncryptionCertificate(ContextInfo contextInfo, String emailAddress) {
        // A null address yields null without a storage read. The address is normalized so it
        // matches the form the writers store.
        if (emailAddress == null) {
            return null;
        }
        // No admin permission check runs here, so the alias comes from whichever admin of the user
        // stored one first.
        int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo);
        int sdId = contextInfo.mContainerId;
        return migrationAliasName(getAliasName("encryptionCertificateAlias", sdId, userId, emailAddress.trim().toLowerCase()));
    }

    @Override
    public String getSMIMESignatureCertificate(ContextInfo contextInfo, String emailAddress) {
        if (emailAddress == null) {
            return null;
        }
        int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo);
        int sdId = contextInfo.mContainerId;
        return migrationAliasName(getAliasName("signatureCertificateAlias", sdId, userId, emailAddress.trim().toLowerCase()));
    }

    @Override
    public boolean isAuthenticationEnabled(ContextInfo contextInfo) {
        Log.w(TAG, "isAuthenticationEnabled()");
        int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo);
        int sdId = contextInfo.mContainerId;
        // Counts enabled rows for every address, so one enabled row in the container is enough to
        // return true.
        return getEmailAcctCountAsUser(sdId, userId, null) > 0;
    }

    @Override
    public boolean isCredentialRequired(ContextInfo contextInfo, String emailAddress) {
        if (emailAddress == null) {
            return false;
        }
        int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(contextInfo);
        int sdId = contextInfo.mContainerId;
        // Unlike isAuthenticationEnabled, this narrows the count to the one normalized address,
        // still across all admins.
        return getEmailAcctCountAsUser(sdId, userId, emailAddress.trim().toLowerCase()) > 0;
    }

    @Override
    public void notifyToAddSystemService(String name, IBinder service) {
        // A failed registration is logged and swallowed, so the caller never sees the error.
        try {
            ServiceManager.addService(name, service);
            Log.d(TAG, "SmartcardEmail Policy service is added: " + name);
        } catch (Throwable e) {
            Log.e(TAG, "Failure add service" + e);
            e.printStackTrace();
        }
    }

    /**
     * Admin addition, the container lifecycle hooks and onPreAdminRemoval need no work here; only
     * onAdminRemoved reacts.
     */
    @Override
    public void onAdminAdded(int adminUid) {
    }

    @Override
    public void onAdminRemoved(int adminUid) {
        // Only container 0 is checked. The disable broadcast is sent only once no enabled row
        // is counted for that user.
        int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(new ContextInfo(adminUid));
        int sdId = 0;
        if (getEmailAcctCountAsUser(sdId, userId, null) == 0) {
            broadcastIntentAsUser(false, sdId, userId);
        }
    }

    @Override
    public void onContainerCreation(int containerId, int userId) {
    }

    @Override
    public void onContainerRemoved(int containerId, int userId) {
    }

    @Override
    public void onPreAdminRemoval(int adminUid) {
    }

    @Override
    public void onPreContainerRemoval(int containerId, int userId) {
    }

    @Override
    public boolean removeSMIMEEncryptionCertificate(ContextInfo contextInfo, String emailAddress) {
        ContentValues condition;
        // The permission check runs before the null test, so a caller without permission is
        // stopped even when it passes a null address.
        ContextInfo callerContextInfo = enforcePermission(contextInfo);
        EnterpriseDeviceManagerService.getCallingOrCurrentUserId(callerContextInfo);
        int sdId = callerContextInfo.mContainerId;
        if (emailAddress == null) {
            return false;
        }
        String emailAddress2 = emailAddress.trim().toLowerCase();
        try {
            condition = new ContentValues();
            condition.put("adminUid", Integer.valueOf(callerContextInfo.mCallerUid));
            condition.put("containerID", Integer.valueOf(sdId));
            condition.put("EmailAddress", emailAddress2);
            // Only the caller's own row is touched. With no row for this admin, container and
            // address, nothing is written and false is returned.
            if (this.mEdmStorageProvider.getCount("SmartCardEmailTable", condition) <= 0) {
                return false;
            }
            ContentValues values = new ContentValues();
            // Writing null clears just the alias column; the row and its emailAuthEnabled flag
            // stay, so credential requirements are unchanged.
            values.put("encryptionCertificateAlias", (String) null);
            return !this.mEdmStorageProvider.putValues("SmartCardEmailTable", values, condition) ? false : true;
        } catch (Exception e) {
            Log.w(TAG, "removeSMIMEEncryptionCertificate() failed");
            return false;
        }
    }

    @Override
    public boolean removeSMIMESignatureCertificate(ContextInfo contextInfo, String emailAddress) {
        ContentValues condition;
        // The permission check runs first, as in the encryption variant.
        ContextInfo callerContextInfo = enforcePermission(contextInfo);
        EnterpriseDeviceManagerService.getCallingOrCurrentUserId(callerContextInfo);
        int sdId = callerContextInfo.mContainerId;
        if (emailAddress == null) {
            return false;
        }
        String emailAddress2 = emailAddress.trim().toLowerCase();
        try {
            condition = new ContentValues();
            condition.put("adminUid", Integer.valueOf(callerContextInfo.mCallerUid));
            condition.put("containerID", Integer.valueOf(sdId));
            condition.put("EmailAddress", emailAddress2);
            // Like the encryption variant, this needs an existing row of the caller's and
            // otherwise fails without writing.
            if (this.mEdmStorageProvider.getCount("SmartCardEmailTable", condition) <= 0) {
                return false;
            }
            ContentValues values = new ContentValues();
            // Clears only the signature alias; the encryption alias and the enable flag are left
            // as they were.
            values.put("signatureCertificateAlias", (String) null);
            return !this.mEdmStorageProvider.putValues("SmartCardEmailTable", values, condition) ? false : true;
        } catch (Exception e) {
            Log.w(TAG, "removeSMIMESignatureCertificate() failed");
            return false;
        }
    }

    @Override
    public boolean requireCredentials(ContextInfo contextInfo, String emailAddress, boolean required) {
        ContentValues values;
        ContextInfo callerContextInfo = enforcePermission(contextInfo);
        int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(callerContextInfo);
        int sdId = callerContextInfo.mContainerId;
        if (emailAddress == null) {
            return false;
        }
        String emailAddress2 = emailAddress.trim().toLowerCase();
        try {
            ContentValues condition = new ContentValues();
            condition.put("adminUid", Integer.valueOf(callerContextInfo.mCallerUid));
            condition.put("containerID", Integer.valueOf(sdId));
            condition.put("EmailAddress", emailAddress2);
            // Taken before the write, across all admins and addresses, so the user-wide change can
            // be compared afterwards.
            int oldCount = getEmailAcctCountAsUser(sdId, userId, null);
            boolean saved;
            // An existing row of the caller's only has its flag updated. Otherwise a new row is
            // inserted.
            if (this.mEdmStorageProvider.getCount("SmartCardEmailTable", condition) > 0) {
                values = new ContentValues();
                values.put("emailAuthEnabled", Integer.valueOf(required ? 1 : 0));
                saved = this.mEdmStorageProvider.putValues("SmartCardEmailTable", values, condition);
            } else {
                // The condition map is reused as the insert payload, so the new row holds
                // adminUid, containerID and EmailAddress plus the flag.
                values = condition;
                values.put("emailAuthEnabled", Integer.valueOf(required ? 1 : 0));
                saved = this.mEdmStorageProvider.putValuesNoUpdate("SmartCardEmailTable", values);
            }
            // A failed write returns false before any broadcast.
            if (!saved) {
                return false;
            }
            int newCount = getEmailAcctCountAsUser(sdId, userId, null);
            // Broadcasts only on a transition of the user-wide state. For example, old 0 and new 1
            // sends enabled=true, old 1 and new 0 sends enabled=false, and old 2 and new 1 sends
            // nothing but still returns true.
            if (oldCount == 0 && newCount > 0) {
                broadcastIntentAsUser(true, sdId, userId);
                return true;
            } else if (oldCount <= 0 || newCount != 0) {
                return true;
            } else {
                broadcastIntentAsUser(false, sdId, userId);
                return true;
            }
        } catch (Exception e) {
            Log.w(TAG, "requireCredentials() failed");
            return false;
        }
    }

    @Override
    public boolean setForceSMIMEEncryptionCertificate(ContextInfo contextInfo, String emailAddress, String aliasName) {
        ContentValues condition;
        ContextInfo callerContextInfo = enforcePermission(contextInfo);
        int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(callerContextInfo);
        int sdId = callerContextInfo.mContainerId;
        if (emailAddress == null || aliasName == null) {
            return false;
        }
        String emailAddress2 = emailAddress.trim().toLowerCase();
        try {
            condition = new ContentValues();
            condition.put("adminUid", Integer.valueOf(callerContextInfo.mCallerUid));
            condition.put("containerID", Integer.valueOf(sdId));
            condition.put("EmailAddress", emailAddress2);
            // An alias can only attach to a row that requireCredentials has created; it never
            // creates one itself.
            if (this.mEdmStorageProvider.getCount("SmartCardEmailTable", condition) <= 0) {
                return false;
            }
            // Refuses to overwrite when any admin of the user already holds an encryption alias
            // for this address, so the old one must be removed first.
            if (getAliasName("encryptionCertificateAlias", sdId, userId, emailAddress2) != null) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("encryptionCertificateAlias", aliasName);
            // True only when the storage provider reports that the update succeeded.
            return !this.mEdmStorageProvider.putValues("SmartCardEmailTable", values, condition) ? false : true;
        } catch (Exception e) {
            Log.w(TAG, "setForceSMIMEEncryptionCertificate() failed");
            return false;
        }
    }

    @Override
    public boolean setForceSMIMESignatureCertificate(ContextInfo contextInfo, String emailAddress, String aliasName) {
        ContentValues condition;
        ContextInfo callerContextInfo = enforcePermission(contextInfo);
        int userId = EnterpriseDeviceManagerService.getCallingOrCurrentUserId(callerContextInfo);
        int sdId = callerContextInfo.mContainerId;
        if (emailAddress == null || aliasName == null) {
            return false;
        }
        String emailAddress2 = emailAddress.trim().toLowerCase();
        try {
            condition = new ContentValues();
            condition.put("adminUid", Integer.valueOf(callerContextInfo.mCallerUid));
            condition.put("containerID", Integer.valueOf(sdId));
            condition.put("EmailAddress", emailAddress2);
            // Same rule as the encryption setter: a row created earlier by requireCredentials must
            // exist.
            if (this.mEdmStorageProvider.getCount("SmartCardEmailTable", condition) <= 0) {
                return false;
            }
            // Fails when any admin of this user already has a signature alias for the address, not
            // just the caller.
            if (getAliasName("signatureCertificateAlias", sdId, userId, emailAddress2) != null) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("signatureCertificateAlias", aliasName);
            return !this.mEdmStorageProvider.putValues("SmartCardEmailTable", values, condition) ? false : true;
        } catch (Exception e) {
            Log.w(TAG, "setForceSMIMESignatureCertificate() failed");
            return false;
        }
    }

    @Override
    public void systemReady() {
    }
}
