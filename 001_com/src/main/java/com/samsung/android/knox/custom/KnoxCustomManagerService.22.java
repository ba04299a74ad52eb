package com.samsung.android.knox.custom;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.Binder;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.container.ContainerConfigurationPolicy;
import com.samsung.android.knox.container.KnoxContainerManager;
import java.util.HashMap;
import java.util.List;

public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private final Context mContext;
    private EdmStorageProvider mEdmStorageProvider;
    private Exception mPersistenceCause;
    private HashMap<Integer, IKnoxCustomManagerSystemUiCallback> mSystemUiCallbacks;

    public int setSystemSoundsEnabledState(int enablePolicy, int soundFilter) {
        enforceSystemPermission();
        if (enablePolicy != 1 && enablePolicy != 0) {
            return -43;
        }
        if (soundFilter < 0 || soundFilter > 63) {
            Log.w("KnoxCustomManagerService", "setSystemSoundsEnabledState() failed - Invalid System Sounds type " + soundFilter);
            return -50;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            if ((soundFilter & 1) == 1) {
                Settings.System.putInt(this.mContext.getContentResolver(), "dtmf_tone", enablePolicy == 1 ? 1 : 0);
            }
            if ((soundFilter & 2) == 2) {
                Settings.System.putInt(this.mContext.getContentResolver(), "sound_effects_enabled", enablePolicy == 1 ? 1 : 0);
            }
            if ((soundFilter & 4) == 4) {
                Settings.System.putInt(this.mContext.getContentResolver(), "lockscreen_sounds_enabled", enablePolicy == 1 ? 1 : 0);
            }
            if ((soundFilter & 8) == 8) {
                Settings.System.putInt(this.mContext.getContentResolver(), "haptic_feedback_enabled", enablePolicy == 1 ? 1 : 0);
            }
            if ((soundFilter & 16) == 16) {
                Settings.System.putInt(this.mContext.getContentResolver(), "sip_key_feedback_sound", enablePolicy == 1 ? 1 : 0);
            }
            if ((soundFilter & 32) == 32) {
                Settings.System.putInt(this.mContext.getContentResolver(), "spen_feedback_sound", enablePolicy == 1 ? 1 : 0);
                String path = null;
                ContentResolver contentResolver = this.mContext.getContentResolver();
                String str = "pen_detachment_notification";
                if (enablePolicy == 1) {
                    path = "/system/media/audio/ui/Pen_att_noti1.ogg,/system/media/audio/ui/Pen_det_noti1.ogg";
                }
                Settings.System.putString(contentResolver, str, path);
            }
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    public int setSystemSoundsSilent() {
        enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            Settings.System.putInt(this.mContext.getContentResolver(), "dtmf_tone", 0);
            Settings.System.putInt(this.mContext.getContentResolver(), "sound_effects_enabled", 0);
            Settings.System.putInt(this.mContext.getContentResolver(), "lockscreen_sounds_enabled", 0);
            Settings.System.putInt(this.mContext.getContentResolver(), "haptic_feedback_enabled", 0);
            Settings.System.putInt(this.mContext.getContentResolver(), "sip_key_feedback_sound", 0);
            Settings.System.putString(this.mContext.getContentResolver(), "pen_detachment_notification", null);
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setSystemSoundsSilent() failed" + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    public int setToastEnabledState(boolean enabledState) {
        int uid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(uid, "KNOX_CUSTOM", "toastEnabledState", enabledState);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    public int setToastGravity(int gravity, int xOffset, int yOffset) {
        int uid = enforceSystemPermission();
        // Reject bits that are not Gravity flags
        if ((0xee7fff00 & gravity) != 0) {
            return -50;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putInt(uid, "KNOX_CUSTOM", "toastGravity", gravity);
            this.mEdmStorageProvider.putInt(uid, "KNOX_CUSTOM", "toastGravityXOffset", xOffset);
            this.mEdmStorageProvider.putInt(uid, "KNOX_CUSTOM", "toastGravityYOffset", yOffset);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    public int setToastGravityEnabledState(boolean enabledState) {
        int uid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(uid, "KNOX_CUSTOM", "toastGravityEnabledState", enabledState);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    public int setToastShowPackageNameState(boolean enabled) {
        int uid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(uid, "KNOX_CUSTOM", "toastShowPackageNameState", enabled);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    public int setTorchOnVolumeButtonsState(boolean enabledState) {
        enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            Settings.System.putInt(this.mContext.getContentResolver(), "torchlight_enable", enabledState ? 1 : 0);
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setTorchOnVolumeButtonsState() failed" + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    public int setUnlockSimOnBootState(boolean state) {
        int uid = enforceSystemPermission();
        if (!this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
            return -6;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(uid, "KNOX_CUSTOM", "simUnlockOnBoot", state);
            if (this.mSystemUiCallbacks == null) {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setUnlockSimOnBootState");
                return -1;
            }
            for (Integer keyUid : this.mSystemUiCallbacks.keySet()) {
                IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(keyUid);
                if (callback != null) {
                    callback.setUnlockSimOnBootState(state);
                }
            }
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    public int setUnlockSimPin(String pin) {
        int uid = enforceSystemPermission();
        if (!this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
            return -6;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            if (pin.length() < 4) {
                return -50;
            } else if (!pin.matches("[0-9]+")) {
                return -50;
            } else {
                this.mEdmStorageProvider.putString(uid, "KNOX_CUSTOM", "simUnlockPin", pin);
                if (this.mSystemUiCallbacks == null) {
                    Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setUnlockSimPin");
                    return -1;
                }
                for (Integer keyUid : this.mSystemUiCallbacks.keySet()) {
                    IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(keyUid);
                    if (callback != null) {
                        callback.setUnlockSimPin(pin);
                    }
                }
                return 0;
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    public int setUsbConnectionType(int connectionType) {
        // Refuse when the container policy disables USB access
        try {
            int containerId = UserHandle.getCallingUserId();
            int ownerUid = new EdmStorageProvider(this.mContext).getMUMContainerOwnerUid(containerId);
            EnterpriseKnoxManager emc = EnterpriseKnoxManager.getInstance();
            ContextInfo contextInfo = new ContextInfo(ownerUid, containerId);
            KnoxContainerManager kcm = emc.getKnoxContainerManager(this.mContext, contextInfo);
            if (kcm != null) {
                ContainerConfigurationPolicy ccp = kcm.getContainerConfigurationPolicy();
                if (ccp != null && !ccp.isUsbAccessEnabled()) {
                    return -7;
                }
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setUsbConnectionType() failed - eSDK policy failed " + e);
        }
        int uid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        String currentFunction;
        if (connectionType < 0 || connectionType > 4) {
            Binder.restoreCallingIdentity(ident);
            return -43;
        }
        try {
            this.mEdmStorageProvider.putInt(uid, "KNOX_CUSTOM", "usbConnectionType", connectionType);
            UsbManager usbManager = (UsbManager) this.mContext.getSystemService("usb");
            if (usbManager != null) {
                switch (connectionType) {
                    case 1:
                        currentFunction = "mtp";
                        break;
                    case 2:
                        currentFunction = "ptp";
                        break;
                    case 3:
                        currentFunction = "midi";
                        break;
                    case 4:
                        currentFunction = "sec_charging";
                        break;
                    default:
                        currentFunction = "mtp";
                        break;
                }
                usbManager.setCurrentFunction(currentFunction, true);
            }
            closeSettingsApp();
            return 0;
        } catch (Exception e2) {
            this.mPersistenceCause = e2;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    public int setUsbDeviceDefaultPackage(UsbDevice device, String packageName, int applicationUid) {
        // Refuse when the container policy disables USB access
        try {
            int containerId = UserHandle.getCallingUserId();
            int ownerUid = new EdmStorageProvider(this.mContext).getMUMContainerOwnerUid(containerId);
            EnterpriseKnoxManager emc = EnterpriseKnoxManager.getInstance();
            ContextInfo contextInfo = new ContextInfo(ownerUid, containerId);
            KnoxContainerManager kcm = emc.getKnoxContainerManager(this.mContext, contextInfo);
            if (kcm != null) {
                ContainerConfigurationPolicy ccp = kcm.getContainerConfigurationPolicy();
                if (ccp != null && !ccp.isUsbAccessEnabled()) {
                    return -7;
                }
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setUsbDeviceDefaultPackage() failed - eSDK policy failed " + e);
        }
        enforceSettingPermission();
        if (!(packageName == null || checkPackageName(packageName))) {
            return -33;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            if (device == null) {
                Log.w("KnoxCustomManagerService", "setUsbDeviceDefaultPackage() failed - USB device not specified ");
                return -47;
            } else if (applicationUid <= 0) {
                Log.w("KnoxCustomManagerService", "setUsbDeviceDefaultPackage() failed - Application UID not specified ");
                return -46;
            } else {
                IUsbManager service = IUsbManager.Stub.asInterface(ServiceManager.getService("usb"));
                service.setDevicePackage(device, packageName, UserHandle.myUserId());
                service.grantDevicePermission(device, applicationUid);
                return 0;
            }
        } catch (Exception e2) {
            Log.w("KnoxCustomManagerService", "setUsbDeviceDefaultPackage() failed - permission problem " + e2);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    public int setUsbMassStorageState(boolean enable) {
        return setUsbMassStorageStateLocal(enable, enforceSystemPermission());
    }

    public int setUsbNetAddresses(String address, String gateway) {
        return setUsbNetAddressesLocal(address, gateway, enforceSystemPermission());
    }

    public int setUsbNetState(boolean enableUsbTethering) {
        return setUsbNetStateLocal(enableUsbTethering, enforceSystemPermission());
    }

    public int setUserInactivityTimeout(int timeout) {
        enforceSystemPermission();
        if (timeout >= 2147483) {
            return -45;
        }
        if (timeout < 0) {
            return -45;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            Settings.System.putInt(this.mContext.getContentResolver(), "user_activity_timeout", timeout * 1000);
            Intent intent = new Intent("android.settings.SCREENTIMEOUT_CHANGED");
            this.mContext.sendBroadcastAsUser(intent, UserHandle.OWNER);
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setUserInactivityTimeout() failed" + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    public int setVibrationIntensity(int feedbackType, int intensity) {
        enforceSystemPermission();
        if (intensity < 0 || intensity > 5) {
            return -50;
        }
        long ident = Binder.clearCallingIdentity();
        int status = -6;
        try {
            switch (feedbackType) {
                case 0:
                    Settings.System.putInt(this.mContext.getContentResolver(), "VIB_RECVCALL_MAGNITUDE", intensity);
                    status = 0;
                    break;
                case 1:
                    Settings.System.putInt(this.mContext.getContentResolver(), "SEM_VIBRATION_NOTIFICATION_INTENSITY", intensity);
                    status = 0;
                    break;
                case 2:
                    Settings.System.putInt(this.mContext.getContentResolver(), "VIB_FEEDBACK_MAGNITUDE", intensity);
                    status = 0;
                    break;
                default:
                    status = -43;
                    break;
            }
            closeSettingsApp();
            return status;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setVibrationIntensity() failed " + e);
            return status;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    public int setVolumeButtonRotationState(boolean enabledState) {
        int uid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(uid, "KNOX_CUSTOM", "volumeButtonRotationState", enabledState);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    public int setVolumeControlStream(int streamType) {
        int uid = enforceSystemPermission();
        int status = -6;
        long ident = Binder.clearCallingIdentity();
        if (streamType < 0 || streamType > 4) {
            Binder.restoreCallingIdentity(ident);
            return -50;
        } else if (((AudioManager) this.mContext.getSystemService("audio")) != null) {
            try {
                this.mEdmStorageProvider.putInt(uid, "KNOX_CUSTOM", "volumeControlStream", streamType);
                status = 0;
                return status;
            } catch (Exception e) {
                this.mPersistenceCause = e;
                status = -1;
                return status;
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        } else {
            Binder.restoreCallingIdentity(ident);
            return -6;
        }
    }

    public int setVolumeKeyAppState(boolean appstate) {
        int uid = enforceProKioskPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(uid, "KNOX_CUSTOM", "volumeKeyAppState", appstate);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    public int setVolumeKeyAppsList(List<String> package_names) {
        int uid = enforceProKioskPermission();
        String packageNames = null;
        if (package_names != null && package_names.size() > 0) {
            if (package_names.contains(null)) {
                return -50;
            }
            // Package names are stored space separated
            packageNames = "";
            for (int i = 0; i < package_names.size(); i++) {
                String packageName = package_names.get(i);
                if (i > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(packageNames);
                    stringBuilder.append(" ");
                    packageNames = stringBuilder.toString();
                }
                if (packageName.matches("(?i)^[a-z][a-z0-9_]*(\\.[a-z0-9_]+)+[a-z0-9_]$")) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(packageNames);
                    stringBuilder2.append(packageName);
                    packageNames = stringBuilder2.toString();
                } else {
                    return -50;
                }
            }
        }
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putString(uid, "KNOX_CUSTOM", "volumeKeyAppsList", packageNames);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }
}
