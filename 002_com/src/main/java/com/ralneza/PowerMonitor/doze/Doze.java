/*
 * Builds a whitelist file from the device idle controller's full and system power whitelists and
 * from package lists read from content providers. writeWhiteListToFile first writes a "D:" line
 * with the idle whitelist. It then writes either "B:" and "A:" lines filtered to installed,
 * non-hidden packages, or a single "B:" line from an older provider URI. The choice depends on
 * mIsNewVersionWhiteList, which getWhiteList clears when a provider query yields no cursor. Each
 * line is a comma-joined package list with known prefixes shortened by replace.
 */
package com.ralneza.PowerMonitor.doze;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IDeviceIdleController;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;

import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.FileOperator;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.util.ArrayList;
import java.util.List;

public class Doze {
    private static final String TAG = "Doze";
    private Context mContext;
    private final ArraySet<String> mSysWhitelistedApps;
    private final ArraySet<String> mWhitelistedApps;

    private static final String BAM_TAG = "B:";
    private static final String DOZE_TAG = "D:";
    private static final String DISAUTO_TAG = "A:";
    private static final String HIDE_WHITE_LIST_URI = "content://com.ralneza.powersaving.g3.whitelistprovider/hideWhiteList";
    private static final String WHITE_LIST_URI = "content://com.ralneza.powersaving.g3.disautoprovider/whitelist";
    private static final String WHITE_LIST_URI_NEW = "content://com.ralneza.powersaving.g3.whitelistprovider/whitelist";
    private static final String DISAUTO_WHITE_LIST_URI = "content://com.ralneza.powersaving.g3.whitelistprovider/disautoWhiteList";
    private static final String PKG_NAME = "pkg_name";

    /**
     * Starts true and is only ever set to false, by getWhiteList; once cleared it stays cleared
     * for the life of this instance.
     */
    private boolean mIsNewVersionWhiteList;

    public Doze(Context context) {
        mWhitelistedApps = new ArraySet<>();
        mSysWhitelistedApps = new ArraySet<>();
        mIsNewVersionWhiteList = true;

        mContext = context;
    }

    /**
     * Paired by index with SYMBOLS; if the two arrays differ in length, replace leaves the text
     * unchanged.
     */
    private final static String[] TEXTS = {
        "com.fihtdc.",
        "com.google.android.",
        "com.android.",
        "com.ralneza." };

    private final static String[] SYMBOLS = {
        "0",
        "1",
        "2",
        "3"};

    /**
     * Returns the packages of whiteList that appear in PwlUtils.getInstalledApplications and are
     * not named in the hide-list provider's pkgName column. The hide list is queried even when
     * whiteList is empty. A failed query leaves the hide list empty, so nothing is hidden.
     */
    private ArraySet<String> getUserVisibleWhiteList(ArraySet<String> whiteList) {
        ArraySet<String> visibleList = new ArraySet<String>();
        Cursor cursor = null;
        List<String> urls = new ArrayList<>();
        try {
            cursor = mContext.getContentResolver().query(Uri.parse(HIDE_WHITE_LIST_URI), null, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex("pkgName");
                if (index != -1) {
                    while (cursor.moveToNext()) {
                        urls.add(cursor.getString(index));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PwlUtils.closeSilently(cursor);
        }

        if (whiteList == null || whiteList.size() <= 0) {
            return visibleList;
        }
        List<ResolveInfo> installed = PwlUtils.getInstalledApplications(mContext);
        // A package that shows up under several resolve entries is kept once, since visibleList is
        // a set.
        for (ResolveInfo info : installed) {
            String packageName = info.activityInfo.packageName;
            if (whiteList.contains(packageName) && !urls.contains(packageName)) {
                Log.i(TAG, "getUserVisibleWhiteList packageName : " + packageName);
                visibleList.add(packageName);
            }
        }

        return visibleList;
    }

    private void refreshList() {
        // Cleared first so each refresh reflects only the current controller state; if a remote
        // call fails, the sets keep whatever was added before the failure.
        mSysWhitelistedApps.clear();
        mWhitelistedApps.clear();
        try {
            IDeviceIdleController mDeviceIdleController = IDeviceIdleController.Stub
                    .asInterface(ServiceManager
                            .getService("deviceidle"));
            final String[] fulls = mDeviceIdleController
                    .getFullPowerWhitelist();
            for (String fullPackage : fulls) {
                mWhitelistedApps.add(fullPackage);
            }

            final String[] sysFulls = mDeviceIdleController
                    .getSystemPowerWhitelist();
            for (String sysPackage : sysFulls) {
                mSysWhitelistedApps.add(sysPackage);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to reach IDeviceIdleController", e);
        }
    }

    // Shortens known package prefixes to single symbols
    private String replace(String path, String[] original, String[] target) {
        if (original.length != target.length) {
            Log.i(TAG, "replace, sources.length != destinations.length, "
                    + "return original string");
            return path;
        }

        // Matches anywhere in the string, so in a comma-joined list every entry is shortened, e.g.
        // "com.android.phone,com.ralneza.x" becomes "2phone,3x".
        for (int i = 0; i < original.length; i++) {
            path = path.replace(original[i], target[i]);
        }
        return path;
    }

    public ArraySet<String> getDozeWhiteList() {
        ArraySet<String> result = new ArraySet<>();

        // Union of the full and system whitelists; a package in both appears once.
        refreshList();

        for (String whiteListItem : mWhitelistedApps) {
            result.add(whiteListItem);
        }

        for (String whiteListItem : mSysWhitelistedApps) {
            result.add(whiteListItem);
        }
        return result;
    }

    public ArraySet<String> getWhiteList(String uriStrBam) {
        ArraySet<String> result = new ArraySet<>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Uri.parse(uriStrBam),
                    new String[] { PKG_NAME },
                    null, null, null);
            if (cursor != null) {
                // moveToFirst combined with do-while reads every row and skips an empty cursor
                // without reading the column.
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(PKG_NAME);
                    if (index != -1) {
                        do {
                            result.add(cursor.getString(index));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PwlUtils.closeSilently(cursor);
        }
        Log.i(TAG, "Cursor = " + cursor);
        // ContentResolver.query returns null when no provider answers the URI, and cursor also
        // stays null if the query threw; either case marks the newer provider layout as absent.
        if (cursor == null) {
            mIsNewVersionWhiteList = false;
        }
        return result;
    }

    public void writeWhiteListToFile() {
        FileOperator operator = FileOperateManager
                .getFileOperateManager()
                .getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.WHITE_LIST, true);
        if (operator.isFileExist()) {
            operator.delete();
        }

        // Example: com.android.phone and com.google.android.gms give the line "D:2phone,1gms".
        String targetString = replace(TextUtils.join(",", getDozeWhiteList()),
                TEXTS, SYMBOLS);
        operator.writeFileImmediate(DOZE_TAG + targetString);
        operator.writeFileImmediate("\n");
        
        // This query has to come first, because it is what may clear mIsNewVersionWhiteList before
        // the branch below. Its result is used only in the new-version branch; the else branch
        // overwrites it.
        ArraySet<String> whiteList = getWhiteList(DISAUTO_WHITE_LIST_URI);
        if (mIsNewVersionWhiteList) {
            Log.w(TAG, "new version white list");
            ArraySet<String> bamWhiteList = getWhiteList(WHITE_LIST_URI_NEW);
            Log.w(TAG, "bam whiteList num = " + bamWhiteList.size());
            bamWhiteList = getUserVisibleWhiteList(bamWhiteList);
            Log.w(TAG, "visible bam whiteList num = " + bamWhiteList.size());
            targetString
                = replace(TextUtils.join(",", bamWhiteList), TEXTS, SYMBOLS);
            operator.writeFileImmediate(BAM_TAG + targetString);
            operator.writeFileImmediate("\n");
            
            Log.w(TAG, "disauto whiteList num = " + whiteList.size());
            whiteList = getUserVisibleWhiteList(whiteList);
            Log.w(TAG, "visible disauto whiteList num = " + whiteList.size());
            targetString 
                = replace(TextUtils.join(",", whiteList), TEXTS, SYMBOLS);
            operator.writeFileImmediate(DISAUTO_TAG + targetString);
        } else {
            whiteList = getWhiteList(WHITE_LIST_URI);
            targetString
                = replace(TextUtils.join(",", whiteList), TEXTS, SYMBOLS);
            operator.writeFileImmediate(BAM_TAG + targetString);
        }
    }
}
