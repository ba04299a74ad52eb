package com.samsung.android.knox.custom;
import android.content.Context;
import android.os.Binder;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.storage.SettingNotFoundException;
import com.samsung.android.desktopmode.SemDesktopModeManager;
import java.util.List;

/**
 * Getters share one pattern: a missing stored setting is kept in mPersistenceCause and the
 * method's default is returned; other failures are printed and also return the default.
 */
public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private final Context mContext;
    private EdmStorageProvider mEdmStorageProvider;
    private Exception mPersistenceCause = null;

    @Override
    public int getPowerDialogItems() {
        // -1 is returned when no power dialog items are stored.
        int dialog = -1;
        try {
            dialog = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "sealedPowerDialogItems");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    @Override
    public int getPowerDialogOptionMode() {
        // Defaults to 2 when nothing is stored.
        int optionMode = 2;
        try {
            optionMode = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "sealedPowerDialogOptionMode");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return optionMode;
    }

    @Override
    public boolean getPowerMenuLockedState() {
        // The menu is reported locked unless a stored value says otherwise.
        boolean menuLockState = true;
        try {
            menuLockState = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "powerMenuLockedState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return menuLockState;
    }

    @Override
    public int getPowerSavingMode() {
        try {
            // Ultra power saving is checked first, so it wins over low_power: 2 for ultra, 1 for
            // low power only, 0 for neither or on failure.
            if (Settings.System.getInt(mContext.getContentResolver(), "ultra_powersaving_mode", 0) != 0) {
                return 2;
            }
            
            return Settings.Global.getInt(mContext.getContentResolver(), "low_power", 0) == 0 ? 0 : 1;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "Failed to get CustomDeviceManager", e);
            
            return 0;
        }
    }

    @Override
    public boolean getProKioskState() {
        // Pro kiosk is reported off when the state is missing or unreadable; the status bar
        // getters depend on this.
        boolean proKioskState = false;
        try {
            proKioskState = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "sealedState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return proKioskState;
    }

    @Override
    public boolean getProKioskNotificationMessagesState() {
        boolean state = true;
        try {
            // Reports false only when the hidden notification value is exactly 31; any other
            // value, or a failure, reports true.
            state = getHideNotificationMessages() != 31;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getProKioskNotificationMessagesState() failed - persistence problem " + e);
        }
        return state;
    }

    @Override
    public List<PowerItem> getProKioskPowerDialogCustomItems() {
        // Pro kiosk variants return the same values as the general getters they call.
        return getPowerDialogCustomItems();
    }

    @Override
    public boolean getProKioskPowerDialogCustomItemsState() {
        return getPowerDialogCustomItemsState();
    }

    @Override
    public int getProKioskStatusBarMode() {
        return getStatusBarMode();
    }

    @Override
    public boolean getProKioskStatusBarClockState() {
        return getStatusBarClockState();
    }

    @Override
    public boolean getProKioskStatusBarIconsState() {
        return getStatusBarIconsState();
    }

    @Override
    public String getProKioskString(int type) {
        String str = "";
        // Types 111, 112 and 113 pick the option, on and off strings. An unknown type or a failed
        // read returns "".
        switch (type) {
            case 111:
                try {
                    str = mEdmStorageProvider.getString(1000,
                            "KNOX_CUSTOM", "sealedModeStringOption");
                    break;
                } catch (Exception e) {
                    Log.w("KnoxCustomManagerService", "getProKioskString() failed - persistence problem (PRO_KIOSK_OPTION_STRING) " + e);
                    break;
                }
            case 112:
                try {
                    str = mEdmStorageProvider.getString(1000,
                            "KNOX_CUSTOM", "sealedModeStringOn");
                    break;
                } catch (Exception e2) {
                    Log.w("KnoxCustomManagerService", "getProKioskString() failed - persistence problem (PRO_KIOSK_ON_STRING) " + e2);
                    break;
                }
            case 113:
                try {
                    str = mEdmStorageProvider.getString(1000,
                            "KNOX_CUSTOM", "sealedModeStringOff");
                    break;
                } catch (Exception e3) {
                    Log.w("KnoxCustomManagerService", "getProKioskString() failed - persistence problem (PRO_KIOSK_OFF_STRING) " + e3);
                    break;
                }
            default:
                Log.w("KnoxCustomManagerService", "getProKioskString() failed - unrecognized type");
                break;
        }
        return str;
    }

    @Override
    public boolean getProKioskUsbMassStorageState() {
        return getUsbMassStorageState();
    }

    @Override
    public String getProKioskUsbNetAddress(int type) {
        return getUsbNetAddress(type);
    }

    @Override
    public boolean getProKioskUsbNetState() {
        return getUsbNetStateInternal();
    }

    @Override
    public int getQuickPanelButtons() {
        // Bit 2: quick connect, bit 1: S Finder, bit 4: brightness
        int mode = 0;
        try {
            // Each flag counts only when stored as exactly 1. With quick connect and brightness
            // on, the result is 2 | 4 = 6.
            if (mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "quickPanelQuickConnect") == 1) {
                mode = 0 | 2;
            }
            if (mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "quickPanelSFinder") == 1) {
                mode |= 1;
            }
            if (mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "quickPanelBrightness") == 1) {
                mode |= 4;
            }
            return mode;
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
            return 7;
        } catch (Exception e2) {
            e2.printStackTrace();
            Log.w("KnoxCustomManagerService", "current buttons is : " + mode + ", return will be : " + 7);
            return 7;
        }
    }

    @Override
    public int getQuickPanelEditMode() {
        // Defaults to 1 when nothing is stored.
        int editMode = 1;
        try {
            editMode = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "quickPanelEditMode");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return editMode;
    }

    @Override
    public String getQuickPanelItems() {
        StringBuffer sb = new StringBuffer();
        try {
            int i;
            String quickPanelItems = mEdmStorageProvider.getString(1000,
                    "KNOX_CUSTOM", "quickPanelTileList");
            // Slot i holds item ID i + 1, so IDs must lie in 1..23; 0 from getQuickPanelItemId is
            // skipped. Any exception ends the loop and returns whatever was appended so far.
            int[] check = new int[23];
            // Items stored in the tile list are marked and left out of the result
            if (!(quickPanelItems == null || quickPanelItems.isEmpty())) {
                for (String s : quickPanelItems.split(",")) {
                    int itemId = getQuickPanelItemId(s);
                    if (itemId != 0) {
                        check[itemId - 1] = -1;
                    }
                }
            }
            // Output lists the IDs not stored, each followed by a comma. If only IDs 3 and 5 are
            // stored the result is "1,2,4,6,...,23,"; an empty tile list yields all 23.
            for (i = 0; i < 23; i++) {
                if (check[i] != -1) {
                    sb.append(String.valueOf(i + 1)).append(",");
                }
            }
        } catch (Exception e) {
            Log.e("KnoxCustomManagerService", "getQuickPanelItems() failed " + e);
        }
        return sb.toString();
    }

    @Override
    public String getRecentLongPressActivity() {
        String recentKey = "";
        try {
            // Any failure, not only a missing setting, is kept in mPersistenceCause, and "" is
            // returned.
            recentKey = mEdmStorageProvider.getString(1000,
                    "KNOX_CUSTOM", "recentLongPressActivity");
        } catch (Exception e) {
            mPersistenceCause = e;
        }
        return recentKey;
    }

    @Override
    public int getRecentLongPressMode() {
        // -1 means no long-press mode is stored.
        int mode = -1;
        try {
            mode = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "recentLongPressMode");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return mode;
    }

    @Override
    public boolean getScreenOffOnHomeLongPressState() {
        boolean off = false;
        try {
            off = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "screenOffOnHomeLongPressState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return off;
    }

    @Override
    public boolean getScreenOffOnStatusBarDoubleTapState() {
        boolean off = false;
        try {
            off = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "screenOffOnStatusBarDoubleTapState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return off;
    }

    @Override
    public int getScreenTimeout() {
        try {
            // Desktop mode takes its own timeout path; otherwise the system screen-off timeout is
            // returned, or 0 when absent or on failure.
            if (SemDesktopModeManager.isDesktopMode()) {
                return getScreenTimeoutForDesktopMode(false);
            }
            int i = Settings.System.getInt(mContext.getContentResolver(), "screen_off_timeout", 0);
            return i;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getScreenTimeout failed" + e);
            return 0;
        }
    }

    @Override
    public boolean getScreenWakeupOnPowerState() {
        // Wakeup on power is reported on unless a stored value says otherwise.
        boolean state = true;
        try {
            state = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "screenWakeupOnPowerState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return state;
    }

    @Override
    public int getSensorDisabled() {
        try {
            // Returns 0 when the value is missing or cannot be read.
            return mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "sensorDisabled");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return 0;
    }

    @Override
    public String getSerialNumber() {
        // Calling identity is cleared so the property reads run as this service; the catch
        // swallows every exception, so the restore below is always reached.
        long ident = Binder.clearCallingIdentity();
        String serial = "";
        try {
            // Falls back to the boot serial when the radio serial is missing or all zeros
            String radioSerial = SystemProperties.get("ril.serialnumber");
            // The radio serial is used unless it is empty or exactly eleven zeros, in which case
            // the boot serial property is read instead; the chosen key is read a second time
            // rather than reusing radioSerial.
            serial = SystemProperties.get(TextUtils.isEmpty(radioSerial)
                    || "00000000000".equals(radioSerial)
                            ? "ro.boot.serialno" : "ril.serialnumber");
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getSerialNumber() failed - persistence problem " + e);
        }
        Binder.restoreCallingIdentity(ident);
        return serial;
    }

    @Override
    public int getSettingsEnabledItems() {
        int result = 0;
        try {
            result = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "sealedModeSettingsState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return result;
    }

    @Override
    public int getSettingsHiddenState() {
        int hidden = 0;
        try {
            hidden = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "settingsState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return hidden;
    }

    @Override
    public int getShowIMEWithHardKeyboard() {
        int show = -1;
        try {
            int def = 1;
            String buildFeature = SystemProperties.get("ro.build.characteristics");
            // The default is 0 only when the build characteristics contain "tablet", else 1. -1
            // means the read itself failed.
            if (!(buildFeature == null || !buildFeature.contains("tablet"))) {
                def = 0;
            }
            show = Settings.Secure.getInt(mContext.getContentResolver(), "show_ime_with_hard_keyboard", def);
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getShowIMEWithHardKeyboard() failed" + e);
        }
        return show;
    }

    @Override
    public boolean getStatusBarClockState() {
        boolean proKioskState = false;
        boolean state = true;
        try {
            int clockState = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "statusBarClockState");
            // 3 hides the clock outright; 4 hides it only while pro kiosk is on. Any other stored
            // value, or a missing one, reports it shown.
            if (clockState == 3) {
                state = false;
            } else if (clockState == 4) {
                proKioskState = getProKioskState();
                state = !proKioskState;
            }
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return state;
    }

    @Override
    public boolean getStatusBarIconsState() {
        boolean proKioskState = false;
        boolean state = true;
        try {
            int iconsState = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "statusBarIconsState");
            // Same rule as the clock: 3 hides, 4 follows the inverse of the pro kiosk state,
            // anything else shows.
            if (iconsState == 3) {
                state = false;
            } else if (iconsState == 4) {
                proKioskState = getProKioskState();
                state = !proKioskState;
            }
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return state;
    }

    @Override
    public int getStatusBarMode() {
        int resultStatusBarModeInBackup = 2;
        try {
            resultStatusBarModeInBackup = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "statusBarMode");
            // A stored 4 is never returned: it resolves to 3 while pro kiosk is on and to 2
            // otherwise. A missing setting also yields 2.
            if (resultStatusBarModeInBackup == 4) {
                boolean isProKioskOn = getProKioskState();
                resultStatusBarModeInBackup = isProKioskOn ? 3 : 2;
            }
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return resultStatusBarModeInBackup;
    }

    @Override
    public boolean getStatusBarNotificationsState() {
        // Notifications are reported shown when nothing is stored.
        boolean state = true;
        try {
            state = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "statusBarNotificationsState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return state;
    }

    @Override
    public String getStatusBarText() {
        String statusBarText = "";
        try {
            statusBarText = mEdmStorageProvider.getString(1000,
                    "KNOX_CUSTOM", "statusBarText");
        } catch (Exception e) {
            // As with the recent activity, every failure is kept and "" is returned.
            mPersistenceCause = e;
        }
        return statusBarText;
    }

    @Override
    public int getStatusBarTextScrollWidth() {
        int statusBarTextScroll = 0;
        try {
            statusBarTextScroll = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "statusBarTextScroll");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return statusBarTextScroll;
    }

    @Override
    public int getStatusBarTextSize() {
        int statusBarTextSize = 0;
        try {
            statusBarTextSize = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "statusBarTextSize");
            // A stored 0 is reported as 12, but a missing setting throws before this check and
            // returns 0.
            if (statusBarTextSize == 0) {
                statusBarTextSize = 12;
            }
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return statusBarTextSize;
    }

    @Override
    public int getStatusBarTextStyle() {
        int statusBarTextStyle = 0;
        try {
            statusBarTextStyle = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "statusBarTextStyle");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return statusBarTextStyle;
    }

    @Override
    public int getSystemSoundsEnabledState() {
        int sounds = 0;
        try {
            // getInt without a default throws when a key is missing, which skips every later check
            // and keeps only the bits already set. With dtmf and haptic feedback on and nothing
            // else, the result is 1 | 8 = 9.
            if (Settings.System.getInt(mContext.getContentResolver(), "dtmf_tone") != 0) {
                sounds = 0 | 1;
            }
            sounds = Settings.System.getInt(mContext.getContentResolver(), "sound_effects_enabled") != 0 ? sounds | 2 : sounds;
            sounds = Settings.System.getInt(mContext.getContentResolver(), "lockscreen_sounds_enabled") != 0 ? sounds | 4 : sounds;
            sounds = Settings.System.getInt(mContext.getContentResolver(), "haptic_feedback_enabled") != 0 ? sounds | 8 : sounds;
            sounds = Settings.System.getInt(mContext.getContentResolver(), "sip_key_feedback_sound") != 0 ? sounds | 16 : sounds;
            // Bit 32 is set for any non-empty value, whatever its content; null or "" leaves it
            // clear.
            String penDetNotification = Settings.System.getString(mContext.getContentResolver(), "pen_detachment_notification");
            if (penDetNotification != null && !penDetNotification.isEmpty()) {
                sounds |= 32;
            }
        } catch (Exception e) {
            mPersistenceCause = e;
        }
        return sounds;
    }

    @Override
    public boolean getToastEnabledState() {
        // Toasts are reported enabled when nothing is stored.
        boolean state = true;
        try {
            state = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "toastEnabledState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return state;
    }

    @Override
    public int getToastGravity() {
        int gravity = 0;
        try {
            gravity = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "toastGravity");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return gravity;
    }

    @Override
    public boolean getToastGravityEnabledState() {
        boolean state = false;
        try {
            state = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "toastGravityEnabledState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return state;
    }

    @Override
    public int getToastGravityXOffset() {
        int xOffset = 0;
        try {
            xOffset = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "toastGravityXOffset");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return xOffset;
    }

    @Override
    public int getToastGravityYOffset() {
        int yOffset = 0;
        try {
            yOffset = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "toastGravityYOffset");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return yOffset;
    }

    @Override
    public boolean getToastShowPackageNameState() {
        boolean show = false;
        try {
            show = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "toastShowPackageNameState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return show;
    }

    @Override
    public boolean getTorchOnVolumeButtonsState() {
        boolean torchLightButtonsState = false;
        try {
            // Any nonzero value counts as enabled; a missing key or a failure reports false.
            if (!(Settings.System.getInt(mContext.getContentResolver(), "torchlight_enable", 0) == 0)) {
                torchLightButtonsState = true;
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getTorchOnVolumeButtonsState failed" + e);
        }
        return torchLightButtonsState;
    }

}
