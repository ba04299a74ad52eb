/*
 * Singleton helper for the enterprise DLP feature that works from inside app processes. It looks
 * up the "enterprise_dlp_service" binder once, caches it, and forwards activation checks, audit
 * entries, config reads and opened-file notifications to it. When the service is missing or a
 * RemoteException occurs, it logs the problem and returns false, 0 or nothing. It also turns
 * document-provider content URIs into file paths through the "_data" column, and swaps path
 * prefixes between /storage/emulated and /data/knox/sdcard. Finally, it gathers the packages that
 * handle capture intents and matches a URL host against a comma-separated domain list from the
 * config Bundle.
 */
package com.samsung.android.knox.dlp;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.dlp.log.DLPLog;
import com.samsung.android.knox.license.EnterpriseLicenseManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XattrUtils {
    protected static final String COMPONENT_NAME = "DLP-Apps";
    protected static final int CONSUMER = 1;
    protected static final int CREATOR = 0;
    protected static final int DATA_LEN = 2;
    private static final boolean DBG = DLPConstants.DBG;
    protected static final String DELIMITTER = ",";
    protected static final String DLP_DATA_SIGN = "DLPX";
    protected static final int DLP_EXPIRY_LEN = 10;
    protected static final String DLP_HEADER = "DX";
    /**
     * Derived from DLP_DATA_SIGN, so this is 4.
     */
    protected static final int DLP_SIGN_LEN = DLP_DATA_SIGN.length();
    protected static final String DOWNLOAD_PROVIDER_PACKAGE = "com.android.providers.downloads";
    protected static final int EXP_DLP = 3;
    protected static final int HEADER_LEN = 2;
    protected static final String MEDIA_PROVIDER_PACKAGE = "com.android.providers.media";
    protected static final int NON_DLP = 2;
    protected static final String SEPARATOR = ":";
    protected static final int SEPARATOR_LEN = SEPARATOR.length();
    private static final String TAG = "DLP_XattrUtils";
    protected static final int UNEXP_DLP = 1;
    /**
     * Holds the single instance. It is created lazily by getXattrUtilInstance and never replaced
     * afterwards.
     */
    private static XattrUtils _instance = null;
    /**
     * Binder proxy cached by getService and shared by every instance method. Nothing here clears
     * it, so a dead proxy stays cached and later calls fail with RemoteException.
     */
    private static IDLPManagerPolicy mDLPManagerPolicy = null;
    /**
     * Swapped with PATH_STORAGE_EMULATED by checkAndConvertSdcardPath and checkAndGetSdcardPath.
     */
    private final String PATH_MNT_KNOX = "/data/knox/sdcard";
    private final String PATH_STORAGE_EMULATED = "/storage/emulated";

    private XattrUtils() {
    }

    /**
     * Reads the "_data" value of the first matching row, or returns null when the query returns no
     * cursor or no rows. The cursor is closed on every path, including thrown exceptions, which
     * are rethrown after closing.
     */
    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (DBG) {
                    DatabaseUtils.dumpCursor(cursor);
                }
                // getColumnIndexOrThrow throws if the provider has no "_data" column. The catch
                // below then closes the cursor before rethrowing.
                String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                if (cursor != null) {
                    cursor.close();
                }
                return path;
            } else if (cursor != null) {
                cursor.close();
                return null;
            } else {
                return null;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Not synchronized. If the lookup returns null, the field stays null and the lookup is
     * repeated on the next call.
     */
    protected static IDLPManagerPolicy getService() {
        if (mDLPManagerPolicy == null) {
            mDLPManagerPolicy = IDLPManagerPolicy.Stub.asInterface(ServiceManager.getService("enterprise_dlp_service"));
            DLPLog.d(TAG, "getService: DLP_SERVICE : enterprise_dlp_service mDLPManagerPolicy = " + mDLPManagerPolicy);
        }
        return mDLPManagerPolicy;
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static XattrUtils getXattrUtilInstance() {
        if (_instance == null) {
            synchronized (XattrUtils.class) {
                if (_instance == null) {
                    _instance = new XattrUtils();
                }
            }
        }
        return _instance;
    }

    private boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Forwards only when DLP is active for userId. It returns nothing, so a missing service or
     * remote failure shows up only in the log.
     */
    public void addToAuditLog(String path, String path2, int source, String packageName, int direction, int userId) {
        if (isActivated(userId)) {
            IDLPManagerPolicy service = getService();
            if (service != null) {
                try {
                    service.addToAuditLog(path, path2, source, packageName, direction, userId);
                    return;
                } catch (RemoteException e) {
                    DLPLog.e(TAG, "addToAuditLog: Exception occurred : " + e.toString());
                    return;
                }
            }
            DLPLog.e(TAG, "addToAuditLog: DLPManagerPolicyService is null");
            return;
        }
        DLPLog.d(TAG, "addToAuditLog:DLP is deactivated for : " + userId + ", returning!");
    }

    /**
     * Uses String.replace, which rewrites every occurrence of the prefix. For example,
     * "/storage/emulated/0/DCIM/a.jpg" becomes "/data/knox/sdcard/0/DCIM/a.jpg". Paths with any
     * other start are returned unchanged.
     */
    public String checkAndConvertSdcardPath(String inputPath) {
        return inputPath.startsWith(this.PATH_STORAGE_EMULATED) ? inputPath.replace(this.PATH_STORAGE_EMULATED, this.PATH_MNT_KNOX) : inputPath;
    }

    /**
     * Inverse of checkAndConvertSdcardPath. For example, "/data/knox/sdcard/0/a.pdf" becomes
     * "/storage/emulated/0/a.pdf".
     */
    public String checkAndGetSdcardPath(String inputPath) {
        return inputPath.startsWith(this.PATH_MNT_KNOX) ? inputPath.replace(this.PATH_MNT_KNOX, this.PATH_STORAGE_EMULATED) : inputPath;
    }

    /**
     * Resolves only document URIs from the external-storage, downloads and media providers, and
     * only on API 19 or later. Every other URI, including non-primary storage volumes and unknown
     * media types, yields null.
     */
    protected String getAbsolutePath(Context context, Uri uri) {
        if (DBG) {
            DLPLog.d("DLP_XattrUtils File -", "Authority: " + uri.getAuthority() + ", Fragment: " + uri.getFragment() + ", Port: " + uri.getPort() + ", Query: " + uri.getQuery() + ", Scheme: " + uri.getScheme() + ", Host: " + uri.getHost() + ", Segments: " + uri.getPathSegments().toString());
        }
        boolean isKitKat = VERSION.SDK_INT >= 19;
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // A limit of -1 keeps empty trailing parts. For example, the id
                // "primary:Download/x.pdf" gives the external storage directory plus
                // "/Download/x.pdf".
                String[] split = DocumentsContract.getDocumentId(uri).split(":", -1);
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(Long.valueOf(documentId).longValue())), null, null);
            } else if (isMediaDocument(uri)) {
                // The id has the form "type:rowId". For example, "image:1234" queries the external
                // Images table with _id=1234.
                String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                String mediaType = split2[0];
                Uri uri2 = null;
                if ("image".equals(mediaType)) {
                    uri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(mediaType)) {
                    uri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(mediaType)) {
                    uri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (uri2 == null) {
                    return null;
                }
                return getDataColumn(context, uri2, "_id=?", new String[]{split2[1]});
            }
        }
        return null;
    }

    /**
     * Returns an absolute expiry in epoch seconds: the current time in seconds plus the config's
     * "ExpiryAfter". For example, with the clock at 1,000,000 s and ExpiryAfter 3600, the result
     * is 1,003,600. Bundle.getInt yields 0 for an absent key, so the result is then just the
     * current time. The result is 0 when the service is missing or the call fails.
     */
    protected long getAdminExpiry() {
        ContextInfo contextInfo = new ContextInfo(Process.myUid());
        long j = 0;
        try {
            IDLPManagerPolicy service = getService();
            if (service != null) {
                j = service.getDLPConfig(contextInfo).getInt("ExpiryAfter") + (System.currentTimeMillis() / 1000);
            }
        } catch (RemoteException e) {
            DLPLog.e(TAG, "Exception: " + e.toString());
        }
        return j;
    }

    /**
     * Collects the union of packages whose activities resolve any of the three capture intents.
     * The set removes duplicates when one app handles several of them. It returns an empty set
     * when nothing resolves.
     */
    public HashSet<String> getMediaCreatorPkgs(Context context) {
        HashSet<String> hashSet = new HashSet<>();
        Intent[] intentArr = new Intent[3];
        intentArr[0] = new Intent("android.media.action.IMAGE_CAPTURE");
        intentArr[1] = new Intent("android.media.action.VIDEO_CAPTURE");
        intentArr[2] = new Intent("android.provider.MediaStore.RECORD_SOUND");
        for (Intent intent : intentArr) {
            List queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, 0);
            if (queryIntentActivities == null || queryIntentActivities.size() <= 0) {
                DLPLog.e(TAG, "Resolve info is not appropriate! Adding nothing!");
            } else {
                Iterator it = queryIntentActivities.iterator();
                while (it.hasNext()) {
                    String packageName = ((ResolveInfo) it.next()).activityInfo.packageName;
                    DLPLog.d(TAG, "Packagename resolved is : " + packageName);
                    hashSet.add(packageName);
                }
            }
        }
        return hashSet;
    }

    /**
     * Reports false both when the service cannot be reached and when the remote call fails, so
     * callers treat an unreachable service as deactivated.
     */
    protected boolean isActivated(int userId) {
        boolean activated = false;
        IDLPManagerPolicy service = getService();
        if (service != null) {
            try {
                activated = service.isDLPActivated(userId);
            } catch (RemoteException e) {
                DLPLog.e(TAG, "isActivated: Exception in isActivated");
                activated = false;
            }
        }
        DLPLog.d(TAG, "DLP : isActivated: " + activated);
        return activated;
    }

    /**
     * Returns true when the config's "Domains" value is "*", or when one of its comma-separated
     * entries, trimmed, equals the URL host ignoring case. It returns false for a missing or empty
     * list, a URL that does not start with http, https or ftp, a missing service, or a remote
     * failure.
     */
    protected boolean isDomainWhitelisted(String fullDomain, ContextInfo cInfo) {
        IDLPManagerPolicy service = getService();
        if (service != null) {
            try {
                String string;
                Bundle dLPConfig = service.getDLPConfig(cInfo);
                if (dLPConfig.containsKey("Domains")) {
                    string = dLPConfig.getString("Domains");
                    if (string == null || string.isEmpty()) {
                        return false;
                    }
                    if (string.equals("*")) {
                        return true;
                    }
                    DLPLog.d(TAG, "Full domain URL is " + fullDomain);
                    Matcher matcher = Pattern.compile("(https?://|ftp://)(www.)?([^:^/]*)(:\\d*)?(.*)?").matcher(fullDomain);
                    if (!matcher.lookingAt()) {
                        return false;
                    }
                    // Host part of the URL
                    String group = matcher.group(3);
                    // String.split never returns null and drops trailing empty strings, so a value
                    // of only "," gives length 0. Entries such as " other.org" keep their spaces
                    // here and are trimmed during the comparison below.
                    String[] split = string.split(DELIMITTER);
                    if (split == null || split.length == 0) {
                        return false;
                    }
                    HashSet<String> hashSet = new HashSet<>(Arrays.asList(split));
                    Iterator<String> it = hashSet.iterator();
                    while (it.hasNext()) {
                        string = it.next();
                        if (string != null && !string.isEmpty() && group.equalsIgnoreCase(string.trim())) {
                            return true;
                        }
                    }
                    return false;
                }
                DLPLog.e(TAG, "config bundle does not contain trusted domains field");
                return false;
            } catch (RemoteException e) {
                DLPLog.e(TAG, "Exception " + e.toString());
            }
        }
        return false;
    }

    /**
     * True only for a non-empty path on storage that Android reports as non-removable.
     * isExternalStorageRemovable throws for a path not on a known storage device, and the catch
     * turns that into false.
     */
    protected boolean isXattrOperationSupported(String apath) {
        boolean supported = false;
        if (apath == null || apath.isEmpty()) {
            return false;
        }
        try {
            if (!Environment.isExternalStorageRemovable(new File(apath))) {
                supported = true;
            }
            return supported;
        } catch (Exception ex) {
            DLPLog.e(TAG, "Exception in isXattrOperationSupported: " + ex.toString());
            return false;
        }
    }

    /**
     * Proceeds only when DLP is active for the calling process's container and that process's uid
     * equals the uid of the media provider or downloads provider package, looked up with the
     * container id. It then relays the app uid and path to the service. Each failure, including an
     * unknown package, returns false.
     */
    protected boolean notifyDLPOpenedFile(Context ctx, int dlpAppUid, String apath) {
        ContextInfo contextInfo = new ContextInfo(Process.myUid());
        if (isActivated(contextInfo.mContainerId)) {
            // Records the license usage only after the activation check passes.
            EnterpriseLicenseManager.log(contextInfo, "XattrManager.notifyDLPOpenedFile");
            int myUid = Process.myUid();
            try {
                PackageManager packageManager = ctx.getPackageManager();
                if (myUid != packageManager.getPackageUid(MEDIA_PROVIDER_PACKAGE, contextInfo.mContainerId)
                        && myUid != packageManager.getPackageUid(DOWNLOAD_PROVIDER_PACKAGE, contextInfo.mContainerId)) {
                    DLPLog.e(TAG, "caller is not media provider or download provider, caller process uid = " + myUid);
                    return false;
                }
                IDLPManagerPolicy service = getService();
                if (service != null) {
                    try {
                        return service.notifyDLPOpenedFile(contextInfo, dlpAppUid, apath);
                    } catch (RemoteException ex) {
                        DLPLog.e(TAG, "Exception in notifyDLPOpenedFile");
                        return false;
                    }
                }
                return false;
            } catch (NameNotFoundException e) {
                DLPLog.e(TAG, "exception came while finding package");
                e.printStackTrace();
                return false;
            }
        }
        DLPLog.d(TAG, "notifyDLPOpenedFile : DLP is deactivated, returning!");
        return false;
    }
}
