package com.android.server.enterprise.vpn.knoxvpn;

import android.content.Context;
import android.os.UserHandle;

import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.net.vpn.KnoxVpnContext;

/**
 * Checks of the knox VPN policy calls before the engine acts: the call's context, the profile and
 * its admin and vendor, the packages and users named. Each check answers VALID (100) or the code of
 * the first rule broken; the get checks answer the profile, or null.
 */
public class KnoxVpnApiValidation {
    public static final int VALID = 100;
    /** A null context or vendor, an empty or too long profile name, or a profile JSON without one. */
    public static final int INVALID_PARAMETER = 101;
    /** A profile of that name exists already. */
    public static final int PROFILE_EXISTS = 103;
    /** No profile of that name (as the engine answers it). */
    public static final int PROFILE_NOT_FOUND = 108;
    /** The caller is not the admin that made the profile. */
    public static final int NOT_PROFILE_ADMIN = 109;
    /** The profile belongs to another vendor or user. */
    public static final int VENDOR_MISMATCH = 111;
    /** The user (container) is not one a profile may serve. */
    public static final int INVALID_CONTAINER = 112;
    /** No package, or an empty package name. */
    public static final int INVALID_PACKAGE_LIST = 113;
    /** A mode other than 0 (non-FIPS) or 1 (FIPS). */
    public static final int INVALID_MODE = 114;

    private static KnoxVpnApiValidation sInstance;
    private final Context mContext;
    private final KnoxVpnHelper mHelper;
    private final VpnProfileConfig mConfig = VpnProfileConfig.getInstance();

    private KnoxVpnApiValidation(Context context) {
        mContext = context;
        mHelper = KnoxVpnHelper.getInstance(context);
    }

    public static synchronized KnoxVpnApiValidation getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new KnoxVpnApiValidation(context);
        }
        return sInstance;
    }

    private static boolean badName(String profileName) {
        return profileName == null || profileName.trim().isEmpty() || profileName.length() > KnoxVpnConstants.PROFILENAME_MAX_LENGTH;
    }

    /** The rules of any call on an existing profile: context, name, the profile, its admin and vendor. */
    private int profileCall(KnoxVpnContext context, String profileName) {
        if (context == null || context.vendorName == null || badName(profileName)) {
            return INVALID_PARAMETER;
        }
        VpnProfileInfo profile = mConfig.getProfileEntry(profileName);
        if (profile == null) {
            return PROFILE_NOT_FOUND;
        }
        if (mConfig.checkAdminForProfile(context.adminId, profileName) != 0) {
            return NOT_PROFILE_ADMIN;
        }
        if (!mHelper.getPersonifiedName(context.personaId, context.vendorName).equals(profile.getVendorPkgName())) {
            return VENDOR_MISMATCH;
        }
        return VALID;
    }

    /** A user a profile may serve: the owner, a secondary user or a knox container. */
    private static boolean validUser(int userId) {
        return userId >= UserHandle.USER_SYSTEM && (userId < SemPersonaManager.MIN_KNOX_ID || SemPersonaManager.isKnoxId(userId));
    }

    private static int packages(String[] packages) {
        if (packages == null || packages.length == 0) {
            return INVALID_PACKAGE_LIST;
        }
        for (String packageName : packages) {
            if (packageName == null || packageName.trim().isEmpty()) {
                return INVALID_PACKAGE_LIST;
            }
        }
        return VALID;
    }

    private int containerCall(KnoxVpnContext context, int containerId, String profileName) {
        int result = profileCall(context, profileName);
        return result != VALID ? result : validUser(containerId) ? VALID : INVALID_CONTAINER;
    }

    public int createVpnProfileValidation(KnoxVpnContext context, String profileJson) {
        if (context == null || context.vendorName == null || profileJson == null || !validUser(context.personaId)) {
            return INVALID_PARAMETER;
        }
        String profileName = mHelper.getProfileNameFromJsonString(profileJson);
        if (badName(profileName)) {
            return INVALID_PARAMETER;
        }
        return mConfig.containsProfileEntry(profileName) ? PROFILE_EXISTS : VALID;
    }

    public int removeVpnProfileValidation(KnoxVpnContext context, String profileName) {
        return profileCall(context, profileName);
    }

    public int activateVpnProfileValidation(KnoxVpnContext context, String profileName, boolean activate) {
        return profileCall(context, profileName);
    }

    public int getStateValidation(KnoxVpnContext context, String profileName) {
        return profileCall(context, profileName);
    }

    public int getVpnModeOfOperationValidation(KnoxVpnContext context, String profileName) {
        return profileCall(context, profileName);
    }

    public int setVpnModeOfOperationValidation(KnoxVpnContext context, String profileName, int mode) {
        int result = profileCall(context, profileName);
        return result != VALID ? result
                : mode == KnoxVpnConstants.NON_FIPS_MODE || mode == KnoxVpnConstants.FIPS_MODE ? VALID : INVALID_MODE;
    }

    public int addPackagesToVpnValidation(KnoxVpnContext context, String[] packageList, String profileName) {
        int result = profileCall(context, profileName);
        return result != VALID ? result : packages(packageList);
    }

    public int removePackagesFromVpnValidation(KnoxVpnContext context, String[] packageList, String profileName) {
        return addPackagesToVpnValidation(context, packageList, profileName);
    }

    public int addContainerPackagesToVpnValidation(KnoxVpnContext context, int containerId, String[] packageList, String profileName) {
        int result = containerCall(context, containerId, profileName);
        return result != VALID ? result : packages(packageList);
    }

    public int removeContainerPackagesFromVpnValidation(KnoxVpnContext context, int containerId, String[] packageList, String profileName) {
        return addContainerPackagesToVpnValidation(context, containerId, packageList, profileName);
    }

    public int addAllPackagesToVpnValidation(KnoxVpnContext context, String profileName) {
        return profileCall(context, profileName);
    }

    public int removeAllPackagesFromVpnValidation(KnoxVpnContext context, String profileName) {
        return profileCall(context, profileName);
    }

    public int addAllContainerPackagesToVpnValidation(KnoxVpnContext context, int containerId, String profileName) {
        return containerCall(context, containerId, profileName);
    }

    public int removeAllContainerPackagesFromVpnValidation(KnoxVpnContext context, int containerId, String profileName) {
        return containerCall(context, containerId, profileName);
    }

    private VpnProfileInfo profileOrNull(KnoxVpnContext context, String profileName) {
        return profileCall(context, profileName) == VALID ? mConfig.getProfileEntry(profileName) : null;
    }

    public VpnProfileInfo getVpnProfileValidation(KnoxVpnContext context, String profileName) {
        return profileOrNull(context, profileName);
    }

    public VpnProfileInfo getErrorStringValidation(KnoxVpnContext context, String profileName) {
        return profileOrNull(context, profileName);
    }

    public VpnProfileInfo getAllPackagesInVpnProfileValidation(KnoxVpnContext context, String profileName) {
        return profileOrNull(context, profileName);
    }

    public VpnProfileInfo getAllContainerPackagesInVpnProfileValidation(KnoxVpnContext context, int containerId, String profileName) {
        return containerCall(context, containerId, profileName) == VALID ? mConfig.getProfileEntry(profileName) : null;
    }
}
