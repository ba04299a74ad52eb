package com.samsung.android.knox.custom;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import com.android.server.LocalServices;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.storage.SettingNotFoundException;
import com.samsung.android.desktopmode.DesktopModeManagerInternal;
import com.samsung.android.feature.SemCscFeature;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Binder service for device customisation. Each setter checks the caller's permission first, then
 * clears the calling identity so system calls run as this service, and restores it before every
 * return. 0 means success; negative values are error codes.
 */
public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    /**
     * Static, so one value is shared by all instances. Only setDexScreenTimeout reads it here.
     */
    private static boolean mIsDesktopMode;
    private final Context mContext;
    private DeXLauncherConfigurationInternal mDeXLauncherConfiguration;
    private EdmStorageProvider mEdmStorageProvider;
    /**
     * Keeps the exception from the last failing setter that records one; each new failure
     * overwrites it.
     */
    private Exception mPersistenceCause;

    @Override
    public int setBootingAnimation(ParcelFileDescriptor bootAnimationDescriptor, ParcelFileDescriptor bootAnimationLoopDescriptor, ParcelFileDescriptor bootAnimationSoundDescriptor, int bootingDelayTimeInmilliseconds) {
        File bootEnableFile;
        enforceSystemPermission();
        long callingIdentity = Binder.clearCallingIdentity();
        if (!checkSupportForBootingAndShuttingDownAnimation()) {
            Binder.restoreCallingIdentity(callingIdentity);
            return -6;
        }
        // The delay must be within 0..Integer.MAX_VALUE - 1. All three descriptors are required.
        if (bootAnimationDescriptor == null || bootAnimationLoopDescriptor == null || bootAnimationSoundDescriptor == null || bootingDelayTimeInmilliseconds >= Integer.MAX_VALUE || bootingDelayTimeInmilliseconds < 0) {
            Log.d("KnoxCustomManagerService", "FileDescriptor is null or Delay is invalid");
            Binder.restoreCallingIdentity(callingIdentity);
            return -50;
        }
        try {
            int result = 0;
            File b2bFolder = existedOrCreatedB2BDirectory();
            if (b2bFolder == null) {
                Binder.restoreCallingIdentity(callingIdentity);
                return -1;
            }
            setPermission(b2bFolder);
            File bootFileInfo = new File("/data/b2b/BootFileInfo.txt");
            File soundFileInfo = new File("/data/b2b/SoundFileInfo.txt");
            File delayInfo = new File("/data/b2b/DelayInfo.txt");
            // Each info file is deleted and recreated empty, so nothing from an earlier call is
            // left in it. An IOException here does not abort: result becomes -1 and the later
            // writes and copies still run.
            try {
                if (bootFileInfo.exists()) {
                    deleteExistingFile(bootFileInfo);
                }
                if (soundFileInfo.exists()) {
                    deleteExistingFile(soundFileInfo);
                }
                if (delayInfo.exists()) {
                    deleteExistingFile(delayInfo);
                }
                bootFileInfo.createNewFile();
                setPermission(bootFileInfo);
                soundFileInfo.createNewFile();
                setPermission(soundFileInfo);
                delayInfo.createNewFile();
                setPermission(delayInfo);
            } catch (IOException ie) {
                Log.e("KnoxCustomManagerService", ie.getMessage());
                result = -1;
            }
            // The animation path and the loop path both go into BootFileInfo.txt, animation first.
            // The sound path and the delay each have a file of their own.
            if (!writePathToFile(bootFileInfo, "/data/b2b/bootanimation.qmg")) {
                Binder.restoreCallingIdentity(callingIdentity);
                return -1;
            } else if (!writePathToFile(bootFileInfo, "/data/b2b/bootloop.qmg")) {
                Binder.restoreCallingIdentity(callingIdentity);
                return -1;
            } else if (!writePathToFile(soundFileInfo, "/data/b2b/bootsound.ogg")) {
                Binder.restoreCallingIdentity(callingIdentity);
                return -1;
            } else if (!writePathToFile(delayInfo, Integer.toString(bootingDelayTimeInmilliseconds))) {
                Binder.restoreCallingIdentity(callingIdentity);
                return -1;
            } else if (fileCopy(bootAnimationDescriptor, "/data/b2b/bootanimation.qmg")) {
                if (!fileCopy(bootAnimationLoopDescriptor, "/data/b2b/bootloop.qmg")) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("LoopTargetpath = ");
                    sb.append("/data/b2b/bootloop.qmg");
                    Log.d("KnoxCustomManagerService", sb.toString());
                    Binder.restoreCallingIdentity(callingIdentity);
                    return -1;
                } else if (!fileCopy(bootAnimationSoundDescriptor, "/data/b2b/bootsound.ogg")) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("SoundTargetPath = ");
                    sb2.append("/data/b2b/bootsound.ogg");
                    Log.d("KnoxCustomManagerService", sb2.toString());
                    Binder.restoreCallingIdentity(callingIdentity);
                    return -1;
                } else {
                    // The folder and info files are opened to other readers only after all three
                    // copies succeed.
                    setPermissionWorldExecutable(b2bFolder);
                    setPermissionWorldReadable(bootFileInfo);
                    setPermissionWorldReadable(soundFileInfo);
                    setPermissionWorldReadable(delayInfo);
                    // The /efs enable flag is written only when recreating the info files raised
                    // no IOException and the animation copy exists. After an IOException, the
                    // copies are still made but the method returns -1 and the flag stays unset.
                    if (result == 0) {
                        File mBootAnimBin = new File("/data/b2b/bootanimation.qmg");
                        if (mBootAnimBin.exists()) {
                            File efsDir = new File("/efs/knoxcustom");
                            if (!efsDir.exists()) {
                                efsDir.mkdirs();
                            }
                            if (efsDir.exists()) {
                                setPermission(efsDir);
                                bootEnableFile = new File("/efs/knoxcustom/KnoxCustomBootEnable.txt");
                                try {
                                    if (bootEnableFile.exists()) {
                                        bootEnableFile.delete();
                                    }
                                    bootEnableFile.createNewFile();
                                    setPermission(bootEnableFile);
                                } catch (Exception eee) {
                                    Log.e("KnoxCustomManagerService", eee.getMessage());
                                    result = -1;
                                }
                                if (!writePathToFile(bootEnableFile, "true")) {
                                    Binder.restoreCallingIdentity(callingIdentity);
                                    return -1;
                                }
                                setPermissionWorldExecutable(efsDir);
                                setPermissionWorldReadable(bootEnableFile);
                            }
                        }
                    }
                    Binder.restoreCallingIdentity(callingIdentity);
                    return result;
                }
            } else {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("AnimTargetPath = ");
                sb3.append("/data/b2b/bootanimation.qmg");
                Log.d("KnoxCustomManagerService", sb3.toString());
                Binder.restoreCallingIdentity(callingIdentity);
                return -1;
            }
        } catch (Exception e) {
            StringBuilder sb4 = new StringBuilder();
            sb4.append("setBootAnimation() failed");
            sb4.append(e);
            Log.w("KnoxCustomManagerService", sb4.toString());
            Binder.restoreCallingIdentity(callingIdentity);
            return -1;
        }
    }

    @Override
    public int setBrightness(int brightness) {
        enforceSettingPermission();
        // -1 selects automatic brightness (mode 1). 0..255 selects manual mode and sets that
        // level; the mode is written before the level.
        if (brightness < -1 || brightness > 255) {
            return -50;
        }
        // Validation happens before the identity is cleared, so the early return has nothing to
        // restore.
        long callingIdentity = Binder.clearCallingIdentity();
        int result = 0;
        if (brightness == -1) {
            try {
                Settings.System.putInt(this.mContext.getContentResolver(), "screen_brightness_mode", 1);
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("setBrightness() failed");
                sb.append(e);
                Log.w("KnoxCustomManagerService", sb.toString());
                result = -1;
            }
        } else {
            try {
                Settings.System.putInt(this.mContext.getContentResolver(), "screen_brightness_mode", 0);
                Settings.System.putInt(this.mContext.getContentResolver(), "screen_brightness", brightness);
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("setBrightness() failed");
                sb.append(e);
                Log.w("KnoxCustomManagerService", sb.toString());
                result = -1;
            }
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }

    @Override
    public int setBrowserHomepage(String url) {
        enforceSystemPermission();
        if (url == null || url.length() == 0) {
            Log.w("KnoxCustomManagerService", "setBrowserHomepage() failed - blank URL");
            return -40;
        } else if (!Patterns.WEB_URL.matcher(url).matches()) {
            Log.w("KnoxCustomManagerService", "setBrowserHomepage() failed - invalid URL");
            return -50;
        } else {
            long callingIdentity = Binder.clearCallingIdentity();
            int result = 0;
            try {
                // The CSC flag defaults to true, so without it the URL is sent to the CSC package
                // rather than to the browser. UserHandle(-2) targets the current user.
                if (SemCscFeature.getInstance().getBoolean("CscFeature_Web_EnableAutoSimHomeUrlInProfile", true)) {
                    Intent intent = new Intent("com.samsung.intent.action.CSC_UPDATE_HOMEURL");
                    intent.putExtra("homeurl", url);
                    intent.setPackage("com.samsung.sec.android.application.csc");
                    this.mContext.sendBroadcastAsUser(intent, new UserHandle(-2));
                } else {
                    Intent intent2 = new Intent("android.intent.action.CSC_BROWSER_SET_HOMEPAGE");
                    intent2.putExtra("homepage", url);
                    intent2.setPackage("com.sec.android.app.sbrowser");
                    this.mContext.sendBroadcastAsUser(intent2, new UserHandle(-2));
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("setBrowserHomepage() failed");
                sb.append(e);
                Log.w("KnoxCustomManagerService", sb.toString());
                result = -1;
            }
            Binder.restoreCallingIdentity(callingIdentity);
            return result;
        }
    }

    @Override
    public int setCallScreenDisabledItems(boolean enabled, int settingsType) {
        int userId = enforceSystemPermission();
        // Supported only with the telephony feature or network type 0. Otherwise -6 is returned
        // without checking settingsType.
        if (this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony") || ((ConnectivityManager) this.mContext.getSystemService("connectivity")).isNetworkSupported(0)) {
            int result = 0;
            // settingsType is a bit mask limited to the low 8 bits (0..255).
            if (settingsType < 0 || settingsType > 255) {
                StringBuilder sb = new StringBuilder();
                sb.append("setCallScreenDisabledItems() failed - Invalid Settings type ");
                sb.append(settingsType);
                Log.w("KnoxCustomManagerService", sb.toString());
                return -50;
            }
            long callingIdentity = Binder.clearCallingIdentity();
            try {
                int oldSettings = this.mEdmStorageProvider.getInt(userId, "KNOX_CUSTOM", "callScreenItems");
                // Bitwise update of the stored mask. With old 0b0101 and settingsType 0b0011,
                // enabling gives 0b0111 and disabling gives 0b0100. A settingsType of 0 leaves the
                // mask unchanged, so nothing is written.
                int newSettings = enabled ? oldSettings | settingsType : (~settingsType) & oldSettings;
                if (newSettings != oldSettings) {
                    this.mEdmStorageProvider.putInt(userId, "KNOX_CUSTOM", "callScreenItems", newSettings);
                }
            } catch (SettingNotFoundException er) {
                // A missing stored value is recorded as the persistence cause and reported as -1.
                this.mPersistenceCause = er;
                result = -1;
            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
            }
            Binder.restoreCallingIdentity(callingIdentity);
            return result;
        }
        return -6;
    }

    @Override
    public int setChargerConnectionSoundEnabledState(boolean enabled) {
        enforceSystemPermission();
        long callingIdentity = Binder.clearCallingIdentity();
        int result = 0;
        try {
            ContentResolver contentResolver = this.mContext.getContentResolver();
            String str = "charging_sounds_enabled";
            int i = 1;
            if (!enabled) {
                i = 0;
            }
            Settings.Global.putInt(contentResolver, str, i);
        } catch (Exception er) {
            this.mPersistenceCause = er;
            result = -1;
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }

    @Override
    public int setChargingLEDState(boolean state) {
        enforceSettingPermission();
        long callingIdentity = Binder.clearCallingIdentity();
        int result = 0;
        if (state) {
            try {
                Settings.System.putInt(this.mContext.getContentResolver(), "led_indicator_charing", 1);
            } catch (Exception er) {
                this.mPersistenceCause = er;
                result = -1;
            }
        } else {
            try {
                Settings.System.putInt(this.mContext.getContentResolver(), "led_indicator_charing", 0);
            } catch (Exception er) {
                this.mPersistenceCause = er;
                result = -1;
            }
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }

    @Override
    public int setCpuPowerSavingState(boolean state) {
        return -1;
    }

    @Override
    public int setDeveloperOptionsHidden() {
        // The identity is cleared only for the restriction query. The hidden-state change then
        // runs under the caller's identity. Returns -7 when developer mode is not allowed.
        long callingIdentity = Binder.clearCallingIdentity();
        boolean isDeveloperModeAllowed = getEDM().getRestrictionPolicy().isDeveloperModeAllowed();
        Binder.restoreCallingIdentity(callingIdentity);
        if (!isDeveloperModeAllowed) {
            Log.w("KnoxCustomManagerService", "setDeveloperOptionsHidden() - eSDK isDeveloperModeAllowed() disabled");
            return -7;
        }
        return setSettingsHiddenState(true, 256);
    }

    @Override
    public int setDeviceSpeakerEnabledState(boolean isEnabled) {
        enforceSystemPermission();
        int result = -1;
        long callingIdentity = Binder.clearCallingIdentity();
        // Returns -7 without changing the speaker when the restriction policy reports headphones
        // disabled.
        if (!getEDM().getRestrictionPolicy().isHeadphoneEnabled(false)) {
            Log.w("KnoxCustomManagerService", "setDeviceSpeakerEnabledState() - eSDK isHeadphoneEnabled() disabled");
            Binder.restoreCallingIdentity(callingIdentity);
            return -7;
        }
        try {
            AudioManager audioManager = (AudioManager) this.mContext.getSystemService("audio");
            if (isEnabled) {
                audioManager.setForceSpeakerOn(true);
            } else {
                audioManager.setForceSpeakerOn(false);
            }
            // The state is stored under the fixed id 1000, not the caller's user id. result turns
            // 0 only after the speaker change, the store and the broadcast all succeed.
            this.mEdmStorageProvider.putBoolean(1000, "KNOX_CUSTOM", "deviceSpeakerEnabledState", isEnabled);
            Intent intent = new Intent("com.samsung.android.knox.intent.action.SET_DEVICE_SPEAKER_ENABLED");
            intent.putExtra("state", isEnabled);
            this.mContext.sendBroadcastAsUser(intent, new UserHandle(-2));
            result = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }

    @Override
    public int setDexForegroundModePackageList(int addMode, List<String> packageList) {
        int result;
        int userId = enforceKnoxDexPermission();
        long callingIdentity = Binder.clearCallingIdentity();
        try {
            // Mode 7 clears the list and ignores packageList, which may then be null. Modes 5 and
            // 6 need a non-empty list. Because the list is checked before the mode, an unknown
            // mode with an empty list returns -50 rather than -43.
            if (addMode != 7) {
                if (packageList == null || packageList.isEmpty()) {
                    Binder.restoreCallingIdentity(callingIdentity);
                    return -50;
                }
            }
            List<String> appList = new ArrayList<>();
            appList.addAll(getDexForegroundModePackageList());
            // Mode 5 removes before adding, so each name appears once, and the merged list is
            // sorted. Mode 6 removes the given names.
            if (5 == addMode) {
                appList.removeAll(packageList);
                appList.addAll(packageList);
                Collections.sort(appList);
            } else if (6 == addMode) {
                appList.removeAll(packageList);
            } else if (7 == addMode) {
                appList.clear();
            } else {
                Binder.restoreCallingIdentity(callingIdentity);
                return -43;
            }
            // Stored as names each followed by ';', e.g. ["a.b", "c.d"] becomes "a.b;c.d;". An
            // empty list is stored as "".
            String pkgListInStr = new String();
            if (!appList.isEmpty()) {
                for (String packageName : appList) {
                    pkgListInStr = pkgListInStr.concat(packageName).concat(";");
                }
            }
            this.mEdmStorageProvider.putString(userId, "KNOX_CUSTOM", "dexForegroundModeList", pkgListInStr);
            result = 0;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("setDexForegroundModePackageList() failed");
            sb.append(e);
            Log.w("KnoxCustomManagerService", sb.toString());
            result = -1;
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }

    @Override
    public int setDexHDMIAutoEnterState(int DexHDMIAutoEnter) {
        StringBuilder sb = new StringBuilder();
        sb.append("setDexHDMIAutoEnterState(");
        sb.append(DexHDMIAutoEnter);
        sb.append(")");
        Log.d("KnoxCustomManagerService", sb.toString());
        int userId = enforceCustomDexPermission();
        int result;
        long callingIdentity = Binder.clearCallingIdentity();
        // The identity is already cleared here, so this early return must restore it.
        if (DexHDMIAutoEnter != 0 && DexHDMIAutoEnter != 1 && DexHDMIAutoEnter != 2) {
            Binder.restoreCallingIdentity(callingIdentity);
            return -50;
        }
        ContentResolver contentResolver = this.mContext.getContentResolver();
        try {
            // The returned code comes from the desktop mode service. The value is persisted and
            // observers of the provider URI are notified even when that code is non-zero.
            int serviceResult = ((DesktopModeManagerInternal) LocalServices.getService(DesktopModeManagerInternal.class)).setDexHDMIAutoEnterState(DexHDMIAutoEnter);
            this.mEdmStorageProvider.putInt(userId, "KNOX_CUSTOM", "dexHDMIAutoEnter", DexHDMIAutoEnter);
            Uri uri = Uri.parse("content://com.sec.knox.provider2/KnoxCustomManagerService2/getDexHDMIAutoEnter");
            contentResolver.notifyChange(uri, null);
            result = serviceResult;
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("setDexHDMIAutoEnterState() failed");
            sb2.append(e);
            Log.w("KnoxCustomManagerService", sb2.toString());
            result = -1;
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }

    @Override
    public int setDexHomeAlignment(int alignment) {
        enforceCustomDexPermission();
        long callingIdentity = Binder.clearCallingIdentity();
        // Defaults to -50, so any alignment outside 0..2 is rejected. Mapping: 0 custom_order, 1
        // alphabetical_order, 2 type_order.
        int result = -50;
        if (alignment >= 0) {
            if (alignment <= 2) {
                String mOrderType = "";
                if (alignment != 0) {
                    if (alignment != 1) {
                        if (alignment == 2) {
                            mOrderType = "type_order";
                        }
                    } else {
                        mOrderType = "alphabetical_order";
                    }
                } else {
                    mOrderType = "custom_order";
                }
                try {
                    result = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.changeOrder(mOrderType));
                } catch (Exception er) {
                    this.mPersistenceCause = er;
                    result = -1;
                }
                Binder.restoreCallingIdentity(callingIdentity);
                return result;
            }
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }

    @Override
    public int setDexLoadingLogo(ParcelFileDescriptor loadingLogoDescriptor) {
        int result = -1;
        int userId = enforceCustomDexPermission();
        long callingIdentity = Binder.clearCallingIdentity();
        String logoPath = null;
        if (loadingLogoDescriptor == null) {
            Log.d("KnoxCustomManagerService", "FileDescriptor is null");
            Binder.restoreCallingIdentity(callingIdentity);
            return -50;
        }
        // The current logo is cleared before copying, so a failed copy leaves no logo set.
        clearDexLoadingLogo();
        try {
            File b2bFolder = new File("/data/b2b");
            boolean mkDir = false;
            if (!b2bFolder.exists()) {
                mkDir = b2bFolder.mkdirs();
                if (!mkDir) {
                    Log.d("KnoxCustomManagerService", "/data/b2b directory creating fail");
                    Binder.restoreCallingIdentity(callingIdentity);
                    return -1;
                }
                setPermission(b2bFolder);
            }
            // The folder gets its own permissions before the copy and is made world-executable
            // only afterwards.
            if (b2bFolder.exists() || mkDir) {
                setPermission(b2bFolder);
                logoPath = "/data/b2b/DexLogo.png";
                if (!fileCopy(loadingLogoDescriptor, logoPath)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("logoTargetPath = ");
                    sb.append(logoPath);
                    Log.d("KnoxCustomManagerService", sb.toString());
                    Binder.restoreCallingIdentity(callingIdentity);
                    return -1;
                }
                setPermissionWorldExecutable(b2bFolder);
            }
            // The path is persisted only after a successful copy.
            this.mEdmStorageProvider.putString(userId, "KNOX_CUSTOM", "loadingLogoPath", logoPath);
            result = 0;
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("setDexLoadingLogo() failed");
            sb2.append(e);
            Log.w("KnoxCustomManagerService", sb2.toString());
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }

    @Override
    public int setDexScreenTimeout(int seconds) {
        enforceKnoxDexPermission();
        // Accepts 5 to 2147482 seconds, otherwise -45. The largest accepted value gives 2147482 *
        // 1000 = 2,147,482,000 ms, which still fits in an int.
        if (seconds >= 2147483 || seconds < 5) {
            return -45;
        }
        long callingIdentity = Binder.clearCallingIdentity();
        int milliseconds = seconds * 1000;
        int result;
        try {
            setScreenTimeoutForDesktopMode(true, milliseconds);
            // The DeX timeout is always saved through setScreenTimeoutForDesktopMode. The system
            // timeout and the change broadcast are applied only while desktop mode is active.
            if (mIsDesktopMode) {
                Settings.System.putInt(this.mContext.getContentResolver(), "screen_off_timeout", milliseconds);
                Intent intent = new Intent("android.settings.SCREENTIMEOUT_CHANGED");
                this.mContext.sendBroadcastAsUser(intent, new UserHandle(-2));
            }
            result = 0;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("setDexScreenTimeout() failed");
            sb.append(e);
            Log.w("KnoxCustomManagerService", sb.toString());
            result = -1;
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }

    @Override
    public int setDisplayMirroringState(boolean state) {
        enforceSystemPermission();
        long callingIdentity = Binder.clearCallingIdentity();
        int result = 0;
        try {
            DisplayManager mDisplayManager = (DisplayManager) this.mContext.getSystemService("display");
            // true starts a Wi-Fi display scan and opens the casting dialog; false disconnects the
            // current Wi-Fi display.
            if (state) {
                mDisplayManager.semStartScanWifiDisplays();
                ComponentName componentName = new ComponentName("com.samsung.android.smartmirroring", "com.samsung.android.smartmirroring.CastingDialog");
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setComponent(componentName);
                intent.putExtra("show_dialog_once", true);
                intent.putExtra("tag_write_if_success", false);
                // These flags are Intent.FLAG_ACTIVITY_NEW_TASK, FLAG_ACTIVITY_CLEAR_TOP and
                // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS. NEW_TASK is required when starting an
                // activity from a service context.
                intent.addFlags(268435456);
                intent.addFlags(67108864);
                intent.addFlags(8388608);
                this.mContext.startActivity(intent);
            } else {
                mDisplayManager.semDisconnectWifiDisplay();
            }
        } catch (Exception er) {
            this.mPersistenceCause = er;
            result = -1;
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }
}
