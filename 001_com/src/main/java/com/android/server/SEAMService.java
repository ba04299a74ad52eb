/*
 * Binder service behind the SEAMS and APM policy interface: most calls are gated first, by a
 * system-uid test, by an enterprise-permission check on a caller-supplied ContextInfo, or by a
 * package-manager permission check on the binder uid and pid. After the gate, container work goes
 * to a lazily created MyContainer, whitelist work to ResourceManager, and relabeling to the
 * package manager's SEAMS helper. Per-user APM status lives in EDM storage tables and is folded
 * into the persist.app.permission.monitor property by setAPMStatusAsUser. The constructor starts
 * the handler thread on which the boot receiver flips the static bootCompleted flag that
 * isAuthorized reads. On a changed build date it also migrates old attribute names in the MAC
 * policy XML files.
 */
package com.android.server;

import android.app.AppGlobals;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SELinux;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Base64;
import android.util.Log;
import android.util.Slog;

import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.devicesecurity.APMPolicy;
import com.samsung.android.os.SemSELinux;
import com.samsung.android.knox.seams.ISEAMS;
import com.samsung.android.knox.seams.SEAMSPolicy;
import com.samsung.android.server.pm.PackageManagerService;
import com.samsung.android.server.pm.SELinuxMMAC;
import com.samsung.android.server.pm.SeamsApplicationInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements the generated ISEAMS binder stub; one instance serves all binder threads, so its
 * instance fields are shared between concurrent calls, while the container array, boot flag and
 * receiver are static and shared by the whole process.
 */
public class SEAMService extends ISEAMS.Stub {
    class Local {
    }

    /**
     * Index of the only container slot; getInstance builds a MyContainer for this id alone, and
     * every getInstance call in this class passes it.
     */
    public static final int MYCONTAINER = 0;
    private static final String SEANDROID_FOLDER = "/data/security/";
    private static final String AASA_SEANDROID_FOLDER = "/data/security/aasa/";
    private static final String TAG = "SEAMService";
    private static final String SEAMS_PERMS = "com.samsung.android.knox.permission.KNOX_SEAMS_MGMT";
    private static final String APM_PERMS = "com.samsung.android.knox.permission.KNOX_SECURITY";
    private static final String SEAMS_OLD_PERMS = "com.sec.enterprise.knox.permission.KNOX_SEAMS";
    /**
     * Generic failure code returned by most int-returning methods; it is also the only
     * isAuthorized result that callers here treat as a denial.
     */
    private static final int ERROR = -1;
    /**
     * Returned by methods whose system-uid or SEAMS permission check fails, and unconditionally by
     * the SBA methods.
     */
    private static final int ERROR_SECURITY = -2;
    /**
     * Upper-case digit table indexed by a 4-bit nibble in encodeBase16;
     * getSignatureFromCertificate lower-cases the finished string.
     */
    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Holds the name of the build date property, not a fingerprint; its value is compared with the
     * persisted copy below to detect a boot on a different build.
     */
    private static final String BUILD_FINGERPRINT = "ro.build.date";
    /**
     * Persisted copy of the build date, written by the constructor only after the migration step
     * ran; a boot that skips migration leaves the old value, so the next boot tries again.
     */
    private static final String DRS_SAVED_BUILD_FINGERPRINT = "persist.sys.drs.date";
    private static final String MDM_SEANDROID_DUMPSTATE_PROPERTY = "persist.security.mdm.SElogs";
    private static final HashMap<Integer, Boolean> NeedBadge = new HashMap<Integer, Boolean>();
    private static final String FBE_CHECK_PROPERTY = "ro.crypto.type";
    private static final String DECRYPT_CHECK_PROPERTY = "vold.decrypt";
    private static final String UNCRYPT_CHECK_PROPERTY = "ro.crypto.state";
    /**
     * Size of the static container array; with one slot only index MYCONTAINER exists.
     */
    private static final int supportedContainers = 1;
    /**
     * Filled lazily by getInstance and shared by every instance of the service in the process.
     */
    private static SEAMSContainer[] instance = new SEAMSContainer[supportedContainers];
    private static SKLogger mSKLog = SKLogger.getLogger();
    /**
     * Pid of the hosting process, set in the constructor; isAuthorized and
     * getSEContainerClipboardMode treat a caller with this pid as an in-process call and skip
     * their further checks.
     */
    public static int SELF_PID = 0;
    /**
     * typeId under which ResourceManager stores APM whitelist entries; the APM add, remove and
     * list methods all pass it.
     */
    public static final int APM_WL_TYPE               = 1;
    private static byte[] policyDataBytes = null;
    private static int policyDataBytesPosition = -1;
    private static String policyHash = null;
    private static int policyFileSize = -1;
    private static final Object mSetPolicy = new Object[0];
    /**
     * Static so that registerBootReceiver registers at most once per process, even if the service
     * is constructed twice.
     */
    private static BroadcastReceiver mBootReceiver = null;
    /**
     * Set by the boot receiver and never cleared; until it becomes true, isAuthorized returns 0
     * for every caller.
     */
    private static boolean bootCompleted = false;
    private final Context mContext;
    private final EdmStorageProvider mEdmStorageProvider;
    final Object mLock;
    SemPersonaManager mPersona;
    /**
     * Raw list of the two accepted SEAMS permission names. Both checkSEAMSPermission overloads
     * read this field, not their permsList argument, and the uid/pid overload accepts a caller
     * holding either one.
     */
    ArrayList PERMS;
    /**
     * Several methods re-fetch the package manager service into this field before use, so it may
     * be replaced after construction.
     */
    private PackageManagerService mPMS;
    private EnterpriseDeviceManager mEdm;
    private ResourceManager mRM;
    /**
     * Started in the constructor and never quit; its looper, wrapped by mHandler, is where the
     * boot-completed receiver runs.
     */
    private final HandlerThread mHandlerThread;
    private final BrHandler mHandler;
    /**
     * Null-terminated list of MAC policy files to migrate; the constructor loop stops at the null
     * entry, so only the first two are visited.
     */
    File[] exit_macPermFiles;

    /**
     * Bound to the looper of the thread that constructs the service; runnables posted to it run on
     * that thread, not on the short-lived thread that posts them.
     */
    private final Handler mSKHandler;

    /**
     * Order matters: mHandler must exist before registerBootReceiver passes it, and
     * mEdmStorageProvider before any table access. The policy migration runs synchronously before
     * the constructor returns.
     */
    public SEAMService(Context context) {
        mLock = new Object[0];
        PERMS = null;
        // program.root prefixes each path and defaults to empty, so the absolute device paths are
        // used as written.
        exit_macPermFiles = new File[]{new File(System.getProperty("program.root", "") + "/data/security/mycontainer/mac_permissions.xml"),
                                       new File(System.getProperty("program.root", "") + "/data/security/whitelist/mac_permissions.xml"), null};
        // new Handler() takes the current thread's Looper and throws if that thread has none.
        mSKHandler = new Handler();
        mPersona = null;
        mContext = context;
        mRM = getResourceManager(mContext);
        mHandlerThread = new HandlerThread("SEAMService");
        mHandlerThread.start();
        mHandler = new BrHandler(mHandlerThread.getLooper());
        // Must follow the creation of mHandler, because the receiver is registered to be
        // dispatched on it.
        registerBootReceiver();
        mPMS = PackageManagerService.getService();
        mPersona = (SemPersonaManager) mContext.getSystemService("persona");

        // The thread only posts a runnable to mSKHandler and ends. ServiceKeeper initialisation
        // therefore happens later, on the constructing thread's looper, once that looper gets back
        // to its message queue.
        new Thread("Service Keeper Thread") {
            public void run() {
               mSKHandler.post(
                  new Runnable() {
                     @Override
                     public void run() {
                     ServiceKeeper.getServiceKeeper();
                     // The result is only logged; while the ServiceKeeper tables stay inactive,
                     // isAuthorized keeps returning 0.
                     boolean skInitialized = ServiceKeeper.authorizeLoadProcedure();
                     if (SEAMSPolicy.DEBUG) {
                         mSKLog.logAll("SEAMService", "Service Keeper Initialized = " + skInitialized);
                     }
                   }
                 });
            }
        }.start();

        // Static field written per construction, so the most recently constructed instance sets
        // it.
        SELF_PID = Process.myPid();
        mEdmStorageProvider = new EdmStorageProvider(mContext);
        // Replaces the null set at the top; entry order is the order in which the uid/pid
        // permission check tries the permissions.
        PERMS = new ArrayList(Arrays.asList(new String[]{SEAMS_PERMS, SEAMS_OLD_PERMS}));

        boolean isNewBuild = false;
        String saved_fingerprint = "";

        // 1 means the stored build date differs from the current one. That includes the first
        // boot, where the unset stored value reads as "NONE" and the current value is a real date.
        if (1 == checkFingerprintAndRelabelIfNeeded()) {
            isNewBuild = true;
        }

        try {
            // Creates /data/security/aasa with owner-only read and write. mkdir creates a single
            // level, so the parent folder must already exist.
            File spdFolder = new File(System.getProperty("program.root", "") + AASA_SEANDROID_FOLDER);
            if (!spdFolder.exists()) {
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("SEAMService", spdFolder.getPath() + " does not exist. Creating dir");
                }
                spdFolder.mkdir();
                spdFolder.setReadable(true, true);
                spdFolder.setWritable(true, true);
            }

            // Migration runs only on a new build, and only when user data is readable: storage
            // unencrypted, FDE already decrypted, or FBE in use. Otherwise the date property is
            // not written and the next boot retries.
            if (isNewBuild == true) {
                String decryptState = SystemProperties.get(UNCRYPT_CHECK_PROPERTY, "none");
                String decryptStatus = SystemProperties.get(DECRYPT_CHECK_PROPERTY, "none");
                String fbeStatus = SystemProperties.get(FBE_CHECK_PROPERTY, "none");

                /*
                 * Only migrate the Old MAC files if the device is unencrypted,
                 * FDE has been decrypted or FBE is in use.
                 */
                 if (decryptState.equals("unencrypted")
                    || decryptStatus.equals("trigger_restart_framework")
                    || decryptStatus.equals("trigger_reset_main")
                    || fbeStatus.equals("file")) {
                     // Reads the current build date again, into the variable that is persisted
                     // below. An unset property yields "NONE", which skips both the migration and
                     // the persist step.
                     saved_fingerprint = SystemProperties.get(BUILD_FINGERPRINT, "NONE");
                     /*
                      * Check the new Build fingerprint
                      */
                     if (saved_fingerprint != null && !(saved_fingerprint.equals("NONE"))) {
                         /*
                          * step1: change attribute: Migration of Old attribute Names to 
                          * New attribute Names
                          */
                         for (int i = 0; exit_macPermFiles[i] != null; i++) {
                             // Absent files are skipped; each present file is parsed, and it is
                             // written back only when changeAttributeName reports a change.
                             if (!(exit_macPermFiles[i].exists())) {
                                 if (SEAMSPolicy.DEBUG) {
                                     mSKLog.logAll("SEAMService", "There isn't policy file[ " + i +"]");
                                 }
                                 continue;
                             } else {
                                 mSKLog.logAll("SEAMService", "Using policy file[ " + i +"]");
                             }
                             // changedMAC is the bit mask from changeAttributeName, so any
                             // positive value means at least one attribute name was rewritten.
                             int changedMAC = migrationMacFiles(exit_macPermFiles[i]);
                             if (changedMAC > 0) {
                                 mSKLog.logAll("SEAMService",
                                              "The migration is done!! result is " + changedMAC);
                             }
                         }
                         /*
                          * step2: All migrations should be written permanently so
                          * we update the "persist.sys.drs.date" value to be
                          * current build fingerprint
                          */
                         SystemProperties.set((DRS_SAVED_BUILD_FINGERPRINT), saved_fingerprint);

                         // Reached whether or not individual files migrated, because
                         // migrationMacFiles returns instead of throwing. Once the date is stored,
                         // later boots of the same build skip this whole block.
                         if (SEAMSPolicy.DEBUG) {
                             mSKLog.logAll("SEAMService",
                                           "isNewBuild : setprop " + DRS_SAVED_BUILD_FINGERPRINT
                                       + " " + saved_fingerprint);
                         }
                     }
                 }
            }
        } catch (Exception e) {
            // A runtime failure during folder creation or migration is logged, and the constructor
            // still completes, so the binder methods remain available.
            mSKLog.logAll("SEAMService", "Issue with SPD directory" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Despite its name this only compares. It returns 1 when ro.build.date differs from
     * persist.sys.drs.date and 0 when they match, each defaulting to "NONE", so two unset
     * properties give 0. It writes nothing and relabels nothing.
     */
    private int checkFingerprintAndRelabelIfNeeded() {
        String saved_fingerprint = "";
        String current_fingerprint = "";
        boolean isNewBuild = false;

        /* Get the DRS Current build fingerprint */
        current_fingerprint = SystemProperties.get(BUILD_FINGERPRINT, "NONE");

        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("SEAMService", "current build fingerprint: " + BUILD_FINGERPRINT + "=" + current_fingerprint);
        }

        /* Get the DRS last build fingerprint */
        saved_fingerprint = SystemProperties.get(DRS_SAVED_BUILD_FINGERPRINT, "NONE");

        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("SEAMService", "old build fingerprint: " + DRS_SAVED_BUILD_FINGERPRINT + "=" + saved_fingerprint);
        }

        if (!(current_fingerprint.equals(saved_fingerprint))) {
            isNewBuild = true;
        }

        if (isNewBuild == true) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Treats strAPM as comma-separated decimal user ids and returns userId when one of them equals
     * it, else -1; for "0,10" and userId 10 it returns 10. Entries are not trimmed, so an entry
     * such as " 10" makes parseInt throw NumberFormatException to the caller.
     */
    private int checkUserForAPM(int userId, String strAPM){
        String arr[] = strAPM.split(",");
        if(arr != null){
            for (int i = 0; i < arr.length; i++) {
                if (userId == Integer.parseInt(arr[i])) {
                    return userId;
                }
            }
        }
        return -1;
    }

    /**
     * Resolves the caller's package from pid and uid through ServiceKeeper, then asks the package
     * manager whether that package holds each PERMS entry in the caller's user. With ownerOnly, a
     * grant in any other user is rejected: uid 1010123 maps to user 10 and is denied. Any
     * exception returns false.
     */
    private boolean checkSEAMSPermission(int callingUid, int pid, List<String> permsList, boolean ownerOnly) {
        boolean hasPermission = false;
        int user_Id = UserHandle.getUserId(callingUid);

        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("SEAMService", "checkSEAMSPermission, uid:" + callingUid + ", user_id:"+ user_Id + ", pid:" + pid + ", system uid:" + Process.SYSTEM_UID);
        }

        String packageName = ServiceKeeper.getPackageName(mContext, pid, callingUid);
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("SEAMService", "checkSEAMSPermission: packageName:" + packageName);
        }
        try {
            IPackageManager pm = AppGlobals.getPackageManager();
            for (Object perm : PERMS) {
                // A permission that is not granted moves on to the next entry; only a grant in an
                // allowed user ends the loop with true.
                if (pm.checkPermission((String) perm, packageName, user_Id) == PackageManager.PERMISSION_GRANTED) {
                    // if owner, return true
                    if (ownerOnly && user_Id != UserHandle.USER_OWNER) {
                        // No break here: the loop goes on, but the next granted entry meets the
                        // same user test and is rejected as well.
                        mSKLog.logAll("SEAMService", "checkSEAMSPermission, ownerOnly condition not met for global scope api");
                        hasPermission = false;
                    } else {
                        if (SEAMSPolicy.DEBUG) {
                            mSKLog.logAll("SEAMService", "ownerOnly condition met");
                        }
                        hasPermission = true;
                        break;
                    }
                }
            }
            if (hasPermission == false) {
                mSKLog.logAll("SEAMService", "checkSEAMSPermission, perm denied");
                hasPermission = false;
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "expection in check SEAMS permissions" + e.getMessage());
            e.printStackTrace();
            hasPermission = false;
        }
        return hasPermission;
    }

    /**
     * Delegates to the enterprise device manager, whose enforce methods signal denial by throwing,
     * so reaching the end of the try means the check passed. Unlike the uid/pid overload, the
     * decision rests on the ContextInfo the caller supplied rather than on a package resolved from
     * the binder pid.
     */
    private boolean checkSEAMSPermission(ContextInfo ctx, List<String> permsList, boolean ownerOnly) {
        boolean hasPermission = false;

        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("SEAMService", "checkSEAMSPermissionByContext_begin, ownerOnly: " + ownerOnly);
        }
        try {
            // Selects which enforce method runs; every call site in this class passes true, and
            // both methods receive the whole PERMS list.
            if (ownerOnly) {
                getEDM().enforceOwnerOnlyPermissionByContext(ctx, PERMS);
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("SEAMService", "checkSEAMSPermissionByContext, ownerOnly:" + ownerOnly + ", return true");
                }
            } else {
                getEDM().enforcePermissionByContext(ctx, PERMS);
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("SEAMService", "checkSEAMSPermissionByContext, return true");
                }
            }
            hasPermission = true;
        } catch (SecurityException se) {
            mSKLog.logAll("SEAMService", "checkSEAMSPermissionByContext, SecurityException, return false" + se.getMessage());
            se.printStackTrace();
            hasPermission = false;
            mSKLog.logAll("SEAMService", "checkSEAMSPermissionByContext, false is returned");
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "checkSEAMSPermissionByContext, Exception, return false" + e.getMessage());
            e.printStackTrace();
            hasPermission = false;
            mSKLog.logAll("SEAMService", "checkSEAMSPermissionByContext, false is returned");
        }
        return hasPermission;
    }

    /**
     * Returns true as soon as any installed signature equals inputSig under Signature.equals. A
     * null or empty installed array, or a null input, returns false before the loop.
     */
    private boolean compareSignatures(Signature[] installedSigArray, Signature inputSig) {
        if (installedSigArray == null || installedSigArray.length == 0 || inputSig == null) {
            Log.e(TAG, "compareSignatures, input data is not proper");
            return false;
        }

        for (int i =0; i < installedSigArray.length; i++) {
            if (inputSig.equals(installedSigArray[i])) {
                if (APMPolicy.APM_DBG) {
                    Log.d(TAG, "signature is matched");
                }
                return true;
            }
        }
        Log.e(TAG, "signature is not matched!!!");
        return false;
    }

    /**
     * Parses a stored signature string in the hex text form that Signature.toCharsString produces;
     * null or empty input returns null, which compareSignatures then rejects.
     */
    private Signature convertToSignature(String sign) {
        if (sign == null || sign.isEmpty() ) {
            Log.e(TAG, "convertToSignature, sign is null");
            return null;
        }

        return new Signature(sign);
    }

    /**
     * Emits two upper-case hex digits per byte, high nibble first. For byte 0x3C, j=1 gives
     * (0x3C>>4)&0xf = 3 and j=0 gives 0xC, so "3C". For -1 the shift sign-extends, but the mask
     * still yields 15 twice, so "FF". The buffer is pre-sized to twice the input length.
     */
    private String encodeBase16(byte[] data) {
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            for (int j = 1; j >= 0; j--) {
                sb.append(HEX[(data[i] >> (j * 4)) & 0xf]);
            }
        }
        return sb.toString();
    }

    /**
     * Any exception from the enforce call, including a SecurityException on denial, reaches this
     * method's caller; among the callers, only getSeinfo catches it.
     */
    private void enforceAPMPermission(ContextInfo ctx) {
        getEDM().enforcePermissionByContext(ctx, APM_PERMS);
    }

    /**
     * Appends line, then keeps reading from the shared Scanner, appending each line, until one
     * lacks a ": " separator; that line is appended too and ends the call. The cwd, avc and other
     * branches all append the same way. At end of file nextLine throws NoSuchElementException,
     * which is logged and ends the call. Either way, getAVCLog's loop resumes after the consumed
     * lines.
     */
    private void getAVCDetails(String containerType, String line, String ln, Scanner s, StringBuilder dataBuffer) {
        try {
            while (true) {
                // Splits on colon plus space; fewer than two parts means the line has no such
                // separator. For "type=AVC msg=x: avc: denied" there are three parts, so reading
                // continues.
                String[] split_result = line.split(": ");
                if (split_result.length < 2) {
                    dataBuffer.append(line + ln);
                    return;
                }

                if (split_result[1].contains("cwd")) {
                    dataBuffer.append(line + ln);
                } else if (split_result[1].contains("avc")) {
                    dataBuffer.append(line + ln);
                } else {
                    dataBuffer.append(line + ln);
                }
                line = s.nextLine();
            }

        } catch(Exception e) {
            mSKLog.logAll("SEAMService", "In getAVCDetails [Exception]" + e.getMessage());
        }
    }

    /**
     * Looked up by service name on first use and cached; a null lookup leaves the field null, so
     * the next call tries again.
     */
    private EnterpriseDeviceManager getEDM() {
        if (mEdm == null) {
            mEdm = (EnterpriseDeviceManager) mContext.getSystemService("enterprise_policy_new");
        }
        return mEdm;
    }

    /**
     * Creates the container on first request and caches it in the static array; any other id that
     * lies inside the array bounds returns null.
     */
    private static SEAMSContainer getInstance(int containerID, Context context) {
        if (instance[containerID] == null) {
            if (containerID == MYCONTAINER) {
                instance[containerID] = new MyContainer(context);
            } else {
                mSKLog.logAll("SEAMService", "getInstance, null is returned");
                return null;
            }
        }
        return instance[containerID];
    }

    private ResourceManager getResourceManager(Context cxt) {
        return ResourceManager.getInstance(cxt);
    }

    /**
     * Used by the APM whitelist methods and changeAppDomain. If the APM permission check on ctx
     * throws, it falls back to ServiceKeeper authorization for module SEAMS and api getSeinfo,
     * which passes unless the result is ERROR, including before boot completes. A null package or
     * missing package manager returns null; otherwise SELinuxMMAC supplies the seinfo.
     */
    private String getSeinfo(ContextInfo ctx, String packageName) {
        int callingUid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

        try {
            enforceAPMPermission(ctx);
        } catch (Exception e) {
            if (ERROR == isAuthorized(pid, callingUid, "SEAMS", "getSeinfo")) {
                mSKLog.logAll("SEAMService", "getSeinfo: callingPkg don't has the permission.");
                return null;
            }
        }

        if (packageName == null) {
            mSKLog.logAll("SEAMService", "getSeinfo: packageName is null");
            return null;
        }

        if (mPMS == null) {
            mSKLog.logAll("SEAMService", "getSeinfo: mPMS  is null");
            return null;
        }

        return SELinuxMMAC.getSeinfo(packageName);
    }

    /**
     * Copies the set into an array in the set's iteration order, so {3, 7} may come out as [3, 7]
     * or [7, 3]; parsing each element's string form gives back the same int. A null or empty set
     * returns null rather than an empty array, and getSEContainerIDs passes that null on to its
     * caller.
     */
    private static int[] hashset_to_int_array(HashSet<Integer> hs) {
        if (SEAMSPolicy.DEBUG) {
            Slog.w("SEAMService", "Entered hashset_to_int_array in SELinuxMMAC");
        }

        if (null == hs || hs.size() == 0) {
            Slog.w("SEAMService", " hashset_to_int_array returning null");
            return null;
        }

        int[] contNums = new int[hs.size()];
        int count = 0;
        Iterator<Integer> iter = hs.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            contNums[count] = Integer.parseInt(obj.toString());
            count++;
        }

        return contNums;
    }

    /**
     * Reads apm_signature from rows of APM_WhitelistTable that match both the user id and the
     * package; the loop leaves sign holding the last row's value. That string is parsed into a
     * Signature and matched against pi.signatures. An empty stored value makes convertToSignature
     * return null, so the result is false.
     */
    private boolean isAddedInAPMWhiteListInternal(String packageName, int adminUid, PackageInfo pi){
        ArrayList<ContentValues> cvList = null;

        cvList = mEdmStorageProvider.getDataByFields("APM_WhitelistTable", new String[] {"apm_userId", "apm_packageName"}, new String[] {String.valueOf(adminUid), packageName}, new String[] {"apm_signature"});
        if (cvList == null || cvList.size() == 0) {
            if (APMPolicy.APM_DBG) {
                Log.d(TAG, "This app is not added in whitelist : " +  packageName);
            }
            return false;
        }

        // Check signatures
        String sign = null;
        for (int i = 0; i < cvList.size(); i++) {
            sign = cvList.get(i).getAsString("apm_signature");
            if(sign == null || sign.isEmpty()){
                if (APMPolicy.APM_DBG) {
                    Log.e(TAG, "Stored signature value is not proper, so continue...");
                }
                continue;
            }
        }

        if(sign == null) {
            if (APMPolicy.APM_DBG) {
                Log.e(TAG, "Failed to get signature");
            }
            return false;
        }

        // A single stored signature is compared, so the package counts as whitelisted only if one
        // of its installed signatures equals it.
        Signature signed = convertToSignature(sign);
        if(compareSignatures(pi.signatures, signed)){
            if (APMPolicy.APM_DBG) {
                Log.d(TAG, "This app is added in whitelist");
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the same static flag that isAuthorized checks, so other code in the process can test
     * whether the boot broadcast has arrived.
     */
    public static boolean isBootComplete() {
        return bootCompleted;
    }

    /**
     * Parses the policy XML, renames old attributes in memory through changeAttributeName, and
     * serialises the whole document back over the same file only when the mask is nonzero. Any
     * exception is logged and the mask reached so far is returned: 0 if parsing failed, but
     * nonzero if renaming succeeded and only the write failed.
     */
    private int migrationMacFiles(File macPermFile) {
        int migrateNum = 0;
        DocumentBuilderFactory docFact = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = docFact.newDocumentBuilder();

            // Make Policy file to be writable
            if (!macPermFile.canWrite()) {
                // Done before parsing so that the later transform can overwrite the file;
                // File.setWritable(true) changes only the owner's write permission.
                macPermFile.setWritable(true);
            }

            Document doc = docBuilder.parse(macPermFile);
            // normalize merges adjacent text nodes and drops empty ones before the attributes are
            // examined.
            doc.getDocumentElement().normalize();
            migrateNum = changeAttributeName(doc);

            // A file with no old attribute names is never rewritten.
            if (migrateNum > 0) {
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                DOMSource source = new DOMSource(doc);
                StreamResult result = new StreamResult(macPermFile);

                transformer.transform(source, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mSKLog.logAll("SEAMService", "migrationMacFiles_Exception" + e.getMessage());
        }

        return migrateNum;
    }

    /**
     * Only the "all" container type forwards to getAVCDetails; any other type drops the line.
     * getAVCLog always passes "all".
     */
    private void processAVCLine(String containerType, StringBuilder dataBuffer, String line, String ln,
            Scanner s) {
        if ("all".equals(containerType)) {
            getAVCDetails(containerType, line, ln, s, dataBuffer);
        }
    }

    /**
     * Appends the line and separator only for the "all" type; getAMSLog always passes "all".
     */
    private void processAllowedLine(String containerType, StringBuilder dataBuffer, String line,
            String ln) {
        if ("all".equals(containerType)) {
            dataBuffer.append(line + ln);
        }
    }

    /**
     * Same filter as processAllowedLine: only this line is appended, and no following lines are
     * consumed, unlike AVC lines.
     */
    private static void processDeniedLine(String containerType, StringBuilder dataBuffer, String line,
            String ln, Scanner s) {
        if ("all".equals(containerType)) {
            dataBuffer.append(line + ln);
        }
    }

    /**
     * Registers a receiver for ACTION_BOOT_COMPLETED whose onReceive runs on mHandler's looper and
     * only sets bootCompleted. The static null check makes this happen once per process. A
     * registration failure is logged and leaves bootCompleted false, so isAuthorized keeps
     * returning 0.
     */
    private void registerBootReceiver() {
        try {
            if (mBootReceiver == null) {
                //	Boot completed broadcast filter
                IntentFilter filter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
                mBootReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        bootCompleted = true;
                    }
                };
                mContext.registerReceiver(mBootReceiver, filter, null, mHandler);
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "Cannot register mBootReceiver" + e.getMessage());
        }
    }

    private void setMdmPropertiesLocked(int userId, int mdmID) {
    }

    /**
     * Only the system uid may call; others get false. Enabling clears bit 0x40000000 and, if bit
     * 0x04000000 was set, clears that too and returns true; disabling sets 0x40000000. For
     * 0x44000001, enabling gives 0x00000001 and true. Each subtraction follows a test of its bit,
     * so it acts as a clear. The result is stored through setAPMStatusAsUser, which also refreshes
     * the property.
     */
    @Override
    public boolean APMSwitchChanged(int userId, boolean bEnabled) {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return false;
        }
        // This read may itself seed a default row for the user, and for user 0, when none exists
        // yet.
        int ret = getAPMStatusAsUser(userId);
        boolean isAPMApplied = false;
        if (bEnabled) {
            ret = (ret & 0x40000000) != 0 ? (ret - 0x40000000) : ret;
            if ((ret & 0x04000000) != 0) {
                ret = ret - 0x04000000;
                isAPMApplied = true;
            }
        } else {
            ret = (ret | 0x40000000);
        }
        setAPMStatusAsUser(userId, ret);
        return isAPMApplied;
    }

    @Override
    public int activateDomain(boolean flag) {
        return ERROR;
    }

    /**
     * Adds each listed package to the APM whitelist of ctx.mContainerId in ResourceManager. ctx
     * must be non-null and pass the APM check, which throws on denial; a null or empty list
     * returns -1. Null entries are skipped. A package whose seinfo is known but lacks "untrusted",
     * or whose processing throws, is skipped and makes the result ERROR without stopping the loop;
     * a null seinfo is still added.
     */
    @Override
    public int addAppToAPMWhiteList(ContextInfo ctx, List<AppIdentity> lstAppInfo) {
        Log.d(TAG, "addAppToAPMWhiteList");
        if (ctx == null) {
            Log.e(TAG, "ContextInfo is null");
            return -1;
        }

        enforceAPMPermission(ctx);

        if (lstAppInfo == null || lstAppInfo.size() == 0) {
            Log.e(TAG, "Input parameter is not proper");
            return -1;
        }

        int ret = 0;
        int userId = ctx.mContainerId;
        // One-element array reused for every entry; its slot is overwritten with the current app's
        // signature before each add.
        String[] signatures = new String[1];

        if (APMPolicy.APM_DBG) {
            Log.d(TAG, "userId : " + userId);
        }

        Iterator iterSet = lstAppInfo.iterator();
        while(iterSet != null && iterSet.hasNext()) {
            AppIdentity appInfo = (AppIdentity) iterSet.next();
            if(appInfo == null) {
                continue;
            }

            try{
                String packageName = appInfo.getPackageName();
                // getSeinfo runs the APM permission check on the same ctx again; it has already
                // passed above.
                String seinfo = getSeinfo(ctx, packageName);
                if(seinfo != null && !seinfo.contains("untrusted")){
                    ret = ERROR;
                    continue;
                }
                signatures[0] = appInfo.getSignature();
                mRM.addAppToWhitelist(userId, packageName, signatures, APM_WL_TYPE);
            }catch (Exception e) {
                mSKLog.logAll("SEAMService", " APM_FAILED is returned ");
                ret = ERROR;
            }
        }
        return ret;
    }

    /**
     * Only the system uid may change the lists; any other caller gets ERROR_SECURITY and
     * ResourceManager is not called.
     */
    public int addAppToBlacklist(int containerId, String packageName, String[] signatures, int typeId) {
        int callingUid = Binder.getCallingUid();

        if (callingUid != Process.SYSTEM_UID) {
            return ERROR_SECURITY;
        }
        return mRM.addAppToBlacklist(containerId, packageName, signatures, typeId);
    }

    /**
     * Requires the SEAMS permission, held in the owner user. Only a fromContainerID that
     * SELinuxMMAC recognises is forwarded, with all arguments unchanged, to MyContainer, whose
     * result is returned. Any other id, a missing container or an exception ends in ERROR.
     */
    @Override
    public int addAppToContainer(String packageName, String[] signatures, int fromContainerID, int toContainerID) {
        int callingUid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

        if (!checkSEAMSPermission(callingUid, pid, PERMS, true)) {
            mSKLog.logAll("SEAMService", "addAppToContainer: License validation failed");
            return ERROR_SECURITY;
        }
        try {
            if (SELinuxMMAC.isMyContainerID(fromContainerID)) {
                SEAMSContainer myContainer = getInstance(MYCONTAINER, mContext);
                if (null != myContainer) {
                    return myContainer.addAppToContainer(packageName, signatures, fromContainerID, toContainerID);
                }
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "Exception in methodaddAppToContainer, " + e.getMessage());
            e.printStackTrace();
        }

        mSKLog.logAll("SEAMService", "addAppToContainer POLICY_FAILED is returned ");
        return ERROR;
    }

    public int addAppToSBABlacklist(int containerId, String packageName, String[] signatures, int typeId) {
        return ERROR_SECURITY;
    }

    /**
     * System uid only; otherwise ResourceManager's result is returned as is.
     */
    @Override
    public int addAppToWhitelist(int containerId, String packageName, String[] signatures, int typeId) {
        int callingUid = Binder.getCallingUid();

        if (callingUid != Process.SYSTEM_UID) {
            return ERROR_SECURITY;
        }
        return mRM.addAppToWhitelist(containerId, packageName, signatures, typeId);
    }

    /**
     * Gated by ServiceKeeper authorization rather than the SEAMS permission, so before boot
     * completes any caller passes. Only containerID 3 is handled. The seinfo must exist. With a
     * file path, fromContainer false requires "untrusted" in the seinfo, and fromContainer true
     * requires the other tag tested below. Without a path, only the existence check applies before
     * MyContainer decides.
     */
    @Override
    public int changeAppDomain(String pkgName, int containerID, String filePathUri, boolean fromContainer) {
        int callingUid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

        if (ERROR == isAuthorized(pid, callingUid, "SEAMS", "changeAppDomain")) {
            mSKLog.logAll("SEAMService", "getSeinfo: callingPkg don't has the permission.");
            return ERROR;
        }

        if (containerID == 3) {
            try {
                // Called with a null ContextInfo; if the APM check denies it, getSeinfo falls back
                // to ServiceKeeper authorization.
                String seinfo = getSeinfo(null, pkgName);
                if (seinfo == null || (fromContainer == false && filePathUri != null &&
                    !seinfo.contains("untrusted"))) {
                    return ERROR;
                }
                if (fromContainer == true && filePathUri != null && !seinfo.contains("trustonicpartner")) {
                    return ERROR;
                }
                SEAMSContainer myContainerInstance = getInstance(MYCONTAINER, mContext);
                if (myContainerInstance != null) {
                    return myContainerInstance.changeAppDomain(pkgName, containerID, filePathUri, fromContainer);
                }
            } catch (Exception e) {
                mSKLog.logAll("SEAMService", "Exception in methodchangeAppDomain, " + e.getMessage());
                e.printStackTrace();
            }
        }

        mSKLog.logAll("SEAMService", "changeAppDomain POLICY_FAILED is returned ");
        return ERROR;
    }

    // Attr name change : Migration of Old attribute Names to New attribute Names
    public int changeAttributeName(Document doc) {
        // The result is a bit mask with one bit per attribute pair: 0x0002 category, 0x0004
        // allowcategory, 0x0008 bbccategory, 0x0010 bbcallowcategory, 0x0020
        // containerallowcategory. Renaming category and bbccategory gives 0x000A. 0x0001 is never
        // set, so 0 means nothing was renamed, and the mask does not count elements.
        int result = 0x0000;
        int[] ATTR_NUM_VALS = {0x0002, 0x0004, 0x0008, 0x0010, 0x0020};

        String[] oldAttr = { "category", "allowcategory", "bbccategory", "bbcallowcategory",
                               "containerallowcategory" };
        String[] newAttr = { "space", "allowSpace", "bbcSpace", "bbcAllowSpace", "containerAllowSpace" };
        
        // seinfo elements are handled first, then service elements with the same five name pairs;
        // changing attributes leaves the element lists themselves unchanged.
        NodeList seinfoList = doc.getElementsByTagName("seinfo");
        for(int i = 0 ; i < seinfoList.getLength() ; i++){
            Element element = (Element) seinfoList.item(i);
            
            for (int j = 0 ; j < ATTR_NUM_VALS.length; j++){
                if (element.hasAttribute(oldAttr[j])) {
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("SEAMService", "changeAttributeName is called,  oldAttr = " + oldAttr[j]);
                    }
                    String attrValue = element.getAttribute(oldAttr[j]);
                    // Setting the new name before removing the old one keeps the value; if the
                    // element already had the new name, that value is replaced by the old
                    // attribute's value.
                    element.setAttribute(newAttr[j], attrValue);
                    element.removeAttribute(oldAttr[j]);
                    result |= ATTR_NUM_VALS[j];
                }
            }
        }
        
        NodeList serviceInfoList = doc.getElementsByTagName("service");
        for(int i = 0; i < serviceInfoList.getLength() ; i++){
            Element serviceElement = (Element) serviceInfoList.item(i);
            
            for (int j = 0; j < ATTR_NUM_VALS.length; j++){
                if (serviceElement.hasAttribute(oldAttr[j])) {
                    if(SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("SEAMService", "changeAttributeName is called,  oldAttr = " + oldAttr[j]);
                    }
                    String attrValue = serviceElement.getAttribute(oldAttr[j]);
                    serviceElement.setAttribute(newAttr[j], attrValue);
                    serviceElement.removeAttribute(oldAttr[j]);
                    result |= ATTR_NUM_VALS[j];
                }
		    }
        }
        return result;
    }

    public int clearSBABlacklist(int containerId, int typeId) {
        return ERROR_SECURITY;
    }

    /**
     * System uid only; any other caller gets ERROR_SECURITY and ResourceManager is not called.
     */
    @Override
    public int clearWhitelist(int containerId, int typeId) {
        int callingUid = Binder.getCallingUid();

        if (callingUid != Process.SYSTEM_UID) {
            return ERROR_SECURITY;
        }
        return mRM.clearWhitelist(containerId, typeId);
    }

    /**
     * Requires the owner-only SEAMS permission, then passes the binder uid and pid to MyContainer
     * and returns its result; a missing container or an exception gives ERROR.
     */
    @Override
    public int createSEContainer() {
        int callingUid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

        if (!checkSEAMSPermission(callingUid, pid, PERMS, true)) {
            mSKLog.logAll("SEAMService", "createSEContainer: License validation failed");
            return ERROR_SECURITY;
        }
        try {
            SEAMSContainer mContainer = getInstance(MYCONTAINER, mContext);
            if (null != mContainer) {
                return mContainer.createSEContainer(callingUid, pid);
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "Exception in createSEContainer" + e.getMessage());
            e.printStackTrace();
        }

        mSKLog.logAll("SEAMService", "createSEContainer, POLICY_FAILED is returned");
        return ERROR;
    }

    @Override
    public int deActivateDomain() {
        return ERROR;
    }

    /**
     * Reads ams.log in full, keeping lines that contain "Allowed" and otherwise lines that contain
     * "Denied"; a line with both is appended once. A missing file returns null, and an existing
     * file with no matching lines returns an empty string.
     */
    @Override
    public String getAMSLog(ContextInfo ctx) {
        String amsLog = null;
        String containerType = "all";
        if (!checkSEAMSPermission(ctx, PERMS, true)) {
            mSKLog.logAll("SEAMService", "getAMSLog: License validation failed");
            return null;
        }

        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("SEAMService", "In getAMSLog() containerType =" + containerType);
        }
        try {
            File amsFile = new File(System.getProperty("program.root", "") + "/data/misc/audit/ams.log");
            // The file length, cast to int, is only an initial capacity; the builder grows as
            // needed.
            StringBuilder amsBuffer = new StringBuilder((int) amsFile.length());
            Scanner stringReader = new Scanner(amsFile);
            String lineSeparator = System.getProperty("line.separator");

            while (stringReader.hasNextLine()) {
                String amsLine = stringReader.nextLine();
                if (amsLine.contains("Allowed")) {
                    processAllowedLine(containerType, amsBuffer, amsLine, lineSeparator);
                } else if (amsLine.contains("Denied")) {
                    processDeniedLine(containerType, amsBuffer, amsLine, lineSeparator, stringReader);
                }
            }

            amsLog = amsBuffer.toString();
            stringReader.close();
        } catch (FileNotFoundException e) {
            mSKLog.logAll("SEAMService", "Exception in method:getAMSLog, " + e.getMessage());
            e.printStackTrace();
        }

        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("SEAMService", "In getAMSLog(): AMS Log =" + amsLog);
        }
        return amsLog;
    }

    /**
     * Returns the persisted verbose level, "1" when unset. A value that does not parse gives
     * ERROR; setAMSLogLevel only ever writes 0 to 2.
     */
    @Override
    public int getAMSLogLevel(ContextInfo ctx) {
        String buf = null;
        int ret = ERROR;

        if (!checkSEAMSPermission(ctx, PERMS, true)) {
            mSKLog.logAll("SEAMService", "getAMSLogLevel: License validation failed");
            return ERROR_SECURITY;
        }
        try {
            buf = SystemProperties.get("persist.security.ams.verbose", "1");
            if (null != buf) {
                ret = Integer.parseInt(buf);
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "getAMSLogLevel: Exception: " + e.getMessage());
            e.printStackTrace();
            ret = ERROR;
        }
        return ret;
    }

    /**
     * Reads persist.security.ams.enforcing, "0" when unset, and returns 1 only when its lowest bit
     * is set: "3" gives 1, "2" gives 0. A value that does not parse also gives 0.
     */
    @Override
    public int getAMSMode(ContextInfo ctx) {
        if (!checkSEAMSPermission(ctx, PERMS, true)) {
            mSKLog.logAll("SEAMService", "getAMSMode: License validation failed");
            return ERROR_SECURITY;
        }
        try {
            int buf = Integer.parseInt(SystemProperties.get("persist.security.ams.enforcing", "0"));

            if ((buf & 1) != 0) {
                return 1;
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "Exception in method:getAMSMode, " + e.getMessage());
            e.printStackTrace();
        }

        mSKLog.logAll("SEAMService", "getAMSMode: FALSE is returned");
        return 0;
    }

    /**
     * ctx must be non-null. Callers that are uid 1000 or match uid 1000's signature skip the APM
     * check; others must pass it, and denial throws. Every APM_EnforcedTable row, from all admins,
     * is read, and apm_status is ORed for rows of userId: statuses 1 and 2 give 3. Only 1, 2 and 3
     * pass through; 0, 4 or any other combination gives 0. A null read or an exception gives -1.
     */
    @Override
    public int getAPMStatus(ContextInfo ctx, int userId) {
        Log.d(TAG, "getAPMStatus");
        int ret = 0;
        if (ctx == null) {
            Log.e(TAG, "ContextInfo is null");
            return -1;
        }

        int adminUid = ctx.mCallerUid;

        if (APMPolicy.APM_DBG) {
            Log.d(TAG, "getAPMStatus userId: " + userId + ", uid: " + adminUid);
        }

        if (adminUid != 1000 && mContext.getPackageManager().checkSignatures(1000, adminUid) == PackageManager.SIGNATURE_NO_MATCH) {
            enforceAPMPermission(ctx);
        }

        // Identity is cleared only around the table read; the permission decision above used the
        // remote caller.
        long token = Binder.clearCallingIdentity();
        try {
            List<ContentValues> cvList = mEdmStorageProvider.getValuesList("APM_EnforcedTable", new String[] {"adminUid", "apm_userId", "apm_status"}, null);
            if (cvList == null) {
                if (APMPolicy.APM_DBG) {
                    Log.e(TAG, "getAPMStatus, Can not get apm_status user Id : " + userId);
                }
                return -1;
            }

            for (Iterator<ContentValues> iterator = cvList.iterator(); iterator.hasNext();) {
                ContentValues insetedCV = iterator.next();
                try {
                    // A row whose column is missing throws while unboxing; the inner catch skips
                    // just that row.
                    if (insetedCV.getAsInteger("apm_userId") == userId) {
                        ret |= insetedCV.getAsInteger("apm_status");
                    }
                } catch (Exception exception) {
                    if (APMPolicy.APM_DBG) {
                        Log.e(TAG, "getAPMStatus, Can not get apm_status user Id : " + userId);
                    }
                }
            }
            if (APMPolicy.APM_DBG) {
                Log.d(TAG, "getAPMStatus, status: " + ret);
            }
            switch (ret) {
                case 1: return 1;
                case 2: return 2;
                case 3: return 3;
                default: return 0;
            }
        } catch (Exception exception) {
            if (APMPolicy.APM_DBG) {
                Log.e(TAG, "Exception in getAPMStatus");
            }
            exception.printStackTrace();
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        return -1;
    }

    /**
     * Returns userId's stored APM status, first seeding a default row when APM_StatusTable has
     * none. The default is the fixed value parsed below, plus 0x40000000 for user 0 when
     * persist.app.permission.monitor reads "0". The level from getAPMStatus then adjusts the
     * result: 1 adds 0x40000000, 2 clears it and ORs the default back in, and any other level
     * leaves the stored value.
     */
    @Override
    public int getAPMStatusAsUser(int userId) {
        int ret = 0;
        int isAPMenforced = 0;

        ContextInfo ci = new ContextInfo(Binder.getCallingUid());
        ContentValues cvWhere = new ContentValues();
        cvWhere.put("apm_userId", userId);
        ContentValues cvOld = mEdmStorageProvider.getValue("APM_StatusTable", "apm_status", cvWhere);

        // getAPMStatus gets a ContextInfo built from the binder caller's uid, so its permission
        // rule applies to callers of this method as well.
        isAPMenforced = getAPMStatus(ci, userId);

        // Fixed default status, used for a new row and again for enforcement level 2.
        ret = Integer.parseInt("5244743");

        if (cvOld == null || cvOld.size() == 0) {
            if (userId == 0 && "0".equals(SystemProperties.get("persist.app.permission.monitor"))) {
                ret |= 0x40000000;
            }
            // Identity is cleared so that the system-uid test in setAPMStatusAsUser sees this
            // process's own uid rather than the remote caller's.
            long token = Binder.clearCallingIdentity();
            try {
                setAPMStatusAsUser(userId, ret);
            } finally {
                Binder.restoreCallingIdentity(token);
            }
            // Seeding a row for a secondary user also makes sure user 0 has one, through a
            // recursive call whose result is discarded; user 0 itself does not recurse.
            if (userId != 0) {
                getAPMStatusAsUser(0);
            }
        } else {
            // A stored row takes precedence over the default; if it cannot be read as an integer,
            // ret keeps the default.
            try {
                ret = cvOld.getAsInteger("apm_status");
            } catch (Exception e) {
                if (APMPolicy.APM_DBG) {
                    Log.e(TAG, "getAPMStatusAsUser, can not get old status: " + e);
                }
            }
        }

        if (APMPolicy.APM_DBG) {
            Log.d(TAG, "getAPMStatusAsUser, userId: " + userId + ", isAPMenforced: " + isAPMenforced + ", ret: " + ret);
        }
        switch(isAPMenforced) {
            case 1:
                return 0x40000000 | ret;
            case 2:
                if ((ret & 0x40000000) != 0) {
                    ret = ret - 0x40000000;
                }
                return Integer.parseInt("5244743") | ret;
            default: break;
        }
        return ret;
    }

    /**
     * Requires ctx and the APM permission. Returns the package names that ResourceManager lists
     * for ctx.mContainerId under APM_WL_TYPE, each wrapped with a null signature; adminUid holds
     * the container id here.
     */
    @Override
    public List<AppIdentity> getAPMWhiteList(ContextInfo ctx) {
        List<AppIdentity> result = new ArrayList<AppIdentity>();
        if (ctx == null) {
            Log.e(TAG, "ContextInfo is null");
            return null;
        }

        enforceAPMPermission(ctx);

        int adminUid = ctx.mContainerId;
        String[] apm_admin_Pkgs = mRM.getPackagesFromWhitelist(adminUid, APM_WL_TYPE);

        for (int i = 0; i < apm_admin_Pkgs.length; i++) {
            result.add(new AppIdentity(apm_admin_Pkgs[i], null));
        }
        return result;
    }

    /**
     * Reads audit.log and hands each line containing "avc" to processAVCLine, which for "all" also
     * appends the following lines up to the first one without ": ". A missing file returns null;
     * no matches return an empty string.
     */
    @Override
    public String getAVCLog(ContextInfo ctx) {
        String avcLog = null;

        if (!checkSEAMSPermission(ctx, PERMS, true)) {
            mSKLog.logAll("SEAMService", "getAVCLog: License validation failed");
            return null;
        }

        String containerType = "all";
        try {
            File avcFile = new File(System.getProperty("program.root", "") + "/data/misc/audit/audit.log");
            StringBuilder avcBuffer = new StringBuilder((int) avcFile.length());
            Scanner stringReader = new Scanner(avcFile);
            String lineSeparator = System.getProperty("line.separator");

            while (stringReader.hasNextLine()) {
                String avcLine = stringReader.nextLine();
                if (avcLine.contains("avc")) {
                    processAVCLine(containerType, avcBuffer, avcLine, lineSeparator, stringReader);
                }
            }

            avcLog = avcBuffer.toString();
            stringReader.close();
        } catch (FileNotFoundException e) {
            mSKLog.logAll("SEAMService", "Exception in method:getAVCLog, " + e.getMessage());
            e.printStackTrace();
        }

        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("SEAMService", "AVC Log =" + avcLog);
        }
        return avcLog;
    }

    @Override
    public int getActivationStatus() {
        return ERROR;
    }

    /**
     * Returns the container ids recorded in SeamsClipboardTable when it has any rows. Otherwise it
     * asks the package manager's SEAMS helper for the system's ids, stores each with clipboard
     * mode 0, retrying a failed insert once, and returns that list, which may be null. On an
     * exception, whatever containerIDs held at that moment is returned.
     */
    public List<Integer> getAllSEContainerCategory() {
        List<Integer> containerIDs = new ArrayList<Integer>();
        ContentValues clipboardvalues = new ContentValues();
        List<ContentValues> cvlist_old = null;

        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("SEAMService", "getAllSEContainerCategory begin");
        }
        try {
            cvlist_old = mEdmStorageProvider.getValuesList("SeamsClipboardTable", new String[] {"containerID", "mode"}, null);
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("SEAMService", "getAllSEContainerCategory, got the results for database entries");
            }
            if (null != cvlist_old && !cvlist_old.isEmpty()) {
                for (ContentValues cv : cvlist_old) {
                    int fromContainerID = cv.getAsInteger("containerID");
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("SEAMService", "getAllSEContainerCategory, cat:" + fromContainerID);
                    }
                    containerIDs.add(fromContainerID);
                }
                return containerIDs;
            }
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("SEAMService", "getAllSEContainerCategory, calling getSEContainerIDsForSystem");
            }
            if (mPMS == null) {
                mPMS = PackageManagerService.getService();
            }
            List<Integer> allSEcontainers = mPMS.getPackageManagerSEAMS().getSEContainerIDsForSystem();
            containerIDs = allSEcontainers;
            if (null != allSEcontainers && !allSEcontainers.isEmpty()) {
                for (int cat : allSEcontainers) {
                    // The same ContentValues is reused, with both keys overwritten on each pass,
                    // so each insert carries only the current id.
                    clipboardvalues.put("containerID", cat);
                    clipboardvalues.put("mode", 0);
                    if (!mEdmStorageProvider.putValuesNoUpdate("SeamsClipboardTable", clipboardvalues)) {
                        mEdmStorageProvider.putValuesNoUpdate("SeamsClipboardTable", clipboardvalues);
                    }
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("SEAMService", "getAllSEContainerCategory, added entry to database for cat:" + cat);
                    }
                }
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "getAllSEContainerCategory() failed with exception:" + e);
        }
        return containerIDs;
    }

    /**
     * After the owner-only permission check, and under cleared identity, the package is looked up
     * with callingUid passed as getApplicationInfo's user id argument. SemSELinux then derives the
     * file type from the app's uid and seinfo. A negative callingUid, an unknown package or any
     * exception returns null.
     */
    @Override
    public String getDataType(ContextInfo ctx, String packageName, int callingUid) {
        if (!checkSEAMSPermission(ctx, PERMS, true)) {
            mSKLog.logAll("SEAMService", "getDataType: License validation failed");
            return null;
        }

        long token = Binder.clearCallingIdentity();
        String fileType = null;
        try {
            if (callingUid < 0) {
                mSKLog.logAll("SEAMService", "getDataTypeuserId is less than 0.");
                return fileType;
            }
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("SEAMService", "callingUid=" + callingUid);
            }
            ApplicationInfo appInfo = AppGlobals.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA, callingUid);
            if (null != appInfo) {
                fileType = SemSELinux.getFileType(appInfo.uid, appInfo.seInfo, packageName, false);
            } else {
                mSKLog.logAll("SEAMService", "getDataTypeappInfo is null.");
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "Exception Error: " + e.getMessage());
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        return fileType;
    }

    /**
     * Same lookup as getDataType, but SemSELinux returns the process domain derived from the app's
     * uid and seinfo; callingUid is again the user id argument of the lookup.
     */
    @Override
    public String getDomain(ContextInfo ctx, String packageName, int callingUid) {
        String domain = null;

        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("SEAMService", "getDomain_begin");
        }
        if (!checkSEAMSPermission(ctx, PERMS, true)) {
            mSKLog.logAll("SEAMService", "getDomain: License validation failed");
            return null;
        }

        long token = Binder.clearCallingIdentity();
        try {
            if (callingUid < 0) {
                mSKLog.logAll("SEAMService", "getDomain, userId is less than 0.");
                return domain;
            }
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("SEAMService", "userId=" + callingUid);
            }
            ApplicationInfo appInfo = AppGlobals.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA, callingUid);
            if (null != appInfo) {
                domain = SemSELinux.getDomain(appInfo.uid, appInfo.seInfo, packageName, false);
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("SEAMService", "getDomain_end");
                }
            } else {
                mSKLog.logAll("SEAMService", "getDomain, appInfo is null");
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "Exception Error: " + e.getMessage());
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        return domain;
    }

    /**
     * The permission check uses the real binder uid and pid, while the callingPid argument is
     * forwarded unchanged to MyContainer. A null result may come from the check, a missing
     * container or an exception.
     */
    @Override
    public String[] getPackageNamesFromSEContainer(int containerID, int callingPid) {
        SEAMSContainer myContainer = null;

        int callingUid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

		if (!checkSEAMSPermission(callingUid, pid, PERMS, true)) {
            mSKLog.logAll("SEAMService", "getPackageNamesFromSEContainer, License validation failed");
            return null;
        }
        try {
            myContainer = getInstance(MYCONTAINER, mContext);
            if (null != myContainer) {
                return myContainer.getPackageNamesFromSEContainer(containerID, callingPid);
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "Exception in method:getPackageNamesFromSEContainer, " + e.getMessage());
            e.printStackTrace();
        }

        mSKLog.logAll("SEAMService", "getPackageNamesFromSEContainer, null is returned");
        return null;
    }

    public String[] getPackagesFromSBABlacklist(int containerId, int typeId) {
        return null;
    }

    public String[] getPackagesFromSBAList(int containerId) {
        return null;
    }

    /**
     * System uid only; any other caller gets null rather than an error code.
     */
    @Override
    public String[] getPackagesFromWhitelist(int containerId, int typeId) {
        int callingUid = Binder.getCallingUid();
        if (callingUid != Process.SYSTEM_UID) {
            return null;
        }
        return mRM.getPackagesFromWhitelist(containerId, typeId);
    }

    /**
     * Unlike the AVC and AMS readers, copies sk.log line by line without filtering. A missing file
     * returns null.
     */
    @Override
    public String getSEAMSLog(ContextInfo ctx) {
        String SEAMSLog = null;
        mSKLog.logAll("SEAMService", "getSEAMSLog_begin");

        if (!checkSEAMSPermission(ctx, PERMS, true)) {
            mSKLog.logAll("SEAMService", "getSEAMSLog: License validation failed");
            return null;
        }
        try {
            File SEAMSFile = new File(System.getProperty("program.root", "") + "/data/misc/audit/sk.log");
            StringBuilder SEAMSBuffer = new StringBuilder((int) SEAMSFile.length());
            Scanner stringReader = new Scanner(SEAMSFile);
            String lineSeparator = System.getProperty("line.separator");

            while (stringReader.hasNextLine()) {
                String SEAMSLine = stringReader.nextLine();
                SEAMSBuffer.append(SEAMSLine +  lineSeparator);
            }
            SEAMSLog = SEAMSBuffer.toString();
            stringReader.close();
        } catch (FileNotFoundException e) {
            mSKLog.logAll("SEAMService", "Exception in method:getSEAMSLog, " + e.getMessage());
            e.printStackTrace();
        }
        mSKLog.logAll("SEAMService", "Returning SEAMS Log.");
        return SEAMSLog;
    }

    /**
     * Callers inside this process skip the ownership test. Any other caller must have created
     * containerID, judged by the MDMID that MyContainer reports. The stored mode is returned, or
     * ERROR when no row exists, which is the same code as a failed ownership test.
     */
    @Override
    public int getSEContainerClipboardMode(int containerID) {
        int mode = ERROR;
        int callingUid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

		if (!checkSEAMSPermission(callingUid, pid, PERMS, true)) {
            mSKLog.logAll("SEAMService", "getSEContainerClipboardMode: License validation failed");
            return ERROR_SECURITY;
        }

        if (pid != SELF_PID) {
            SEAMSContainer myContainer = getInstance(MYCONTAINER, mContext);
            if (myContainer != null) {
                SELinuxMMAC.MDMID mdmID = myContainer.getMDMID();
                if (mdmID == null) {
                    mSKLog.logAll("SEAMService", "mdmID is null");
                    return ERROR;
                }

                if(!SELinuxMMAC.isContainerCreatedbyCaller(mdmID.packageName, mdmID.certs, containerID)) {
                    mSKLog.logAll("SEAMService", "containerID: " + containerID + " is not owned by caller:" + mdmID.packageName);
                    return ERROR;
                }
            } else {
                mSKLog.logAll("SEAMService", "unable to get instance");
                return ERROR;
            }
        } else {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("SEAMService", "caller is  system_server..proceed");
            }
        }

        ContentValues requiredEntry = new ContentValues();
        requiredEntry.put("containerID", containerID);

        ContentValues cvOld = mEdmStorageProvider.getValue("SeamsClipboardTable", "mode", requiredEntry);

        if (null != cvOld && 0 != cvOld.size()) {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("SEAMService", "CHecking if entry already exists:" + cvOld.size());
                mSKLog.logAll("SEAMService", "the clipboard status for container:" + containerID + " is:" +  cvOld.getAsInteger("mode"));
            }
            return cvOld.getAsInteger("mode");
        } else {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("SEAMService", "cvOld is null or size is 0");
                mSKLog.logAll("SEAMService", "the clipboard status for container:" + containerID + " does not exist");
            }
        }
        return mode;
    }

    /**
     * Returns the container ids MyContainer reports; an empty set, or an absent container, becomes
     * null through hashset_to_int_array.
     */
    @Override
    public int[] getSEContainerIDs() {
        int callingUid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

		if (!checkSEAMSPermission(callingUid, pid, PERMS, true)) {
            mSKLog.logAll("SEAMService", "getSEContainerIDs, License validation failed");
            return null;
        }
        HashSet<Integer> fromContainerID = new HashSet<Integer>();
        try {
            SEAMSContainer myContainer = getInstance(MYCONTAINER, mContext);
            if (null != myContainer) {
                fromContainerID = myContainer.getSEContainerIDs();
            }
            return hashset_to_int_array(fromContainerID);
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "Exception in getSEContainerIDs:" + e.getMessage());
            e.printStackTrace();
        }

        mSKLog.logAll("SEAMService", "getSEContainerIDs, null is returned");
        return null;
    }

    /**
     * Requires the owner-only SEAMS permission and forwards both arguments to MyContainer.
     */
    @Override
    public int[] getSEContainerIDsFromPackageName(String packageName, int containerID) {
        int callingUid = Binder.getCallingUid();
        int callingPid = Binder.getCallingPid();
        ServiceKeeper.getPackageName(mContext, callingPid, callingUid);

		if (!checkSEAMSPermission(callingUid, callingPid, PERMS, true)) {
            mSKLog.logAll("SEAMService", "License validation failed");
            return null;
        }
        try {
            SEAMSContainer mContainer = getInstance(MYCONTAINER, mContext);
            if (null != mContainer) {
                return mContainer.getSEContainerIDsFromPackageName(packageName, containerID);
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "Exception in method:getSEContainerIDsFromPackageName, " + e.getMessage());
            e.printStackTrace();
        }
        mSKLog.logAll("SEAMService", "getSEContainerIDsFromPackageName, null is returned");
        return null;
    }

    /**
     * No permission check; returns 1 when SELinux reports enforcing, and 0 when permissive or when
     * the query throws.
     */
    @Override
    public int getSELinuxMode(ContextInfo ctx) {
        boolean isExtended = false;
        try {
            isExtended = SELinux.isSELinuxEnforced();
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "Exception in method:getSELinuxMode, " + e.getMessage());
            e.printStackTrace();
            mSKLog.logAll("SEAMService", "getSELinuxMode, FALSE is returned");
            return 0;
        }
        if (isExtended) {
            return 1;
        }
        mSKLog.logAll("SEAMService", "getSELinuxMode, FALSE is returned");
        return 0;
    }

    /**
     * No permission check; returns SemSELinux's version string, or null if the call throws.
     */
    @Override
    public String getSepolicyVersion(ContextInfo ctx) {
        try {
            String sepolicyVersion = SemSELinux.getSEPolicyVersion();
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("SEAMService", "getSepolicyVersion_end");
            }
            return sepolicyVersion;
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "Exception in method:getSepolicyVersion, " + e.getMessage());
            return null;
        }
    }

    /**
     * Takes PEM certificate bytes, strips the BEGIN and END markers, Base64-decodes the body to
     * DER and returns it as lower-case hex, the text form Signature.toCharsString uses, so it can
     * be compared with installed signatures. DER starting 0x30 0x82 yields "3082…". Input that
     * fails to decode ends in the catch, and null is returned.
     */
    @Override
    public String getSignatureFromCertificate(byte[] certificate) {
        int callingUid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

		if (!checkSEAMSPermission(callingUid, pid, PERMS, true)) {
            mSKLog.logAll("SEAMService", "getSignatureFromCertificate: License validation failed");
            return null;
        }

        try {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("SEAMService", "Read: " + certificate.length + " bytes");
            }
            // Bytes are decoded with the platform default charset; PEM text is ASCII, so
            // ASCII-compatible charsets give the same string.
            String base64String = new String(certificate);
            // Strip off the header and footer.
            base64String = base64String.replace("-----BEGIN CERTIFICATE-----", "");
            base64String = base64String.replace("-----END CERTIFICATE-----", "");
            byte[] derBytes = Base64.decode(base64String, Base64.DEFAULT);
            String signatureStr = encodeBase16(derBytes);
            signatureStr = signatureStr.toLowerCase();
            return signatureStr;
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "Exception in byte array operations when getting signature." + e.getMessage());
        }
        mSKLog.logAll("SEAMService", "getSignatureFromCertificate: null is returned");
        return null;
    }

    /**
     * Requires the owner-only SEAMS permission and a non-null package, then returns MyContainer's
     * answer. A null container raises NullPointerException inside the try, so null is returned.
     */
    @Override
    public String getSignatureFromMac(String packageName) {
        String ret = null;

        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("SEAMService", "getSignatureFromMac: Enter");
        }
        int callingUid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

		if (!checkSEAMSPermission(callingUid, pid, PERMS, true)) {
            mSKLog.logAll("SEAMService", "getSignatureFromMac: License validation failed");
            return ret;
        }
        if (packageName == null) {
            mSKLog.logAll("SEAMService", "getSignatureFromMac: packageName is null");
            return ret;
        }

        try {
            SEAMSContainer myContainer = getInstance(MYCONTAINER, mContext);
            ret = myContainer.getSignatureFromMac(packageName);
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("SEAMService", "SEAMS getSignatureFromMac: ret = " + ret);
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "getInstance fail. " + e.getMessage());
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Looks the package up in the calling user with signing certificates and returns the text form
     * of the first APK content signer whose toCharsString is non-empty. A failed check, null
     * package, missing package manager, missing signing info or an exception all return null.
     */
    @Override
    public String getSignatureFromPackage(String packageName) {
        int callingUid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();
        int userId = UserHandle.getCallingUserId();

		if (!checkSEAMSPermission(callingUid, pid, PERMS, true)) {
            mSKLog.logAll("SEAMService", "getSignatureFromPackage: License validation failed");
            return null;
        }
        if (packageName == null) {
            mSKLog.logAll("SEAMService", "getSignatureFromPackage: packageName is null");
            return null;
        }
        IPackageManager mIPackageManager = AppGlobals.getPackageManager();
        if (mIPackageManager != null) {
            try {
                PackageInfo pi = mIPackageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES,
                        userId);
                if (pi != null && pi.signingInfo != null) {
                    Signature[] sig = pi.signingInfo.getApkContentsSigners();
                    if (sig != null) {
                        for (int i = 0; i < sig.length; i++) {
                            if (!"".equals(sig[i].toCharsString())) {
                                String ret = sig[i].toCharsString();
                                if (SEAMSPolicy.DEBUG) {
                                    mSKLog.logAll("SEAMService", "Returning signature at position: " + i);
                                }
                                return ret;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                mSKLog.logAll("SEAMService", "Exception in method:getSignatureFromPackage, " + e.getMessage());
                e.printStackTrace();
            }
        }
        mSKLog.logAll("SEAMService", "getSignatureFromPackage, null is returned");
        return null;
    }

    /**
     * Under cleared identity, fetches the persona manager if needed and returns 1 when its
     * container id list, queried with true, is non-empty. It returns 0 otherwise, including when
     * the manager is unavailable or a call throws.
     */
    @Override
    public int hasKnoxContainers() {
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("SEAMService", "hasKnoxContainers - begin");
        }
        int retVal = 0;
        long token = Binder.clearCallingIdentity();
        try {
            if (mPersona == null) {
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("SEAMService", "hasKnoxContainers - get mPersona - 1");
                }
                mPersona = (SemPersonaManager) mContext.getSystemService("persona");
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("SEAMService", "hasKnoxContainers - got mPersona - 2");
                }
            }
            if (mPersona != null) {
                if (SEAMSPolicy.DEBUG) {
                    mSKLog.logAll("SEAMService", "hasKnoxContainers - mPersona not null");
                }
                List<Integer> containerIds = mPersona.getKnoxIds(true);
                if (null != containerIds && containerIds.size() > 0) {
                    if (SEAMSPolicy.DEBUG) {
                        mSKLog.logAll("SEAMService", "hasKnoxContainers - KNOX2.0 exists");
                    }
                    retVal = 1;
                }
            }
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("SEAMService", "hasKnoxContainers - end");
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "hasKnoxContainers - Exception" + e.getMessage());
            e.printStackTrace();
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        return retVal;
    }

    /**
     * No permission check. Returns 1 when SELinuxMMAC reports containers or the persist.security
     * flag read below equals "1", 0 otherwise, and ERROR if either query throws.
     */
    @Override
    public int hasSEContainers() {
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("SEAMService", "hasSEContainers - begin");
        }
        int retVal = 0;
        try {
            if (SELinuxMMAC.hasSEContainers()) {
                retVal = 1;
            } else {
                retVal = 0;
            }
            String goodContainerExist = SystemProperties.get("persist.security.good.enable", "0");
            if (goodContainerExist != null && goodContainerExist.equals("1")) {
				retVal = 1;
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "hasSEContainers - Exception" + e.getMessage());
            retVal = ERROR;
        }

        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("SEAMService", "hasSEContainers - end");
        }
        return retVal;
    }

    // External APM Function
    @Override
    public boolean isAPMEnabled(int userId) {
        // APM counts as enabled unless bit 0x40000000 is set in the value from getAPMStatusAsUser;
        // that read can seed default rows and applies getAPMStatus's permission rule to this
        // caller.
        if (APMPolicy.APM_DBG) {
            Log.d(TAG, "isAPMEnabled, userId: " + userId);
        }
        int ret = getAPMStatusAsUser(userId);
        if ((ret & 0x40000000) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns 1 when the package's seinfo contains any of the five tags tested first. It also
     * returns 1 when the seinfo contains "apm" and apmWL lists the caller's user id: with apmWL
     * "0,10", uid 1010050 maps to user 10. Otherwise, including for an unknown package, it returns
     * 0.
     */
    @Override
    public int isAPMWhiteListAPP(String appPackageName) {
        int result = 0;
        int userId = UserHandle.getUserId(Binder.getCallingUid());
        SeamsApplicationInfo appInfo = mPMS.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA, UserHandle.getCallingUserId());

        if (appInfo != null) {
            if (appInfo.seInfo != null &&
                (appInfo.seInfo.contains("privapp") ||
                 appInfo.seInfo.contains("platform") ||
                 appInfo.seInfo.contains("release") ||
                 appInfo.seInfo.contains("spay") ||
                 appInfo.seInfo.contains("shared"))) {
                result = 1;
            } else if (appInfo.seInfo != null &&
                (appInfo.seInfo.contains("apm") &&
                 appInfo.apmWL != null &&
                 0 <= checkUserForAPM(userId, appInfo.apmWL))) {
                result = 1;
                if (APMPolicy.APM_DBG) {
                    Log.d(TAG, "The app is a whitelist app");
                }
            }
        }
        return result;
    }

    /**
     * Returns 0, meaning authorized, before boot completes, for calls from this process, and while
     * ServiceKeeper reports its tables inactive. Only after all three tests does it return
     * ServiceKeeper's verdict for the module and api; callers here treat only ERROR as a denial.
     */
    @Override
    public int isAuthorized(int pid, int uid, String module, String api) {
        int authorizeStatus = 0;
        if (!bootCompleted || SELF_PID == pid) {
            return authorizeStatus;
        }

        ServiceKeeper.getServiceKeeper();
        boolean isSkTableActive = ServiceKeeper.isTableActive();
        if (!isSkTableActive) {
            //Return Authorized here because tables have not been initialized to authorize properly.
            if(SEAMSPolicy.DEBUG) {
                mSKLog.logAll("SEAMService", "Returning 0 directly as tables are not ready in SK.");
            }
            return authorizeStatus;
        }
        authorizeStatus = ServiceKeeper.isAuthorized(mContext, pid, uid, module, api);
        return authorizeStatus;
    }

    public int isSBAApp(String packageName, int typeId) {
        return ERROR_SECURITY;
    }

    /**
     * Returns 1 when the dump-state property is "1" or unset (its default is "1"), and 0 for any
     * other value.
     */
    @Override
    public int isSEAndroidLogDumpStateInclude(ContextInfo ctx) {
        String buf = null;

        if (!checkSEAMSPermission(ctx, PERMS, true)) {
            mSKLog.logAll("SEAMService", "isSEAndroidLogDumpStateInclude: License validation failed");
            return ERROR_SECURITY;
        }
        try {
            buf = SystemProperties.get(MDM_SEANDROID_DUMPSTATE_PROPERTY, "1");
            if ("1".equals(buf)) {
                return 1;
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "Exception in method:isSEAndroidLogDumpStateInclude, " + e.getMessage());
            e.printStackTrace();
        }
        mSKLog.logAll("SEAMService", "isSEAndroidLogDumpStateInclude, FALSE is returned");
        return 0;
    }

    @Override
    public int isSEPolicyAutoUpdateEnabled(ContextInfo ctx) {
        return ERROR;
    }

    /**
     * System uid only; any other caller gets ERROR_SECURITY.
     */
    @Override
    public int isWhitelistApp(int containerId, String packageName, int typeId) {
        int callingUid = Binder.getCallingUid();

        if (callingUid != Process.SYSTEM_UID) {
            return ERROR_SECURITY;
        }
        return mRM.isWhitelistApp(containerId, packageName, typeId);
    }

    @Override
    public int loadContainerSetting(String containerSettingPath) {
        int callingUid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

		if (!checkSEAMSPermission(callingUid, pid, PERMS, true)) {
            mSKLog.logAll("SEAMService", "loadContainerSetting: License validation failed");
            return ERROR_SECURITY;
        }
        mSKLog.logAll("SEAMService", "loadContainerSetting: POLICY_FAILED is returned");
        return ERROR;
    }

    /**
     * Relabels one package's data directory. The package is looked up in user 0, and
     * relabelAppData is called for user 0 with the app's seinfo, whatever the caller's user;
     * callingUserId only feeds the log line. A null or unknown package, a dataDir of exactly
     * /data/system, a false result or an exception return 0; success returns 1.
     */
    @Override
    public int relabelAppDir(String packageName) {
        int callingUid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

		if (!checkSEAMSPermission(callingUid, pid, PERMS, true)) {
            mSKLog.logAll("SEAMService", "relabelAppDir: License validation failed");
            return ERROR_SECURITY;
        }

        if (packageName == null) {
            mSKLog.logAll("SEAMService", "packageName is null");
            return 0;
        }
        try {
            ApplicationInfo appInfo;
            appInfo = AppGlobals.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA, 0);
            mPMS = PackageManagerService.getService();
            if (appInfo == null) {
                mSKLog.logAll("SEAMService", "AppInfo of package:" + packageName + ", is NULL, return false");
                return 0;
            }
            if ("/data/system".equals(appInfo.dataDir)) {
                mSKLog.logAll("SEAMService", "The package has /data/system/ datadir, dataDir:" + appInfo.dataDir + " and cannot be relabeled");
                return 0;
            }
            int callingUserId = callingUid;
            if (callingUid != appInfo.uid) {
                callingUserId = appInfo.uid;
            }

            mSKLog.logAll("SEAMService", "relabelAppDir with packageName:" + packageName + ", seinfo:" + appInfo.seInfo + ", uid:" + callingUserId);
            boolean ret = mPMS.getPackageManagerSEAMS().relabelAppData(packageName, 0, appInfo.seInfo);
            if (ret == true) {
                return 1;
            } else {
                mSKLog.logAll("SEAMService", "mPMS.relabelAppData returned false");
                return 0;
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "relabelAppDir cannot get app list");
            return 0;
        }
    }

    /**
     * After the owner-only permission check, asks the package manager's SEAMS helper to relabel
     * all of /data and maps its boolean to 1 or 0; there is no try, so an exception from the
     * helper reaches the binder caller.
     */
    @Override
    public int relabelData(ContextInfo ctx) {
        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("SEAMService", "relabel whole /data");
        }

        if (!checkSEAMSPermission(ctx, PERMS, true)) {
            mSKLog.logAll("SEAMService", "relabelData: License validation failed");
            return ERROR_SECURITY;
        }

        if (SEAMSPolicy.DEBUG) {
            mSKLog.logAll("SEAMService", "calling userid:" + Binder.getCallingUserHandle().getIdentifier());
        }
        mPMS = PackageManagerService.getService();
        boolean ret = mPMS.getPackageManagerSEAMS().relabelData();
        if (ret == true) {
            return 1;
        } else {
            mSKLog.logAll("SEAMService", "mPMS.relabelData returned false");
            return 0;
        }
    }

    /**
     * Mirror of addAppToAPMWhiteList. A package whose known seinfo lacks "apm" is skipped and
     * makes the result ERROR, while a null seinfo still goes to ResourceManager for removal under
     * ctx.mContainerId. A null ctx or an empty list gives -1, and a denied APM permission throws.
     */
    @Override
    public int removeAppFromAPMWhiteList(ContextInfo ctx, List<AppIdentity> lstAppInfo) {
        if (ctx == null) {
            Log.e(TAG, "ContextInfo is null");
            return -1;
        }

        enforceAPMPermission(ctx);

        if (lstAppInfo == null || lstAppInfo.size() == 0) {
            return -1;
        }

        int ret = 0;
        int userId = ctx.mContainerId;

        Iterator iterSet = lstAppInfo.iterator();
        while(iterSet != null && iterSet.hasNext()) {
            AppIdentity appInfo = (AppIdentity) iterSet.next();
            if(appInfo == null) {
                continue;
            }

            try {
                String packageName = appInfo.getPackageName();
                String seinfo = getSeinfo(ctx, packageName);
                if(seinfo != null && !seinfo.contains("apm")){
                    ret = ERROR;
                    continue;
                }
                mRM.removeAppFromWhitelist(userId, packageName, APM_WL_TYPE);
            } catch (Exception e) {
                mSKLog.logAll("SEAMService", " APM_FAILED is returned ");
                ret = ERROR;
            }
        }
        return ret;
    }

    /**
     * System uid only, like the other list mutators.
     */
    public int removeAppFromBlacklist(int containerId, String packageName, int typeId) {
        int callingUid = Binder.getCallingUid();

        if (callingUid != Process.SYSTEM_UID) {
            return ERROR_SECURITY;
        }
        return mRM.removeAppFromBlacklist(containerId, packageName, typeId);
    }

    /**
     * Same gate and same container rule as addAppToContainer: only a fromContainerID that
     * SELinuxMMAC accepts reaches MyContainer.
     */
    @Override
    public int removeAppFromContainer(String packageName, String[] signatures, int fromContainerID, int toContainerID) {
        int callingUid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

		if (!checkSEAMSPermission(callingUid, pid, PERMS, true)) {
            mSKLog.logAll("SEAMService", "removeAppFromContainer: License validation failed");
            return ERROR_SECURITY;
        }

        try {
            if (SELinuxMMAC.isMyContainerID(fromContainerID)) {
                SEAMSContainer myContainer = getInstance(MYCONTAINER, mContext);
                if (null != myContainer) {
                    return myContainer.removeAppFromContainer(packageName, signatures, fromContainerID, toContainerID);
                }
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "Exception in method:removeAppFromContainer, " + e.getMessage());
            e.printStackTrace();
        }

        mSKLog.logAll("SEAMService", "removeAppFromContainer: POLICY_FAILED is returned");
        return ERROR;
    }

    public int removeAppFromSBABlacklist(int containerId, String packageName, int typeId) {
        return ERROR_SECURITY;
    }

    /**
     * System uid only; otherwise ResourceManager's result is returned as is.
     */
    @Override
    public int removeAppFromWhitelist(int containerId, String packageName, int typeId) {
        int callingUid = Binder.getCallingUid();

        if (callingUid != Process.SYSTEM_UID) {
            return ERROR_SECURITY;
        }
        return mRM.removeAppFromWhitelist(containerId, packageName, typeId);
    }

    /**
     * Requires the owner-only SEAMS permission and passes the binder uid and pid with the id to
     * MyContainer, returning its result; otherwise ERROR.
     */
    @Override
    public int removeSEContainer(int containerID) {
        int callingUid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

		if (!checkSEAMSPermission(callingUid, pid, PERMS, true)) {
            mSKLog.logAll("SEAMService", "activateDomain: License validation failed");
            return ERROR_SECURITY;
        }

        try {
            SEAMSContainer myContainer = getInstance(MYCONTAINER, mContext);
            if (null != myContainer) {
                return myContainer.removeSEContainer(callingUid, pid, containerID);
            }
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "Exception in removeSEContainer:" + e.getMessage());
            e.printStackTrace();
        }
        mSKLog.logAll("SEAMService", "removeSEContainer, POLICY_FAILED is returned");
        return ERROR;
    }

    /**
     * Accepts levels 0, 1 and 2 and stores them as text in the property that getAMSLogLevel reads;
     * 3 or -1 returns ERROR without writing.
     */
    @Override
    public int setAMSLogLevel(ContextInfo ctx, int verboseLevel) {
        try {
            if (!checkSEAMSPermission(ctx, PERMS, true)) {
                mSKLog.logAll("SEAMService", "setAMSLogLevel: License validation failed");
                return ERROR_SECURITY;
            }

            if (verboseLevel >= 0 && verboseLevel <= 2) {
                String verbose = String.valueOf(verboseLevel);
                SystemProperties.set("persist.security.ams.verbose", verbose);
                return 0;
            }

            mSKLog.logAll("SEAMService", "Flag with a wrong value");
            return ERROR;
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "setAMSLogLevel failed" + e.getMessage());
        }
        return ERROR;
    }

    /**
     * Stores an admin-requested APM status in APM_EnforcedTable, keyed by the caller uid and
     * container id, so it replaces that admin's previous row for the user. getAPMStatus later ORs
     * these rows across admins. Returns 0 on a successful write and -1 otherwise; a denied APM
     * permission throws.
     */
    @Override
    public int setAPMStatus(ContextInfo ctx, int status) {

        Log.d(TAG, "setAPMStatus");
        if (ctx == null) {
            Log.e(TAG, "ContextInfo is null");
            return -1;
        }

        enforceAPMPermission(ctx);

        long token = Binder.clearCallingIdentity();
        try {
            int adminUid = ctx.mCallerUid;
            int userId = ctx.mContainerId;

            ContentValues cvKey = new ContentValues();
            cvKey.put("adminUid", adminUid);
            cvKey.put("apm_userId", userId);

            ContentValues cvNew = new ContentValues();
            cvNew.put("adminUid", adminUid);
            cvNew.put("apm_userId", userId);
            cvNew.put("apm_status", status);

            boolean putValueOk = false;
            putValueOk = mEdmStorageProvider.putValues("APM_EnforcedTable", cvNew, cvKey);
            if(putValueOk){
                if (APMPolicy.APM_DBG) {
                    Log.d(TAG, "setAPMStatus, Put Admin: " + adminUid + ", userID: " + userId + "Status = " + status);
                }
                return 0;
            }else{
                return -1;
            }
        } catch (Exception exception) {
            if (APMPolicy.APM_DBG) {
                Log.e(TAG, "Exception in setAPMStatus");
            }
            exception.printStackTrace();
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        return -1;
    }

    /**
     * System uid only; other callers are ignored. Writes the user's row, then derives
     * persist.app.permission.monitor from all rows. The property becomes "0" when every row
     * carries 0x40000000 and the row count equals one plus the persona containers for which
     * isBBCContainer is false. Otherwise it is the OR of all statuses with 0x04000000 and
     * 0x40000000 cleared.
     */
    @Override
    public void setAPMStatusAsUser(int userId, int status) {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return;
        }
        int countOldStatus = 0;
        int maxStatus = status;
        int knoxUserCount = 0;
        int allUserCount = 0;

        ContentValues dbKey = new ContentValues();
        dbKey.put("apm_userId", userId);

        ContentValues dbPut = new ContentValues();
        dbPut.put("apm_userId", userId);
        dbPut.put("apm_status", status);

        boolean isSet = mEdmStorageProvider.putValues("APM_StatusTable", dbPut, dbKey);

        // Rows are read back after the write, so the new value is counted with the others.
        List<ContentValues> cvList = mEdmStorageProvider.getValuesList("APM_StatusTable", new String[] {"apm_userId", "apm_status"}, null);

        try {
            // If the persona manager has not been fetched yet, it is fetched in the else branch
            // but counts nothing in this call, leaving knoxUserCount at 0.
            if (mPersona != null) {
                List<Integer> knoxIds = mPersona.getKnoxIds(true);
                if (!(knoxIds == null) && knoxIds.size() > 0) {
                    for (Iterator iterator = knoxIds.iterator(); iterator.hasNext();) {
                        int knoxId = (Integer) iterator.next();
                        if (!SemPersonaManager.isBBCContainer(knoxId)) {
                            knoxUserCount += 1;
                        }
                    }
                }
            } else {
                mPersona = (SemPersonaManager) mContext.getSystemService("persona");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cvList != null) {
            allUserCount = cvList.size();
        }

        // Example: rows 0x40000005 for user 0 and 0x40000001 for user 10, with one counted
        // container. 2 rows equals 1 + 1 and both carry the bit, so the property becomes "0". If
        // user 10 held 0x00000001, only one row carries the bit and the property becomes "5".
        if (cvList != null && isSet) {
            if (allUserCount > 0){
                int valueInt = 0;
                for (Iterator iterator = cvList.iterator(); iterator.hasNext();) {
                    ContentValues cvOld = (ContentValues) iterator.next();
                    try {
                        if (cvOld != null) {
                            valueInt = cvOld.getAsInteger("apm_status");
                            maxStatus |= valueInt;
                            if ((valueInt & 0x40000000) != 0) {
                                countOldStatus++;
                            }
                        }
                    } catch (Exception exception) {
                        if (APMPolicy.APM_DBG) {
                            Log.e(TAG, "setAPMStatusAsUser, Can not get apm_status user Id : " + userId);
                        }
                    }
                }
            }
        } else {
            if (APMPolicy.APM_DBG) {
                Log.e(TAG, "Can not set APM status, cvList is null");
            }
            // When the read or the first write failed, the write is retried once. countOldStatus
            // stays 0 and maxStatus is the incoming status, so the property is derived from that
            // status alone.
            isSet = mEdmStorageProvider.putValues("APM_StatusTable", dbPut, dbKey);
            if (APMPolicy.APM_DBG) {
                Log.d(TAG, "setAPMStatusAsUser APM Status is set default, putValues: " + isSet);
            }
        }

        if (APMPolicy.APM_DBG) {
            Log.d(TAG, "SystemProperties.set: " + maxStatus + ", off count: " + countOldStatus + "/" + allUserCount + "/" + knoxUserCount);
        }

        if (cvList != null && allUserCount == (knoxUserCount + 1) &&
            allUserCount == countOldStatus && (maxStatus & 0x40000000) != 0) {
            SystemProperties.set("persist.app.permission.monitor", "0");
        } else {
            if ((maxStatus & 0x04000000) != 0) {
                maxStatus -= 0x04000000;
            }
            if ((maxStatus & 0x40000000) != 0) {
                maxStatus = maxStatus - 0x40000000;
            }
            SystemProperties.set("persist.app.permission.monitor", String.valueOf(maxStatus));
        }
    }

    /**
     * Writes "1" or "0" to the dump-state property and returns 0, or ERROR if setting the property
     * throws.
     */
    @Override
    public int setSEAndroidLogDumpStateInclude(ContextInfo ctx, boolean status) {
        if (!checkSEAMSPermission(ctx, PERMS, true)) {
            mSKLog.logAll("SEAMService", "setSEAndroidLogDumpStateInclude: License validation failed");
            return ERROR_SECURITY;
        }
        try {
            if (SEAMSPolicy.DEBUG) {
                mSKLog.logAll("SEAMService", "setting dumpstate property to:" + String.valueOf(status));
            }

            if (status) {
                SystemProperties.set(MDM_SEANDROID_DUMPSTATE_PROPERTY, "1");
            } else {
                SystemProperties.set(MDM_SEANDROID_DUMPSTATE_PROPERTY, "0");
            }
            return 0;
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "Exception in method:setSEAndroidLogDumpStateInclude, " + e.getMessage());
            e.printStackTrace();
        }
        mSKLog.logAll("SEAMService", "setSEAndroidLogDumpStateInclude: POLICY_FAILED is returned");
        return ERROR;
    }

    /**
     * mode must be 0 or 1. Unlike the getter, there is no in-process exemption: the caller must
     * own containerID according to the MDMID that MyContainer reports. A new row is inserted, with
     * one retry on failure, and an existing row is updated in place. Returns 0 on a successful
     * write, ERROR otherwise.
     */
    @Override
    public int setSEContainerClipboardMode(int containerID, int mode) {
        int callingUid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();

		if (!checkSEAMSPermission(callingUid, pid, PERMS, true)) {
            mSKLog.logAll("SEAMService", "setSEContainerClipboardMode: License validation failed");
            return ERROR_SECURITY;
        }

        if (mode < 0 || mode > 1) {
            mSKLog.logAll("SEAMService", "mode:" + mode);
            return ERROR;
        }

        SEAMSContainer myContainer = getInstance(MYCONTAINER, mContext);
        try {
            SELinuxMMAC.MDMID mdmID;
            if (myContainer != null) {
                mdmID = myContainer.getMDMID();
                if (mdmID == null) {
                    mSKLog.logAll("SEAMService", "containerID: " + containerID + " mdmID is null");
                    return ERROR;
                }

                if (!SELinuxMMAC.isContainerCreatedbyCaller(mdmID.packageName, mdmID.certs, containerID)) {
                    mSKLog.logAll("SEAMService", "containerID: " + containerID + " is not owned by caller:" + mdmID.packageName);
                    return ERROR;
                }
            } else {
                mSKLog.logAll("SEAMService", "unable to get instance");
                return ERROR;
            }

            ContentValues requiredKey = new ContentValues();
            requiredKey.put("containerID", containerID);

            ContentValues requiredValues = new ContentValues();
            requiredValues.put("containerID", containerID);
            requiredValues.put("mode", mode);

            ContentValues cvOld = mEdmStorageProvider.getValue("SeamsClipboardTable", "mode", requiredKey);

            boolean ret;
            if (cvOld == null || cvOld.size() == 0) {
                ret = mEdmStorageProvider.putValuesNoUpdate("SeamsClipboardTable", requiredValues);
                if (!ret) {
                    ret = mEdmStorageProvider.putValuesNoUpdate("SeamsClipboardTable", requiredValues);
                }
            } else {
                ret = mEdmStorageProvider.putValues("SeamsClipboardTable", requiredValues, requiredKey);
            }

            mSKLog.logAll("SEAMService", "setSecontainerClipboardMode: ret = " + ret);
            return ret ? 0 : ERROR;
        } catch (Exception e) {
            mSKLog.logAll("SEAMService", "setSEContainerClipboardMode() failed with exception: " + e);
            return ERROR;
        }
    }

    /**
     * Handles no messages; it only binds mHandlerThread's looper so that the boot receiver can be
     * dispatched there.
     */
    private final class BrHandler extends Handler {
        public BrHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {}
    }
}
