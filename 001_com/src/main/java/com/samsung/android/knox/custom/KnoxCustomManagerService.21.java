package com.samsung.android.knox.custom;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.ServiceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.app.LocalePicker;
import com.android.internal.statusbar.IStatusBarService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.storage.SettingNotFoundException;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Binder service for device customisation calls. Each call checks the caller's permission first
 * and then clears the calling identity so that storage, settings and system services run as this
 * service. Every exit path restores that identity.
 */
public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private static final String B2B_SHUTTING_DOWN_ANIMATION_PATH = "/data/b2b/shutdownanimation.qmg";
    private static final String B2B_SHUTTING_DOWN_INFO_PATH = "/data/b2b/ShutdownFileInfo.txt";
    private static final String B2B_SHUTTING_DOWN_SOUND_PATH = "/data/b2b/shutdownsound.ogg";
    private static final String KNOX_SETTINGS_FLAG = "settingsState";
    private static final String KNOX_STATE = "KNOX_CUSTOM";
    private static final String KNOX_STATUSBAR_CLOCK_VAR = "statusBarClockState";
    private static final String KNOX_STATUSBAR_ICONS_VAR = "statusBarIconsState";
    private static final String KNOX_STATUSBAR_NOTIFICATION_VAR = "statusBarNotificationsState";
    private static final String KNOX_STATUSBAR_TEXT_STATUSBAR_TEXT_VAR = "statusBarText";
    private static final String KNOX_STATUSBAR_TEXT_VAR = "statusBarTextStyle";
    private static final String LOG_TAG = "KnoxCustomManagerService";
    private final Context mContext;
    private EdmStorageProvider mEdmStorageProvider;
    /**
     * Status-bar disable mask shared by the clock and notification calls. Each call changes only
     * its own bits and sends the whole mask to the status bar, so bits set by the other call are
     * kept.
     */
    private int mFlag;
    private String mKey;
    /**
     * Holds the last exception caught while reading or writing policy state.
     */
    private Exception mPersistenceCause;
    private HashMap<Integer, IKnoxCustomManagerSystemUiCallback> mSystemUiCallbacks;
    private IBinder mToken;

    @Override
    public int setSensorDisabled(boolean disabled, int sensor) {
        int adminUid = enforceSystemPermission();
        // The range 0..127 allows only the low seven bits. Setting and clearing are bitwise, so
        // several sensors can change in one call. Example: stored 5 with disabled and sensor 2
        // gives 7; stored 7 with enabled and sensor 1 gives 6. A sensor of 0 changes nothing.
        if (sensor < 0 || sensor > 127) {
            return -50;
        }
        long oldId = Binder.clearCallingIdentity();
        try {
            int sensorState = this.mEdmStorageProvider.getInt(adminUid, KNOX_STATE, "sensorDisabled");
            int disabledState = sensorState;
            if (disabled) {
                disabledState |= sensor;
            } else {
                disabledState &= ~sensor;
            }
            // The write is skipped when no bit changes, but the settings app is still closed.
            if (disabledState != sensorState)
                this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, "sensorDisabled", disabledState);
            closeSettingsApp();
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            Binder.restoreCallingIdentity(oldId);
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            Binder.restoreCallingIdentity(oldId);
            return -1;
        }
        Binder.restoreCallingIdentity(oldId);
        return 0;
    }

    @Override
    public int setSettingsEnabledItems(boolean enabled, int navigation) {
        int adminUid = enforceProKioskPermission();
        // The range 0..7 allows three bits, merged into the stored mask the same way as sensors.
        // Example: stored 3 with enabled false and navigation 1 gives 2.
        if (navigation < 0 || navigation > 7) {
            Log.w(LOG_TAG, "setSettingsEnabledItems() failed - Invalid Settings type " + navigation);
            return -50;
        }
        long oldId = Binder.clearCallingIdentity();
        if (!getEDM().getRestrictionPolicy().isSettingsChangesAllowed(false)) {
            Log.w(LOG_TAG, "setPowerSavingMode() - eSDK Settings Change is disabled");
            Binder.restoreCallingIdentity(oldId);
            return -7;
        } else {
            try {
                int items = this.mEdmStorageProvider.getInt(adminUid, KNOX_STATE, "sealedModeSettingsState");
                int navigationState = items;
                if (enabled) {
                    navigationState |= navigation;
                } else {
                    navigationState &= ~navigation;
                }
                // Storage is written and the settings app is closed only when the mask actually
                // changes.
                if (navigationState != items) {
                    this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, "sealedModeSettingsState", navigationState);
                    closeSettingsApp();
                }
            } catch (SettingNotFoundException e) {
                this.mPersistenceCause = e;
                Binder.restoreCallingIdentity(oldId);
                return -1;
            } catch (Exception e2) {
                e2.printStackTrace();
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
        }
        Binder.restoreCallingIdentity(oldId);
        return 0;
    }

    @Override
    public int setSettingsHiddenState(boolean hidden, int settingsType) {
        int adminUid = enforceSettingPermission();
        // The range 0..8191 allows thirteen bits. Example: stored 1 with hidden true and
        // settingsType 128 gives 129.
        if (settingsType < 0 || settingsType > 8191) {
            Log.w(LOG_TAG, "setSettingsHiddenState() failed - Invalid Settings type " + settingsType);
            return -50;
        }
        long oldId = Binder.clearCallingIdentity();
        try {
            int state = this.mEdmStorageProvider.getInt(adminUid, KNOX_STATE, KNOX_SETTINGS_FLAG);
            int statee = state;
            if (hidden) {
                statee |= settingsType;
            } else {
                statee &= ~settingsType;
            }
            if (statee != state) {
                this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, KNOX_SETTINGS_FLAG, statee);
                closeSettingsApp();

                // To globally enable or disable Quick Panel Button
                if (this.mSystemUiCallbacks != null) {
                    for (Integer i : this.mSystemUiCallbacks.keySet()) {
                        IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(i);
                        if (callback != null) {
                            // The quick panel state is read back after the new mask is stored, so
                            // every callback gets the updated bit 128.
                            if ((getSettingsHiddenState() & 128) == 128) {
                                callback.setQuickPanelButtonUsers(false);
                            } else {
                                callback.setQuickPanelButtonUsers(true);
                            }
                        }
                    }
                } else {
                    Log.e(LOG_TAG, "mSystemUiCallback is not available in setSettingsHiddenState");
                }

            }
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            Binder.restoreCallingIdentity(oldId);
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            Binder.restoreCallingIdentity(oldId);
            return -1;
        }
        Binder.restoreCallingIdentity(oldId);
        return 0;
    }

    @Override
    public int setShowIMEWithHardKeyboard(int enabled) {
        Log.d(LOG_TAG, "setShowIMEWithHardKeyboard(" + enabled + ")");
        enforceCustomDexPermission();
        long oldId = Binder.clearCallingIdentity();
        // Only 0 and 1 are accepted. Other values return -50 before anything is written.
        if (enabled != 1 && enabled != 0) {
            Binder.restoreCallingIdentity(oldId);
            return -50;
        }
        int ret = -1;
        try {
            Settings.Secure.putInt(this.mContext.getContentResolver(), "show_ime_with_hard_keyboard", enabled);
            ret = 0;
        } catch (Exception e) {
            Log.w(LOG_TAG, "setShowIMEWithHardKeyboard() failed" + e);
        }
        Binder.restoreCallingIdentity(oldId);
        return ret;
    }

    @Override
    public int setShuttingDownAnimation(ParcelFileDescriptor animationFd, ParcelFileDescriptor soundFd) {
        enforceSystemPermission();
        long oldId = Binder.clearCallingIdentity();
        // The support check comes before the descriptor check, so an unsupported device returns -6
        // even when the descriptors are null.
        if (!checkSupportForBootingAndShuttingDownAnimation()) {
            Binder.restoreCallingIdentity(oldId);
            return -6;
        }
        if (animationFd == null || soundFd == null) {
            Binder.restoreCallingIdentity(oldId);
            return -50;
        }
        int ret = 0;
        try {
            File directory = existedOrCreatedB2BDirectory();
            if (directory == null) {
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
            setPermission(directory);
            // The info file is deleted and recreated on every call, so it never keeps entries from
            // a previous call.
            File infoFile = new File(B2B_SHUTTING_DOWN_INFO_PATH);
            try {
                if (infoFile.exists()) {
                    deleteExistingFile(infoFile);
                }
                infoFile.createNewFile();
                setPermission(infoFile);
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
            // The steps are short-circuited in order: animation path, sound path, animation copy,
            // sound copy. The first failure returns -1 and skips the rest. Files written before
            // that step are left in place.
            if (!writePathToFile(infoFile, B2B_SHUTTING_DOWN_ANIMATION_PATH)
                    || !writePathToFile(infoFile, B2B_SHUTTING_DOWN_SOUND_PATH)
                    || !fileCopy(animationFd, B2B_SHUTTING_DOWN_ANIMATION_PATH)
                    || !fileCopy(soundFd, B2B_SHUTTING_DOWN_SOUND_PATH)) {
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
            // The directory and info file get wider access only after all four steps succeed.
            setPermissionWorldExecutable(directory);
            setPermissionWorldReadable(infoFile);
        } catch (Exception e) {
            Log.w(LOG_TAG, "setShuttingDownAnimation() failed" + e);
            ret = -1;
        }
        Binder.restoreCallingIdentity(oldId);
        return ret;
    }

    @Override
    public int setStatusBarClockState(boolean enabled) {
        int adminUid = enforceProKioskOrSystemPermission();
        // The stored value is 2 when enabled and 3 when disabled, not a boolean.
        int state = enabled ? 2 : 3;
        int ret = -6;
        long oldId = Binder.clearCallingIdentity();
        try {
            // The state is stored before the status bar service is looked up. If that service is
            // absent, the value stays stored but the call returns -6.
            this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, KNOX_STATUSBAR_CLOCK_VAR, state);
            IStatusBarService svc = IStatusBarService.Stub.asInterface(ServiceManager.checkService("statusbar"));
            if (svc != null) {
                if (enabled) {
                    // -8388609 is the bitwise complement of 8388608, so this clears exactly the
                    // bit the else branch sets and leaves the other mask bits alone.
                    this.mFlag &= -8388609;
                } else {
                    this.mFlag |= 8388608;
                }
                svc.disable(this.mFlag, this.mToken, this.mKey);
                ret = 0;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "setStatusBarClockState() failed - persistence problem " + e);
            ret = -1;
        }
        Binder.restoreCallingIdentity(oldId);
        return ret;
    }

    @Override
    public int setStatusBarIconsState(boolean enabled) {
        int adminUid = enforceProKioskOrSystemPermission();
        int state = enabled ? 2 : 3;
        long oldId = Binder.clearCallingIdentity();
        int ret = -1;
        try {
            this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, KNOX_STATUSBAR_ICONS_VAR, state);

            if (this.mSystemUiCallbacks != null) {
                for (Integer i : this.mSystemUiCallbacks.keySet()) {
                    IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(i);
                    if (callback != null) {
                        callback.setStatusBarIconsState(enabled);
                    }
                }
                // Returns 0 whenever the callback map exists, even if it is empty. When the map is
                // null the value is already stored but the call returns -1.
                ret = 0;
            } else {
                Log.e(LOG_TAG, "mSystemUiCallback is not available in setStatusBarIconsState");
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "setStatusBarIconsState() failed - persistence problem " + e);
        }
        Binder.restoreCallingIdentity(oldId);
        return ret;
    }

    @Override
    public int setStatusBarMode(int mode) {
        return setStatusBarModeLocal(mode, enforceProKioskOrSystemPermission());
    }

    @Override
    public int setStatusBarNotificationsState(boolean enabled) {
        int adminUid = enforceProKioskOrSystemPermission();
        long oldId = Binder.clearCallingIdentity();
        long token = Binder.clearCallingIdentity();
        if (!getEDM().getRestrictionPolicy().isStatusBarExpansionAllowed()) {
            Log.w(LOG_TAG, "setPowerSavingMode() - eSDK StatusBar Expansion is disabled");
            Binder.restoreCallingIdentity(token);
            Binder.restoreCallingIdentity(oldId);
            return -7;
        }
        Binder.restoreCallingIdentity(token);
        int ret = -1;
        try {
            this.mEdmStorageProvider.putBoolean(adminUid, KNOX_STATE, KNOX_STATUSBAR_NOTIFICATION_VAR, enabled);
            IStatusBarService svc = IStatusBarService.Stub.asInterface(ServiceManager.checkService("statusbar"));
            if (svc != null) {
                if (enabled) {
                    // -196609 is the bitwise complement of 196608, so this clears the same two
                    // bits the else branch sets and no others.
                    this.mFlag &= -196609;
                } else {
                    this.mFlag |= 196608;
                }
                svc.disable(this.mFlag, this.mToken, this.mKey);
            }
            if (this.mSystemUiCallbacks != null) {
                for (Integer i : this.mSystemUiCallbacks.keySet()) {
                    IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(i);
                    if (callback != null) {
                        callback.setStatusBarNotificationsState(enabled);
                    }
                }
                ret = 0;
            } else {
                Log.e(LOG_TAG, "mSystemUiCallback is not available in setStatusBarNotificationsState");
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "setStatusBarNotificationsState() failed - persistence problem " + e);
        }
        Binder.restoreCallingIdentity(oldId);
        return ret;
    }

    @Override
    public int setStatusBarText(String text, int color, int size) {
        int adminUid = enforceSystemPermission();
        int ret = -1;
        long oldId = Binder.clearCallingIdentity();
        // The colour is checked before the size, so a call with both invalid returns -41. Valid
        // colours are 0 to 3.
        if (!(color == 0 || color == 1 || color == 2 || color == 3)) {
            try {
                Binder.restoreCallingIdentity(oldId);
                return -41;
            } catch (Exception e) {
                this.mPersistenceCause = e;
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
        } else if (size == 0 || (size >= 4 && size <= 32)) {
            try {
                // Text, colour and size are all stored before any callback runs. A storage
                // exception leaves ret at -1.
                this.mEdmStorageProvider.putString(adminUid, KNOX_STATE, KNOX_STATUSBAR_TEXT_STATUSBAR_TEXT_VAR, text);
                this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, KNOX_STATUSBAR_TEXT_VAR, color);
                this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, "statusBarTextSize", size);

                if (this.mSystemUiCallbacks != null) {
                    for (Integer i : this.mSystemUiCallbacks.keySet()) {
                        IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(i);
                        if (callback != null) {
                            callback.setStatusBarTextInfo(text, color, size, 0);
                        }
                    }
                    ret = 0;
                } else {
                    Log.e(LOG_TAG, "mSystemUiCallback is not available in setStatusBarText");
                }
            } catch (Exception e) {
                this.mPersistenceCause = e;
            }
            Binder.restoreCallingIdentity(oldId);
            return ret;
        } else {
            try {
                Binder.restoreCallingIdentity(oldId);
                return -50;
            } catch (Exception e2) {
                this.mPersistenceCause = e2;
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
        }
    }

    @Override
    public int setStatusBarTextScrollWidth(String text, int color, int size, int period) {
        int adminUid = enforceSystemPermission();
        int ret = -1;
        long oldId = Binder.clearCallingIdentity();
        // The checks run in order of colour (-41), then size (-50), then period (-51). The first
        // failing check decides the result.
        if (!(color == 0 || color == 1 || color == 2 || color == 3)) {
            try {
                Binder.restoreCallingIdentity(oldId);
                return -41;
            } catch (Exception e) {
                this.mPersistenceCause = e;
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
        } else if (size == 0 || (size >= 4 && size <= 32)) {
            // A period of 0 is accepted along with 10 to 320. Example: 9 returns -51, while 10
            // passes.
            if (period == 0 || (period >= 10 && period <= 320)) {
                try {
                    this.mEdmStorageProvider.putString(adminUid, KNOX_STATE, KNOX_STATUSBAR_TEXT_STATUSBAR_TEXT_VAR, text);
                    this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, KNOX_STATUSBAR_TEXT_VAR, color);
                    this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, "statusBarTextSize", size);
                    this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, "statusBarTextScroll", period);
                    if (this.mSystemUiCallbacks != null) {
                        for (Integer i : this.mSystemUiCallbacks.keySet()) {
                            IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(i);
                            if (callback != null) {
                                callback.setStatusBarTextInfo(text, color, size, period);
                            }
                        }
                        ret = 0;
                    }
                } catch (Exception e) {
                    this.mPersistenceCause = e;
                }
                Binder.restoreCallingIdentity(oldId);
                return ret;
            }
            try {
                Binder.restoreCallingIdentity(oldId);
                return -51;
            } catch (Exception e2) {
                this.mPersistenceCause = e2;
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
        } else {
            try {
                Binder.restoreCallingIdentity(oldId);
                return -50;
            } catch (Exception e3) {
                this.mPersistenceCause = e3;
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
        }
    }

    @Override
    public int setStayAwakeState(boolean enabled) {
        enforceSettingPermission();
        long oldId = Binder.clearCallingIdentity();
        int ret = -1;
        try {
            // 3 turns stay-awake on and 0 turns it off; no other value is written.
            Settings.Global.putInt(this.mContext.getContentResolver(), "stay_on_while_plugged_in", enabled ? 3 : 0);
            ret = 0;
        } catch (Exception e) {
            Log.w(LOG_TAG, "setStayAwakeState() failed" + e);
        }
        Binder.restoreCallingIdentity(oldId);
        return ret;
    }

    @Override
    public int setSystemLocale(String language, String country) {
        enforceSettingPermission();
        int ret = -44;
        // An empty or null language returns -44 without clearing the calling identity.
        if (!TextUtils.isEmpty(language)) {
            Locale locale = null;
            long oldId = Binder.clearCallingIdentity();
            try {
                if (TextUtils.isEmpty(country)) {
                    locale = new Locale(language);
                } else if (country.contains("#")) {
                    // Country given as "region#script"
                    StringTokenizer tokenizer = new StringTokenizer(country, "#");
                    // For a country such as "US#Latn", the region is "US" and the script is
                    // "Latn". Text with no token after "#" makes the second nextToken throw, and
                    // the catch below returns -44.
                    String region = tokenizer.nextToken();
                    String script = tokenizer.nextToken();
                    locale = new Locale.Builder().setLanguage(language).setScript(script).setRegion(region).build();
                } else {
                    locale = new Locale(language, country);
                }
                if (locale == null) {
                    Binder.restoreCallingIdentity(oldId);
                    return -44;
                } else {
                    boolean isLocaleValid = false;
                    Locale[] localeList = Locale.getAvailableLocales();
                    int length = localeList.length;
                    // The locale must equal an available locale exactly, including region and
                    // script. Otherwise the call returns -44 and the locale is left unchanged.
                    for (int i = 0; i < length; i++) {
                        if (localeList[i].equals(locale))
                            isLocaleValid = true;
                    }
                    if (!isLocaleValid) {
                        Binder.restoreCallingIdentity(oldId);
                        return -44;
                    } else {
                        LocalePicker.updateLocale(locale);
                        closeSettingsApp();
                        Binder.restoreCallingIdentity(oldId);
                        ret = 0;
                    }
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "setSystemLocale() failed" + e);
                Binder.restoreCallingIdentity(oldId);
                ret = -44;
            }
        }
        return ret;
    }

    @Override
    public int setSystemRingtone(int ringtoneType, String ringtoneTitle) {
        enforceSystemPermission();
        int type = -34;
        // Only types 1 to 4 are mapped to a ringtone type value. Any other type returns -34 before
        // the identity is cleared.
        switch (ringtoneType) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 128;
                break;
            case 3:
                type = 2;
                break;
            case 4:
                type = 256;
                break;
        }
        if (type == -34) {
            return -34;
        } else {
            long oldId = Binder.clearCallingIdentity();
            RingtoneManager ringtoneManager = new RingtoneManager(this.mContext);
            if (ringtoneTitle == null) {
                Binder.restoreCallingIdentity(oldId);
                return -35;
            }
            boolean isValid = false;
            try {
                // An empty title clears the default for this type. A null title instead returns
                // -35.
                if (ringtoneTitle.length() == 0) {
                    RingtoneManager.setActualDefaultRingtoneUri(this.mContext, type, null);
                    isValid = true;
                } else {
                    ringtoneManager.setType(type);
                    int count = ringtoneManager.getCursor().getCount();
                    // The titles are compared exactly, case included, and the loop stops at the
                    // first match. If no title matches, the call returns -35 and the default is
                    // left unchanged.
                    for (int i = 0; i < count && !isValid; i++) {
                        if (ringtoneManager.getRingtone(i).getTitle(this.mContext).equals(ringtoneTitle)) {
                            Uri uri = ringtoneManager.getRingtoneUri(i);
                            RingtoneManager.setActualDefaultRingtoneUri(this.mContext, type, uri);
                            isValid = true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "setSystemRingtone() failed" + e);
            }
            Binder.restoreCallingIdentity(oldId);
            return isValid ? 0 : -35;
        }
    }

}
