package com.android.server;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.android.server.pm.PackageManagerService;
import com.android.server.pm.SELinuxMMAC;
import com.samsung.android.knox.seams.SEAMSPolicy;

import java.io.File;
import java.util.ArrayList;

public class ResourceManager {
    private static int APM_TYPE = 1;
    private static int SDCARD_TYPE = 0;
    private static final String TAG = "ResourceManager";
    private static String WHITELIST_MAC_PERM = (Environment.getDataDirectory() + "/security/whitelist/mac_permissions.xml");
    private static String WHITELIST_SEANDROID_FOLDER = (Environment.getDataDirectory() + "/security/whitelist/");
    private static ResourceManager instance = null;
    private static SKLogger mSKLog = SKLogger.getLogger();
    private PackageManagerService mPms;

    protected ResourceManager(Context context) {
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "enter ResourceManager");
        }
    }

    /**
     * Returns 0 on success, -13 when the first input certificate differs from the installed
     * package's first signature, -14 for a null certificate array, and -1 for every other failure.
     */
    private int addAppToBlacklistInternal(int callingUid, String packageName, String[] inputCert, int whitelistType) {
        boolean packageNotInstalled = false;
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "enter addAppToBlacklist");
        }
        try {
            // Only SDCARD_TYPE is handled, so APM_TYPE callers always get -1.
            if (whitelistType != SDCARD_TYPE) {
                return -1;
            }
            File whitelistDir = new File(WHITELIST_SEANDROID_FOLDER);
            if (!whitelistDir.exists()) {
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll(TAG, whitelistDir.getPath() + " does not exist. Creating dir");
                }
                whitelistDir.mkdir();
                // The owner-only flags restrict the newly created folder to its owning uid.
                whitelistDir.setReadable(true, true);
                whitelistDir.setWritable(true, true);
            }
        } catch (Exception e) {
            mSKLog.logAll(TAG, "Issue with whitelistDir directory", e);
            e.printStackTrace();
            return -1;
        }
        String pkgname = getValidStr(packageName);
        if (pkgname == null) {
            mSKLog.logAll(TAG, " addAppToBlacklist failed, no packageName found");
            return -1;
        }
        String signature = null;
        boolean certMatch = false;
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "addAppToBlacklist");
        }
        ArrayList<String> pms_signatures = getSignatureFromPackage(pkgname, callingUid);
        // This check runs after the signature lookup. inputCert must hold at least one entry, and
        // only inputCert[0] is used.
        if (inputCert == null) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll(TAG, " Input Certificate is null");
            }
            return -14;
        }
        // For a package that is not installed yet, nothing is compared: the caller's certificate
        // is taken as the signature.
        if (pms_signatures == null) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll(TAG, "addAppToBlacklist, signature is null, package not installed yet");
            }
            signature = inputCert[0];
            packageNotInstalled = true;
        } else {
            // Only the first signature of a multi-signer package is compared.
            signature = pms_signatures.get(0);
            if (inputCert[0].equals(signature)) {
                certMatch = true;
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll(TAG, "addAppToBlacklist, certMatch: " + certMatch);
                }
            }
            if (!certMatch) {
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll(TAG, "addAppToBlacklist, input certificate does not match the certificate extracted from package");
                }
                return -13;
            }
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "addAppToBlacklist - open whitelist/mac_permissions file");
        }
        File macFile = new File(WHITELIST_MAC_PERM);
        try {
            ApplicationInfo appInfo = SELinuxMMAC.getApplicationInfo(pkgname, inputCert);
            if (appInfo.seInfo == null) {
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll(TAG, "addAppToBlacklist, " + pkgname + " seInfo is null");
                }
                return -1;
            }
            mSKLog.logAll(TAG, "addAppToBlacklist, Got Application Info, Seinfo is not null");
            // An entry is never written with the "default" seInfo; it is rewritten to "untrusted"
            // first.
            if ("default".equals(appInfo.seInfo)) {
                appInfo.seInfo = "untrusted";
            }
            // The MAC entry is written before the container setting is loaded, so a later failure
            // must remove it again.
            if (addBlacklistEntryToMac(macFile, signature, pkgname, callingUid, appInfo, whitelistType) != 0) {
                mSKLog.logAll(TAG, "addBlacklistEntryToMac failed");
                return -1;
            } else if (loadContainerSetting(pkgname, callingUid, signature, packageNotInstalled) == -1) {
                // roll back the MAC entry when the container setting could not be loaded
                removeBlacklistEntryFromMac(macFile, pkgname, callingUid, whitelistType);
                return -1;
            } else if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll(TAG, "load container setting is done");
            }
        } catch (Exception e2) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll(TAG, "leave addAppToBlacklist: Exception: Returning Policy Failed");
            }
            return -1;
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll(TAG, "leave addAppToBlacklist");
        }
        return 0;
    }
}
