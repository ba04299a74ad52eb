package com.samsung.android.knox.custom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.storage.SettingNotFoundException;
import com.samsung.android.knox.EnterpriseDeviceManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Binder service for IKnoxCustomManager. The settings in this file are read from
 * EdmStorageProvider under 1000 and "KNOX_CUSTOM", and mPersistenceCause keeps the last
 * SettingNotFoundException from such a read.
 */
public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private boolean mAmericanoUI;
    private final Context mContext;
    private EnterpriseDeviceManager mEDM;
    private EdmStorageProvider mEdmStorageProvider;
    private Exception mPersistenceCause;

    /**
     * Copies source to destination byte-for-byte and makes the copy world-readable. Returns true
     * only when the copy finished; a missing source or any error returns false.
     */
    private boolean fileCopy(String source, String destination) {
        boolean copied = false;
        File sourceFile = new File(source);
        File destinationFile = new File(destination);
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        byte[] buffer = new byte[1024];
        try {
            if (sourceFile.exists()) {
                byte[] sourceBuffer = new byte[1024];
                fileInputStream = new FileInputStream(sourceFile);
                fileOutputStream = new FileOutputStream(destinationFile);
                while (true) {
                    int length = fileInputStream.read(sourceBuffer, 0, sourceBuffer.length);
                    if (length == -1) {
                        break;
                    }
                    fileOutputStream.write(sourceBuffer, 0, length);
                }
                // Permission is changed only after all bytes are written.
                setPermissionWorldReadable(destinationFile);
                copied = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return copied;
    }

    // Returns the trimmed last segment of a '/'-separated path.
    private String filePathSplit(String path) {
        String result = "";
        if (path == null || path.isEmpty()) {
            return result;
        }
        // Trailing empty parts are dropped by split, so "a/b/" gives "b" and " /x/y.png " gives
        // "y.png".
        for (String name : path.split("\\/")) {
            result = name.trim();
        }
        return result;
    }

    private String getAutoCallNumberRecord(String number) {
        try {
            String records = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "autoCallNumberList");
            if (records == null || records.isEmpty()) {
                return null;
            }
            // Records are ':'-separated, and the first ','-separated field of each is the number.
            // The first matching record is returned whole.
            for (String record : records.split(":")) {
                if (compareAutoCallNumbers(record.split(",")[0], number)) {
                    return record;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps a DeX launcher result to this service's result code. -6/-3 and -5/-2 each collapse to
     * one value, and anything unlisted becomes 0.
     */
    private int getDeXLauncherConfigurationResult(int result) {
        switch (result) {
            case -100:
                return -4;
            case -6:
            case -3:
                return -54;
            case -5:
            case -2:
                return -1;
            case -4:
                return -50;
            case -1:
                return -6;
            default:
                return 0;
        }
    }

    /**
     * Looked up on first use and cached. A null lookup is retried on the next call.
     */
    private EnterpriseDeviceManager getEDM() {
        if (this.mEDM == null) {
            this.mEDM = (EnterpriseDeviceManager) this.mContext.getSystemService("enterprise_policy_new");
        }
        return this.mEDM;
    }

    /**
     * An absent setting gives 0 and is recorded in mPersistenceCause. Other errors also give 0 but
     * are only printed.
     */
    private int getKeyboardModeInternal() {
        int ret = 0;
        try {
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "keyboardMode");
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            return ret;
        } catch (Exception e2) {
            e2.printStackTrace();
            return ret;
        }
    }

    /**
     * Negative codes map as in the DeX variant except -5 and -6, which become 0 here. Codes 1 to 5
     * map to -6, 0, 1, 2, 3, and all others map to 0.
     */
    private int getLauncherConfigurationResult(int result) {
        switch (result) {
            case -100:
                return -4;
            case -4:
                return -50;
            case -3:
                return -54;
            case -2:
                return -1;
            case -1:
                return -6;
            default:
                switch (result) {
                    case 1:
                        return -6;
                    case 2:
                        return 0;
                    case 3:
                        return 1;
                    case 4:
                        return 2;
                    case 5:
                        return 3;
                    default:
                        return 0;
                }
        }
    }

    /**
     * Gives 0 when the setting is absent and records the cause in mPersistenceCause.
     */
    private int getLockScreenHideOwnerInfo() {
        int i = 0;
        // Clears the binder caller so the storage read runs as this service. The finally restores
        // the caller even if the read throws.
        long ident = Binder.clearCallingIdentity();
        try {
            i = this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "ownerInfoHide");
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
        return i;
    }

    /**
     * Largest "_id" across all rows. A null cursor or no rows gives -1.
     */
    private long getMaxId(Uri uri) {
        long max = -1;
        Cursor c = this.mContext.getContentResolver().query(uri, null, null, null, null);
        if (c == null) {
            return -1;
        }
        int index = c.getColumnIndex("_id");
        while (c.moveToNext()) {
            long tmp = c.getLong(index);
            if (tmp > max) {
                max = tmp;
            }
        }
        c.close();
        return max;
    }

    /**
     * Same scan over "appWidgetId". A null cursor or an empty result gives -1.
     */
    private int getMaxWidgetId(Uri uri) {
        int max = -1;
        Cursor c = this.mContext.getContentResolver().query(uri, null, null, null, null);
        if (c == null) {
            return -1;
        }
        int index = c.getColumnIndex("appWidgetId");
        while (c.moveToNext()) {
            int tmp = c.getInt(index);
            if (tmp > max) {
                max = tmp;
            }
        }
        c.close();
        return max;
    }

    /**
     * Resolves "package" or "package/class" into {package, class}. Both parts come back empty when
     * the target can't be used.
     */
    private String[] getPackageComponents(String input) {
        String[] result = new String[2];
        PackageManager pm = this.mContext.getPackageManager();
        try {
            int idx = input.indexOf('/', 0);
            if (idx == -1) {
                result[0] = input;
                // With no '/', the class comes from the package's launch intent. A package without
                // one keeps an empty class and can then pass only through the receiver, service or
                // home checks below.
                Intent launchIntent = pm.getLaunchIntentForPackage(input);
                if (launchIntent != null) {
                    result[1] = launchIntent.getComponent().getClassName();
                } else {
                    result[1] = "";
                }
            } else {
                result[0] = input.substring(0, idx);
                result[1] = input.substring(idx + 1);
                // A short class name is expanded against the package, e.g. "com.a/.Main" becomes
                // "com.a" and "com.a.Main".
                if (result[1].startsWith(".")) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(result[0]);
                    stringBuilder.append(result[1]);
                    result[1] = stringBuilder.toString();
                }
            }
            boolean isValidComponent = false;
            Intent componentIntent = new Intent();
            componentIntent.setClassName(result[0], result[1]);
            // The pair is kept as given only if an activity matches. Otherwise receivers and
            // services are tried, then the package's home activity, and both parts are cleared if
            // none matches.
            if (pm.queryIntentActivities(componentIntent, 0).isEmpty()) {
                // 6 = GET_RECEIVERS | GET_SERVICES
                PackageInfo pi = pm.getPackageInfo(result[0], 6);
                if (pi.receivers != null) {
                    for (ActivityInfo receiver : pi.receivers) {
                        if (receiver.name.equals(result[1])) {
                            isValidComponent = true;
                            break;
                        }
                    }
                }
                if (!isValidComponent && pi.services != null) {
                    for (ServiceInfo service : pi.services) {
                        if (service.name.equals(result[1])) {
                            isValidComponent = true;
                            break;
                        }
                    }
                }
                if (!isValidComponent) {
                    Intent mainIntent = new Intent("android.intent.action.MAIN");
                    mainIntent.addCategory("android.intent.category.HOME");
                    boolean foundLauncher = false;
                    List<ResolveInfo> resolveInfo = pm.queryIntentActivities(mainIntent, 0);
                    if (resolveInfo.isEmpty()) {
                        result[0] = "";
                        result[1] = "";
                    } else {
                        for (ResolveInfo resInfo : resolveInfo) {
                            if (resInfo.activityInfo.applicationInfo.packageName.equals(result[0])) {
                                result[0] = resInfo.activityInfo.applicationInfo.packageName;
                                result[1] = resInfo.activityInfo.applicationInfo.className;
                                foundLauncher = true;
                            }
                        }
                        if (!foundLauncher) {
                            result[0] = "";
                            result[1] = "";
                        }
                    }
                }
            }
            if (!result[0].isEmpty()) {
                int state = pm.getApplicationEnabledSetting(result[0]);
                // 2 and 3 are PackageManager's DISABLED and DISABLED_USER states, so a disabled
                // package yields two empty strings even after a component matched.
                if (state == 2 || state == 3) {
                    result[0] = "";
                    result[1] = "";
                }
            }
        } catch (Exception e) {
            result[0] = "";
            result[1] = "";
        }
        return result;
    }

    /**
     * Expects the number after the first ':', e.g. "CDM_SCREEN_NUMBER:2" gives 2. Without the
     * marker the result is -1.
     */
    private int getParentScreenNumber(String autoCallPackageName) {
        int parentScreenNumber = -1;
        if (!autoCallPackageName.contains("CDM_SCREEN_NUMBER")) {
            return -1;
        }
        String[] autoCallPackageNames = autoCallPackageName.split(":");
        if (autoCallPackageNames != null) {
            // A marker with no ':' after it, or non-numeric text there, throws.
            parentScreenNumber = Integer.parseInt(autoCallPackageNames[1]);
        }
        return parentScreenNumber;
    }

    /**
     * Matching is case-sensitive. Aliases share an id, and any other name gives 0.
     */
    private int getQuickPanelItemId(String item) {
        if (item.equals("Wifi")) {
            return 1;
        }
        if (item.equals("Location")) {
            return 2;
        }
        if (item.equals("SilentMode")) {
            return 3;
        }
        if (item.equals("SoundMode")) {
            return 3;
        }
        if (item.equals("RotationLock")) {
            return 4;
        }
        if (item.equals("AutoRotate")) {
            return 4;
        }
        if (item.equals("Bluetooth")) {
            return 5;
        }
        if (item.equals("MobileData")) {
            return 6;
        }
        if (item.equals("PowerSaving")) {
            return 7;
        }
        if (item.equals("AirplaneMode")) {
            return 8;
        }
        if (item.equals("DormantMode")) {
            return 9;
        }
        if (item.equals("Dnd")) {
            return 9;
        }
        if (item.equals("Flashlight")) {
            return 10;
        }
        if (item.equals("TorchLight")) {
            return 10;
        }
        if (item.equals("UltraPowerSaving")) {
            return 11;
        }
        if (item.equals("WiFiHotspot")) {
            return 12;
        }
        if (item.equals("WifiHotspot")) {
            return 12;
        }
        if (item.equals("Hotspot")) {
            return 12;
        }
        if (item.equals("SmartStay")) {
            return 13;
        }
        if (item.equals("PersonalMode")) {
            return 14;
        }
        if (item.equals("AllShareCast")) {
            return 15;
        }
        if (item.equals("Nfc")) {
            return 16;
        }
        if (item.equals("Sync")) {
            return 17;
        }
        if (item.equals("MultiWindow")) {
            return 18;
        }
        if (item.equals("SFinder")) {
            return 19;
        }
        if (item.equals("DeviceVisibility")) {
            return 20;
        }
        if (item.equals("BlueLightFilter")) {
            return 21;
        }
        if (item.equals("Aod")) {
            return 22;
        }
        if (item.equals("BatteryMode")) {
            return 23;
        }
        return 0;
    }

    /**
     * Reverse of getQuickPanelItemId. It returns one name per id, so aliases don't round-trip:
     * "SilentMode" gives 3, which comes back as "SoundMode". Unknown ids give "".
     */
    private String getQuickPanelItemString(int item) {
        String result = "";
        switch (item) {
            case 1:
                result = "Wifi";
                break;
            case 2:
                result = "Location";
                break;
            case 3:
                result = "SoundMode";
                break;
            case 4:
                // Ids 4, 10 and 12 each have two names, and mAmericanoUI picks which one is
                // returned. These names must stay among the aliases getQuickPanelItemId accepts.
                if (this.mAmericanoUI) {
                    result = "AutoRotate";
                    break;
                }
                result = "RotationLock";
                break;
            case 5:
                result = "Bluetooth";
                break;
            case 6:
                result = "MobileData";
                break;
            case 7:
                result = "PowerSaving";
                break;
            case 8:
                result = "AirplaneMode";
                break;
            case 9:
                result = "Dnd";
                break;
            case 10:
                if (this.mAmericanoUI) {
                    result = "TorchLight";
                    break;
                }
                result = "Flashlight";
                break;
            case 11:
                result = "UltraPowerSaving";
                break;
            case 12:
                if (this.mAmericanoUI) {
                    result = "WiFiHotspot";
                    break;
                }
                result = "Hotspot";
                break;
            case 13:
                result = "SmartStay";
                break;
            case 14:
                result = "PersonalMode";
                break;
            case 15:
                result = "AllShareCast";
                break;
            case 16:
                result = "Nfc";
                break;
            case 17:
                result = "Sync";
                break;
            case 18:
                result = "MultiWindow";
                break;
            case 19:
                result = "SFinder";
                break;
            case 20:
                result = "DeviceVisibility";
                break;
            case 21:
                result = "BlueLightFilter";
                break;
            case 22:
                result = "Aod";
                break;
            case 23:
                result = "BatteryMode";
                break;
        }
        return result;
    }

    /**
     * Unlike the other readers, storage errors are not caught here.
     */
    private String getQuickPanelRemovedItems() {
        return this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "quickPanelTileList");
    }

    /**
     * Reads the timeout either from the desktop mode settings provider or from the system property
     * with the same key. A null bundle from the provider gives 0.
     */
    private int getScreenTimeoutForDesktopMode(boolean isMain) {
        String key = screenTimeoutKey(isMain);
        int result = 0;
        Uri CONTENT_URI = Uri.parse("content://com.sec.android.desktopmode.uiservice.SettingsProvider/");
        if (useSettingDbForScreenTimeout()) {
            Bundle extras = new Bundle();
            extras.putString("key", key);
            extras.putString("def", "0");
            try {
                Bundle args = this.mContext.getContentResolver().call(CONTENT_URI, "getSettings", null, extras);
                if (args == null) {
                    return 0;
                }
                // NumberFormatException is an IllegalArgumentException, so a non-numeric provider
                // value is logged below and 0 is returned.
                result = Integer.parseInt(args.getString(key));
            } catch (IllegalArgumentException e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("IllegalArgumentException :: getDeXSettings ");
                stringBuilder.append(key);
                Log.e("KnoxCustomManagerService", stringBuilder.toString());
            }
        } else {
            // Unlike the provider branch, a value that does not parse here propagates out of this
            // method.
            result = Integer.parseInt(SystemProperties.get(key));
        }
        return result;
    }

}
