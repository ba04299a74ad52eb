package com.android.server;

import android.content.pm.ApplicationInfo;
import com.android.server.pm.SELinuxMMAC;
import com.samsung.android.knox.seams.SEAMSPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Maintains per-user whitelist entries in the whitelist mac_permissions file. Results are 0 for
 * success and -1 for failure; adding also returns -13 for a certificate mismatch and -14 for a
 * null certificate list.
 */
public class ResourceManager {
    private static int APM_TYPE = 0;
    private static int SDCARD_TYPE = 0;
    private static String WHITELIST_MAC_PERM;
    private static String WHITELIST_SEANDROID_FOLDER;
    private static SKLogger mSKLog;

    public int addAppToBlacklist(int userId, String packageName, String[] certList, int flag) {
        return addAppToBlacklistInternal(userId, packageName, certList, flag);
    }

    public int addAppToWhitelist(int userId, String packageName, String[] certList, int flag) {
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("ResourceManager", "enter addAppToWhitelist");
        }
        try {
            // Only the SDCARD_TYPE and APM_TYPE flags are accepted. Any other flag returns -1
            // before the directory is created.
            if (flag == SDCARD_TYPE || flag == APM_TYPE) {
                File whitelistDir = new File(WHITELIST_SEANDROID_FOLDER);
                if (!whitelistDir.exists()) {
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("ResourceManager", whitelistDir.getPath() + " does not exist. Creating dir");
                    }
                    whitelistDir.mkdir();
                    // The owner-only arguments keep the created directory readable and writable by
                    // its owner alone.
                    whitelistDir.setReadable(true, true);
                    whitelistDir.setWritable(true, true);
                }
            } else {
                return -1;
            }
        } catch (Exception ex) {
            mSKLog.logAll("ResourceManager", "Issue with whitelistDir directory", ex);
            ex.printStackTrace();
            return -1;
        }
        String tempPackage = getValidStr(packageName);
        if (tempPackage == null) {
            mSKLog.logAll("ResourceManager", " addAppToWhitelist failed, no packageName found");
            return -1;
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("ResourceManager", "addAppToWhitelist");
        }
        boolean verified = false;
        boolean install = false;
        ArrayList<String> signature_list = new ArrayList();
        signature_list = getSignatureFromPackage(tempPackage, userId);
        String signature = null;
        // A null certList is rejected before certList[0] is read below.
        if (certList == null) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", " Input Certificate is null");
            }
            return -14;
        } else if (signature_list == null) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", "addAppToWhitelist, signature is null, package not installed yet");
            }
            signature = certList[0];
            install = true;
        } else {
            signature = (String) signature_list.get(0);
            // Only the first entry of each list is compared. A mismatch returns -13 and leaves the
            // file untouched.
            if (certList[0].equals(signature)) {
                verified = true;
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("ResourceManager", "addAppToWhitelist, certMatch: " + true);
                }
            }
            if (!verified) {
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("ResourceManager", "addAppToWhitelist, input certificate does not match the certificate extracted from package");
                }
                return -13;
            }
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("ResourceManager", "addAppToWhitelist - open whitelist/mac_permissions file");
        }
        File macFile = new File(WHITELIST_MAC_PERM);
        try {
            ApplicationInfo app = SELinuxMMAC.getApplicationInfo(tempPackage, certList);
            if (app.seInfo == null) {
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("ResourceManager", "addAppToWhitelist, " + tempPackage + " seInfo is null");
                }
                return -1;
            }
            mSKLog.logAll("ResourceManager", "addAppToWhitelist, Got Application Info, Seinfo is not null");
            // The APM override comes after the "default" rewrite, so with APM_TYPE the seInfo is
            // always "apm".
            if ("default".equals(app.seInfo)) {
                app.seInfo = "untrusted";
            }
            if (flag == APM_TYPE) {
                app.seInfo = "apm";
            }
            // The entry is written before the container settings load, so a -1 from the load can
            // be rolled back by removing it again. Other negative results from the load leave the
            // entry in place and still return 0.
            if (addWhitelistEntryToMac(macFile, signature, tempPackage, userId, app, flag) != 0) {
                mSKLog.logAll("ResourceManager", "addWhitelistEntryToMac failed");
                return -1;
            }
            int ret = loadContainerSetting(tempPackage, userId, signature, install);
            if (ret == -1) {
                removeWhitelistEntryFromMac(macFile, tempPackage, userId, flag);
                return ret;
            }
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", "load container setting is done");
            }
        } catch (Exception e) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", "leave addAppToWhitelist: Exception: Returning Policy Failed");
            }
            return -1;
        }
        // Both paths return 0; DEBUG only adds the exit log.
        if (!SEAMSPolicy.DEBUG) {
            return 0;
        }
        mSKLog.logAll("ResourceManager", "leave addAppToWhitelist");
        return 0;
    }

    public int clearWhitelist(int userId, int flag) {
        if (flag != SDCARD_TYPE && flag != APM_TYPE) {
            return -1;
        }
        try {
            // A null list means there is nothing to clear, which counts as success.
            HashSet<String> policyList = SELinuxMMAC.getWhitelist(userId, flag);
            if (policyList == null) {
                return 0;
            }
            // This loops over a copy so that removals made during the loop do not disturb the
            // iteration. The first failure returns -1, and apps already removed stay removed.
            Iterator it = new HashSet<>(policyList).iterator();
            while (it.hasNext()) {
                if (removeAppFromWhitelist(userId, (String) it.next(), flag) != 0) {
                    return -1;
                }
            }
            return 0;
        } catch (Exception e) {
            mSKLog.logAll("ResourceManager", "clearWhitelist exception", e);
            // An exception here still reports 0.
            return 0;
        }
    }

    public String[] getPackagesFromWhitelist(int userId, int flag) {
        // An unknown flag yields null rather than an empty array.
        if (flag != SDCARD_TYPE && flag != APM_TYPE) {
            return null;
        }
        HashSet<String> policyList = SELinuxMMAC.getWhitelist(userId, flag);
        return hashset_to_str_array(policyList);
    }

    /**
     * Returns 0 only when the package is listed. A bad flag, no list or an exception all give -1.
     */
    public int isWhitelistApp(int userId, String packageName, int flag) {
        try {
            if (flag != SDCARD_TYPE && flag != APM_TYPE) {
                return -1;
            }
            HashSet<String> policyList = SELinuxMMAC.getWhitelist(userId, flag);
            if (policyList == null) {
                return -1;
            }
            if (policyList.contains(packageName)) {
                return 0;
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public int removeAppFromBlacklist(int userId, String packageName, int flag) {
        return removeAppFromBlacklistInternal(userId, packageName, flag);
    }

    public int removeAppFromWhitelist(int userId, String packageName, int flag) {
        String signature;
        int ret;
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("ResourceManager", "enter removeAppFromWhitelist");
        }
        if (flag != SDCARD_TYPE && flag != APM_TYPE) {
            return -1;
        }
        String tempPackage = getValidStr(packageName);
        if (tempPackage == null) {
            mSKLog.logAll("ResourceManager", " removeAppFromWhitelist failed, no packageName found");
            return -1;
        }
        boolean install = false;
        ArrayList<String> signature_list = new ArrayList();
        signature_list = getSignatureFromPackage(tempPackage, userId);
        if (signature_list == null) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", "removeAppFromWhitelist, signature is null, package not installed yet");
            }
            install = true;
        }
        File macFile = new File(WHITELIST_MAC_PERM);
        try {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", " removeAppFromWhitelist tempPackage = " + tempPackage);
            }
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("ResourceManager", "removeAppFromWhitelist ok!11");
            }
            // The file entry is removed before the container settings reload. A reload result of
            // -1 returns -1 without restoring the entry.
            if (!removeWhitelistEntryFromMac(macFile, tempPackage, userId, flag)) {
                mSKLog.logAll("ResourceManager", "removeEntryFromMac failed");
                return -1;
            }
            signature = (String) signature_list.get(0);
            ret = loadContainerSetting(tempPackage, userId, signature, install);
        } catch (Exception e) {
            return -1;
        }
        if (ret == -1) {
            return -1;
        }
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("ResourceManager", "leave removeAppFromWhitelist");
        }
        return 0;
    }
}
