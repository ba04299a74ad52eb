/*
 * Manages SELinux containers owned by the calling agent: it creates and removes container IDs,
 * adds packages to a container or removes them either as members (type 3) or as allowed packages
 * (type 4), and moves a package into category 1023 to change its domain. Most public methods
 * resolve the agent through getMDMID and, where a container ID is involved, check with SELinuxMMAC
 * that the agent created it. Most changes edit the mac_permissions.xml file kept under the data
 * directory and then call loadContainerSetting. When that load fails, the file edit is reversed,
 * and a freshly created container ID is handed back to the package manager. Methods report with
 * integer codes: 0, a container ID or 1023 on success, and a negative value for each kind of
 * failure.
 */
package com.android.server;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Slog;

import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.seams.SEAMSPolicy;
import com.samsung.android.server.pm.PackageManagerService;
import com.samsung.android.server.pm.SELinuxMMAC;
import com.samsung.android.server.pm.SeamsApplicationInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Result codes used by the methods below: -1 general failure, -2 caller unknown or not the
 * container's creator, -3 unsupported app type, -7 container count overflow reported by the
 * package manager, -8 target app is running, -9 package or agent already tied to a container
 * category, -11 container not empty, -12 invalid container ID, -13 certificate mismatch, -14
 * missing certificate.
 */
public class MyContainer extends SEAMSContainer{
    private static final String TAG = "MyContainer";
    /**
     * Directory holding the policy file; createSEContainer and createChangeDomain create it with
     * owner-only access when it is missing.
     */
    private static final String MYCONTAINER_SEANDROID_FOLDER;
    /**
     * Path of the mac_permissions.xml file that every entry add, entry removal and signature
     * lookup works on. It is private and only the static block assigns it. Each use prefixes the
     * program.root system property, which defaults to an empty string so the path is used
     * unchanged.
     */
    private static String MYCONTAINER_MAC_PERM;
    /**
     * Category used by changeAppDomain for its ownership check and written as the container field
     * of its entries; createChangeDomain returns this value on success.
     */
    private static final int UNTRUSTEDAPP_CAT = 1023;
    private static final int MYCONTAIN_START_NUM = 201;
    private static final int MAX_MYCONTAIN_NUM = 300;
    private static final int MYCONTAINER_TYPE = 2;
    /**
     * One logger shared by all instances; most diagnostics go through it, while
     * checkIfSingleContainerOwnerIsBeingAdded logs with Slog.
     */
    private static SKLogger mSKLog = SKLogger.getLogger();
    /**
     * Wires the instance to the package manager service and builds an EdmStorageProvider from the
     * context. The methods below read mPms for container IDs and mContext for SEAMSPolicy and
     * broadcasts.
     */
    public MyContainer(Context context) {
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "enter MyContainer");
        }
        this.mContext = context;
        this.mPms = PackageManagerService.getService();
        // mContext is read through the class name here, so it is a static field of the hierarchy,
        // and each new instance replaces the context seen by all of them.
        this.mEdmStorageProvider = new EdmStorageProvider(MyContainer.mContext);
    }

    static {
        // Builds both paths from the data directory at class load. For a data directory of /data,
        // the file becomes /data/security/mycontainer/mac_permissions.xml and the folder
        // /data/security/mycontainer/, with its trailing slash.
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getDataDirectory());
        sb.append("/security/mycontainer/mac_permissions.xml");
        MYCONTAINER_MAC_PERM = sb.toString();
        StringBuilder sb2 = new StringBuilder();
        sb2.append(Environment.getDataDirectory());
        sb2.append("/security/mycontainer/");
        MYCONTAINER_SEANDROID_FOLDER = sb2.toString();
    }

    /**
     * Puts a package into the caller's container as a member (type 3) or an allowed package (type
     * 4). The certificate is taken from the installed package when one exists and must equal
     * signature[0]; for a package not yet installed, signature[0] itself is stored. After the
     * category and running checks, it writes an entry to the policy file and loads the setting,
     * and for installed members it relabels the app directory. Returns 0 on success.
     */
    @Override // com.android.server.SEAMSContainer
    public int addAppToContainer(String pkgName, String[] signature, int containerID, int type) {
        boolean pkg_editable_flag;
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "enter addAppToContainer");
        }
        // Type is checked first, so a wrong type gives -3 even when the other arguments are also
        // bad.
        if (!(type == 3 || type == 4)) {
            mSKLog.logAll(TAG, "Apptype not 3 or 4");
            return -3;
        }
        // A null result from getValidStr stops here with -1; the cleaned name is used for all
        // later lookups.
        String New_sPkgName = getValidStr(pkgName);
        if (New_sPkgName == null) {
            mSKLog.logAll(TAG, " addAppToContainer failed, no packageName found");
            return -1;
        }
        // The ID must be one that SELinuxMMAC accepts as this kind of container. This runs before
        // the caller lookup, so a foreign ID gives -12 rather than -2.
        if (!SELinuxMMAC.isMyContainerID(containerID)) {
            mSKLog.logAll(TAG, " invalid container ID");
            return -12;
        }
        // Both a missing agent record and a container created by someone else give -2.
        SELinuxMMAC.MDMID info = getMDMID();
        if (info == null) {
            mSKLog.logAll(TAG, "genericMDMID is null, Returning null");
            return -2;
        } else if (!SELinuxMMAC.isContainerCreatedbyCaller(info.packageName, info.certs, containerID)) {
            mSKLog.logAll(TAG, "addAppToContainer, Given Container ID not created by Caller - Returning Refused");
            return -2;
        } else {
            if (SEAMSPolicy.DEBUG) {
                StringBuilder sb = new StringBuilder();
                sb.append("addAppToContainer, instance of MyContainer ");
                sb.append(String.valueOf(containerID));
                mSKLog.logAll(TAG, sb.toString());
            }
            boolean certMatch = false;
            new ArrayList();
            // A null list is taken to mean the package is not installed, which decides whether the
            // supplied certificate or the package's own one is stored.
            ArrayList<String> sigs = getSignatureFromPackage(New_sPkgName);
            String signatureFromPackage = null;
            // A null certificate array ends with -14 in the else branch at the bottom.
            if (signature != null) {
                if (sigs == null) {
                    mSKLog.logAll(TAG, "addAppToContainer, signature is null, package not installed yet");
                    // Only the first supplied certificate counts, and an empty string is refused
                    // with -1.
                    String input_signature = signature[0];
                    if ("".equals(input_signature)) {
                        mSKLog.logAll(TAG, "addAppToContainer, signature is null, certificate is empty");
                        return -1;
                    }
                    // The true flag goes to loadContainerSetting and also keeps the relabel step
                    // below from running.
                    pkg_editable_flag = true;
                    signatureFromPackage = input_signature;
                } else {
                    // For an installed package only its first signature is compared. Any
                    // difference returns -13; on a match, the package's own value is what the
                    // entry stores.
                    String cert = sigs.get(0);
                    if (signature[0].equals(cert)) {
                        if (SEAMSPolicy.DEBUG) {
                            mSKLog.logAll(TAG, "addAppToContainer, cert matches");
                        }
                        certMatch = true;
                        if (SEAMSPolicy.DEBUG) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("addAppToContainer, certMatch: ");
                            sb2.append(certMatch);
                            mSKLog.logAll(TAG, sb2.toString());
                        }
                    }
                    if (!certMatch) {
                        mSKLog.logAll(TAG, "addAppToContainer, input certificate does not match the certificate extracted from package");
                        return -13;
                    }
                    signatureFromPackage = cert;
                    pkg_editable_flag = false;
                }
                File mac_perm = new File(System.getProperty("program.root", "") + MYCONTAINER_MAC_PERM);
                try {
                    Binder.getCallingUserHandle();
                    int userId = UserHandle.getCallingUserId();
                    if (SEAMSPolicy.DEBUG) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append(" addAppToContainer packageName = ");
                        sb3.append(New_sPkgName);
                        mSKLog.logAll(TAG, sb3.toString());
                    }
                    // Looks up policy data with the caller-supplied certificate array. A null
                    // appinfo or a null allow category passes the category checks that follow.
                    SeamsApplicationInfo appinfo = SELinuxMMAC.getApplicationInfo(New_sPkgName, signature);
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll(TAG, "addAppToContainer, Got Application Info");
                    }
                    // For an allowed package, a non-null allow category for which checkSpaceRange
                    // over 102..200 returns non-zero is refused with -9.
                    if (type == 4) {
                        if (!(appinfo == null || appinfo.allowContainerSpace == null || checkSpaceRange(appinfo.allowContainerSpace, 102, 200, type) == 0)) {
                            mSKLog.logAll(TAG, "addAppToContainer, Given Package Name has a non-empty third party Container Allow Category");
                            return -9;
                        }
                    } else if (type == 3 && appinfo != null && appinfo.allowContainerSpace != null && checkSpaceRange(appinfo.allowContainerSpace, 1, 700, type) != 0) {
                        mSKLog.logAll(TAG, "addAppToContainer_GENERIC_SECURED_APPTYPE, Given Package Name has a non-empty third party Container Allow Category");
                        return -9;
                    }
                    // Only members are checked here: a running package is refused with -8 unless
                    // it is the agent's own package and the package manager confirms it owns a
                    // single container.
                    if (type != 4 && isProcessRunning(New_sPkgName) && !checkIfSingleContainerOwnerIsBeingAdded(New_sPkgName)) {
                        mSKLog.logAll(TAG, "addAppToContainer, App is Running and is not an Agent which owns a Single Container");
                        return -8;
                    }
                    // A null seInfo leaves no domain to build an entry from and gives -1.
                    if (appinfo.seInfo == null) {
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append("addAppToContainer, ");
                        sb4.append(New_sPkgName);
                        sb4.append(" seinfo is null");
                        mSKLog.logAll(TAG, sb4.toString());
                        return -1;
                    }
                    mSKLog.logAll(TAG, "addAppToContainer, Got Application Info, Seinfo is not null");
                    // space decides membership: 1..500 means the package is already in a container
                    // and gives -9, 0 gives -1, and any other value, such as 600 or a negative
                    // one, proceeds.
                    if (appinfo.space > 0 && appinfo.space < 501) {
                        mSKLog.logAll(TAG, "addAppToContainer, ERROR_ALREADY_CONTAINER_APP is returned");
                        return -9;
                    } else if (appinfo.space == 0) {
                        mSKLog.logAll(TAG, "addAppToContainer, Got Application Info, appinfo.category is 0");
                        return -1;
                    } else {
                        // A "default" seInfo is stored as "untrusted" on the appinfo before the
                        // entry is built.
                        if ("default".equals(appinfo.seInfo)) {
                            appinfo.seInfo = "untrusted";
                        }
                        Binder.getCallingUid();
                        String seInfo = appinfo.seInfo;
                        // Members get an SELinux level with the container as the category: seInfo
                        // untrusted with container 205 becomes untrusted:s0:c205. Allowed packages
                        // keep the bare seInfo.
                        if (type == 3) {
                            StringBuilder sb5 = new StringBuilder();
                            sb5.append(appinfo.seInfo);
                            sb5.append(":s0:c");
                            sb5.append(String.valueOf(containerID));
                            seInfo = sb5.toString();
                        }
                        // A non-zero result from addEntryToMac returns -1 before any setting is
                        // loaded.
                        if (addEntryToMac(mac_perm, signatureFromPackage, New_sPkgName, seInfo, String.valueOf(containerID), type, false) != 0) {
                            mSKLog.logAll(TAG, "addAppToContainer: addEntryToMac failed");
                            return -1;
                        } else if (loadContainerSetting(New_sPkgName, containerID, signatureFromPackage, pkg_editable_flag) == -1) {
                            mSKLog.logAll(TAG, "addAppToContainer: loadContainerSetting failed");
                            removeEntryFromMac(mac_perm, signatureFromPackage, New_sPkgName, String.valueOf(containerID), type);
                            return -1;
                        } else {
                            if (SEAMSPolicy.DEBUG) {
                                mSKLog.logAll(TAG, "load container setting is done");
                            }
                            // Relabelling runs only for installed members; when the first
                            // relabelAppDir call returns 0, it is called once more.
                            if (!pkg_editable_flag && type == 3) {
                                if (SEAMSPolicy.DEBUG) {
                                    StringBuilder sb6 = new StringBuilder();
                                    sb6.append("relabelAppDir ");
                                    sb6.append(New_sPkgName);
                                    mSKLog.logAll(TAG, sb6.toString());
                                }
                                if (SEAMSPolicy.getInstance(mContext).relabelAppDir(New_sPkgName) == 0) {
                                    SEAMSPolicy.getInstance(mContext).relabelAppDir(New_sPkgName);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown after the checks above becomes -1.
                    mSKLog.logAll(TAG, "leave addAppToContainer + Exception e + Returning Policy Failed");
                    return -1;
                }
            } else {
                mSKLog.logAll(TAG, "addAppToContainer, Input Certificate is null");
                return -14;
            }
        }
        if (SEAMSPolicy.DEBUG) {
            StringBuilder sb7 = new StringBuilder();
            sb7.append("leave addAppToContainer + containerID =");
            sb7.append(String.valueOf(containerID));
            mSKLog.logAll(TAG, sb7.toString());
        }
        // Reached only after every step has succeeded, since each failure returns earlier.
        return 0;
    }

    /**
     * Moves a member package into category 1023 with the given seinfo (mac false), or takes it
     * back out (mac true). Only type 3 is accepted. The entry change is followed by
     * loadContainerSetting, and a failed load reverses the entry change. Entering also relabels
     * the app directory. Returns 0 on success.
     */
    @Override // com.android.server.SEAMSContainer
    public int changeAppDomain(String pkgName, int type, String seinfo, boolean mac) {
        new ArrayList();
        // Filled only on the mac false path; on the mac true path, signature[0] stays null when it
        // is passed to loadContainerSetting.
        String[] signature = new String[1];
        int callingUid = Binder.getCallingUid();
        int callingPid = Binder.getCallingPid();
        if (SEAMSPolicy.DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("enter changeAppDomain : ");
            sb.append(pkgName);
            mSKLog.logAll(TAG, sb.toString());
        }
        // Any type other than 3 gives -3.
        if (type != 3) {
            mSKLog.logAll(TAG, "Apptype not SEAMSPolicy.GENERIC_SECURED_APPTYPE");
            return -3;
        }
        String New_sPkgName = getValidStr(pkgName);
        if (New_sPkgName == null) {
            mSKLog.logAll(TAG, " changeAppDomain failed, no packageName found");
            return -1;
        }
        // When entering while SELinuxMMAC reports no DDC containers, createChangeDomain sets up
        // the agent's own entry and a DDC container ID before the ownership check on 1023 below.
        if (!mac && !SELinuxMMAC.hasDDCContainers()) {
            createChangeDomain(callingUid, callingPid);
        }
        // The caller must pass isContainerCreatedbyCaller for category 1023 rather than for a
        // container ID it supplies.
        SELinuxMMAC.MDMID info = getMDMID();
        if (info == null) {
            mSKLog.logAll(TAG, "changeDomainMDMID is null, Returning null");
            return -2;
        } else if (!SELinuxMMAC.isContainerCreatedbyCaller(info.packageName, info.certs, UNTRUSTEDAPP_CAT)) {
            mSKLog.logAll(TAG, "changeAppDomain, Given Container ID not created by Caller - Returning Refused");
            return -2;
        } else {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll(TAG, "changeAppDomain, instance of MyContainer ");
            }
            String cert = null;
            // Leaving reads the certificate recorded in the policy file, because that entry is the
            // one to remove; a package without a recorded certificate gives -1.
            if (mac) {
                cert = getSignatureFromMac(New_sPkgName);
                if (cert == null) {
                    mSKLog.logAll(TAG, "changeAppDomain, signature is null");
                    return -1;
                }
            } else {
                // Entering reads the installed package's first signature. An uninstalled package
                // gives -1, since this method takes no certificate argument to fall back on.
                ArrayList<String> sigs = getSignatureFromPackage(New_sPkgName);
                if (sigs == null) {
                    mSKLog.logAll(TAG, "changeAppDomain, sigs is null");
                    return -1;
                }
                cert = sigs.get(0);
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll(TAG, "changeAppDomain, get signature");
                }
                signature[0] = cert;
                // The same rules as for a member in addAppToContainer apply: a null appinfo gives
                // -1, a non-zero allow-category check over 1..700 or a space of 1..500 gives -9,
                // and a space of 0 gives -1.
                SeamsApplicationInfo appinfo = SELinuxMMAC.getApplicationInfo(New_sPkgName, signature);
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll(TAG, "changeAppDomain, Got Application Info");
                }
                if (appinfo == null) {
                    mSKLog.logAll(TAG, "Can't get appInfo from package");
                    return -1;
                } else if (appinfo.allowContainerSpace != null && checkSpaceRange(appinfo.allowContainerSpace, 1, 700, type) != 0) {
                    mSKLog.logAll(TAG, "changeAppDomain, Given Package Name has a non-empty third party Container Allow Category");
                    return -9;
                } else {
                    mSKLog.logAll(TAG, "changeAppDomain, Got Application Info, Seinfo is not null");
                    if (appinfo.space > 0 && appinfo.space < 501) {
                        mSKLog.logAll(TAG, "changeAppDomain, ERROR_ALREADY_CONTAINER_APP is returned");
                        return -9;
                    } else if (appinfo.space == 0) {
                        mSKLog.logAll(TAG, "changeAppDomain, Got Application Info, appinfo.category is 0");
                        return -1;
                    }
                }
            }
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll(TAG, " changeAppDomain 103");
            }
            File mac_perm = new File(System.getProperty("program.root", "") + MYCONTAINER_MAC_PERM);
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll(TAG, "changeAppDomain 104");
            }
            try {
                Binder.getCallingUserHandle();
                int userId = UserHandle.getCallingUserId();
                // Leaving removes the 1023 entry. Entering writes seinfo as given, without the
                // :s0:c suffix that addAppToContainer appends, and a non-zero result gives -1.
                if (mac) {
                    removeEntryFromMac(mac_perm, cert, New_sPkgName, String.valueOf(1023), type);
                } else if (addEntryToMac(mac_perm, cert, New_sPkgName, seinfo, String.valueOf(1023), type, false) != 0) {
                    mSKLog.logAll(TAG, "changeAppDomain: addEntryToMac failed");
                    return -1;
                }
                // The setting is keyed by the calling user ID here rather than by a container ID,
                // and the mac flag doubles as the flag argument. A failed load undoes the entry
                // change in the opposite direction before returning -1.
                if (loadContainerSetting(New_sPkgName, userId, signature[0], mac) == -1) {
                    mSKLog.logAll(TAG, "changeAppDomain: loadContainerSetting failed");
                    if (mac) {
                        addEntryToMac(mac_perm, cert, New_sPkgName, seinfo, String.valueOf(1023), type, false);
                    } else {
                        removeEntryFromMac(mac_perm, cert, New_sPkgName, String.valueOf(1023), type);
                    }
                    return -1;
                } else if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll(TAG, "load container setting is done");
                }
                // Only entering relabels; when the first relabelAppDir call returns 0, it is
                // called again.
                if (!mac && type == 3) {
                    if (SEAMSPolicy.DEBUG) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("relabelAppDir ");
                        sb.append(New_sPkgName);
                        mSKLog.logAll(TAG, sb.toString());
                    }
                    if (SEAMSPolicy.getInstance(mContext).relabelAppDir(New_sPkgName) == 0) {
                        SEAMSPolicy.getInstance(mContext).relabelAppDir(New_sPkgName);
                    }
                }
            } catch (Exception e) {
                // Exceptions from the file and load steps become -1.
                mSKLog.logAll(TAG, "leave changeAppDomain + Exception e + Returning Policy Failed");
                return -1;
            }
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "leave changeAppDomain");
        }
        return 0;
    }

    /**
     * Gives the calling agent a DDC container. It makes sure the policy folder exists, refuses an
     * agent that is itself a container app, obtains an ID from the package manager, writes the
     * agent's own entry with that ID and loads its setting. A failed entry write or load releases
     * the ID again. On success it returns 1023, not the new ID.
     */
    public int createChangeDomain(int AppUID, int AppPID) {
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "enter createChangeDomain");
        }
        Binder.getCallingUserHandle();
        int userId = UserHandle.getCallingUserId();
        try {
            // Creates only the last directory level, readable and writable by the owner only; an
            // exception here returns -1 before any ID is taken.
            File myContainerDir = new File(System.getProperty("program.root", "") + MYCONTAINER_SEANDROID_FOLDER);
            if (!myContainerDir.exists()) {
                if (SEAMSPolicy.DEBUG) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(myContainerDir.getPath());
                    sb.append(" does not exist. Creating dir");
                    mSKLog.logAll(TAG, sb.toString());
                }
                myContainerDir.mkdir();
                myContainerDir.setReadable(true, true);
                myContainerDir.setWritable(true, true);
            }
        } catch (Exception e) {
            mSKLog.logAll(TAG, "createChangeDomain, Issue with myContainerDir directory", e);
            e.printStackTrace();
            return -1;
        }
        File mac_perm = new File(System.getProperty("program.root", "") + MYCONTAINER_MAC_PERM);
        // The agent lookup comes after the folder step, so a missing agent still leaves the folder
        // created.
        SELinuxMMAC.MDMID info = getMDMID();
        if (info == null) {
            mSKLog.logAll(TAG, "createChangeDomain, changeDomainMDMID is null");
            return -1;
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "addEntryToMac ok!");
        }
        String[] signatures = {info.certs};
        // The agent is looked up with its own package name and the single certificate from its
        // record.
        SeamsApplicationInfo appinfo = SELinuxMMAC.getApplicationInfo(info.packageName, signatures);
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "createChangeDomain, Got Application Info");
            StringBuilder sb2 = new StringBuilder();
            sb2.append("createChangeDomain, appInfo.seInfo:");
            sb2.append(appinfo.seInfo);
            mSKLog.logAll(TAG, sb2.toString());
        }
        // Any non-zero space below 501 refuses the agent with -9: a space of 300 or -5 is refused,
        // while 0 or 600 continues.
        if (appinfo.space != 0 && appinfo.space < 501) {
            mSKLog.logAll(TAG, "createChangeDomain, The Agent is a Container App");
            return -9;
        }
        // -7 from createDDCContainerID reports that no more containers can be made and is passed
        // on unchanged.
        int containerID = mPms.getPackageManagerSEAMS().createDDCContainerID(info.packageName, info.certs);
        if (containerID == -7) {
            mSKLog.logAll(TAG, "createChangeDomain, Generic Container Count Overflow");
            return -7;
        } else if (addEntryToMac(mac_perm, info.certs, info.packageName, appinfo.seInfo, Integer.toString(containerID), 3, true) != 0) {
            mSKLog.logAll(TAG, "createChangeDomain: addEntryToMac failed");
            mPms.getPackageManagerSEAMS().removeContainerID(info.packageName, info.certs, containerID);
            return -1;
        } else if (loadContainerSetting(info.packageName, userId, signatures[0], false) == -1) {
            mSKLog.logAll(TAG, "createChangeDomain: loadcontainersetting failed");
            removeEntryFromMac(mac_perm, info.certs, info.packageName, String.valueOf(containerID), 0);
            mPms.getPackageManagerSEAMS().removeContainerID(info.packageName, info.certs, containerID);
            return -1;
        } else {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll(TAG, "load container setting is done");
            }
            // The fixed category is returned, whatever ID createDDCContainerID produced.
            return 1023;
        }
    }

    /**
     * Takes a package out of the caller's container, either as a member (type 3) or as an allowed
     * package (type 4). Container validity rests on isContainerCreatedbyCaller alone, and an
     * uninstalled package's signature[0] is used as given. The entry removal is followed by
     * loadContainerSetting, and a failed load puts the entry back. Returns 0 on success.
     */
    @Override // com.android.server.SEAMSContainer
    public int removeAppFromContainer(String pkgName, String[] signature, int containerId, int type) {
        boolean removed;
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "enter removeAppFromContainer");
        }
        if (!(type == 3 || type == 4)) {
            mSKLog.logAll(TAG, "Apptype not 3 or 4");
            return -3;
        }
        String New_sPkgName = getValidStr(pkgName);
        if (New_sPkgName == null) {
            mSKLog.logAll(TAG, " removeAppFromContainer failed, no packageName found");
            return -1;
        }
        SELinuxMMAC.MDMID info = getMDMID();
        if (info == null) {
            mSKLog.logAll(TAG, "removeAppFromContainer, genericMDMID is null, Returning null");
            return -2;
        } else if (!SELinuxMMAC.isContainerCreatedbyCaller(info.packageName, info.certs, containerId)) {
            mSKLog.logAll(TAG, "removeAppFromContainer, Given Container ID not created by Caller - Returning Refused - Container Allow Package Case");
            return -2;
        } else {
            // pkg_editable_flag becomes true only for a package that is not installed;
            // isEntryAdded records whether the installed package's certificate matched.
            boolean pkg_editable_flag = false;
            boolean isEntryAdded = false;
            String cert = null;
            new ArrayList();
            ArrayList<String> sigs = getSignatureFromPackage(New_sPkgName);
            if (signature != null) {
                // Without an installed package, the supplied signature[0] is the key for removal.
                if (sigs == null) {
                    mSKLog.logAll(TAG, "removeAppFromContainer, signature is null, package not installed yet");
                    cert = signature[0];
                    pkg_editable_flag = true;
                } else {
                    // For an installed package, its own first signature is the key, and it must
                    // equal signature[0] or -13 is returned.
                    cert = sigs.get(0);
                    if (signature[0].equals(cert)) {
                        if (SEAMSPolicy.DEBUG) {
                            mSKLog.logAll(TAG, "removeAppFromContainer, cert matches");
                        }
                        isEntryAdded = true;
                        if (SEAMSPolicy.DEBUG) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("removeAppFromContainer, certMatch: ");
                            sb.append(isEntryAdded);
                            mSKLog.logAll(TAG, sb.toString());
                        }
                    }
                    if (!isEntryAdded) {
                        mSKLog.logAll(TAG, "removeAppFromContainer, input certificate does not match the certificate extracted from package");
                        return -13;
                    }
                }
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll(TAG, " removeAppFromContainer 103");
                }
                File mac_perm = new File(System.getProperty("program.root", "") + MYCONTAINER_MAC_PERM);
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll(TAG, " removeAppFromContainer 104");
                }
                try {
                    int callerAppUid = Binder.getCallingUid();
                    int callerAppPid = Binder.getCallingPid();
                    Binder.getCallingUserHandle();
                    int userId = UserHandle.getCallingUserId();
                    if (SEAMSPolicy.DEBUG) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(" removeAppFromContainer tempPackage = ");
                        sb2.append(New_sPkgName);
                        mSKLog.logAll(TAG, sb2.toString());
                    }
                    // As when adding, a running member is refused with -8 unless it is the agent's
                    // own single-container package.
                    if (type != 4 && isProcessRunning(New_sPkgName) && !checkIfSingleContainerOwnerIsBeingAdded(New_sPkgName)) {
                        mSKLog.logAll(TAG, "removeAppFromContainer, App is Running and is not an Agent which owns a Single Container");
                        return -8;
                    }
                    // appinfo comes from the supplied certificate array; its space and seInfo
                    // drive the removal below.
                    SeamsApplicationInfo appinfo = SELinuxMMAC.getApplicationInfo(New_sPkgName, signature);
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll(TAG, "removeAppFromContainer ok!11");
                    }
                    // A null seInfo gives -1 before anything is removed.
                    if (appinfo.seInfo != null) {
                        if (type == 3) {
                            if (SEAMSPolicy.DEBUG) {
                                StringBuilder sb3 = new StringBuilder();
                                sb3.append("remove ContainerID=");
                                sb3.append(String.valueOf(containerId));
                                mSKLog.logAll(TAG, sb3.toString());
                            }
                            // Members are removed by the app's current space value, not by the
                            // containerId argument; a space of 205, for example, removes the entry
                            // filed under 205.
                            StringBuilder sb4 = new StringBuilder();
                            sb4.append("");
                            sb4.append(appinfo.space);
                            removed = removeEntryFromMac(mac_perm, cert, New_sPkgName, sb4.toString(), type);
                            if (removed) {
                                // The setting reload still uses containerId. A failed reload
                                // re-adds the entry with appinfo.seInfo and the same space value,
                                // then returns -1.
                                if (loadContainerSetting(New_sPkgName, containerId, signature[0], pkg_editable_flag) != -1) {
                                    if (!pkg_editable_flag) {
                                        // Installed packages are relabelled, with a second
                                        // relabelAppDir call when the first returns 0.
                                        if (SEAMSPolicy.getInstance(mContext).relabelAppDir(New_sPkgName) == 0) {
                                            SEAMSPolicy.getInstance(mContext).relabelAppDir(New_sPkgName);
                                        }
                                        if (SEAMSPolicy.DEBUG) {
                                            StringBuilder sb5 = new StringBuilder();
                                            sb5.append("relabelAppDir1 ");
                                            sb5.append(New_sPkgName);
                                            mSKLog.logAll(TAG, sb5.toString());
                                        }
                                    }
                                } else {
                                    mSKLog.logAll(TAG, "removeAppFromContainer, loadContainerSetting failed");
                                    StringBuilder sb6 = new StringBuilder();
                                    sb6.append("");
                                    sb6.append(appinfo.space);
                                    addEntryToMac(mac_perm, cert, New_sPkgName, appinfo.seInfo, sb6.toString(), 3, false);
                                    return -1;
                                }
                            } else {
                                // A false result from removeEntryFromMac gives -1 without any
                                // reload.
                                mSKLog.logAll(TAG, "removeAppFromContainer, removeEntryFromMac failed");
                                return -1;
                            }
                        }
                        // Allowed packages are removed under containerId itself; a failed reload
                        // re-adds the entry as type 4 and returns -1.
                        if (type == 4) {
                            if (removeEntryFromMac(mac_perm, cert, New_sPkgName, String.valueOf(containerId), type)) {
                                if (loadContainerSetting(New_sPkgName, containerId, signature[0], pkg_editable_flag) == -1) {
                                    mSKLog.logAll(TAG, "removeAppFromContainer_GENERIC_TRUSTED_APPTYPE, loadContainerSetting failed");
                                    addEntryToMac(mac_perm, cert, New_sPkgName, appinfo.seInfo, String.valueOf(containerId), 4, false);
                                    return -1;
                                }
                            } else {
                                mSKLog.logAll(TAG, "removeAppFromContainer_GENERIC_TRUSTED_APPTYPE, removeEntryFromMac failed");
                                return -1;
                            }
                        }
                    } else {
                        StringBuilder sb7 = new StringBuilder();
                        sb7.append("removeAppFromContainer, ");
                        sb7.append(New_sPkgName);
                        sb7.append(" seinfo is null");
                        mSKLog.logAll(TAG, sb7.toString());
                        return -1;
                    }
                } catch (Exception e) {
                    // Any exception in the removal steps becomes -1.
                    mSKLog.logAll(TAG, "removeAppFromContainer failed");
                    return -1;
                }
            } else {
                // A null certificate array gives -14, after the ownership checks have passed.
                mSKLog.logAll(TAG, " removeAppFromContainer, Input Certificate is null");
                return -14;
            }
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "leave removeAppFromContainer");
        }
        return 0;
    }

    /**
     * Creates a new container for the calling agent and returns its ID. The policy folder is
     * created if missing, the agent is resolved and refused with -9 if it is itself a container
     * app, and the package manager issues the ID. For an ID that isMyContainerID accepts, the
     * agent's entry is written and loaded, and the ID is released on failure. The container's
     * clipboard mode is then set to 0, and an added broadcast carries the ID.
     */
    @Override // com.android.server.SEAMSContainer
    public int createSEContainer(int callerUid, int callerPID) {
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "enter createContainer");
        }
        Binder.getCallingUserHandle();
        int userId = UserHandle.getCallingUserId();
        try {
            File myContainerDir = new File(System.getProperty("program.root", "") + MYCONTAINER_SEANDROID_FOLDER);
            if (!myContainerDir.exists()) {
                // If the folder is missing while SELinuxMMAC still reports generic containers, it
                // returns -1 rather than create a fresh, empty folder.
                if (SELinuxMMAC.hasGenericContainers()) {
                    mSKLog.logAll(TAG, "createSEContainer, Issue with myContainerDir directory");
                    return -1;
                }
                if (SEAMSPolicy.DEBUG) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(myContainerDir.getPath());
                    sb.append(" does not exist. Creating dir");
                    mSKLog.logAll(TAG, sb.toString());
                }
                // mkdir makes only the last level; the folder is then made readable and writable
                // by its owner only.
                myContainerDir.mkdir();
                myContainerDir.setReadable(true, true);
                myContainerDir.setWritable(true, true);
            }
        } catch (Exception e) {
            mSKLog.logAll(TAG, "createSEContainer, Issue with myContainerDir directory", e);
            e.printStackTrace();
            return -1;
        }
        File mac_perm = new File(System.getProperty("program.root", "") + MYCONTAINER_MAC_PERM);
        SELinuxMMAC.MDMID info = getMDMID();
        if (info == null) {
            mSKLog.logAll(TAG, "createSEContainer, genericMDMID is null");
            return -1;
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "addEntryToMac ok!");
        }
        String[] signatures = {info.certs};
        SeamsApplicationInfo appinfo = SELinuxMMAC.getApplicationInfo(info.packageName, signatures);
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "createSEContainer, Got Application Info");
            StringBuilder sb2 = new StringBuilder();
            sb2.append("createSEContainer, appInfo.seInfo: ");
            sb2.append(appinfo.seInfo);
            mSKLog.logAll(TAG, sb2.toString());
        }
        // Same agent test as createChangeDomain: any non-zero space below 501 gives -9.
        if (appinfo.space != 0 && appinfo.space < 501) {
            mSKLog.logAll(TAG, "createSEContainer, The Agent is a Container App");
            return -9;
        }
        // -7 from createContainer is passed on as the overflow code.
        int containerID = mPms.getPackageManagerSEAMS().createContainer(info.packageName, info.certs);
        if (containerID == -7) {
            mSKLog.logAll(TAG, "createContainer, Generic Container Count Overflow");
            return -7;
        }
        // The entry and load steps run only for IDs that SELinuxMMAC accepts as this container
        // kind; other IDs go straight to the clipboard and broadcast steps.
        if (SELinuxMMAC.isMyContainerID(containerID)) {
            if (addEntryToMac(mac_perm, info.certs, info.packageName, appinfo.seInfo, Integer.toString(containerID), 3, true) != 0) {
                mSKLog.logAll(TAG, "createSEContainer: addEntryToMac failed");
                // Releasing the ID here keeps the package manager from holding a container that
                // has no policy entry.
                mPms.getPackageManagerSEAMS().removeContainerID(info.packageName, info.certs, containerID);
                return -1;
            } else if (loadContainerSetting(info.packageName, userId, signatures[0], false) == -1) {
                mSKLog.logAll(TAG, "createSEContainer: loadcontainersetting failed");
                removeEntryFromMac(mac_perm, info.certs, info.packageName, String.valueOf(containerID), 0);
                mPms.getPackageManagerSEAMS().removeContainerID(info.packageName, info.certs, containerID);
                return -1;
            } else if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll(TAG, "load container setting is done");
            }
        }
        // Every new container starts with clipboard mode 0; removeSEContainer reads this mode back
        // to clean up the clipboard table.
        SEAMSPolicy.getInstance(mContext).setSEContainerClipboardMode(containerID, 0);
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "set clipboard default to false");
        }
        // Listeners receive the new ID in the secontainerid extra; removeSEContainer sends the
        // matching removal action.
        Intent intent = new Intent("com.samsung.intent.action.SECONTAINER_ADDED");
        intent.putExtra("secontainerid", containerID);
        mContext.sendBroadcast(intent);
        StringBuilder sb3 = new StringBuilder();
        sb3.append("Broadcast addition of secontainer:");
        sb3.append(containerID);
        mSKLog.logAll(TAG, sb3.toString());
        // The new ID itself is the success result.
        return containerID;
    }

    /**
     * Returns the IDs the package manager links to the calling agent, or null when the agent
     * cannot be resolved.
     */
    @Override // com.android.server.SEAMSContainer
    public HashSet<Integer> getSEContainerIDs() {
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "enter getContainerIDs");
        }
        SELinuxMMAC.MDMID info = getMDMID();
        if (info == null) {
            mSKLog.logAll(TAG, "getSEContainerIDs, genericMDMID is null, Returning null");
            return null;
        }
        HashSet<Integer> returnedContainerIDs = mPms.getPackageManagerSEAMS().getMyContainerIDs(info.packageName, info.certs);
        return returnedContainerIDs;
    }

    /**
     * Looks up the containers holding a package for the caller. Type 3 gives a one-element array
     * from the member lookup, type 4 gives the array from the allow-package lookup, and any other
     * type or a missing agent gives null.
     */
    @Override // com.android.server.SEAMSContainer
    public int[] getSEContainerIDsFromPackageName(String pkgName, int type) {
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "enter getSEContainerIDsfromPackageName");
        }
        String New_sPkgName = getValidStr(pkgName);
        SELinuxMMAC.MDMID info = getMDMID();
        if (info == null) {
            mSKLog.logAll(TAG, "genericMDMID is null, Returning null");
            return null;
        }
        if (type == 3) {
            return new int[]{mPms.getPackageManagerSEAMS().getSEContainerIDFromPackageName(info.packageName, info.certs, New_sPkgName, 2, type)};
        } else if (type == 4) {
            int[] containerIds = mPms.getPackageManagerSEAMS().getSEContainerIDsFromContainerAllowPackage(info.packageName, info.certs, New_sPkgName, 2, type);
            return containerIds;
        } else {
            mSKLog.logAll(TAG, "getSEContainerIDsfromPackageName, null is returned");
            return null;
        }
    }

    /**
     * Lists the members (type 3) or allowed packages (type 4) of a container the caller created. A
     * null result covers every refusal: an ID that isMyContainerID rejects, a missing agent, a
     * container owned by someone else, or any other type. removeSEContainer treats null like an
     * empty list.
     */
    @Override // com.android.server.SEAMSContainer
    public String[] getPackageNamesFromSEContainer(int containerId, int type) {
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "Entered Get Package Names from Container");
        }
        if (SELinuxMMAC.isMyContainerID(containerId)) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll(TAG, "Given Container ID is my Container ID");
            }
            SELinuxMMAC.MDMID info = getMDMID();
            if (info == null) {
                mSKLog.logAll(TAG, "genericMDMID is null, Returning null");
                return null;
            }
            // The agent's package, certs and the container ID are logged even when debugging is
            // off.
            StringBuilder sb = new StringBuilder();
            sb.append("genericmdmid packagename = ");
            sb.append(info.packageName);
            mSKLog.logAll(TAG, sb.toString());
            StringBuilder sb2 = new StringBuilder();
            sb2.append("genericmdmid certs= ");
            sb2.append(info.certs);
            mSKLog.logAll(TAG, sb2.toString());
            StringBuilder sb3 = new StringBuilder();
            sb3.append("container id= ");
            sb3.append(containerId);
            mSKLog.logAll(TAG, sb3.toString());
            if (!SELinuxMMAC.isContainerCreatedbyCaller(info.packageName, info.certs, containerId)) {
                mSKLog.logAll(TAG, "getPackageNamesFromSEContainer, Given Container ID not created by Caller - Returning Refused");
                return null;
            }
            if (type == 3) {
                return mPms.getPackageManagerSEAMS().getPackageNamesFromSEContainerID(containerId, 2, type);
            } else if (type == 4) {
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll(TAG, "Calling getContainerAllowPackageNamesFromSEContainer");
                }
                return mPms.getPackageManagerSEAMS().getContainerAllowPackageNamesFromSEContainer(containerId, 2, type);
            }
        }
        mSKLog.logAll(TAG, "getPackageNamesFromSEContainer, Given Container ID is not my Container ID, returning null");
        return null;
    }

    /**
     * Deletes an empty container the caller owns. It checks the ID, refuses with -11 while members
     * or allowed packages remain, releases the ID in the package manager, removes the agent's
     * entry from the policy file, broadcasts the removal and clears the clipboard table entry.
     * Returns 0 on success and -1 on other failures.
     */
    @Override // com.android.server.SEAMSContainer
    public int removeSEContainer(int callerUid, int callerPID, int containerID) {
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "enter destroyContainer");
        }
        File mac_perm = new File(System.getProperty("program.root", "") + MYCONTAINER_MAC_PERM);
        SELinuxMMAC.MDMID info = getMDMID();
        if (info == null) {
            mSKLog.logAll(TAG, "removeSEContainer, genericMDMID is null");
            return -1;
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "genericMDMID is not null");
            StringBuilder sb = new StringBuilder();
            sb.append("destroyContainer:  package name = ");
            sb.append(info.packageName);
            mSKLog.logAll(TAG, sb.toString());
            StringBuilder sb2 = new StringBuilder();
            sb2.append("destroyContainer:  certs = ");
            sb2.append(info.certs);
            mSKLog.logAll(TAG, sb2.toString());
            StringBuilder sb3 = new StringBuilder();
            sb3.append("destroyContainer:  containerID = ");
            sb3.append(containerID);
            mSKLog.logAll(TAG, sb3.toString());
        }
        // The kind check follows the agent lookup, so a missing agent gives -1 even for a foreign
        // ID.
        if (!SELinuxMMAC.isMyContainerID(containerID)) {
            mSKLog.logAll(TAG, "Not my containerID");
            return -1;
        }
        // The clipboard mode is read before anything is removed so that its value can drive the
        // cleanup at the end.
        int genericClipboardMode = SEAMSPolicy.getInstance(mContext).getSEContainerClipboardMode(containerID);
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "Given containerID is myContainer ID");
        }
        // Members and allowed packages are checked separately; either list being non-empty gives
        // -11, and a null list counts as empty.
        String[] genericPackageNames = getPackageNamesFromSEContainer(containerID, 3);
        if (genericPackageNames != null && genericPackageNames.length != 0) {
            mSKLog.logAll(TAG, "CONTAINER not empty");
            return -11;
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "container is empty");
        }
        String[] trustedPackageNames = getPackageNamesFromSEContainer(containerID, 4);
        if (trustedPackageNames != null && trustedPackageNames.length != 0) {
            mSKLog.logAll(TAG, "Trusted Package List not emPty");
            return -11;
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "Trusted Packages List is empty");
        }
        // The ID is released first and the policy entry is removed second; either step reporting
        // failure gives -1.
        if (mPms.getPackageManagerSEAMS().removeContainerID(info.packageName, info.certs, containerID) != 0) {
            mSKLog.logAll(TAG, "remove MyContainer ID Failed");
            return -1;
        } else if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "remove MyContainer ID Successful");
        }
        // The agent's entry is removed with type 0, as in the rollbacks of the create methods.
        if (!removeEntryFromMac(mac_perm, info.certs, info.packageName, Integer.toString(containerID), 0)) {
            mSKLog.logAll(TAG, "removeEntryFromMac failed");
            return -1;
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "removeEntryFromMac Successful");
        }
        Intent intent = new Intent("com.samsung.intent.action.SECONTAINER_REMOVED");
        intent.putExtra("secontainerid", containerID);
        mContext.sendBroadcast(intent);
        StringBuilder sb4 = new StringBuilder();
        sb4.append("Broadcast removal of secontainer:");
        sb4.append(containerID);
        mSKLog.logAll(TAG, sb4.toString());
        // A mode of 0 or more deletes the clipboard table entry for the container; -1 is only
        // logged, and any other negative value is passed over.
        if (genericClipboardMode >= 0) {
            StringBuilder sb5 = new StringBuilder();
            sb5.append("Generic clipboard for containerID:");
            sb5.append(containerID);
            sb5.append(" has:");
            sb5.append(genericClipboardMode);
            sb5.append(", deleting the entry now");
            mSKLog.logAll(TAG, sb5.toString());
            deleteSEContainerClipboardTableEntry(containerID, genericClipboardMode);
        } else if (genericClipboardMode == -1) {
            mSKLog.logAll(TAG, "Error retrieving status of Generic clipboard ");
        }
        return 0;
    }

    /**
     * Returns the certificate that the policy file records for the package, as used by
     * changeAppDomain when taking a package out of category 1023.
     */
    @Override // com.android.server.SEAMSContainer
    public String getSignatureFromMac(String pkgName) {
        return getSignatureEntryFromMac(new File(System.getProperty("program.root", "") + MYCONTAINER_MAC_PERM), pkgName);
    }

    /**
     * Returns true only when pkgName is the calling agent's own package and the package manager
     * confirms it for the agent's certs. A missing agent, another package name or any exception
     * gives false. A null pkgName fails the equals test and also gives false.
     */
    protected boolean checkIfSingleContainerOwnerIsBeingAdded(String pkgName) {
        try {
            if (SEAMSPolicy.DEBUG) {
                Slog.w(TAG, "Entered checkIfSingleContainerOwnerIsBeingAdded");
            }
            SELinuxMMAC.MDMID agentInfo = getMDMID();
            if (agentInfo == null) {
                Slog.w(TAG, "checkIfSingleContainerOwnerIsBeingAdded, genericMDMID is null");
                return false;
            } else if (agentInfo.packageName.equals(pkgName)) {
                if (SEAMSPolicy.DEBUG) {
                    Slog.w(TAG, "checkIfAgentIsBeingAdded returning true");
                }
                return mPms.getPackageManagerSEAMS().checkIfSingleContainerOwnerIsBeingAdded(agentInfo.packageName, agentInfo.certs);
            }
        } catch (Exception exp) {
            // Exceptions are printed and fall through to the false result below.
            exp.printStackTrace();
        }
        Slog.w(TAG, "checkIfSingleContainerOwnerIsBeingAdded, false is returned");
        return false;
    }
}
