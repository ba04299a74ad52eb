package com.samsung.android.knox.custom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.telecom.Call;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.util.Patterns;
import com.android.internal.widget.LockPatternUtils;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.emergencymode.SemEmergencyManager;
import com.samsung.android.knox.incallui.TelecomAdapter;
import java.util.ArrayList;
import java.util.List;

/**
 * Each entry point enforces its permission before anything else and returns 0 on success or a
 * negative code. Storage exceptions are kept in mPersistenceCause instead of being thrown to the
 * caller.
 */
public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private static final Uri CONTENT_URI;
    private static final Uri CONTENT_URI_ZERO;
    private final Context mContext;
    private DeXLauncherConfigurationInternal mDeXLauncherConfiguration;
    private EdmStorageProvider mEdmStorageProvider;
    private LauncherConfigurationInternal mLauncherConfiguration;
    private Exception mPersistenceCause = null;

    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeDexShortcut(ComponentName compName) {
        enforceCustomDexPermission();
        int result = -1;
        // Calling identity is cleared so the launcher configuration runs as this service. Every
        // return path restores it first.
        long token = Binder.clearCallingIdentity();
        if (compName == null || !checkPackageName(compName.getPackageName())) {
            Binder.restoreCallingIdentity(token);
            return -33;
        }
        try {
            if (compName.getClassName() == null) {
                Binder.restoreCallingIdentity(token);
                return -33;
            }
            result = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.removeShortcut(compName));
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeDexURLShortcut(String uri, ComponentName compName) {
        enforceCustomDexPermission();
        int result = -1;
        long token = Binder.clearCallingIdentity();
        try {
            // The URL must match Patterns.WEB_URL, and the package and class must be non-empty and
            // pass checkPackageDots; otherwise -50. A package that is not installed gives -54.
            if (uri == null || uri.isEmpty() || !Patterns.WEB_URL.matcher(uri).matches() || compName == null || compName.getPackageName().isEmpty() || !checkPackageDots(compName.getPackageName()) || compName.getClassName() == null || compName.getClassName().isEmpty() || !checkPackageDots(compName.getClassName())) {
                Binder.restoreCallingIdentity(token);
                return -50;
            } else if (isPackageInstalled(compName.getPackageName())) {
                result = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.removeURLShortcut(uri, compName));
            } else {
                Binder.restoreCallingIdentity(token);
                return -54;
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeFavoriteApp(int order) {
        enforceSystemPermission();
        int result = -1;
        long token = Binder.clearCallingIdentity();
        // order must lie in [0, getFavoriteAppsMaxCount()); an empty slot at a valid order gives
        // -54.
        if (order >= getFavoriteAppsMaxCount() || order < 0) {
            Binder.restoreCallingIdentity(token);
            return -50;
        } else if (getFavoriteApp(order).isEmpty()) {
            Binder.restoreCallingIdentity(token);
            return -54;
        } else {
            try {
                result = getLauncherConfigurationResult(this.mLauncherConfiguration.removeHotseatItem(order));
            } catch (Exception e) {
                this.mPersistenceCause = e;
            }
            Binder.restoreCallingIdentity(token);
            return result;
        }
    }

    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeKnoxCustomShortcutsFromHomeScreen() {
        int ret = -1;
        enforceSystemPermission();
        boolean is_zero = false;
        // The first launcher provider is tried first. A null cursor means it is absent, so the
        // query falls back to CONTENT_URI_ZERO, and is_zero switches every item-type and container
        // number below to that provider's layout.
        Uri zero = CONTENT_URI;
        Cursor c = this.mContext.getContentResolver().query(zero, null, null, null, null);
        if (c == null) {
            is_zero = true;
            zero = CONTENT_URI_ZERO;
            c = this.mContext.getContentResolver().query(zero, null, null, null, null);
            if (c == null) {
                return -1;
            }
        }
        List<Integer> folderInAllList = new ArrayList<>();
        int folder_type_idx;
        if (is_zero) {
            // A folder row has itemType 3 in the fallback layout and 2 otherwise. Its container
            // value is 1 in the fallback layout and -101 otherwise.
            folder_type_idx = 3;
        } else {
            folder_type_idx = 2;
        }
        int container_idx;
        if (is_zero) {
            container_idx = 1;
        } else {
            container_idx = -101;
        }
        Cursor ca = this.mContext.getContentResolver().query(zero, new String[]{"_id"}, new StringBuilder(String.valueOf("itemType = " + folder_type_idx + " AND " + "container" + " = " + container_idx)).toString(), null, null);
        int idx;
        try {
            idx = ca.getColumnIndex("_id");
            while (ca.moveToNext()) {
                folderInAllList.add(Integer.valueOf(ca.getInt(idx)));
            }
        } catch (Exception e) {
            Log.d("KnoxCustomManagerService", "fail get AllFavoriteFolderIds");
            return -1;
        }
        // The delete removes every row whose container is not container_idx. The folder ids
        // collected above do not narrow it.
        String strwhere = new StringBuilder(String.valueOf("container != ")).append(container_idx).toString();
        try {
            if (!folderInAllList.isEmpty()) {
                int listsize = folderInAllList.size();
                String folderwhere = "";
                for (idx = 0; idx < listsize; idx++) {
                    folderwhere = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(folderwhere)).append("container != ").toString())).append(folderInAllList.get(idx)).append(" AND ").toString();
                }
                // the combined clause is built but the delete below uses strwhere alone
                new StringBuilder(String.valueOf(folderwhere)).append(strwhere).toString();
            }
        } catch (Exception e3) {
            Log.d("KnoxCustomManagerService", "fail get Where for delete");
            return -1;
        }
        try {
            // ret becomes 0 only once the delete, notify and home screen refresh have all run.
            // Both cursors are closed in the finally block.
            this.mContext.getContentResolver().delete(zero, strwhere, null);
            this.mContext.getContentResolver().notifyChange(zero, null);
            updateHomeScreen(0);
            ret = 0;
        } catch (Exception e2) {
            Log.d("KnoxCustomManagerService", "fail delete shortcut");
        } finally {
            c.close();
            ca.close();
        }
        return ret;
    }

    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeLockScreen() {
        int result = -1;
        enforceSystemPermission();
        long token = Binder.clearCallingIdentity();
        // Refused with -7 while the restriction policy reports the lock screen as disabled.
        if (!getEDM().getRestrictionPolicy().isLockScreenEnabled(false)) {
            Log.w("KnoxCustomManagerService", "removeLockScreen() - eSDK isLockScreenEnabled() disabled");
            Binder.restoreCallingIdentity(token);
            return -7;
        }
        try {
            LockPatternUtils lockPatternUtils = new LockPatternUtils(this.mContext);
            int userId = UserHandle.getCallingUserId();
            // The lock credential is cleared before the lock screen is disabled. The secure
            // settings are written only after both calls succeed.
            lockPatternUtils.clearLock(null, userId);
            lockPatternUtils.setLockScreenDisabled(true, userId);
            Settings.Secure.putLong(this.mContext.getContentResolver(), "lock_pattern_autolock", 0);
            Settings.Secure.putLong(this.mContext.getContentResolver(), "lockscreen.disabled", 1);
            Settings.Secure.putLong(this.mContext.getContentResolver(), "lockscreen.password_type", 65536);
            Settings.Secure.putLong(this.mContext.getContentResolver(), "lockscreen.password_type_alternate", 0);
            result = 0;
        } catch (Exception e) {
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removePackagesFromUltraPowerSaving(List<String> packageList) {
        // The uid returned by the permission check keys the stored list.
        int uid = enforceSystemPermission();
        try {
            SemEmergencyManager.getInstance(this.mContext);
            if (SemEmergencyManager.isUltraPowerSavingModeSupported()) {
                // A null or empty list gives -40. Any invalid name gives -50 before the stored
                // list is touched.
                if (packageList == null || packageList.isEmpty()) {
                    return -40;
                }
                for (String pkgName : packageList) {
                    if (!checkPackageName(pkgName)) {
                        return -50;
                    }
                }
                String pkgNames = "";
                List<String> pkgList = getUltraPowerSavingPackages();
                // A name missing from the stored list returns -54 before putString, so nothing is
                // persisted. A list with a duplicate name fails here on its second removal.
                for (String pkgName2 : packageList) {
                    if (pkgList.contains(pkgName2)) {
                        pkgList.remove(pkgName2);
                    } else {
                        return -54;
                    }
                }
                // Each remaining name is stored followed by ';'. For example, ["a.b", "c.d"] is
                // stored as "a.b;c.d;".
                for (String str : pkgList) {
                    pkgNames = pkgNames.concat(str).concat(";");
                }
                this.mEdmStorageProvider.putString(uid, "KNOX_CUSTOM", "upsmAppLists", pkgNames);
                return 0;
            }
            // -6 means ultra power saving mode is not supported on the device.
            return -6;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        }
    }

    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeShortcut(String packageName) {
        enforceSystemPermission();
        int result = -1;
        long token = Binder.clearCallingIdentity();
        if (!checkPackageName(packageName)) {
            Binder.restoreCallingIdentity(token);
            return -33;
        }
        try {
            String[] comps = getPackageComponents(packageName);
            // A name yielding fewer than two components throws here. That lands in the generic
            // catch, so the result is -1.
            result = getLauncherConfigurationResult(this.mLauncherConfiguration.removeShortcut(new ComponentName(comps[0], comps[1])));
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeShortcutFromHomeScreen(int type, String label, int screenType) {
        enforceSystemPermission();
        int folder_type_idx = 2;
        int item_type_idx;
        // type must be 1, 2 or 3; label must be 1 to 32 characters; screenType must be 0 or 1.
        if (type != 1 && type != 2 && type != 3) {
            return -43;
        }
        if (label == null || label.length() == 0 || label.length() > 32) {
            return -40;
        }
        if (screenType != 1 && screenType != 0) {
            return -50;
        }
        int ret = -54;
        boolean is_zero = false;
        Uri zero = CONTENT_URI;
        Cursor c = this.mContext.getContentResolver().query(zero, null, null, null, null);
        if (c == null) {
            is_zero = true;
            zero = CONTENT_URI_ZERO;
            c = this.mContext.getContentResolver().query(zero, null, null, null, null);
            if (c == null) {
                return -54;
            }
        }
        // The two layouts number item types differently. Type 3 always maps to the layout's folder
        // type (3 in the fallback, 2 otherwise), so only type 3 reaches deleteFolderItems.
        if (is_zero) {
            if (type == 1) {
                item_type_idx = 1;
            } else if (type == 2) {
                item_type_idx = 2;
            } else {
                folder_type_idx = 3;
                item_type_idx = 3;
            }
        } else if (type == 1) {
            item_type_idx = 0;
        } else if (type == 2) {
            item_type_idx = 1;
        } else {
            item_type_idx = 2;
        }
        try {
            int id_idx = c.getColumnIndex("_id");
            int title_idx = c.getColumnIndex("title");
            int itemType_idx = c.getColumnIndex("itemType");
            // Keeps the highest _id among rows whose title and itemType both match. If ids 4 and 9
            // share the label, 9 is deleted.
            long id_last = -1;
            while (c.moveToNext()) {
                long id = c.getLong(id_idx);
                int type_idx = c.getInt(itemType_idx);
                long id_last2 = id_last;
                if (label.equals(c.getString(title_idx)) && item_type_idx == type_idx && id > id_last) {
                    id_last2 = id;
                }
                id_last = id_last2;
            }
            if (id_last != -1) {
                String PKGNAME_LAUNCHER_URI2;
                if (is_zero) {
                    PKGNAME_LAUNCHER_URI2 = "content://com.sec.android.app.launcher.providers.LauncherProvider/favorites";
                } else {
                    PKGNAME_LAUNCHER_URI2 = "content://com.sec.android.app.launcher.settings/favorites";
                }
                // The row is deleted by id on the authority that matches the queried layout. The
                // Notify=true parameter is part of the row URI.
                this.mContext.getContentResolver().delete(Uri.parse(PKGNAME_LAUNCHER_URI2 + "/" + id_last + "?" + "Notify" + "=true"), null, null);
                if (item_type_idx == folder_type_idx) {
                    deleteFolderItems(zero, id_last, is_zero);
                }
                this.mContext.getContentResolver().notifyChange(zero, null);
                updateHomeScreen(screenType);
                ret = 0;
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "removeShortcutFromHomeScreen() failed " + e);
            ret = -54;
        } finally {
            c.close();
        }
        return ret;
    }

    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeWidget(String packageName) {
        enforceSystemPermission();
        int result = -1;
        long token = Binder.clearCallingIdentity();
        // Only checkPackageDots is applied here. An ArrayIndexOutOfBoundsException from splitting
        // the name reports -33 rather than -1.
        if (!checkPackageDots(packageName)) {
            Binder.restoreCallingIdentity(token);
            return -33;
        }
        try {
            String[] comps = getPackageComponents(packageName);
            result = getLauncherConfigurationResult(this.mLauncherConfiguration.removeWidget(new ComponentName(comps[0], comps[1])));
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.w("KnoxCustomManagerService", "removeWidget() invalid package " + e);
            result = -33;
        } catch (Exception e2) {
            this.mPersistenceCause = e2;
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeWidgetFromHomeScreen(String packageName, int appWidgetId, int screenType, Intent target) {
        enforceSystemPermission();
        int res;
        boolean is_zero = false;
        Uri zero = CONTENT_URI;
        Cursor c = this.mContext.getContentResolver().query(zero, null, null, null, null);
        if (c == null) {
            is_zero = true;
            zero = CONTENT_URI_ZERO;
            c = this.mContext.getContentResolver().query(zero, null, null, null, null);
            if (c == null) {
                return -54;
            }
        }
        // screenType must be 0 or 1.
        if (screenType != 1 && screenType != 0) {
            return -50;
        }
        boolean done = false;
        long id_last = -1;
        try {
            int id_idx = c.getColumnIndex("_id");
            int intent_idx = c.getColumnIndex("intent");
            int appwidget_idx = c.getColumnIndex("appWidgetId");
            // stops at the first row holding the requested widget id
            while (!done && c.moveToNext()) {
                long id = c.getLong(id_idx);
                String intentstr = c.getString(intent_idx);
                int widgetId = c.getInt(appwidget_idx);
                if (widgetId == appWidgetId) {
                    done = true;
                    id_last = id;
                }
                if (packageName != null && packageName.equals(intentstr) && id > id_last) {
                    id_last = id;
                }
            }
            if (id_last != -1) {
                String PKGNAME_LAUNCHER_URI2;
                if (is_zero) {
                    PKGNAME_LAUNCHER_URI2 = "content://com.sec.android.app.launcher.providers.LauncherProvider/favorites";
                } else {
                    PKGNAME_LAUNCHER_URI2 = "content://com.sec.android.app.launcher.settings/favorites";
                }
                this.mContext.getContentResolver().delete(Uri.parse(PKGNAME_LAUNCHER_URI2 + "/" + id_last + "?" + "Notify" + "=true"), null, null);
                this.mContext.getContentResolver().notifyChange(zero, null);
                res = 0;
            } else {
                res = -54;
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "removeWidgetFromHomeScreen() failed " + e);
            res = -54;
        } catch (Throwable th) {
            c.close();
            throw th;
        }
        c.close();
        // Runs even when nothing was deleted (res -54).
        updateHomeScreen(screenType);
        return res;
    }

    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int sendDtmfTone(char c, int duration) {
        enforceSystemPermission();
        long token = Binder.clearCallingIdentity();
        // Accepts only 12-key characters: digits, '*' and '#'. Duration is in milliseconds, 100 to
        // 5000 inclusive; anything outside that range gives -50.
        if (PhoneNumberUtils.is12Key(c)) {
            if (duration < 100 || duration > 5000) {
                Log.d("KnoxCustomManagerService", "sendDtmf: invalid duration");
                Binder.restoreCallingIdentity(token);
                return -50;
            }
            // Needs an outgoing or active call; without one the result is -50.
            final Call call = TelecomAdapter.getInstance().getOutgoingOrActiveCall();
            if (call == null) {
                Log.d("KnoxCustomManagerService", "sendDtmf: call is null");
                Binder.restoreCallingIdentity(token);
                return -50;
            }
            TelecomAdapter.getInstance().playDtmfTone(call, c);
            // The tone is stopped on the main looper after duration ms. This method returns 0 at
            // once, without waiting for the tone to end.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    TelecomAdapter.getInstance().stopDtmfTone(call);
                }
            }, (long) duration);
            Binder.restoreCallingIdentity(token);
            return 0;
        }
        Log.d("KnoxCustomManagerService", "sendDtmf: invalid key");
        Binder.restoreCallingIdentity(token);
        return -50;
    }
}
