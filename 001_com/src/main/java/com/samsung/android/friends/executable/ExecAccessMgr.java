/*
 * Decides whether a Binder caller may run a given action, and manages a small list of platform
 * packages that grants one kind of access. isAccessible first checks that the action number fits
 * one of two bit layouts. It then picks a check from the action's access bits: the system uid, a
 * fixed table of privileged packages matched by platform signature or certificate hash, or a
 * registered package signed with the platform key. Privileged grants are cached per table entry
 * for two minutes, in static state shared by all instances. execute serves four actions that
 * report a value, and that add, list and remove registered packages, each under the
 * mPlatformPkgList lock.
 */
package com.samsung.android.friends.executable;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.samsung.android.friends.action.ActionBase;
import com.samsung.android.friends.action.ActionExecutable;
import com.samsung.android.friends.common.BundleFrs;
import com.samsung.android.friends.common.FwDependency;
import com.samsung.android.friends.util.LogFrs;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExecAccessMgr implements ActionBase, ActionExecutable {
    /**
     * Index into PRIVILEGED_PACKAGES of the entry isCmdAppAccessible reads, which is the second
     * one.
     */
    private static final int INDEX_OF_FRS_CMD_APP = 1;
    /**
     * Cap on mPlatformPkgList; addPlatformPkg refuses new names once the list holds this many.
     */
    private static final int MAX_PLATFORM_PKG_COUNT = 10;
    /**
     * Package name passed to checkSignatures; a match with it means the package carries the
     * platform signing key.
     */
    private static final String ANDROID_PACKAGE_NAME = "android";
    /**
     * Each entry gives a package name, whether only the platform key may grant it, and the SHA-256
     * of its signing certificate as getPackageFingerprint computes it. An entry whose platform-key
     * flag is true never uses its fingerprint. The array is static, so grant caches outlive any
     * one instance.
     */
    private static final PrivilegedPkg[] PRIVILEGED_PACKAGES = {
            new PrivilegedPkg(
                    "com.samsung.android.mateagent",
                    true,
                    null
            ),
            // SHA-256 hash of the signing certificate
            new PrivilegedPkg(
                    "com.samsung.android.friendscmder",
                    false,
                    new byte[] {
                            (byte)0x82, (byte)0x5E, (byte)0x20, (byte)0xa5,
                            (byte)0x5D, (byte)0x6B, (byte)0xD0, (byte)0xBC,
                            (byte)0x1E, (byte)0xA2, (byte)0xEF, (byte)0xDD,
                            (byte)0xDE, (byte)0x9F, (byte)0xB2, (byte)0x16,
                            (byte)0xA4, (byte)0xE2, (byte)0x43, (byte)0x84,
                            (byte)0x39, (byte)0x3F, (byte)0xB8, (byte)0xC3,
                            (byte)0x43, (byte)0x09, (byte)0x15, (byte)0x6C,
                            (byte)0x0F, (byte)0x2D, (byte)0x82, (byte)0xC4
                    }
           )
    };

    private static final String RO_OFFICIAL
            = SystemProperties.get("ro.build.official.release", "unknown");
    private static final String TAG = "ExecAccessMgr";

    /**
     * Package names registered through execute, at most MAX_PLATFORM_PKG_COUNT and without
     * duplicates; every access locks on the list itself.
     */
    private final List<String> mPlatformPkgList;
    private final Context mContext;

    /**
     * One entry of the privileged table, plus a cache of the last uid granted through it, read and
     * written under the entry's own lock.
     */
    private static class PrivilegedPkg {
        /**
         * How long a cached grant stays valid: two minutes.
         */
        private static final long TIME_INTERVAL = 2 * DateUtils.MINUTE_IN_MILLIS;

        private final String mPkgName;
        private final byte[] mFingerprint;
        private final boolean mPlatformKeyOnly;
        /**
         * -1 here and in mLastGrantedTime means nothing has been cached yet.
         */
        private int mUid;
        private long mLastGrantedTime;

        private PrivilegedPkg(String pkgName, boolean platformKey, byte[] fingerprint) {
            mPkgName = pkgName;
            mFingerprint = fingerprint;
            mPlatformKeyOnly = platformKey;
            mUid = -1;
            mLastGrantedTime = -1;
        }

        /**
         * Answers from the cache without touching certificates. A grant holds when the name and
         * uid match, the uid is positive, and no more than TIME_INTERVAL has passed. For example,
         * a grant stored at 10000 ms still holds at 130000 ms but not at 130001 ms.
         */
        private boolean isCachedGranted(String pkgName, int uid) {
            long diffMsec = 0;
            boolean granted;

            synchronized (this) {
                // A time of -1 means nothing was ever granted, so diffMsec stays 0 for the log.
                if (mLastGrantedTime > 0) {
                    diffMsec = (SystemClock.elapsedRealtime() - mLastGrantedTime);
                    granted = (mPkgName.equals(pkgName)
                            && uid > 0 && mUid == uid)
                            && (diffMsec <= TIME_INTERVAL);
                } else {
                    granted = false;
                }
            }

            LogFrs.v(TAG, "isCachedGranted %s %s %d %d",
                    granted, LogFrs.getSafe(pkgName), uid, (diffMsec / DateUtils.SECOND_IN_MILLIS));

            return granted;
        }


        /**
         * Records the uid just granted. The time is stamped only for a positive uid, so a uid of 0
         * or below leaves nothing that isCachedGranted could match.
         */
        private void setCachedGranted(int uid) {
            long elapsedSec = -1;
            synchronized (this) {
                mUid = uid;
                if (uid > 0) {
                    mLastGrantedTime = SystemClock.elapsedRealtime();
                    elapsedSec = mLastGrantedTime / DateUtils.SECOND_IN_MILLIS;
                }
            }

            LogFrs.v(TAG, "setCachedGranted %d %s %d", uid, LogFrs.getSafe(mPkgName), elapsedSec);
        }

        /**
         * Full check: the name must match, and then either the package shares the platform
         * signature, or the entry allows fingerprints and the given non-empty hash equals the
         * stored one. A platform-signed package passes even when fp is null.
         */
        private boolean isGranted(PackageManager pm, String pkgName, byte[] fp) {
            boolean granted = mPkgName.equals(pkgName)
                    && (pm.checkSignatures(ANDROID_PACKAGE_NAME, pkgName)
                    == PackageManager.SIGNATURE_MATCH
                    || ((!mPlatformKeyOnly) && (fp != null) && (fp.length > 0)
                    && Arrays.equals(mFingerprint, fp)));

            LogFrs.v(TAG, "isGranted %s %s", granted, LogFrs.getSafe(pkgName));

            return granted;
        }
    }

    public ExecAccessMgr(Context context) {
        mContext = context;
        mPlatformPkgList = new ArrayList<>();
    }

    /**
     * Returns true when pkg is already present or was just added, so a duplicate registration
     * succeeds without a second copy. Returns false for null or when the list is full.
     */
    private boolean addPlatformPkg(String pkg) {
        if (pkg == null) {
            return false;
        }

        synchronized (mPlatformPkgList) {
            boolean isRegistered = mPlatformPkgList.contains(pkg);

            // The list never grows past the cap, so a size different from it means there is room.
            if (isRegistered || (mPlatformPkgList.size() != MAX_PLATFORM_PKG_COUNT)) {
                if (!isRegistered) {
                    mPlatformPkgList.add(pkg);
                }

                return true;
            }
        }

        LogFrs.w(TAG, "exceeds max count");
        return false;
    }

    /**
     * Takes the package's first signature, re-parses it as an X.509 certificate and hashes its DER
     * encoding with SHA-256, giving the 32 bytes compared against PRIVILEGED_PACKAGES. Any
     * failure, such as an unknown package, is logged and yields null.
     */
    private static byte[] getPackageFingerprint(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();

        try {
            byte[] cert = pm.getPackageInfo(
                    pkgName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();

            try (InputStream input = new ByteArrayInputStream(cert)) {
                CertificateFactory cf = CertificateFactory.getInstance("X509");
                X509Certificate c = (X509Certificate)cf.generateCertificate(input);
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                return md.digest(c.getEncoded());
            }
        } catch (Throwable t) {
            LogFrs.printThrowableStackTrace(t);
        }

        return null;
    }

    /**
     * Returns a copy, so the caller can read it after the lock is released without seeing later
     * changes.
     */
    private List<String> getRegisteredPlatformPkgs() {
        List<String> pkgList;

        synchronized (mPlatformPkgList) {
            pkgList = new ArrayList<>(mPlatformPkgList);
        }

        return pkgList;
    }

    private boolean hasPlatformPkg(String pkg) {
        synchronized (mPlatformPkgList) {
            return ((pkg != null) && mPlatformPkgList.contains(pkg));
        }
    }

    /**
     * Static check for the second table entry that bypasses the cache. It passes when the debug
     * level is mid and the package is platform-signed (0 is SIGNATURE_MATCH), or when fingerprints
     * are allowed and the package's hash equals the stored one.
     */
    public static boolean isCmdAppAccessible(Context context) {
        String pkg = PRIVILEGED_PACKAGES[INDEX_OF_FRS_CMD_APP].mPkgName;
        byte[] fp = PRIVILEGED_PACKAGES[INDEX_OF_FRS_CMD_APP].mFingerprint;
        boolean platformKeyOnly = PRIVILEGED_PACKAGES[INDEX_OF_FRS_CMD_APP].mPlatformKeyOnly;

        if ((LogFrs.isRoDebugLevelMid()
                && (context.getPackageManager().checkSignatures(ANDROID_PACKAGE_NAME, pkg) == 0))
                || (!platformKeyOnly && (fp != null) && Arrays.equals(getPackageFingerprint(context, pkg), fp))) {
            return true;
        }

        return false;
    }

    /**
     * A uid can hold several packages, and any one of them may qualify.
     */
    private boolean isPrivilegedPkg(int uid) {
        PackageManager pm = mContext.getPackageManager();
        String[] pkgs = pm.getPackagesForUid(uid);

        if ((pkgs == null) || (pkgs.length == 0)) {
            return false;
        }

        // The first pass uses only cached grants, so a repeat caller within two minutes avoids
        // hashing certificates.
        for (String pkg : pkgs) {
            if (TextUtils.isEmpty(pkg)) {
                continue;
            }

            for (PrivilegedPkg p : PRIVILEGED_PACKAGES) {
                if ((p != null) && p.isCachedGranted(pkg, uid)) {
                    return true;
                }
            }
        }

        // The second pass hashes each package and checks it against the entry of the same name; a
        // success refreshes that entry's cache for this uid.
        for (String pkg : pkgs) {
            if (TextUtils.isEmpty(pkg)) {
                continue;
            }

            byte[] fp = getPackageFingerprint(mContext, pkg);

            for (PrivilegedPkg p : PRIVILEGED_PACKAGES) {
                if (pkg.equals(p.mPkgName) && p.isGranted(pm, pkg, fp)) {
                    p.setCachedGranted(uid);
                    return true;
                }
            }
        }

        LogFrs.v(TAG, "isPrivilegedPkg uid[%d] is invalid", uid);
        return false;
    }

    /**
     * Only the uid's first package is checked; it must be in the registered list and also be
     * signed with the platform key.
     */
    private boolean isRegisteredPlatformPkg(int uid) {
        PackageManager pkgMgr = mContext.getPackageManager();
        String[] pkgArr = pkgMgr.getPackagesForUid(uid);

        if ((pkgArr != null) && (pkgArr.length > 0)) {
            String pkg = pkgArr[0];

            if ((pkg != null) && hasPlatformPkg(pkg)
                    && (pkgMgr.checkSignatures(ANDROID_PACKAGE_NAME, pkg)
                    == PackageManager.SIGNATURE_MATCH)) {
                LogFrs.d(TAG, "isRegisteredPlatformPkg pkg[%s] uid[%s] is valid",
                        LogFrs.getSafe(pkg), uid);
                return true;
            }
        }

        LogFrs.v(TAG, "isRegisteredPlatformPkg uid[%d] is invalid", uid);
        return false;
    }

    /**
     * Agent layout: bit 0x200000 set, some bit in 0xF0000 set, and nonzero low 12 bits. For
     * example, 0x220005 passes, while 0x200005 fails because no bit in 0xF0000 is set.
     */
    private static boolean isValidAgentSvcActionFormat(int action) {
        boolean valid = ((action & 0x200000) != 0)
                && ((action & 0xF0000) != 0)
                && ((action & 0xFFF) != 0);

        if (!valid) {
            LogFrs.e(TAG, "invalid action [0x%x]", action);
        }

        return valid;
    }

    /**
     * Runs five masked checks and counts each one that passes; the action is valid when exactly
     * four pass.
     */
    private static boolean isValidSysSvcActionFormat(int action) {
        boolean valid = false;

        int[] mask = {
                0xFF000000,
                0xF0000000,
                0xF0000,
                0xF000,
                0xFFF,
        };

        int[] expected = {
                0,
                0x100000,
                0x70000,
                0,
                0
        };

        // Trace for 0x120006: the top byte is 0 and passes, the 0xF0000000 check fails, 0x20000
        // shares a bit with 0x70000, the 0xF000 nibble is 0, and the low bits 0x006 exceed 0. Four
        // checks pass, so the action is valid.
        int successful = 0;
        int index = 0;
        for (int m : mask) {
            switch (index) {
                // Passes when the 0xF0000 nibble has any of the bits 0x10000, 0x20000 or 0x40000
                // set.
                case 2:
                    if ((expected[index] & (action & m)) != 0) {
                        successful++;
                    }
                    break;

                // The low 12 bits must be nonzero.
                case 4:
                    if ((action & m) > expected[index]) {
                        successful++;
                    }
                    break;

                case 0:
                case 1:
                case 3:
                default:
                    if (expected[index] == (action & m)) {
                        successful++;
                    }
                    break;
            }
            index++;
        }

        // valid when all checks but one pass
        if ((successful + 1) == mask.length) {
            valid = true;
        }

        return valid;
    }

    /**
     * With removeAll set, the whole list is cleared and pkg is ignored. Otherwise only a present,
     * non-null name is removed, and a missing one returns false.
     */
    private boolean removePlatformPkg(String pkg, boolean removeAll) {
        synchronized (mPlatformPkgList) {
            if (removeAll) {
                mPlatformPkgList.clear();
                return true;
            } else if ((pkg != null) && mPlatformPkgList.contains(pkg)) {
                mPlatformPkgList.remove(pkg);
                return true;
            }
        }

        LogFrs.w(TAG, "failed to remove platform pkg");
        return false;
    }

    /**
     * Logs the Binder caller's uid and pid, then always throws; the exception message carries msg
     * and the action number.
     */
    public static void throwSecurityException(int action, String msg) {
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

        LogFrs.e(TAG, "illegal access: uid[%d] / pid[%d] / %d / %s",
                uid, pid, action, (msg != null ? msg : ""));
        throw new SecurityException(
                LogFrs.getMsg("%s: reason(%d)", msg, action));
    }

    /**
     * Handles the list-management actions. A null bundle for 0x120007 or 0x120009 yields null, and
     * so does any other action.
     */
    @Override
    public Bundle execute(Bundle bundle, int reqId, int action) {
        Bundle result = null;

        switch (action){
            case 0x120006:
                // Returns the fixed value 4 under paramInt0.
                result = BundleFrs.Builder.create()
                        .put("paramInt0", 4)
                        .build();
                break;

            case 0x120007:
                if (bundle != null) {
                    // The package name arrives under paramStr0.
                    boolean registered = addPlatformPkg(bundle.getString("paramStr0"));
                    result = BundleFrs.getResultBundle(registered);
                }
                break;

            case 0x120008:
                List<String> pkgList = getRegisteredPlatformPkgs();
                result = BundleFrs.Builder.create()
                        .put("paramList0", pkgList)
                        .build();
                break;

            case 0x120009:
                if (bundle != null) {
                    boolean removed = removePlatformPkg(
                            bundle.getString("paramStr0"),
                            bundle.getBoolean("paramBool0", false));
                    result = BundleFrs.getResultBundle(removed);
                }
                break;
        }

        return result;
    }

    /**
     * Reads the caller from Binder, so the result reflects the process whose call is being
     * handled.
     */
    public boolean isAccessible(int action) {
        boolean valid = false;
        int callingUid = Binder.getCallingUid();
        int callingPid = Binder.getCallingPid();

        // The access bits are tested in the order 0x10000, 0x20000, 0x40000, and the first one set
        // decides. For 0x120006, the 0x20000 bit routes to the privileged-package check. An action
        // that fits neither layout is refused.
        if (isValidSysSvcActionFormat(action) || isValidAgentSvcActionFormat(action)) {
            if ((action & 0x10000) != 0) {
                if (callingUid == FwDependency.getProcessSystemUid()) {
                    valid = true;
                }
                LogFrs.v(TAG, "system uid");
            } else if ((action & 0x20000) != 0) {
                valid = isPrivilegedPkg(callingUid);
                LogFrs.v(TAG, "privileged uid");
            } else if ((action & 0x40000) != 0) {
                valid = isRegisteredPlatformPkg(callingUid);
                LogFrs.v(TAG, "platform key signed pkg");
            }
        }

        if (!valid) {
            LogFrs.v(TAG, "isAccessible returns false / " +
                    "action[0x%x], uid [%d], pid[%d]", action, callingUid, callingPid);
        }

        return valid;
    }
}
