/*
 * Decides whether a binder caller may run an action, and serves the actions that manage a registry
 * of platform-signed packages. isAccessible first checks the layout of the action code. It then
 * picks one caller test from the code's caller-type bits: the system uid, a privileged package
 * from a fixed table, or a package added to the registry through execute. Privileged checks try a
 * two-minute grant cache for each entry before comparing signatures or SHA-256 certificate
 * fingerprints. The registry is an in-memory list capped at ten entries and guarded by locking on
 * itself.
 */
package com.android.server.sepunion.friends.executable;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.android.server.sepunion.friends.action.ActionBase;
import com.android.server.sepunion.friends.action.ActionExecutable;
import com.android.server.sepunion.friends.common.BundleFrs;
import com.android.server.sepunion.friends.common.FwDependency;
import com.android.server.sepunion.friends.util.LogFrs;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExecAccessMgr implements ActionBase, ActionExecutable {

  private static final String RO_OFFICIAL
         = SystemProperties.get("ro.build.official.release", "unknown");

  private static final String TAG = "ExecAccessMgr";

  private static final String ANDROID_PACKAGE_NAME = "android";
  private static final int INDEX_OF_FRS_CMD_APP = 1;

  /**
   * Static table, so each entry's grant cache is shared by every ExecAccessMgr instance. The first
   * entry has platformKeyOnly set and no fingerprint, so it passes only with a platform signature.
   * isCmdAppAccessible reads the second entry through INDEX_OF_FRS_CMD_APP, so reordering the
   * table changes which package that method checks.
   */
  private static final PrivilegedPkg[] PRIVILEGED_PACKAGES
          = new PrivilegedPkg[] {
      new PrivilegedPkg("com.samsung.android.mateagent", true, null),
      new PrivilegedPkg("com.samsung.android.friendscmder", false,
                        new byte[]{-126, 94, 32, -91, 93, 107, -48, -68, 30, -94, -17, -35, -34,
                                   -97, -78, 22, -92, -30, 67, -124, 57, 63, -72, -61, 67, 9, 21,
                                   108, 15, 45, -126, -60}),
      };


  // supports up to 10 platform signed packages
  private static final int MAX_PLATFORM_PKG_COUNT = 10;

  /**
   * Names registered by action 0x120007. Every read and write synchronizes on this list itself.
   */
  private final List<String> mPlatformPkgList;
  private final Context mContext;



  public ExecAccessMgr(Context context) {
    mContext = context;
    mPlatformPkgList = new ArrayList<>();
  }


  @Override
  public Bundle execute(Bundle params, int callerUid, int action) {

    Bundle result = null;

    switch (action) {
      case 0x120007:   // register platform pkg
      case 0x120009: { // unregister platform pkg
        if (params != null) {
          String pkg = params.getString("paramStr0");
          boolean res = false;
          if (action == 0x120007) {
            res = addPlatformPkg(pkg);
          } else {
            // When paramBool0 is true, the whole registry is cleared and paramStr0 is ignored.
            boolean isUnregisterAll = params.getBoolean("paramBool0", false);
            res = removePlatformPkg(pkg, isUnregisterAll);
          }
          result = BundleFrs.getResultBundle(res);
        }
        break;
      }
      case 0x120008: { // get registered platform pkgs
        List<String> registeredPkgList = getRegisteredPlatformPkgs();
        result = BundleFrs.Builder.create()
                             .put("paramList0", registeredPkgList).build();
        break;
      }
      case 0x120006: {
        result = BundleFrs.Builder.create()
                             .put("paramInt0", 4).build();
        break;
      }
    }

    return result;
  }


  /**
   * Checks whether the calling process is allowed to request the given action
   *
   * @param action Action to be handled
   * @return true if the action format is valid and the caller is allowed
   */
  public boolean isAccessible(int action) {

    boolean res = false;
    int uid = Binder.getCallingUid();
    int pid = Binder.getCallingPid();

    // supports two action formats
    if (isValidSysSvcActionFormat(action) || isValidAgentSvcActionFormat(action)) {
      // caller type bits
      if ((action & 0x10000) != 0) {
        res = (uid == FwDependency.getProcessSystemUid());
        LogFrs.v(TAG, "system uid");
      } else if ((action & 0x20000) != 0) {
        res = isPrivilegedPkg(uid);
        LogFrs.v(TAG, "privileged uid");
      } else if ((action & 0x40000) != 0) {
        res = isRegisteredPlatformPkg(uid);
        LogFrs.v(TAG, "platform key signed pkg");
      }
    }

    if (!res) {
      LogFrs.v(TAG, "isAccessible returns false / action[0x%x], uid [%d], pid[%d]", action,
               uid, pid);
    }

    return res;
  }



  public static boolean isCmdAppAccessible(Context context) {

    // Platform-signature matching counts here only when the debug level is mid. Otherwise the
    // caller relies on the stored fingerprint, which applies only to entries not marked
    // platformKeyOnly.
    String targetPkg = PRIVILEGED_PACKAGES[INDEX_OF_FRS_CMD_APP].mPkgName;
    byte[] targetFp = PRIVILEGED_PACKAGES[INDEX_OF_FRS_CMD_APP].mFingerprint;
    boolean platformKeyOnly = PRIVILEGED_PACKAGES[INDEX_OF_FRS_CMD_APP].mPlatformKeyOnly;

    boolean res
            = (LogFrs.isRoDebugLevelMid()
             && (context.getPackageManager().checkSignatures(ANDROID_PACKAGE_NAME, targetPkg)
                 == PackageManager.SIGNATURE_MATCH));

    if (!res && !platformKeyOnly && targetFp != null) {
      // getPackageFingerprint returns null on any failure, and Arrays.equals of null with the
      // non-null stored value is false. A missing package therefore yields false.
      res = Arrays.equals(getPackageFingerprint(context, targetPkg), targetFp);
    }

    return res;
  }


  private boolean addPlatformPkg(String pkg) {

    if (pkg == null) {
      return false;
    }

    synchronized (mPlatformPkgList) {
      boolean isRegisteredPkg = mPlatformPkgList.contains(pkg);
      // A name already present returns true without being added twice. The cap only refuses new
      // names once ten are held.
      if (!isRegisteredPkg && (mPlatformPkgList.size() == MAX_PLATFORM_PKG_COUNT)) {
        LogFrs.w(TAG, "exceeds max count");
        return false;
      }
      if (!isRegisteredPkg) {
        mPlatformPkgList.add(pkg);
      }
    }
    return true;
  }


  private boolean removePlatformPkg(String pkg, boolean isUnregisterAll) {

    synchronized (mPlatformPkgList) {
      if (isUnregisterAll) {
        // Returns true even if the list was already empty.
        mPlatformPkgList.clear();
        return true;
      }
      if ((pkg != null) && mPlatformPkgList.contains(pkg)) {
        mPlatformPkgList.remove(pkg);
        return true;
      }
    }
    LogFrs.w(TAG, "failed to remove platform pkg");
    return false;
  }


  private boolean hasPlatformPkg(String pkg) {
    synchronized (mPlatformPkgList) {
      return (pkg != null && mPlatformPkgList.contains(pkg));
    }
  }


  private List<String> getRegisteredPlatformPkgs() {
    synchronized (mPlatformPkgList) {
      // Returns a copy taken under the lock, so callers can iterate without holding it while other
      // threads change the registry.
      return new ArrayList<>(mPlatformPkgList);
    }
  }


  private boolean isPrivilegedPkg(int uid) {

    final PackageManager pm = mContext.getPackageManager();
    final String[] uidPkgs = pm.getPackagesForUid(uid);

    if (uidPkgs == null || uidPkgs.length == 0) {
      return false;
    }

    // The first pass uses only the cached grants, which avoids signature and certificate work for
    // a uid granted within the last two minutes.
    for (String uidPkg : uidPkgs) {
      if (TextUtils.isEmpty(uidPkg)) {
        continue;
      }

      for (PrivilegedPkg privPkg : PRIVILEGED_PACKAGES) {
        if (privPkg != null && privPkg.isCachedGranted(uidPkg, uid)) {
          return true;
        }
      }
    }

    for (String uidPkg : uidPkgs) {
      if (TextUtils.isEmpty(uidPkg)) {
        continue;
      }
      // A fingerprint is computed for every non-empty package of the uid before the name match is
      // checked, so it can be null when the package's certificate cannot be read.
      byte[] fp = getPackageFingerprint(mContext, uidPkg);
      for (PrivilegedPkg privPkg : PRIVILEGED_PACKAGES) {
        if (uidPkg.equals(privPkg.mPkgName)) {
          if (privPkg.isGranted(pm, uidPkg, fp)) {
            // Caches the uid only on the entry that granted it. A later call from the same uid
            // then succeeds in the first pass.
            privPkg.setCachedGranted(uid);
            return true;
          }
        }
      }
    }

    LogFrs.v(TAG, "isPrivilegedPkg uid[%d] is invalid", uid);

    return false;
  }


  private boolean isRegisteredPlatformPkg(int uid) {

    final PackageManager pm = mContext.getPackageManager();
    final String[] uidPkgs = pm.getPackagesForUid(uid);

    if (uidPkgs != null && uidPkgs.length > 0) {
      // Only the uid's first package is considered. A shared uid whose registered package is not
      // listed first is refused.
      final String uidPkg = uidPkgs[0];
      if (uidPkg != null && hasPlatformPkg(uidPkg)) {
        // Registration alone is not enough: the package must also match the signature of the
        // "android" package.
        if (pm.checkSignatures(ANDROID_PACKAGE_NAME, uidPkg) == PackageManager.SIGNATURE_MATCH) {
          LogFrs.d(TAG, "isRegisteredPlatformPkg pkg[%s] uid[%s] is valid", LogFrs.getSafe(uidPkg),
                   uid);
          return true;
        }
      }
    }
    LogFrs.v(TAG, "isRegisteredPlatformPkg uid[%d] is invalid", uid);
    return false;
  }


  /**
   * Returns the SHA-256 digest of the DER encoding of the package's first signing certificate, or
   * null if the package, its signatures or the certificate cannot be read.
   */
  private static byte[] getPackageFingerprint(Context context, String pkg) {
    byte[] fp = null;
    PackageManager packageManager = context.getPackageManager();

    try {
      Signature[] sig = packageManager.getPackageInfo(pkg,
                                                      PackageManager.GET_SIGNATURES).signatures;
      byte[] cert = sig[0].toByteArray();

      try (InputStream input = new ByteArrayInputStream(cert)) {
        CertificateFactory factory = CertificateFactory.getInstance("X509");
        X509Certificate x509 = (X509Certificate) factory.generateCertificate(input);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");

        fp = digest.digest(x509.getEncoded());
      }
    } catch (Throwable ex) {
      LogFrs.printThrowableStackTrace(ex);
    }
    return fp;
  }


  private static boolean isValidSysSvcActionFormat(int action) {

    // System Service Action format
    final int[] AF_MASKS = new int[]{0xFF000000, 0xF0000000, 0x000F0000, 0x0000F000, 0x00000FFF};
    final int[] AF_VALUES = new int[]{0, 0x100000, 0x70000, 0x0000, 0x0000};

    // Index 2 passes when any bit of 0x70000 is set, and index 4 passes when the low twelve bits
    // are nonzero. The others need an exact masked value.
    int matchCount = 0;

    for (int i = 0; i < AF_MASKS.length; i++) {
      switch(i) {
        case 2: // scode (Using &, hence check bit location)
          if ((AF_VALUES[i] & (action & AF_MASKS[i])) != 0) {
            matchCount++;
          }
          break;
        case 4: // action idx (Using >, hence larger than min)
          if ((action & AF_MASKS[i]) > AF_VALUES[i]) {
            matchCount++;
          }
          break;
        default:
          if (AF_VALUES[i] == (action & AF_MASKS[i])) {
            matchCount++;
          }
          break;
      }
    }
    // Valid when four of the five checks pass. Example: for 0x120007, index 0 gives 0 == 0, index
    // 2 gives 0x20000 & 0x70000 != 0, index 3 gives 0 == 0 and index 4 gives 7 > 0. That makes a
    // count of four, and 4 + 1 == 5.
    final boolean isValid = ((matchCount + 1) == AF_MASKS.length);

    return isValid;
  }


  private static boolean isValidAgentSvcActionFormat(int action) {

    // Platform Service Action format
    // if category (0x2) & agent idx not 0 & id not 0, then the action format is valid
    final boolean isValid
              = (((action & 0x200000) != 0) && ((action & 0xF0000) != 0)
              && ((action & 0xFFF) != 0));
    if (!isValid) {
      LogFrs.e(TAG, "invalid action [0x%x]", action);
    }

    return isValid;
  }


  /**
   * Always throws after logging. A null message is logged as an empty string but still passed to
   * getMsg.
   */
  public static void throwSecurityException(int errorId, String message) {
    final int uid = Binder.getCallingUid();
    final int pid = Binder.getCallingPid();
    LogFrs.e(TAG, "illegal access: uid[%d] / pid[%d] / %d / %s", uid, pid, errorId,
             ((message != null) ? message : ""));
    throw new SecurityException(LogFrs.getMsg("%s: reason(%d)", message, errorId));
  }


  /**
   * Holds a fixed package name and the signing rules for it, plus a cache that remembers one
   * granted uid at a time.
   */
  private static class PrivilegedPkg {

        private final byte[] mFingerprint;
        private final String mPkgName;
        private final boolean mPlatformKeyOnly;
        private int mUid;
        private long mLastGrantedTime;

        /**
         * 120000 ms, the span for which a cached grant stays valid.
         */
        private static final long TIME_INTERVAL = 1000 * 60 * 2;


        private PrivilegedPkg(String pkg, boolean platformKeyOnly, byte[] fp) {
          mPkgName = pkg;
          mFingerprint = fp;
          mPlatformKeyOnly = platformKeyOnly;
          mUid = -1;
          mLastGrantedTime = -1L;
        }


        private void setCachedGranted(int uid) {
          long time = -1;
          synchronized (this) {
            mUid = uid;
            // A uid of zero or below overwrites mUid but leaves the grant time unchanged. The
            // seconds value is computed only for the log.
            if (uid > 0) {
              mLastGrantedTime = SystemClock.elapsedRealtime();
              time = mLastGrantedTime / 1000;
            }
          }
          LogFrs.v(TAG, "setCachedGranted %d %s %d",
                   uid, LogFrs.getSafe(mPkgName), time);
        }


        private boolean isCachedGranted(String pkg, int uid) {
          long timeSpan = 0;
          boolean res = false;
          synchronized (this) {
            // A time of -1 means no grant has been cached yet, so the check fails. Example:
            // granted at 500000 ms elapsed; a check at 610000 gives a span of 110000 and hits,
            // while one at 630000 misses and falls back to the full check.
            if (mLastGrantedTime > 0L) {
              timeSpan = SystemClock.elapsedRealtime() - mLastGrantedTime;
              res = (mPkgName.equals(pkg) && uid > 0 && mUid == uid && timeSpan <= TIME_INTERVAL);
            }
          }
          LogFrs.v(TAG, "isCachedGranted %s %s %d %d",
                   res, LogFrs.getSafe(pkg), uid, (timeSpan / 1000));
          return res;
        }


        private boolean isGranted(PackageManager pm, String pkg, byte[] uidFp) {
          // allowed if meets either of 2 conditions
          // 1. request pkg is platform signed binary
          // 2. invoker's fp matches with predetermined fp
          boolean res = (mPkgName.equals(pkg)
                         && (pm.checkSignatures(ANDROID_PACKAGE_NAME, pkg)
                             == PackageManager.SIGNATURE_MATCH
                             || (!mPlatformKeyOnly && uidFp != null && uidFp.length > 0
                                 && Arrays.equals(mFingerprint, uidFp))));
          LogFrs.v(TAG, "isGranted %s %s", res, LogFrs.getSafe(pkg));
          return res;
        }

  }
}
