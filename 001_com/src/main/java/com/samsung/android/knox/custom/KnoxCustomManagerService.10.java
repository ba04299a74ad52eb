package com.samsung.android.knox.custom;

import android.app.backup.IBackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.EthernetManager;
import android.os.Binder;
import android.os.ServiceManager;
import android.provider.Settings.Global;
import android.provider.Settings.Secure;
import android.provider.Settings.System;
import android.util.Log;
import android.util.Patterns;
import com.android.server.LocalServices;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.storage.SettingNotFoundException;
import com.samsung.android.desktopmode.DesktopModeManagerInternal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Binder service for KNOX_CUSTOM getters. Most getters read values stored under 1000 and
 * "KNOX_CUSTOM" and never throw on failure; each returns its own default instead. A missing stored
 * value is recorded in mPersistenceCause, while other exceptions are usually just printed.
 */
public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private DeXLauncherConfigurationInternal mDeXLauncherConfiguration;
    private EdmStorageProvider mEdmStorageProvider;
    private final Context mContext;
    private boolean mAmericanoUI;
    private LauncherConfigurationInternal mLauncherConfiguration;
    /**
     * Holds only the most recent exception recorded by a getter and is overwritten each time. Not
     * every getter records its failures here.
     */
    private Exception mPersistenceCause;

    @Override
    public boolean getDisplayMirroringState() {
        boolean z = false;
        try {
            // Only active display state 2 counts as mirroring. Any other state, or any failure,
            // gives false.
            if (((DisplayManager) this.mContext.getSystemService("display")).getWifiDisplayStatus().getActiveDisplayState() == 2) {
                z = true;
            }
            return z;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return false;
        }
    }

    @Override
    public boolean getInfraredState() {
        try {
            ConsumerIrManager irManager = (ConsumerIrManager) this.mContext.getSystemService("consumer_ir");
            // Without an IR emitter the answer is false whatever is stored. An unset value or a
            // storage failure gives true.
            if (irManager == null || !irManager.hasIrEmitter()) {
                return false;
            }
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "infraredState");
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
            return true;
        }
    }

    @Override
    public String getFavoriteApp(int favoriteID) {
        // Returns "package/class", or "" when the slot is empty or the lookup fails.
        String hotseatString = "";
        try {
            ComponentName item = this.mLauncherConfiguration.getHotseatItem(favoriteID);
            if (item != null) {
                StringBuilder append = new StringBuilder().append(item.getPackageName()).append("/");
                String className = item.getClassName();
                hotseatString = append.append(className).toString();
            }
            return hotseatString;
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getFavoriteApp() failed " + ex);
            return hotseatString;
        }
    }

    @Override
    public int getAutoCallNumberDelay(String phoneNumber) {
        // -50 means null, empty or not matching Patterns.PHONE. -54 means no stored record for the
        // number.
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return -50;
        }
        if (!Patterns.PHONE.matcher(phoneNumber).matches()) {
            return -50;
        }
        String autoCallRecord = getAutoCallNumberRecord(phoneNumber);
        if (autoCallRecord != null) {
            // Records are comma-separated with the delay in field 1 and the answer mode in field
            // 2. There is no try here, so a record with fewer than three fields or a non-numeric
            // field throws out of this method instead of returning a code.
            return Integer.parseInt(autoCallRecord.split(",")[1]);
        }
        return -54;
    }

    @Override
    public int getAutoCallNumberAnswerMode(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return -50;
        }
        if (!Patterns.PHONE.matcher(phoneNumber).matches()) {
            return -50;
        }
        String autoCallRecord = getAutoCallNumberRecord(phoneNumber);
        if (autoCallRecord != null) {
            return Integer.parseInt(autoCallRecord.split(",")[2]);
        }
        return -54;
    }

    @Override
    public int getAutoCallPickupState() {
        int autoCallPickupState = 0;
        try {
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "autoCallPickupState");
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            return autoCallPickupState;
        } catch (Exception e2) {
            e2.printStackTrace();
            return autoCallPickupState;
        }
    }

    @Override
    public int getForceAutoShutDownState() {
        int ret = 0;
        try {
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "AutoShutDownState");
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return ret;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return ret;
        }
    }

    @Override
    public boolean getChargingLEDState() {
        int ret;
        try {
            // Defaults to 1, so an unset setting reads as on. A read failure reads as off.
            ret = System.getInt(this.mContext.getContentResolver(), "led_indicator_charing", 1);
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getChargingLEDState failed" + ex);
            return false;
        }
        return ret != 0;
    }

    @Override
    public boolean getDeviceSpeakerEnabledState() {
        try {
            return ((AudioManager) this.mContext.getSystemService("audio")).isForceSpeakerOn();
        } catch (Exception ex) {
            this.mPersistenceCause = ex;
            return false;
        }
    }

    @Override
    public boolean getAppBlockDownloadState() {
        boolean appBlockDownloadState = false;
        try {
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "blockDownloadState");
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return appBlockDownloadState;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return appBlockDownloadState;
        }
    }

    @Override
    public List<String> getAppBlockDownloadNamespaces() {
        List<String> list = new ArrayList();
        try {
            String listString = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "blockDownloadNamespaces");
            if (!(listString == null || listString.isEmpty())) {
                // String.split drops trailing empty strings. For example, "a,,b," gives ["a", "",
                // "b"].
                for (String item : listString.split(",")) {
                    list.add(item);
                }
            }
        } catch (Exception ex) {
            this.mPersistenceCause = ex;
        }
        return list;
    }

    @Override
    public List<String> getAutoCallNumberList() {
        List<String> list = new ArrayList();
        try {
            String listString = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "autoCallNumberList");
            if (!(listString == null || listString.isEmpty())) {
                // Stored records are joined by ':' and the number is the first comma field of
                // each. For example, "111,5,1:222,0,2" gives ["111", "222"].
                for (String item : listString.split(":")) {
                    list.add(item.split(",")[0]);
                }
            }
        } catch (Exception ex) {
            this.mPersistenceCause = ex;
        }
        return list;
    }

    @Override
    public boolean getAirGestureOptionState(int gestureCommand) {
        // Command 0 reads the stored flag, command 1 reads pen_hovering, and any other command
        // gives true. Failures in both cases also give true.
        boolean z = true;
        switch (gestureCommand) {
            case 0:
                try {
                    return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "gestureAirCommand");
                } catch (SettingNotFoundException ex) {
                    this.mPersistenceCause = ex;
                    return true;
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    return true;
                }
            case 1:
                int airMotionSetting;
                try {
                    airMotionSetting = System.getInt(this.mContext.getContentResolver(), "pen_hovering", 0);
                } catch (Exception ex3) {
                    this.mPersistenceCause = ex3;
                    Log.w("KnoxCustomManagerService", "getAirGestureOptionState() failed - persistence problem " + ex3);
                    return true;
                }
                // Only exactly 1 counts as on.
                if (airMotionSetting != 1) {
                    z = false;
                }
                return z;
            default:
                return true;
        }
    }

    @Override
    public int getCallScreenDisabledItems() {
        int callScreenDisabledItems = 0;
        try {
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "callScreenItems");
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return callScreenDisabledItems;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return callScreenDisabledItems;
        }
    }

    @Override
    public int getDexScreenTimeout() {
        try {
            // A failure gives 0.
            return getScreenTimeoutForDesktopMode(true);
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getDexScreenTimeout failed" + ex);
            return 0;
        }
    }

    @Override
    public int getDexHomeAlignment() {
        int order = -1;
        // This check sits outside the try, so its exception reaches the caller instead of being
        // turned into -1.
        enforceCustomDexPermission();
        try {
            return mDeXLauncherConfiguration.getOrder();
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getDexHomeAlignment() failed : " + ex);
            return order;
        }
    }

    @Override
    public int getDexHDMIAutoEnterState() {
        try {
            ((DesktopModeManagerInternal) LocalServices.getService(DesktopModeManagerInternal.class)).getDexHDMIAutoEnterState();
            return mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "dexHDMIAutoEnter");
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getDexHDMIAutoEnterState() failed" + ex);
            return -1;
        }
    }

    @Override
    public int getHardKeyIntentMode() {
        int mode = 0;
        try {
            int privilegedMode = mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "hardKeyIntentMode");
            // Stored mode 4 gives 1 only while getProKioskState() is true. Stored mode 1 always
            // gives 1, and every other stored value gives 0.
            if (privilegedMode == 4) {
                return getProKioskState() ? 1 : mode;
            } else {
                if (privilegedMode == 1) {
                    return 1;
                }
                return mode;
            }
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return mode;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return mode;
        }
    }

    @Override
    public boolean getHardKeyIntentState() {
        // True only for mode 1, which also covers stored mode 4 while pro kiosk is on.
        if (getHardKeyIntentMode() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public int getHomeScreenMode() {
        int homeScreenMode = -1;
        try {
            // -1 when the launcher configuration cannot be read.
            homeScreenMode = getLauncherConfigurationResult(this.mLauncherConfiguration.getHomeMode());
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getHomeScreenMode() failed : " + ex);
        }
        return homeScreenMode;
    }

    @Override
    public String getHomeActivity() {
        String homeActivity = "";
        // Only an exception gives ""; the stored value is returned as is.
        try {
            return this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "sealedHomeActivity");
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getHomeActivity() failed - persistence problem " + ex);
            return homeActivity;
        }
    }

    @Override
    public String getExitUI(int packageOrClass) {
        String exitUI = "";
        // 221 selects the package and 222 the class. Any other value logs and gives "".
        switch (packageOrClass) {
            case 221:
                try {
                    return this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "sealedExitUiPackage");
                } catch (Exception ex) {
                    Log.w("KnoxCustomManagerService", "getExitUI() failed - persistence problem " + ex);
                    return exitUI;
                }
            case 222:
                try {
                    return this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "sealedExitUiClass");
                } catch (Exception ex2) {
                    Log.w("KnoxCustomManagerService", "getExitUI() failed - persistence problem " + ex2);
                    return exitUI;
                }
            default:
                Log.w("KnoxCustomManagerService", "getExitUI() called with invalid stringType");
                return exitUI;
        }
    }

    @Override
    public boolean getGearNotificationState() {
        // An unset value reads as enabled.
        boolean ret = true;
        try {
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "gearNotificationState");
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return ret;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return ret;
        }
    }

    @Override
    public boolean getBackupRestoreState(int type) {
        boolean z = true;
        if (type == 1) {
            // The backup manager is queried under this service's own identity. The identity is
            // restored below on both branches, because exceptions from isBackupEnabled are caught
            // rather than leaving the method early.
            long ident = Binder.clearCallingIdentity();
            boolean backupRestoreState = false;
            IBackupManager backupManager = IBackupManager.Stub.asInterface(ServiceManager.getService("backup"));
            if (backupManager == null) {
                Log.w("KnoxCustomManagerService", "Failed to get BackupManager");
            } else {
                try {
                    backupRestoreState = backupManager.isBackupEnabled();
                } catch (Exception ex) {
                    Log.w("KnoxCustomManagerService", "isBackupEnabled exception:" + ex);
                }
            }
            Binder.restoreCallingIdentity(ident);
            return backupRestoreState;
        } else if (type != 2) {
            return false;
        } else {
            // The setting defaults to 1, so auto restore reads as enabled when it was never
            // written. Types other than 1 and 2 give false.
            if (Secure.getInt(this.mContext.getContentResolver(), "backup_auto_restore", 1) == 0) {
                z = false;
            }
            return z;
        }
    }

    @Override
    public int getFavoriteAppsMaxCount() {
        try {
            return this.mLauncherConfiguration.getHotseatMaxItemCount();
        } catch (Exception ex) {
            this.mPersistenceCause = ex;
            return -1;
        }
    }

    @Override
    public int getHideNotificationMessages() {
        int hideNotifications = 0;
        try {
            // Bit 4 is always cleared from the stored mask. For example, a stored 7 is returned as
            // 3.
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "notificationMessagesMask") & -5;
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return hideNotifications;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return hideNotifications;
        }
    }

    @Override
    public int getForceAutoStartUpState() {
        int forceAutoStartUp = 0;
        try {
            // 1 when auto start up is enabled, otherwise 0, including on failure.
            if (PrivateKnoxCustom.getInstance(this.mContext).isKnoxCustomAutoStartUpEnabled()) {
                forceAutoStartUp = 1;
            }
            return forceAutoStartUp;
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getForceAutoStartUp() failed " + ex);
            return forceAutoStartUp;
        }
    }

    @Override
    public boolean getInputMethodRestrictionState() {
        boolean inputMethodRestriction = false;
        try {
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "inputRestrictionState");
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return inputMethodRestriction;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return inputMethodRestriction;
        }
    }

    @Override
    public int getAccessibilitySettingsItems() {
        int ret = 0;
        try {
            if (System.getInt(this.mContext.getContentResolver(), "anykey_mode", 0) != 0) {
                ret = 0 | 1;
            }
            if (System.getInt(this.mContext.getContentResolver(), "voice_input_control_incomming_calls", 0) != 0) {
                ret |= 2;
            }
            if (Secure.getInt(this.mContext.getContentResolver(), "incall_power_button_behavior", 1) == 2) {
                ret |= 4;
            }
            if (System.getInt(this.mContext.getContentResolver(), "easy_interaction", 0) != 0) {
                ret |= 16;
            }
            // mAmericanoUI picks which of the two settings decides bit 8. On an exception, the
            // bits gathered so far are returned. For example, anykey on plus easy interaction on
            // gives 1 | 16 = 17.
            if (!this.mAmericanoUI ? System.getInt(this.mContext.getContentResolver(), "notification_reminder_selectable", 0) != 0 : System.getInt(this.mContext.getContentResolver(), "notification_reminder", 0) != 0) {
                ret |= 8;
            }
            return ret;
        } catch (Exception ex) {
            this.mPersistenceCause = ex;
            return ret;
        }
    }

    @Override
    public int getAppsButtonState() {
        int visibilityFlag;
        try {
            boolean visibilityState = this.mLauncherConfiguration.getAppsButtonVisibility();
            // Visible maps to 2, hidden to 3, and failure to -1.
            if (visibilityState) {
                visibilityFlag = 2;
            } else {
                visibilityFlag = 3;
            }
            return visibilityFlag;
        } catch (Exception ex) {
            this.mPersistenceCause = ex;
            return -1;
        }
    }

    @Override
    public int getEthernetConfigurationType() {
        int ethernetConfigurationType = 0;
        try {
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "ethernetConnectionType");
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return ethernetConfigurationType;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return ethernetConfigurationType;
        }
    }

    @Override
    public boolean getExtendedCallInfoState() {
        try {
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "extendedCallInfoState");
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return false;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return false;
        }
    }

    @Override
    public StatusbarIconItem getBatteryLevelColourItem() {
        StatusbarIconItem item = null;
        try {
            byte[] items = this.mEdmStorageProvider.getBlob(1000, "KNOX_CUSTOM", "batteryLevelColourItems");
            // A missing blob or any failure gives null.
            if (items != null) {
                item = deserializeStatusbarIconItem(items);
            }
            return item;
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getPermissions() failed");
            return item;
        }
    }

    @Override
    public boolean getAutoRotationState() {
        int autoRotationState;
        try {
            // An unset setting reads as off, but a read failure reads as on.
            autoRotationState = System.getInt(this.mContext.getContentResolver(), "accelerometer_rotation", 0);
            if (autoRotationState == 1) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getAutoRotationState failed" + e);
            return true;
        }
    }

    @Override
    public boolean getChargerConnectionSoundEnabledState() {
        int ret;
        try {
            // Only exactly 1 counts as enabled. An unset setting gives false, while a read failure
            // gives true.
            ret = Global.getInt(this.mContext.getContentResolver(), "charging_sounds_enabled", 0);
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getChargerConnectionSoundEnabledState failed" + ex);
            return true;
        }
        return ret == 1;
    }

    @Override
    public boolean getEthernetState() {
        boolean ethernetState = false;
        try {
            EthernetManager manager = (EthernetManager) this.mContext.getSystemService("ethernet");
            if (manager == null) {
                return false;
            }
            // Reports the live link and is false when ethernet is unavailable, unlike
            // getEthernetStateInternal, which returns the stored flag.
            if (manager.isAvailable()) {
                ethernetState = manager.isEthConnected();
            }
            return ethernetState;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Stored flag only, defaulting to false when unset or unreadable.
     */
    public boolean getEthernetStateInternal() {
        boolean ethernetState = false;
        try {
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "ethernetState");
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return ethernetState;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return ethernetState;
        }
    }

    @Override
    public List<String> getDexForegroundModePackageList() {
        Log.d("KnoxCustomManagerService", "getDexForegroundModePackageList()");
        List<String> dexForegroundModePkgList = new ArrayList();
        try {
            String packageListString = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "dexForegroundModeList");
            if (packageListString == null || packageListString.isEmpty()) {
                return dexForegroundModePkgList;
            }
            // Arrays.asList gives a fixed-size list, while the empty case gives an ArrayList.
            // Callers can only add or remove on the empty result.
            return Arrays.asList(packageListString.split(";"));
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getDexForegroundModePackageList() failed" + ex);
            return dexForegroundModePkgList;
        }
    }
}
