/*
 * Decides and records DLP state for files. A file counts as DLP when a native call on its extended
 * attributes reports a positive expiry, in seconds since the epoch. One shared instance answers
 * access and upload checks, writes expiries through the remote IDLPManagerPolicy service and
 * reports accesses to an audit log via XattrUtils. The Context overload of getXattrManager gives
 * that instance the device id and a Context. Zip support runs both ways: getIANAFormattedExpiry
 * builds the "DX" extra-field block for a file, while extractDLPExpiry and
 * setExpiryToUnzippedFiles read such blocks back to stamp expiries on extracted files. Caller
 * identity comes from the Binder calling pid and uid, so results depend on the current binder
 * call.
 */
package com.samsung.android.knox.dlp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings.Secure;
import android.text.TextUtils;

import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.dlp.log.DLPLog;
import com.samsung.android.knox.license.EnterpriseLicenseManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class XattrManager {
    private static final String TAG = "DLP_XattrManager_ksdk";
    public static final boolean DBG = DLPConstants.DBG;
    /**
     * Helper shared by all code here; the private constructor assigns it, so it is non-null once
     * either getXattrManager overload has run.
     */
    private static XattrUtils sXattrUtil = null;
    private static XattrManager _instance = null;
    /**
     * Android id of the device, read once by getXattrManager(Context). It stays null when only the
     * no-argument getXattrManager was used, and then getIANAFormattedExpiry and
     * setExpiryToUnzippedFiles refuse to work.
     */
    private String DEVICE_ID = null;
    /**
     * Byte length of DEVICE_ID in UTF-8, used to size the block that getIANAFormattedExpiry
     * writes.
     */
    private int DLP_DEV_ID_LEN = 0;
    /**
     * Set by the first getXattrManager(Context) call; later calls with another Context do not
     * replace it. Used to look up media creator packages.
     */
    private Context mContext = null;

    static {
        // Loads the native code behind Native_Dlp_GetDLPFileExpiryTime once per class load. A
        // failure is only logged; the later native call then raises UnsatisfiedLinkError, which
        // getDLPFileExpiryTime turns into -1.
        try {
            System.loadLibrary("dlp_sdk");
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            DLPLog.e(TAG, "load library for libDLP_sdk failed with exception " + unsatisfiedLinkError.toString());
        }
    }

    private XattrManager() {
        sXattrUtil = XattrUtils.getXattrUtilInstance();
    }

    /**
     * Native query of a file's DLP expiry; getDLPFileExpiryTime treats any value at or below zero
     * as no expiry.
     */
    public static native long Native_Dlp_GetDLPFileExpiryTime(String file_path);

    /**
     * Maps each entry name of the zip to the expiry found in its extra field,
     * or to the admin expiry when the entry carries no DLP block.
     */
    private Map<String, Long> getExrasFromZip(String zipPath) {
        Map<String, Long> filesExp = new HashMap<>();
        if (zipPath == null || zipPath.isEmpty()) {
            DLPLog.e(TAG, "getExrasFromZip: zipPath empty/null!");
            return filesExp;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry != null) {
                    // A null extra field or one without a DLPX block makes extractDLPExpiry return
                    // -1, so such entries receive the admin expiry instead.
                    long expiry = extractDLPExpiry(entry.getExtra());
                    if (expiry == -1) {
                        expiry = sXattrUtil.getAdminExpiry();
                    }
                    // Duplicate entry names keep the expiry of the last one seen.
                    filesExp.put(entry.getName(), expiry);
                }
            }
        } catch (IOException ex) {
            // An I/O error while opening or enumerating stops the scan. Entries already read stay
            // in the returned map, and an unreadable zip yields an empty map.
            DLPLog.e(TAG, "I/O exception occured!" + ex.toString());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ex) {
                    DLPLog.e(TAG, "I/O exception occured!in finally" + ex.toString());
                }
            }
        }
        return filesExp;
    }

    /**
     * Classifies a path by its expiry: 1 for an expiry still in the future, 3 for one already
     * passed, and 2 for a null or empty path or a file with no positive expiry. The expiry is in
     * seconds, so the current time is divided by 1000. With an expiry of 1700000500 and a current
     * time of 1700000000000 ms, the file is type 1.
     */
    private int getFileType(String absolutePathOld) {
        if (absolutePathOld == null || absolutePathOld.isEmpty()) {
            return 2;
        }
        long expiryTime = getDLPFileExpiryTime(absolutePathOld);
        if (expiryTime <= 0) {
            return 2;
        }
        // The comparison is strict, so an expiry equal to the current second counts as expired
        // (3).
        if (expiryTime > System.currentTimeMillis() / 1000) {
            return 1;
        }
        return 3;
    }

    /**
     * Lazily creates the shared instance under the class lock; this overload leaves mContext and
     * DEVICE_ID unset.
     */
    public static XattrManager getXattrManager() {
        if (_instance == null) {
            synchronized (XattrManager.class) {
                if (_instance == null) {
                    _instance = new XattrManager();
                }
            }
        }
        return _instance;
    }

    /**
     * Creates the shared instance if needed. The first time a Context is supplied, it stores that
     * Context together with the device's android_id and that id's UTF-8 length. The whole body
     * runs under the class lock, so two first callers cannot both fill the fields.
     */
    public static XattrManager getXattrManager(Context context) {
        XattrManager xattrManager;
        synchronized (XattrManager.class) {
            if (_instance == null) {
                _instance = new XattrManager();
            }
            if (_instance.mContext == null) {
                XattrManager xattrManager2 = _instance;
                xattrManager2.mContext = context;
                xattrManager2.DEVICE_ID = Secure.getString(context.getContentResolver(), "android_id");
                XattrManager xattrManager3 = _instance;
                xattrManager3.DLP_DEV_ID_LEN = xattrManager3.DEVICE_ID.getBytes(Charset.forName("UTF-8")).length;
                DLPLog.d(TAG, "_instance.DEVICE_ID : " + _instance.DEVICE_ID);
            }
            xattrManager = _instance;
        }
        return xattrManager;
    }

    /**
     * Returns {whitelisted, type1}. Element 0 is true when the service's allow list holds an entry
     * for packageName whose signature is empty or matches an installed signature of that package.
     * Element 1 is true when that entry's extras carry Type 1. Only the first matching entry
     * counts. A missing service, a null package name or list, or any exception leaves both false.
     */
    private boolean[] isPackageWhiteListed(String packageName, Context context, ContextInfo cInfo) {
        boolean result_whitelist = false;
        boolean result_type = false;
        boolean[] resultArr = new boolean[2];
        DLPLog.d(TAG, "packageName = " + packageName);
        IDLPManagerPolicy service = XattrUtils.getService();
        if (service != null) {
            try {
                List<DLPPackageInfo> allpackages = service.getPackagesFromAllowDLPWhiteList(cInfo);
                if (!(packageName == null || allpackages == null)) {
                    Iterator it = allpackages.iterator();
                    while (it.hasNext()) {
                        DLPPackageInfo item = (DLPPackageInfo) it.next();
                        if (packageName.equals(item.appIdentity.getPackageName())) {
                            String sign = item.appIdentity.getSignature();
                            if (TextUtils.isEmpty(sign) || comparePackageSignature(context, packageName, sign)) {
                                result_whitelist = true;
                                result_type = item.extras.getInt("Type") == 1;
                                DLPLog.d(TAG, " packageName : " + packageName + " UserHandle.myUserId() : " + UserHandle.myUserId());
                                break;
                            }
                        }
                    }
                }
                // Assigned after the loop, so an exception from the service call or inside the
                // loop leaves the array at its default false values.
                resultArr[0] = result_whitelist;
                resultArr[1] = result_type;
            } catch (Exception ex) {
                DLPLog.e(TAG, "isPackageWhiteListed : exception occured!" + ex.toString());
            }
        }
        return resultArr;
    }

    /**
     * Checks the app behind the current binder caller: the calling pid is mapped to its first
     * package, which isPackageWhiteListed then checks. Any failure yields {false, false}.
     */
    private boolean[] isWhitelisted(Context context, ContextInfo cInfo) {
        boolean[] result = new boolean[2];
        boolean[] result2 = result;
        try {
            int callingPid = Binder.getCallingPid();
            result2 = isPackageWhiteListed(getPackageFromAppProcesses(callingPid), context, cInfo);
        } catch (Exception ex) {
            DLPLog.e(TAG, "isWhitelisted : exception occured!" + ex.toString());
        }
        return result2;
    }

    /**
     * Writes an audit record only for DLP files: operation 21 when the file's expiry is still in
     * the future, 25 when it has passed. A non-DLP file or a null argument records nothing. The
     * caller's pid and this process's user id go with the record.
     */
    public void addToAuditLog(String type, String absolutePath) {
        if (absolutePath != null && type != null) {
            int type2 = getFileType(absolutePath);
            if (type2 == 1) {
                DLPLog.d(TAG, "addToAuditLog:unexpired dlp file is being accessed, adding to Audit log. Path : " + absolutePath);
                addToAuditLog(type, absolutePath, Binder.getCallingPid(), 21, UserHandle.myUserId());
            } else if (type2 == 2) {
                DLPLog.d(TAG, "addToAuditLog:File is non-dlp or dlp is not available!");
            } else if (type2 == 3) {
                DLPLog.d(TAG, "addToAuditLog:Attempt to access expired file, adding to Audit log. Path: " + absolutePath);
                addToAuditLog(type, absolutePath, Binder.getCallingPid(), 25, UserHandle.myUserId());
            }
        }
    }

    /**
     * Resolves the package of pid from the running app processes before handing the record to
     * XattrUtils; a remote failure is logged and the record is dropped. When no running process
     * has that pid, the package passed on is null.
     */
    public void addToAuditLog(String type, String absolutePath, int pid, int operationType, int userId) {
        try {
            sXattrUtil.addToAuditLog(type, absolutePath, pid, getPackageFromAppProcesses(pid), operationType, userId);
        } catch (RemoteException ex) {
            DLPLog.e(TAG, "addToAudit: Exception occurred : " + ex.toString());
        }
    }

    /** The first package of the app process with this pid, null when none runs. */
    private static String getPackageFromAppProcesses(int pid) throws RemoteException {
        // Walks processes in the order ActivityManager returns them and stops at the first with
        // this pid and a non-empty package list.
        for (ActivityManager.RunningAppProcessInfo process : ActivityManager.getService().getRunningAppProcesses()) {
            if (process.pid == pid && process.pkgList != null && process.pkgList.length > 0) {
                return process.pkgList[0];
            }
        }
        return null;
    }

    /**
     * True when any signature the package manager reports for packageName, in its toCharsString
     * form, equals the given string. Flag 64 is PackageManager.GET_SIGNATURES, which is needed for
     * packageInfo.signatures to be filled. A null argument or an unknown package gives false.
     */
    public boolean comparePackageSignature(Context context, String packageName, String signature) {
        if (signature == null || packageName == null) {
            DLPLog.e(TAG, "Invalid arguments");
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 64);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null || packageInfo.signatures == null) {
            return false;
        }
        for (Signature sig : packageInfo.signatures) {
            if (sig != null && signature.equals(sig.toCharsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the expiry carried in a zip entry's extra field, walked as consecutive blocks. The
     * first "DX" block whose data starts with the signature DLPX (any case) decides the result:
     * its data after the signature is split on ':' into a device id and an expiry. The file's own
     * expiry is returned only when that device id equals this device's and the expiry is earlier
     * than the admin expiry; otherwise the admin expiry is returned. No such block, a null field
     * or malformed digits give -1.
     */
    public long extractDLPExpiry(byte[] extra) {
        String deviceId;
        long fileExp;
        long adminExp;
        if (extra != null) {
            DLPLog.d(TAG, "Extra: " + new String(extra, Charset.forName("UTF-8")));
            try {
                int extra_len = extra.length;
                int index = 0;
                if (extra_len > 0) {
                    // Each block: 2-char header, 2-digit size, then "size" bytes of data
                    while (index < extra_len - 8) {
                        String header = new String(extra, index, 2, Charset.forName("UTF-8"));
                        DLPLog.d(TAG, "Header obtained is : " + header);
                        int index2 = index + 2;
                        // The size is two decimal characters; a non-digit size throws
                        // NumberFormatException, which ends the parse with -1.
                        int dlp_block_size = Integer.parseInt(new String(extra, index2, 2, Charset.forName("UTF-8")));
                        // Rejects a size that would run past the end of the field. Example: for a
                        // 20-byte field and a block at index 0, index2 is 2, so any size above 16
                        // stops the walk and returns -1.
                        if (dlp_block_size < 0 || dlp_block_size > extra_len - index2 - 2) {
                            break;
                        }
                        if (header.equalsIgnoreCase("DX")) {
                            int index3 = index2 + 2;
                            // The signature must fit in the remaining bytes before it is read.
                            if (XattrUtils.DLP_SIGN_LEN > extra_len - index3) {
                                break;
                            }
                            String signature = new String(extra, index3, XattrUtils.DLP_SIGN_LEN, Charset.forName("UTF-8"));
                            DLPLog.d(TAG, "signature : " + signature);
                            if (signature.equalsIgnoreCase("DLPX")) {
                                // A declared block shorter than the signature would give a
                                // negative payload length, so the walk stops instead.
                                if (dlp_block_size < XattrUtils.DLP_SIGN_LEN) {
                                    break;
                                }
                                // Only the first two ':'-separated tokens are used, and the
                                // payload ends at the declared block size, so bytes after the
                                // block are not part of the expiry.
                                String[] token = new String(extra, index3 + XattrUtils.DLP_SIGN_LEN, dlp_block_size - XattrUtils.DLP_SIGN_LEN, Charset.forName("UTF-8")).split(":");
                                if (token.length < 2) {
                                    break;
                                }
                                deviceId = token[0];
                                DLPLog.d(TAG, "deviceID:" + _instance.DEVICE_ID + " len:" + this.DLP_DEV_ID_LEN);
                                // A non-numeric expiry also ends in -1 through the
                                // NumberFormatException handler.
                                fileExp = Long.parseLong(token[1]);
                                String str = TAG;
                                StringBuilder sb = new StringBuilder();
                                sb.append("fileExp = ");
                                sb.append(fileExp);
                                DLPLog.d(str, sb.toString());
                                adminExp = sXattrUtil.getAdminExpiry();
                                String str2 = TAG;
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append("adminExp = ");
                                sb2.append(adminExp);
                                DLPLog.d(str2, sb2.toString());
                                // Only a same-device expiry earlier than the admin one survives.
                                // Example: fileExp 1000 with adminExp 2000 on this device returns
                                // 1000; the same data with another device id returns 2000.
                                if (deviceId.equals(_instance.DEVICE_ID) && fileExp < adminExp) {
                                    DLPLog.d(TAG, "device id is same and fileexp < adminExp");
                                    return fileExp;
                                }
                                return adminExp;
                            }
                        }
                        // Skips the header, the size digits and the data: a block at index 0 with
                        // size 12 moves the walk to index 16.
                        index = index2 + 2 + dlp_block_size;
                    }
                }
                // Reached when no DLPX block is found; a DX block with another signature is
                // skipped, not treated as an error.
                return -1;
            } catch (NumberFormatException ex) {
            }
        }
        DLPLog.e(TAG, "Unrecognized byte stream found ! Returning error!");
        return -1;
    }

    /**
     * Returns the native expiry of the file, or -1 in four cases: xattr operations are unsupported
     * for the path, the native call reports zero or less, it throws, or the library is missing.
     * The path first passes through checkAndConvertSdcardPath, and the native call uses the
     * converted path.
     */
    public long getDLPFileExpiryTime(String file_path) {
        int uid = Binder.getCallingUid();
        int userId = UserHandle.getUserId(uid);
        if (!sXattrUtil.isXattrOperationSupported(file_path)) {
            DLPLog.e(TAG, "Xattr operation is not supported, returning -1 !");
            return -1;
        }
        String str = TAG;
        StringBuilder sb = new StringBuilder();
        sb.append("App info: uid -");
        sb.append(uid);
        sb.append("-userid-");
        sb.append(userId);
        sb.append("-");
        DLPLog.d(str, sb.toString());
        String newpath = sXattrUtil.checkAndConvertSdcardPath(file_path);
        String str2 = TAG;
        StringBuilder sb2 = new StringBuilder();
        sb2.append("Sdcardfs path ");
        sb2.append(file_path);
        sb2.append(" lower path ");
        sb2.append(newpath);
        DLPLog.d(str2, sb2.toString());
        try {
            long expiry_time = Native_Dlp_GetDLPFileExpiryTime(newpath);
            if (expiry_time <= 0) {
                return -1;
            }
            String str3 = TAG;
            StringBuilder sb3 = new StringBuilder();
            sb3.append("Got expiry time: ");
            sb3.append(expiry_time);
            DLPLog.e(str3, sb3.toString());
            return expiry_time;
        } catch (Exception ex) {
            DLPLog.e(TAG, "Error- Exception in DLP file expiry query!!");
            return -1;
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            String str4 = TAG;
            StringBuilder sb4 = new StringBuilder();
            sb4.append("Error- Unsatisfied Link error happened!!");
            sb4.append(unsatisfiedLinkError.toString());
            DLPLog.e(str4, sb4.toString());
            return -1;
        }
    }

    /**
     * Builds the zip extra-field block for filePath in the layout extractDLPExpiry reads: "DX",
     * the block size in decimal, "DLPX", the device id, ':' and the expiry. Returns null when
     * DEVICE_ID was never set through getXattrManager(Context), or when the file has no positive
     * expiry.
     */
    public byte[] getIANAFormattedExpiry(String filePath) {
        if (_instance.DEVICE_ID == null) {
            DLPLog.e(TAG, "getIANAFormattedExpiry - DEVICE_ID is null, cannot proceed");
            return null;
        }
        byte[] iANAFormattedStream = "".getBytes(Charset.forName("UTF-8"));
        long fileExpTime = getDLPFileExpiryTime(filePath);
        if (fileExpTime == -1) {
            DLPLog.d(TAG, "getIANAFormattedExpiry - non DLP file detected ... returning formatted byte stream as null");
            return null;
        }
        // Block size covers the signature, device id, separator and a 10-digit expiry
        int blockSize = XattrUtils.DLP_SIGN_LEN + this.DLP_DEV_ID_LEN + ":".length() + 10;
        // The expiry is written as its decimal digits with no padding.
        iANAFormattedStream = ("DX" + blockSize + "DLPX" + _instance.DEVICE_ID + ":" + fileExpTime).getBytes(Charset.forName("UTF-8"));
        StringBuilder sb4 = new StringBuilder();
        sb4.append("File:");
        sb4.append(filePath);
        sb4.append(" expiry:");
        sb4.append(fileExpTime);
        DLPLog.d(TAG, sb4.toString());
        return iANAFormattedStream;
    }

    /**
     * Returns one flag per uri, true when uploading that uri to domain is allowed. If the calling
     * app is on the allow list under either flag and the domain is whitelisted, every entry is
     * true. Otherwise each uri is judged on its own: null is refused, "app" uris go through the
     * media creator check, and content uris are resolved to an absolute path. A path that is a DLP
     * file is refused and audited with operation 27; any other path is allowed.
     */
    public boolean[] getUploadingFileAllowedArray(Context context, Uri[] uri, String domain) {
        ContextInfo cInfo = new ContextInfo(Binder.getCallingUid());
        boolean result = false;
        boolean[] whitelist_type_pair = isWhitelisted(context, cInfo);
        if (whitelist_type_pair[0] || whitelist_type_pair[1]) {
            result = true;
        }
        boolean[] outputFileAllowed = new boolean[uri.length];
        boolean isDomainWhitelisted = sXattrUtil.isDomainWhitelisted(domain, cInfo);
        if (result && isDomainWhitelisted) {
            Arrays.fill(outputFileAllowed, true);
            DLPLog.d(TAG, "isFileUploadAllowed: app whitelist and domain is ok, allowing all!");
        } else {
            for (int index = 0; index < uri.length; index++) {
                if (uri[index] == null) {
                    outputFileAllowed[index] = false;
                } else if (uri[index].getScheme().equalsIgnoreCase("app")) {
                    if (uri[index].getAuthority().equalsIgnoreCase("media")) {
                        // A media uri ends false if any creator package is whitelisted, and true
                        // only when the list is non-empty and none is. Example: with creators [a,
                        // b] and b whitelisted, a sets true, then b resets it to false and stops
                        // the loop. An empty list leaves the default false.
                        for (String pkgName : sXattrUtil.getMediaCreatorPkgs(this.mContext)) {
                            boolean[] myisWhitelisted = isPackageWhiteListed(pkgName, context, cInfo);
                            if (myisWhitelisted[0] || myisWhitelisted[1]) {
                                DLPLog.d(TAG, "Package among the resolved packages is whitelisted, no further investigation required, break and return false!");
                                outputFileAllowed[index] = false;
                                break;
                            }
                            DLPLog.d(TAG, "Package not among the whitelisted..continue !");
                            outputFileAllowed[index] = true;
                        }
                    }
                    continue;
                } else {
                    Uri uri2 = uri[index];
                    if (uri2.getScheme().equals("content")) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("isFileUploadAllowed: uri is a content uri ");
                        sb.append(uri2.toSafeString());
                        DLPLog.d(TAG, sb.toString());
                        String absPath = sXattrUtil.getAbsolutePath(context, uri2);
                        if (absPath == null) {
                            DLPLog.e(TAG, "Absolute path is null.. Adding false !");
                            outputFileAllowed[index] = false;
                            continue;
                        }
                        // The absolute path is parsed as a Uri so that the same getPath call below
                        // serves both content and file uris.
                        uri2 = Uri.parse(absPath);
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("Converted Uri to File Uri : ");
                        sb2.append(uri2);
                        DLPLog.d(TAG, sb2.toString());
                    }
                    boolean isDLPFile = isDLPFile(uri2.getPath());
                    if (isDLPFile) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append(uri2.getPath());
                        sb3.append("[");
                        sb3.append(domain);
                        sb3.append("]");
                        // The audited path carries the target domain in brackets after the file
                        // path.
                        addToAuditLog("DLP-Apps", sb3.toString(), Binder.getCallingPid(), 27, UserHandle.myUserId());
                    }
                    outputFileAllowed[index] = !isDLPFile;
                }
            }
        }
        return outputFileAllowed;
    }

    /**
     * Same as the three-argument form, with auditing of the open turned off.
     */
    public boolean isAccessible(String file_path, Context context) {
        return isAccessible(file_path, context, false);
    }

    /**
     * Allows every file while DLP is inactive for this user, and every non-DLP file. A DLP file is
     * allowed only when the calling app is whitelisted (element 0). When the caller's entry has
     * Type 1 and openAudit is set, the open is reported through notifyDLPOpenedFile. That happens
     * only if the caller's uid differs from the uid of the app owning context.
     */
    public boolean isAccessible(String file_path, Context context, boolean openAudit) {
        int callerProcId = Binder.getCallingPid();
        if (!sXattrUtil.isActivated(UserHandle.myUserId())) {
            DLPLog.d(TAG, " DLP is deactivated. return true");
            return true;
        } else if (!isDLPFile(file_path)) {
            return true;
        } else {
            boolean[] whitelist_type_pair = isWhitelisted(context, new ContextInfo(Binder.getCallingUid()));
            boolean result = whitelist_type_pair[0];
            if (whitelist_type_pair[1] && openAudit) {
                if (!(context == null || context.getApplicationInfo() == null || context.getApplicationInfo().uid == Binder.getCallingUid())) {
                    sXattrUtil.notifyDLPOpenedFile(context, callerProcId, file_path);
                }
            }
            return result;
        }
    }

    /**
     * A file is DLP when DLP is active for this user and its expiry is positive. An expired file
     * still counts, since the expiry is not compared with the current time here.
     */
    public boolean isDLPFile(String file_path) {
        if (!sXattrUtil.isActivated(UserHandle.myUserId())) {
            DLPLog.d(TAG, " DLP is deactivated. return false");
            return false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("To check for DLP file : ");
        sb.append(file_path);
        DLPLog.d(TAG, sb.toString());
        long expiry_time = getDLPFileExpiryTime(file_path);
        StringBuilder sb2 = new StringBuilder();
        sb2.append("Expiry time : ");
        sb2.append(expiry_time);
        DLPLog.d(TAG, sb2.toString());
        if (expiry_time > 0) {
            DLPLog.d(TAG, "File is DLP file..");
            return true;
        }
        return false;
    }

    /**
     * Stamps the admin expiry on file_path only when three things hold: this process runs as the
     * downloads provider of the caller's container, packageName is whitelisted, and the path is
     * non-null. A successful stamp is audited with operation 23 and pid -1, passing packageName
     * directly. Returns true only when setExpiryDate succeeded; an admin expiry of -1, an unknown
     * provider package or any other exception gives false.
     */
    public boolean makeDLPIfRequired(String packageName, Context context, ContextInfo cInfo, String file_path) {
        boolean result = false;
        if (!sXattrUtil.isXattrOperationSupported(file_path)) {
            DLPLog.e(TAG, "Xattr operation is not supported or DLP is deactivated, returning false !");
            return false;
        } else if (!sXattrUtil.isActivated(UserHandle.myUserId())) {
            DLPLog.e(TAG, "Xattr operation is not supported or DLP is deactivated, returning false !");
            return false;
        } else {
            try {
                int uid = Process.myUid();
                // getPackageUid throws when the provider is not installed for mContainerId; the
                // catch below then leaves the result false.
                if (uid == context.getPackageManager().getPackageUid("com.android.providers.downloads", cInfo.mContainerId)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("caller is download provider, caller process uid = ");
                    sb.append(uid);
                    DLPLog.e(TAG, sb.toString());
                    if (!isPackageWhiteListed(packageName, context, cInfo)[0] || file_path == null) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("Application uid:");
                        sb2.append(cInfo.mCallerUid);
                        sb2.append(" --> is not whitelisted");
                        DLPLog.d(TAG, sb2.toString());
                    } else {
                        long time = sXattrUtil.getAdminExpiry();
                        if (time != -1) {
                            result = setExpiryDate(file_path, time);
                        }
                        if (result) {
                            sXattrUtil.addToAuditLog("DLP-Apps", file_path, -1, packageName, 23, UserHandle.myUserId());
                        } else {
                            DLPLog.d(TAG, "File expiry not set successfully:");
                        }
                    }
                } else {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("caller is not download provider, caller process uid = ");
                    sb3.append(uid);
                    DLPLog.d(TAG, sb3.toString());
                }
            } catch (Exception ex) {
                StringBuilder sb4 = new StringBuilder();
                sb4.append("Exception: ");
                sb4.append(ex.toString());
                DLPLog.e(TAG, sb4.toString());
            }
            return result;
        }
    }

    /**
     * Sends the expiry to the policy service under this process's own uid, not the binder
     * caller's. It fails without a service call when xattr operations are unsupported for the
     * path, DLP is inactive in this uid's container, or expiryTime is negative. Zero is accepted
     * and passed on.
     */
    public boolean setExpiryDate(String pathOfFile, long expiryTime) {
        ContextInfo cInfo = new ContextInfo(Process.myUid());
        if (!sXattrUtil.isXattrOperationSupported(pathOfFile)) {
            DLPLog.e(TAG, "Xattr operation is not supported or dlp is deactivated, returning false !");
            return false;
        } else if (!sXattrUtil.isActivated(cInfo.mContainerId)) {
            DLPLog.e(TAG, "Xattr operation is not supported or dlp is deactivated, returning false !");
            return false;
        } else {
            if (expiryTime >= 0) {
                // Records license use for the call before contacting the service.
                EnterpriseLicenseManager.log(cInfo, "XattrManager.setExpiryDate");
                IDLPManagerPolicy service = XattrUtils.getService();
                if (service == null) {
                    return false;
                }
                try {
                    return service.setExpiryDate(cInfo, pathOfFile, expiryTime);
                } catch (RemoteException e) {
                    DLPLog.e(TAG, "Exception in setExpiryDate");
                    return false;
                }
            } else {
                String str2 = TAG;
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Invalid input parameters! time[");
                sb2.append(expiryTime);
                sb2.append("]");
                DLPLog.e(str2, sb2.toString());
                return false;
            }
        }
    }

    /**
     * Gives each extracted file the expiry of its zip entry. dlpfiles maps an extracted file's
     * path to its entry name in zipPath. Each value is looked up in the map built by
     * getExrasFromZip, and the result is written with setExpiryDate. DEVICE_ID must have been set
     * through getXattrManager(Context), since the entry blocks are matched against it. Failures
     * are logged per file and do not stop the loop.
     */
    public void setExpiryToUnzippedFiles(String zipPath, Map<String, String> dlpfiles) {
        if (_instance.DEVICE_ID == null) {
            DLPLog.e(TAG, "setExpiryToUnzippedFiles - DEVICE_ID is null, cannot proceed");
        } else if (!sXattrUtil.isActivated(UserHandle.myUserId())) {
            DLPLog.e(TAG, "DLP is not activated ! Returning !");
        } else {
            Map<String, Long> filesExp = getExrasFromZip(zipPath);
            if (DBG) {
                if (dlpfiles == null) {
                    DLPLog.d(TAG, "dlpfiles is null");
                } else {
                    String str = TAG;
                    StringBuilder sb = new StringBuilder();
                    sb.append("dlpfiles length:");
                    sb.append(dlpfiles.size());
                    DLPLog.d(str, sb.toString());
                    for (String path : dlpfiles.keySet()) {
                        String str2 = TAG;
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("actual file path:");
                        sb2.append(path);
                        DLPLog.d(str2, sb2.toString());
                    }
                }
            }
            // getExrasFromZip gives every readable entry an expiry, so a null lookup below means
            // the name is not in the zip, and an unreadable zip skips all files. An admin expiry
            // of -1 stored for an entry makes setExpiryDate fail, which is only logged.
            if (dlpfiles != null && filesExp != null && !dlpfiles.isEmpty() && !filesExp.isEmpty()) {
                for (String path2 : dlpfiles.keySet()) {
                    Long fileExpTime = filesExp.get(dlpfiles.get(path2));
                    String str3 = TAG;
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("_dlpOperation: setting the expiry date for translated path:");
                    sb3.append(path2);
                    sb3.append(" [");
                    sb3.append(fileExpTime);
                    sb3.append("]");
                    DLPLog.d(str3, sb3.toString());
                    if (fileExpTime != null) {
                        if (!setExpiryDate(path2, fileExpTime.longValue())) {
                            String str4 = TAG;
                            StringBuilder sb4 = new StringBuilder();
                            sb4.append("_decompress : Set Expiry Failed for File [");
                            sb4.append(path2);
                            sb4.append("]");
                            DLPLog.e(str4, sb4.toString());
                        }
                    } else {
                        String str5 = TAG;
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append("_decompress : Couldn't find DLP flag (normal file) [");
                        sb5.append(path2);
                        sb5.append("]");
                        DLPLog.e(str5, sb5.toString());
                    }
                }
            }
        }
    }
}
