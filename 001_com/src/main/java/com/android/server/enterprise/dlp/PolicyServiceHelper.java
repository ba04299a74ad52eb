/*
 * Helper for the data loss prevention policy service. It checks callers and admin permissions, and
 * forwards lock, expiry, extension and audit settings to the DLP system service or the partition
 * manager. It reads and writes per-container config and whitelists through the shared storage
 * helper. It can also rewrite launch intents for some document editors so they get a file URI.
 * When an MDM admin takes over a container's config, it reverts the clipboard and firewall
 * restrictions that were applied for the old whitelist, then reassigns ownership. Most privileged
 * calls drop the binder caller identity and restore it in a finally block.
 */
package com.android.server.enterprise.dlp;

import android.app.ActivityManager;
import android.app.ActivityManagerExt;
import android.app.AppGlobals;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.SparseLongArray;

import com.android.internal.util.ArrayUtils;
import com.android.server.DLPManagerService;
import com.android.server.EnterprisePartitionManager;
import com.android.server.enterprise.storage.EdmDLPStorageHelper;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.container.KnoxContainerManager;
import com.samsung.android.knox.dlp.DLPPackageInfo;
import com.samsung.android.knox.dlp.log.DLPLog;
import com.samsung.android.knox.net.firewall.Firewall;
import com.samsung.android.knox.net.firewall.FirewallResponse;
import com.samsung.android.knox.net.firewall.FirewallRule;
import com.samsung.android.knox.net.firewall.FirewallRuleTranslator;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * A process-wide singleton. Every instance method works on the context and storage helper passed
 * to the first getInstance call.
 */
public class PolicyServiceHelper {
    protected static final String DELIMITER = ",";
    protected static final int EMP_DLP_CMD_NOTIFY_DLP_FILE_OPEN = 4;
    protected static final int EMP_DLP_CMD_NOTIFY_PROCESS_DIED = 1;
    protected static final int EMP_DLP_CMD_SET_AUDITLOG_STATUS = 6;
    protected static final int EMP_DLP_CMD_SET_EXPIRY_AFTER = 3;
    protected static final int EMP_DLP_CMD_SET_EXTENSIONS = 5;
    protected static final int EMP_DLP_CMD_SET_FILE_EXPIRY = 2;
    /**
     * Declared here, but the permission check below passes its own literal list, which includes
     * the same string.
     */
    private static final String ENTERPRISE_DLP_PERMISSION_ONESDK = "com.samsung.android.knox.permission.KNOX_DLP_MGMT";
    private static final String TAG = "DLP_PolicyServiceHelper";
    /**
     * Set once under the class lock in getInstance and never reset.
     */
    private static PolicyServiceHelper _instance = null;
    /**
     * Package-name prefixes whose content URI launches may be rewritten in
     * checkLaunchIntentForAccessDLPInternal; matching is by startsWith, so related package names
     * match too.
     */
    private static final String[] ContentProviderRestrictingApps = {"com.microsoft.office", "com.hancom.office.editor", "com.infraware.office", "com.mobisystems.editor"};
    private Context mContext = null;
    private EdmDLPStorageHelper dlpHelper = null;
    /**
     * Filled lazily by getEDM on first use.
     */
    private EnterpriseDeviceManager mEDM;

    /**
     * Looked up on every call rather than cached, so each call gets whatever service is currently
     * registered.
     */
    private DLPManagerService getDLPManagerService() {
        return (DLPManagerService) ServiceManager.getService("dlp");
    }

    /**
     * Collects the package names of the given apps and removes them from the container's
     * clipboard-disable blacklist, so clipboard access is enabled again; returns the policy call's
     * result.
     */
    private boolean enableClipboard(KnoxContainerManager knoxContainerManager, List<AppIdentity> applist) {
        ApplicationPolicy appPolicy = knoxContainerManager.getApplicationPolicy();
        List<String> pkglist = new ArrayList<>();
        for (AppIdentity app : applist) {
            pkglist.add(app.getPackageName());
        }
        return appPolicy.removePackagesFromDisableClipboardBlackList(pkglist);
    }

    /**
     * Switches the container firewall off, then removes one DENY rule per app. Each rule is built
     * as wildcard device, address, port and direction around the package name. Returns false if
     * the firewall gives no response array.
     */
    private boolean enableNetwork(KnoxContainerManager knoxContainerManager, List<AppIdentity> applist) {
        Firewall firewall = knoxContainerManager.getFirewall();
        FirewallResponse status = firewall.enableFirewall(false);
        if (status != null) {
            DLPLog.d(TAG, "firewall.enableFirewall response: " + status.getResult() + "firewall.enableFirewall response message: " + status.getMessage());
        } else {
            DLPLog.d(TAG, "Firewall response is null");
        }
        List<String> rulesList = new ArrayList<>();
        int i = 0;
        for (AppIdentity app : applist) {
            // For package "com.example.app" this gives "*:*;*;com.example.app;*", whose part
            // before ':' is "*", so getRuleArray will translate it.
            rulesList.add("*:*;*;" + app.getPackageName() + ";*");
            DLPLog.d(TAG, "rulesString[" + i + "]: " + rulesList.get(i));
            i++;
        }
        FirewallResponse[] response = firewall.removeRules(getRuleArray(rulesList, FirewallRule.RuleType.DENY));
        if (response == null) {
            return false;
        }
        boolean isSuccess = true;
        // isSuccess can only go from true to false, so the result is true only when every response
        // reports SUCCESS.
        for (FirewallResponse fr : response) {
            if (!isSuccess || fr.getResult() != FirewallResponse.Result.SUCCESS) {
                isSuccess = false;
            } else {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    private PolicyServiceHelper(Context ctx, EdmDLPStorageHelper helper) {
        this.mContext = ctx;
        this.dlpHelper = helper;
    }

    /**
     * The ctx and helper arguments are ignored after the first call; later callers receive the
     * instance built with the first pair.
     */
    public static PolicyServiceHelper getInstance(Context ctx, EdmDLPStorageHelper helper) {
        PolicyServiceHelper policyServiceHelper;
        synchronized (PolicyServiceHelper.class) {
            if (_instance == null) {
                _instance = new PolicyServiceHelper(ctx, helper);
            }
            policyServiceHelper = _instance;
        }
        return policyServiceHelper;
    }

    /**
     * Turns rule strings into FirewallRule objects of the given type at the same indexes. Returns
     * null for an empty list, a null type, any null entry, or a rule the translator rejects with
     * InvalidParameterException.
     */
    private FirewallRule[] getRuleArray(List<String> rules, FirewallRule.RuleType ruleType) {
        int i = 0;
        if (ArrayUtils.isEmpty(rules) || ruleType == null) {
            return null;
        }
        FirewallRule[] fr = new FirewallRule[rules.size()];
        while (i < rules.size()) {
            try {
                if (rules.get(i) != null) {
                    String strDeviceType = rules.get(i).split(":")[0];
                    // Only rules whose device part before the first ':' is "*" are translated. Any
                    // other rule leaves its slot null while the index still advances.
                    if ("*".equals(strDeviceType)) {
                        fr[i] = FirewallRuleTranslator.translateRule(rules.get(i), ruleType);
                    }
                    i++;
                } else {
                    return null;
                }
            } catch (InvalidParameterException e) {
                return null;
            }
        }
        return fr;
    }

    /**
     * Makes sure the caller is an active admin holding either the legacy or the management DLP
     * permission. Returns the ContextInfo produced by the device manager.
     */
    protected ContextInfo enforceKnoxDLPPermission(ContextInfo callerInfo) {
        return getEDM().enforceActiveAdminPermissionByContext(callerInfo, new ArrayList(Arrays.asList("com.sec.enterprise.permission.KNOX_DLP", "com.samsung.android.knox.permission.KNOX_DLP_MGMT")));
    }

    private EnterpriseDeviceManager getEDM() {
        if (this.mEDM == null) {
            this.mEDM = (EnterpriseDeviceManager) this.mContext.getSystemService("enterprise_policy_new");
        }
        return this.mEDM;
    }

    /**
     * Finds the calling app's package from its binder pid through the running app processes. May
     * return null if no process matches.
     */
    protected String checkCaller() {
        int callerPid = Binder.getCallingPid();
        ActivityManager am = (ActivityManager) this.mContext.getSystemService("activity");
        String appName = ActivityManagerExt.getPackageFromAppProcesses(am, callerPid);
        DLPLog.d(TAG, "caller Uid = " + Binder.getCallingUid() + " package = " + appName);
        return appName;
    }

    /**
     * A caller passes only when it is signed like the platform or the media provider, and its
     * package also has a positive access entry for its user in the policy service.
     */
    protected boolean checkDLPCaller() {
        boolean isDLPWhitelisted = false;
        String callerPackage = checkCaller();
        DLPLog.d(TAG, "checkDLPCaller(), performing validation, calling packagename:" + callerPackage);
        boolean isSignaturePlatform = isPlatformOrProvider(callerPackage);
        if (!isSignaturePlatform) {
            DLPLog.d(TAG, "checkDLPCaller(). Called from non-platform, non-media app. Return false");
            return false;
        }
        int callerUid = Binder.getCallingUid();
        // The user id comes from the caller's uid, so the whitelist lookup is scoped to the user
        // that made the binder call.
        if (callerPackage != null && DLPManagerPolicyService.getAccessInfo(UserHandle.getUserId(callerUid), callerPackage) > 0) {
            isDLPWhitelisted = true;
        }
        DLPLog.d(TAG, "checkDLPCaller(). isSignaturePlatform : " + isSignaturePlatform + " isDLPWhitelisted : " + isDLPWhitelisted);
        return isDLPWhitelisted;
    }

    protected boolean checkLaunchIntentForAccessDLPInternal(Intent in, ActivityInfo acInfo) {
        // A missing activity, intent, data URI or package name means there is nothing to inspect,
        // so the launch goes ahead unchanged.
        if (acInfo == null || in == null || in.getData() == null || acInfo.applicationInfo.packageName == null) {
            return true;
        }
        Uri uri = in.getData();
        String authority = uri.getAuthority();
        try {
            String packageName = acInfo.applicationInfo.packageName;
            int userId = UserHandle.getUserId(acInfo.applicationInfo.uid);
            boolean found = false;
            String[] strArr = ContentProviderRestrictingApps;
            int length = strArr.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                if (packageName.startsWith(strArr[i])) {
                    found = true;
                    break;
                }
                i++;
            }
            if (found && DLPManagerPolicyService.isActivated(userId)) {
                // Any other access value leaves the intent untouched.
                if (DLPManagerPolicyService.getAccessInfo(userId, packageName) != 16) {
                    return true;
                }
                // Accepts the bare "media" or "downloads" authority, or the user-qualified form
                // such as "10@media" for user 10; any other authority is left alone.
                if (!"media".equals(authority)) {
                    if (!(userId + "@media").equals(authority)) {
                        if (!"downloads".equals(authority)) {
                            if (!(userId + "@downloads").equals(authority)) {
                                return true;
                            }
                        }
                    }
                }
                // Query the provider as the target user and hand the app a direct file URI
                Uri tempUri = uri;
                if (uri.getEncodedUserInfo() == null) {
                    // Only the path is carried over; any query string or fragment of the original
                    // URI is dropped from tempUri.
                    tempUri = Uri.parse(tempUri.getScheme() + "://" + userId + "@" + tempUri.getAuthority() + tempUri.getEncodedPath());
                }
                Cursor c = this.mContext.getContentResolver().query(tempUri, new String[]{"_data"}, null, null, null);
                if (c != null) {
                    if (c.moveToNext()) {
                        String displayName = c.getString(0);
                        // Only an absolute path from the _data column is used, which keeps the
                        // original MIME type of the intent. A null or relative value leaves the
                        // intent unchanged.
                        if (displayName != null && displayName.startsWith("/")) {
                            in.setDataAndType(Uri.parse("file://" + displayName), in.getType());
                        }
                    }
                    c.close();
                }
                return true;
            }
            return true;
        } catch (Exception e) {
            DLPLog.e(TAG, "checkLaunchIntentForAccessDLPInternal Exception: " + e.getMessage());
        }
        return true;
    }

    /**
     * checkSignatures returning 0 means the signatures match. A null package or a missing context
     * gives false.
     */
    protected boolean isPlatformOrProvider(String callerPackage) {
        boolean ok = false;
        Context context = this.mContext;
        PackageManager pm = context == null ? null : context.getPackageManager();
        if (callerPackage != null && pm != null) {
            if (pm.checkSignatures("android", callerPackage) == 0 || pm.checkSignatures("com.android.providers.media", callerPackage) == 0) {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Decides whether the kernel DLP device exists by opening it for writing under the optional
     * program.root prefix. Only FileNotFoundException makes this return false.
     */
    protected boolean isDLPKernelEnabled() {
        try {
            FileOutputStream out = new FileOutputStream(System.getProperty("program.root", "") + "/dev/sdp_dlp");
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            DLPLog.e(TAG, "FileNotFoundException : " + e.getMessage());
            return false;
        } catch (IOException e2) {
            DLPLog.e(TAG, "IOException : " + e2.getMessage());
            return true;
        }
    }

    /**
     * True only when the stored config owner for this container equals the container owner's uid
     * moved into the container's user. A missing owner table or a container that is not listed
     * gives false.
     */
    protected boolean isMdmActivated(int containerId) {
        SparseLongArray containerAndOwnerUids = this.dlpHelper.getPolicyConfigOwners();
        if (containerAndOwnerUids == null || containerAndOwnerUids.size() <= 0) {
            DLPLog.e(TAG, "No config entry found in DB !");
            return false;
        }
        int cnt = 0;
        int size = containerAndOwnerUids.size();
        // A new storage provider is created per call to look up the container creator's uid.
        EdmStorageProvider edmStorageProvider = new EdmStorageProvider(this.mContext);
        while (cnt < size) {
            int container = containerAndOwnerUids.keyAt(cnt);
            if (containerId == container) {
                int callerUid = edmStorageProvider.getMUMContainerOwnerUid(container);
                long owner = containerAndOwnerUids.get(container);
                // Moves the owner uid into the container's user. With 100000 uids per user,
                // container 10 and owner uid 10123 give 1010123.
                long defaultUserUidOwner = UserHandle.getUid(container, callerUid);
                StringBuilder sb = new StringBuilder();
                sb.append("getPolicyOwner:: For containerId: ");
                sb.append(container);
                sb.append(", actual ownerId: ");
                sb.append(defaultUserUidOwner);
                DLPLog.d(TAG, sb.toString());
                if (owner == defaultUserUidOwner) {
                    return true;
                }
                return false;
            }
            cnt++;
        }
        return false;
    }

    /**
     * Runs after a config sync. When the container owner calls it and the stored config is not
     * already owned by that MDM admin, it reverts clipboard and firewall restrictions as needed
     * and moves the config rows to the admin's uid.
     */
    protected void feederToMdmMigration(ContextInfo callerInfo, Bundle dlpConfigAfterSync) {
        if (dlpConfigAfterSync == null) {
            return;
        }
        try {
            int callerUid = Binder.getCallingUid();
            int containerId = callerInfo.mContainerId;
            StringBuilder sb = new StringBuilder();
            sb.append("callerUid = ");
            sb.append(callerUid);
            sb.append("containerId = ");
            sb.append(containerId);
            DLPLog.d(TAG, sb.toString());
            // Only the uid that created the container may migrate; any other caller is logged and
            // nothing changes.
            int containerCreatorUid = new EdmStorageProvider(this.mContext).getMUMContainerOwnerUid(containerId);
            if (callerUid != containerCreatorUid) {
                DLPLog.d(TAG, "setDLPConfig: caller : " + callerUid + " is not owner for container: " + containerId);
            } else if (!isMdmActivated(containerId)) {
                DLPLog.d(TAG, "setDLPConfig: called by MDM - updating DBEntries for system and disabling the receiver");
                // The calling identity is cleared, so the getCallingUid calls below return this
                // process's uid rather than the admin's. That uid builds both the admin uid and
                // the system ContextInfo used to read the existing config.
                long token = Binder.clearCallingIdentity();
                try {
                    int AdminUid = UserHandle.getUid(containerId, Binder.getCallingUid());
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("AdminUid = ");
                    sb2.append(AdminUid);
                    sb2.append("/ SystemCallerUid=");
                    sb2.append(Binder.getCallingUid());
                    DLPLog.d(TAG, sb2.toString());
                    ContextInfo sysInfo = new ContextInfo(Binder.getCallingUid(), containerId);
                    Bundle existingConfig = this.dlpHelper.getDLPConfig(sysInfo);
                    // Reverting happens only when the stored config has an Activate key and the
                    // synced config turns DLP on. A feature stored as false has its old whitelist
                    // restrictions lifted.
                    if (existingConfig.containsKey("Activate") && dlpConfigAfterSync.getBoolean("Activate")) {
                        if (!existingConfig.getBoolean("CLIPBOARD")) {
                            boolean resultClipboard = revertPolicy(sysInfo, AdminUid, true);
                            DLPLog.d(TAG, "Clipboard revert policy res : " + resultClipboard);
                        }
                        if (!existingConfig.getBoolean("NETWORK")) {
                            boolean resultNetwork = revertPolicy(sysInfo, AdminUid, false);
                            DLPLog.d(TAG, "Firewall revert policy res : " + resultNetwork);
                        }
                    }
                    // Runs whether or not any revert happened, so ownership moves to the admin uid
                    // even when reverting was skipped or failed.
                    int result = this.dlpHelper.updateAdminUid(callerInfo, AdminUid);
                    DLPLog.d(TAG, "AdminUid updated for " + result + " rows.");
                } finally {
                    Binder.restoreCallingIdentity(token);
                }
            }
        } catch (Exception e) {
            DLPLog.e(TAG, "setDLPConfig Exception: " + e.getMessage());
            this.dlpHelper.addDumpLog(callerInfo, "setDLPConfig Exception: " + e.getMessage());
        }
    }

    /**
     * lockDLP or unlockDLP runs under this process's identity, so the DLP service's own permission
     * checks see the system rather than the original caller.
     */
    protected boolean setDLPLock(int containerId, boolean lock) {
        long token = Binder.clearCallingIdentity();
        try {
            if (lock) {
                return getDLPManagerService().lockDLP(containerId);
            }
            return getDLPManagerService().unlockDLP(containerId);
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    protected boolean setDLPExtension(int containerId, String ext) {
        long token = Binder.clearCallingIdentity();
        try {
            return getDLPManagerService().setDLPExtensions(containerId, ext);
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    protected boolean setDLPAdminExpiry(int containerId, int time) {
        long token = Binder.clearCallingIdentity();
        try {
            return getDLPManagerService().setDLPExpiry(containerId, time);
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * A null extension string is treated as empty. The list is split on commas, and duplicates are
     * removed through a set before it is rejoined.
     */
    protected void sendSetExtensionEPMDCommand(String extension, int containerId) {
        String extension2 = extension;
        if (extension2 == null) {
            extension2 = "";
        }
        // For "pdf,doc,pdf" the set holds pdf and doc once each. HashSet gives no order, so the
        // joined string may list them in any order.
        HashSet<String> extensions = new HashSet<>(Arrays.asList(extension2.split(DELIMITER)));
        String filteredExt = DLPUtils.getDelimFormattedList(extensions);
        long token = Binder.clearCallingIdentity();
        try {
            EnterprisePartitionManager epm = EnterprisePartitionManager.getInstance(this.mContext);
            epm.sendDLPCommand(EMP_DLP_CMD_SET_EXTENSIONS, 2, containerId, filteredExt);
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * Reads the package for the caller's user through the package manager. Returns that package's
     * application meta-data, or null when the package is not found or the remote call fails.
     */
    protected Bundle getPackageMetaData(String packageName, int callerUserId) {
        try {
            PackageInfo packageInfo = AppGlobals.getPackageManager().getPackageInfo(packageName, 128, callerUserId);
            if (packageInfo != null) {
                Bundle metaData = packageInfo.applicationInfo.metaData;
                DLPLog.d(TAG, "getPackageMetaData: Application Meta data: " + packageInfo.applicationInfo.metaData + " Package: " + packageName);
                return metaData;
            }
            return null;
        } catch (RemoteException e) {
            DLPLog.e(TAG, "RemoteException : " + e.toString());
            return null;
        }
    }

    /**
     * Builds a bitmask from the boolean audit flags: CREATE 1, OPEN 2, RENAME 4, EXPIRED 8,
     * UNAUTHORIZED 16. For example, CREATE and EXPIRED set give 1 | 8 = 9. Missing keys count as
     * false.
     */
    protected int getIntValueForAuditEvents(Bundle bundle) {
        int mask = 0;
        if (bundle.getBoolean("CREATE")) {
            mask = 0 | 1;
        }
        if (bundle.getBoolean("OPEN")) {
            mask |= 2;
        }
        if (bundle.getBoolean("RENAME")) {
            mask |= 4;
        }
        if (bundle.getBoolean("EXPIRED")) {
            mask |= 8;
        }
        if (bundle.getBoolean("UNAUTHORIZED")) {
            return mask | 16;
        }
        return mask;
    }

    /**
     * This method and the three whitelist wrappers below return null or false for null arguments
     * without touching storage; otherwise they pass straight through to the storage helper.
     */
    protected Bundle getConfig(ContextInfo cInfo) {
        if (cInfo == null) {
            return null;
        }
        return this.dlpHelper.getDLPConfig(cInfo);
    }

    protected List<DLPPackageInfo> getPackagesFromAllowWhiteList(ContextInfo cInfo) {
        if (cInfo == null) {
            return null;
        }
        return this.dlpHelper.getWhitelistApps(cInfo);
    }

    protected boolean addPackagesToAllowWhiteList(ContextInfo cInfo, List<DLPPackageInfo> pkgInfos) {
        if (cInfo == null || pkgInfos == null) {
            return false;
        }
        return this.dlpHelper.addWhitelistApps(cInfo, pkgInfos);
    }

    protected boolean removePackagesFromAllowWhiteList(ContextInfo cInfo, List<String> pkgNames) {
        if (cInfo == null || pkgNames == null) {
            return false;
        }
        return this.dlpHelper.removeWhitelistApps(cInfo, pkgNames);
    }

    /**
     * Returns true once any enabled firewall rule with wildcard address and wildcard port names
     * one of the given packages. Rules with a specific address or port are logged and skipped.
     */
    protected boolean isFirewallRuleEnabled(Context context, String[] pkgNames, int containerId) {
        Firewall firewallPolicy = new EnterpriseDeviceManager(context).getFirewall();
        if (firewallPolicy != null) {
            FirewallRule[] rules = firewallPolicy.getRules(2, FirewallRule.Status.ENABLED);
            for (int i = 0; i < rules.length; i++) {
                if (rules[i] != null) {
                    if (!("*".equals(rules[i].getIpAddress()) && "*".equals(rules[i].getPortNumber()))) {
                        DLPLog.e(TAG, "pkgNames is null OR firewall rules are not fully deny rules");
                    } else {
                        for (int j = 0; j < pkgNames.length; j++) {
                            if (rules[i].getPackageName().equals(pkgNames[j])) {
                                DLPLog.e(TAG, "Network is  blocked for " + containerId + "/" + pkgNames[j]);
                                return true;
                            }
                        }
                    }
                }
            }
        } else {
            DLPLog.e(TAG, "firewallPolicy is null");
        }
        return false;
    }

    /**
     * Loads the whitelist stored for the given uid, then lifts either the clipboard block or the
     * firewall deny rules for those apps in the admin's container. A missing list counts as
     * success, because there is nothing to revert.
     */
    private boolean revertPolicy(ContextInfo adminInfo, long uid, boolean isClipBoard) {
        boolean result = true;
        List oldList = this.dlpHelper.getWhitelistApps(adminInfo, 1, uid);
        if (oldList != null) {
            EnterpriseKnoxManager nbke = EnterpriseKnoxManager.getInstance();
            if (nbke == null) {
                DLPLog.e(TAG, "EnterpriseKnoxManager is null:" + adminInfo.mCallerUid);
                return false;
            }
            KnoxContainerManager knoxContainerManager = nbke.getKnoxContainerManager(this.mContext, adminInfo);
            if (knoxContainerManager != null) {
                if (isClipBoard) {
                    boolean result2 = enableClipboard(knoxContainerManager, oldList);
                    // result starts as true, so this simply takes the value returned by the enable
                    // call.
                    if (!result || !result2) {
                        result = false;
                    }
                } else {
                    boolean result3 = enableNetwork(knoxContainerManager, oldList);
                    if (!result || !result3) {
                        result = false;
                    }
                }
                return result;
            }
            DLPLog.e(TAG, "Knox container manager is null:" + adminInfo.mCallerUid);
            return false;
        }
        DLPLog.e(TAG, "OldList is null");
        return true;
    }

    /**
     * Sends the audit log status to the partition manager under this process's identity. Here the
     * status comes before the container id in the arguments, unlike the extension command above.
     */
    protected void sendSetDLPAuditEPMDCommand(int containerId, int auditLogStatus) {
        long token = Binder.clearCallingIdentity();
        try {
            EnterprisePartitionManager epm = EnterprisePartitionManager.getInstance(this.mContext);
            epm.sendDLPCommand(EMP_DLP_CMD_SET_AUDITLOG_STATUS, 2, auditLogStatus, containerId);
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }
}
