package com.samsung.android.knox.custom;
import android.app.backup.IBackupManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.IWindowManager;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.knox.kiosk.KioskMode;
import java.util.HashMap;
import java.util.List;

/**
 * Binder service behind IKnoxCustomManager. Each setter checks the caller's permission, clears the
 * calling identity around system writes, and returns 0 or a negative error code. Some paths keep a
 * caught exception in mPersistenceCause instead of returning it.
 */
public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private static final String AIR_COMMAND_PKG = "com.samsung.android.service.aircommand";
    private static final String AIR_COMMAND_STATUS_CHANGED_INTENT = "com.samsung.android.knox.intent.action.AIR_COMMAND_STATUS_CHANGED";
    private static final int ERROR_API_FAILED = -1;
    private static final int ERROR_ARGUMENT_INVALID = -43;
    private static final int ERROR_ARRAY_LENGTH_OUT_OF_RANGE = -51;
    private static final int ERROR_INVALID_ARGUMENT = -50;
    private static final int ERROR_NOT_PERMITTED_BY_EDM = -7;
    private static final int ERROR_RESOURCE_BUSY = -39;
    private static final String KEY_NAMESPACE = "KNOX_CUSTOM";
    private static final String TAG = "KnoxCustomManagerService";

    private final Context mContext;
    private EdmStorageProvider mEdmStorageProvider;
    private LauncherConfigurationInternal mLauncherConfiguration;
    private HashMap<Integer, IKnoxCustomManagerSystemUiCallback> mSystemUiCallbacks;

    private boolean mAmericanoUI;

    private Exception mPersistenceCause;

    @Override
    public int setAccessibilitySettingsItems(int state, int types) {
        enforceSystemPermission();
        int ret = ERROR_API_FAILED;
        if (state == 1 || state == 0) {
            // types is a bit mask of the settings items to change
            if (types >= 0 && types <= 31) {
                long callingId = Binder.clearCallingIdentity();
                try {
                    // Each set bit changes one item. For example, types = 5 (bits 1 and 4) sets
                    // anykey_mode and incall_power_button_behavior. types = 0 changes nothing but
                    // still closes Settings and returns 0.
                    if ((types & 1) == 1) {
                        Settings.System.putInt(mContext.getContentResolver(), "anykey_mode", state == 1 ? 1 : 0);
                    }
                    if ((types & 2) == 2) {
                        Settings.System.putInt(mContext.getContentResolver(), "voice_input_control_incomming_calls", state == 1 ? 1 : 0);
                    }
                    if ((types & 4) == 4) {
                        ContentResolver contentResolver = mContext.getContentResolver();
                        String str = "incall_power_button_behavior";
                        // This item is not a plain on/off flag: enabling stores 2 and disabling
                        // stores 1.
                        int behavior = state == 1 ? 2 : 1;
                        Settings.Secure.putInt(contentResolver, str, behavior);
                    }
                    if ((types & 8) == 8) {
                        // The setting key for bit 8 depends on mAmericanoUI, so only one of the
                        // two keys is written per call.
                        if (mAmericanoUI) {
                            Settings.System.putInt(mContext.getContentResolver(), "notification_reminder", state == 1 ? 1 : 0);
                        } else {
                            Settings.System.putInt(mContext.getContentResolver(), "notification_reminder_selectable", state == 1 ? 1 : 0);
                        }
                    }
                    if ((types & 16) == 16) {
                        Settings.System.putInt(mContext.getContentResolver(), "easy_interaction", state == 1 ? 1 : 0);
                    }
                    closeSettingsApp();
                    ret = 0;
                } catch (Exception e) {
                    // On failure the error is kept rather than logged and -1 is returned. Writes
                    // made before the exception stay in place.
                    mPersistenceCause = e;
                }
                Binder.restoreCallingIdentity(callingId);
                return ret;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("setAccessibilitySettingsItems() failed - Invalid Settings type ");
            sb.append(types);
            Log.w(TAG, sb.toString());
            return ERROR_INVALID_ARGUMENT;
        }
        return ERROR_ARGUMENT_INVALID;
    }

    @Override
    public int setAdbState(boolean enabled) {
        enforceSettingPermission();
        int ret = 0;
        long callingId = Binder.clearCallingIdentity();
        // Identity is cleared only for the restriction query and restored before the permission
        // decision.
        boolean isAdbAllowed = getEDM().getRestrictionPolicy().isUsbDebuggingEnabled();
        Binder.restoreCallingIdentity(callingId);
        if (isAdbAllowed) {
            callingId = Binder.clearCallingIdentity();
            try {
                Settings.Global.putInt(mContext.getContentResolver(), "adb_enabled", enabled ? 1 : 0);
                // Enabling also writes the auto-confirm flag. Disabling leaves that flag as it
                // was.
                if (enabled) {
                    Settings.System.putString(mContext.getContentResolver(), "persist.sys.auto_confirm", "1");
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("setAdbState() failed ");
                sb.append(e);
                Log.w(TAG, sb.toString());
            }
            Binder.restoreCallingIdentity(callingId);
            return ret;
        }
        Log.w(TAG, "setAdbState() - eSDK USB debugging disabled");
        return ERROR_NOT_PERMITTED_BY_EDM;
    }

    @Override
    public int setAirGestureOptionState(int id, boolean enabled) {
        int callingUserId = enforceSettingPermission();
        // result stays -6 when the device lacks the S Pen hovering feature, so an unsupported
        // device is reported as -6 rather than as a bad argument.
        int result = -6;
        long callingId = Binder.clearCallingIdentity();
        boolean isAirCommandModeAllowed = KioskMode.getInstance(mContext).isAirCommandModeAllowed();
        Binder.restoreCallingIdentity(callingId);
        if (isAirCommandModeAllowed) {
            if (id >= 0 && id <= 1) {
                callingId = Binder.clearCallingIdentity();
                try {
                    if (SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_S_PEN_HOVERING_N_DETACHMENT")) {
                        String key;
                        switch (id) {
                            case 0:
                                key = "gestureAirCommand";
                                // Option 0 is kept in EDM storage under the caller's user id. The
                                // broadcast is limited to the air command package and to receivers
                                // holding the Knox custom setting permission.
                                mEdmStorageProvider.putBoolean(callingUserId, KEY_NAMESPACE, key, enabled);
                                Intent intent = new Intent(AIR_COMMAND_STATUS_CHANGED_INTENT);
                                intent.setPackage(AIR_COMMAND_PKG);
                                // -2 addresses the current user
                                mContext.sendBroadcastAsUser(intent, new UserHandle(-2), "com.samsung.android.knox.permission.KNOX_CUSTOM_SETTING");
                                break;
                            case 1:
                                key = "pen_hovering";
                                ContentResolver contentResolver = mContext.getContentResolver();
                                String str = key;
                                // Option 1 is written straight to the system setting and sends no
                                // broadcast.
                                Settings.System.putInt(contentResolver, str, enabled ? 1 : 0);
                                break;
                            default:
                                break;
                        }
                        result = 0;
                    }
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("setAirGestureOptionState() failed ");
                    sb.append(e);
                    Log.w(TAG, sb.toString());
                    result = -6;
                }
                Binder.restoreCallingIdentity(callingId);
                return result;
            }
            return ERROR_INVALID_ARGUMENT;
        }
        Log.w(TAG, "setAirGestureOptionState() - eSDK Air Command not allowed");
        return ERROR_NOT_PERMITTED_BY_EDM;
    }

    @Override
    public int setAppBlockDownloadNamespaces(List<String> namespaces) {
        // A null list is rejected. An empty list stores an empty string.
        if (namespaces == null) {
            return ERROR_INVALID_ARGUMENT;
        }
        String list = "";
        // A "*" anywhere in the list replaces the whole list, and the other entries are then not
        // checked.
        if (namespaces.contains("*")) {
            list = "*";
        } else {
            // Entries are joined with commas and no trailing comma, so ["a.b", "c.d"] is stored as
            // "a.b,c.d". If one entry fails checkDotString, -50 is returned and nothing is stored.
            for (int idx = 0; idx < namespaces.size(); idx++) {
                String ns = namespaces.get(idx);
                if (checkDotString(ns)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(list);
                    sb.append(ns);
                    list = sb.toString();
                    if (idx < namespaces.size() - 1) {
                        sb = new StringBuilder();
                        sb.append(list);
                        sb.append(",");
                        list = sb.toString();
                    }
                } else {
                    return ERROR_INVALID_ARGUMENT;
                }
            }
        }
        int callingUserId = enforceSystemPermission();
        long callingId = Binder.clearCallingIdentity();
        int ret;
        try {
            mEdmStorageProvider.putString(callingUserId, KEY_NAMESPACE, "blockDownloadNamespaces", list);
            ret = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            ret = -1;
        }
        Binder.restoreCallingIdentity(callingId);
        return ret;
    }

    @Override
    public int setAppBlockDownloadState(boolean state) {
        int callingUserId = enforceSystemPermission();
        long callingId = Binder.clearCallingIdentity();
        int ret = -1;
        try {
            mEdmStorageProvider.putBoolean(callingUserId, KEY_NAMESPACE, "blockDownloadState", state);
            ret = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(callingId);
        return ret;
    }

    @Override
    public int setAppsButtonState(int state) {
        enforceSystemPermission();
        // Returns -1 when getHomeScreenMode() is 0, before state is checked.
        if (getHomeScreenMode() == 0) {
            return -1;
        }
        boolean visible;
        int ret;
        long callingId = Binder.clearCallingIdentity();
        try {
            this.mLauncherConfiguration.getAppsButtonVisibility();
            // Only 2 (show) and 3 (hide) are accepted. Any other value returns -43 with nothing
            // changed.
            if (state == 2) {
                visible = true;
            } else if (state != 3) {
                ret = ERROR_ARGUMENT_INVALID;
                Binder.restoreCallingIdentity(callingId);
                return ret;
            } else {
                visible = false;
            }
            if (visible) {
                // the apps button takes the last hotseat slot, so free it first
                int favoriteAppsCnt = getFavoriteAppsMaxCount();
                String app = getFavoriteApp(favoriteAppsCnt - 1);
                if (!app.equals("")) {
                    int errCode = getLauncherConfigurationResult(this.mLauncherConfiguration.removeHotseatItem(favoriteAppsCnt - 1));
                    // If the hotseat slot cannot be freed, its error code is returned and the
                    // button visibility is left unchanged.
                    if (errCode != 0) {
                        Binder.restoreCallingIdentity(callingId);
                        return errCode;
                    }
                }
            }
            ret = getLauncherConfigurationResult(this.mLauncherConfiguration.setAppsButtonVisibility(visible));
        } catch (Exception e) {
            this.mPersistenceCause = e;
            ret = -1;
        }
        Binder.restoreCallingIdentity(callingId);
        return ret;
    }

    @Override
    public int setAudioVolume(int type, int value) {
        enforceSystemPermission();
        int result = -6;
        // A negative type returns -38 without querying AudioManager. A null AudioManager gives -6,
        // and a type above 5 gives -38.
        if (type >= 0) {
            long callingId = Binder.clearCallingIdentity();
            AudioManager audioManager = (AudioManager) mContext.getSystemService("audio");
            if (audioManager != null) {
                if (type <= 5) {
                    try {
                        int maxVol = audioManager.getStreamMaxVolume(type);
                        // value is clamped to 0..max rather than rejected. With a maximum of 15,
                        // 20 becomes 15 and -3 becomes 0.
                        if (value > maxVol) {
                            value = maxVol;
                        }
                        if (value < 0) {
                            value = 0;
                        }
                        // Flags 0 sets the volume without showing the volume UI.
                        audioManager.setStreamVolume(type, value, 0);
                        result = 0;
                    } catch (Exception e) {
                        result = -38;
                    }
                } else {
                    result = -38;
                }
            }
            Binder.restoreCallingIdentity(callingId);
            return result;
        }
        return -38;
    }

    @Override
    public int setAutoCallPickupState(int state) {
        int callingUserId = enforceSystemPermission();
        // A device without telephony is still accepted if it supports the mobile network type.
        // Otherwise -6 is returned before state is checked.
        if (!mContext.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
            ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService("connectivity");
            if (!connManager.isNetworkSupported(0)) {
                return -6;
            }
        }
        if (state != 1 && state != 0) {
            return ERROR_ARGUMENT_INVALID;
        }
        long callingId = Binder.clearCallingIdentity();
        int ret = -1;
        try {
            mEdmStorageProvider.putInt(callingUserId, KEY_NAMESPACE, "autoCallPickupState", state);
            ret = 0;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("setAutoCallPickupState() failed ");
            sb.append(e);
            Log.e(TAG, sb.toString());
        }
        Binder.restoreCallingIdentity(callingId);
        return ret;
    }

    @Override
    public int setAutoRotationState(boolean enabled, int state) {
        int ret;
        enforceSystemPermission();
        long callingId = Binder.clearCallingIdentity();
        try {
            IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
            // When enabling, state is ignored and rotation is thawed.
            if (enabled) {
                wm.thawRotation();
            } else {
                // When disabling, only -1..3 is accepted. Anything else returns -39 and the
                // rotation is not frozen.
                boolean inAlignment = state <= 3 && state >= -1;
                if (inAlignment) {
                    wm.freezeRotation(state);
                } else {
                    Log.w(TAG, "setAutoRotationState() failed - Invalid Rotation");
                    ret = ERROR_RESOURCE_BUSY;
                    Binder.restoreCallingIdentity(callingId);
                    return ret;
                }
            }
            ret = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            ret = -1;
        }
        Binder.restoreCallingIdentity(callingId);
        return ret;
    }

    @Override
    public int setBackupRestoreState(int type, boolean enabled) {
        enforceSettingPermission();
        int result = 0;
        long callingId = Binder.clearCallingIdentity();
        boolean isBackupAllowed = getEDM().getRestrictionPolicy().isBackupAllowed(false);
        Binder.restoreCallingIdentity(callingId);
        if (isBackupAllowed) {
            // type is a bit mask: 1 = backup, 2 = auto restore, 3 = both. Values outside 1..3
            // return -50.
            if (type >= 1 && type <= 3) {
                if ((1 & type) != 0) {
                    callingId = Binder.clearCallingIdentity();
                    IBackupManager bmgr = IBackupManager.Stub.asInterface(ServiceManager.getService("backup"));
                    if (bmgr == null) {
                        Log.w(TAG, "Failed to get BackupManager");
                        result = -1;
                    } else {
                        try {
                            bmgr.setBackupEnabled(enabled);
                        } catch (Exception e) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("setBackupEnabled exception:");
                            sb.append(e);
                            Log.w(TAG, sb.toString());
                            result = -1;
                        }
                    }
                    Binder.restoreCallingIdentity(callingId);
                    // If enabling backup fails, the call returns before auto restore is touched.
                    if (result != 0) {
                        return result;
                    }
                }
                if ((2 & type) != 0) {
                    callingId = Binder.clearCallingIdentity();
                    try {
                        Settings.Secure.putInt(mContext.getContentResolver(), "backup_auto_restore", enabled ? 1 : 0);
                    } catch (Exception e2) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("setBackupEnabled exception:");
                        sb2.append(e2);
                        Log.w(TAG, sb2.toString());
                    }
                    Binder.restoreCallingIdentity(callingId);
                }
                return result;
            }
            return ERROR_INVALID_ARGUMENT;
        }
        Log.w(TAG, "setBackupRestoreState() - eSDK backup is disabled");
        return ERROR_NOT_PERMITTED_BY_EDM;
    }

    @Override
    public int setBatteryLevelColourItem(StatusbarIconItem item) {
        enforceSystemPermission();
        long callingId = Binder.clearCallingIdentity();
        int result = -1;
        byte[] data = null;
        try {
            if (item != null) {
                // Only icon type 2 is accepted here.
                if (item.getIcon() != 2) {
                    Binder.restoreCallingIdentity(callingId);
                    return ERROR_INVALID_ARGUMENT;
                }
                StatusbarIconItem.AttributeColour[] batteryLevel = item.getAttributeColourArray();
                if (batteryLevel != null && batteryLevel.length > 0) {
                    // At most 5 colour entries are allowed. A null entry returns -1.
                    if (batteryLevel.length > 5) {
                        Binder.restoreCallingIdentity(callingId);
                        return ERROR_ARRAY_LENGTH_OUT_OF_RANGE;
                    }
                    int batteryLevelId = -1;
                    for (StatusbarIconItem.AttributeColour a : batteryLevel) {
                        if (a == null) {
                            Binder.restoreCallingIdentity(callingId);
                            return -1;
                        }
                        // levels must lie in 0..100 and rise strictly
                        if (a.getAttribute() >= 0 && a.getAttribute() <= 100 && a.getAttribute() > batteryLevelId) {
                            batteryLevelId = a.getAttribute();
                        } else {
                            Binder.restoreCallingIdentity(callingId);
                            return ERROR_INVALID_ARGUMENT;
                        }
                    }
                    data = serializeStatusbarIconItem(item);
                }
            }
            // A null item, or one with a null or empty colour array, stores null data and still
            // passes the item to the callbacks. Unlike the writers that use callingUserId, this
            // blob is stored under a fixed id, so every caller shares one entry.
            if (!mEdmStorageProvider.updateBlob(1000, KEY_NAMESPACE, "batteryLevelColourItems", data)) {
                Binder.restoreCallingIdentity(callingId);
                return -1;
            } else if (mSystemUiCallbacks == null) {
                Log.e(TAG, "mSystemUiCallback is not available in setBatteryLevelColourItem");
            } else {
                // Every registered System UI callback gets the item. Null entries in the map are
                // skipped.
                for (Integer next : mSystemUiCallbacks.keySet()) {
                    IKnoxCustomManagerSystemUiCallback listener = mSystemUiCallbacks.get(next);
                    if (listener != null) {
                        listener.setBatteryLevelColourItem(item);
                    }
                }
                result = 0;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            result = -1;
        }
        Binder.restoreCallingIdentity(callingId);
        return result;
    }

    @Override
    public int setBluetoothState(boolean enabled) {
        enforceSettingPermission();
        // result stays -1 when there is no Bluetooth adapter.
        int result = -1;
        long callingId = Binder.clearCallingIdentity();
        boolean isBluetoothEnabled = getEDM().getRestrictionPolicy().isBluetoothEnabled(false);
        Binder.restoreCallingIdentity(callingId);
        if (isBluetoothEnabled) {
            try {
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                if (btAdapter != null) {
                    // The adapter is toggled only when its state differs, so asking for the
                    // current state returns 0 with no change.
                    if (enabled && !btAdapter.isEnabled()) {
                        btAdapter.enable();
                    } else if (!enabled && btAdapter.isEnabled()) {
                        btAdapter.disable();
                    }
                    result = 0;
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("setBluetoothState() failed ");
                sb.append(e);
                Log.w(TAG, sb.toString());
            }
            return result;
        }
        Log.w(TAG, "setBluetoothState() - eSDK bluetooth disabled");
        return -7;
    }
}
