package com.samsung.android.knox.custom;

import android.content.Context;
import android.os.Binder;
import com.android.server.enterprise.EnterpriseServiceCallback;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private final Context mContext;
    private Exception mPersistenceCause;

    /**
     * Writes one line per setting, with each line tagged by the manager that owns it. None of the
     * getters is wrapped in a try block, so an exception from any of them ends the dump at that
     * point and no later lines are written.
     */
    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        // A nonzero result means the permission is not granted, so the dump stops here before any
        // getter runs. The denial line records the Binder caller's pid and uid.
        if (this.mContext.checkCallingOrSelfPermission("android.permission.DUMP") != 0) {
            pw.println("Permission Denial: can't dump KnoxCustomManagerService from pid=" + Binder.getCallingPid() + ", uid=" + Binder.getCallingUid());
            return;
        }
        pw.println(KnoxCustomManagerService.class.getSimpleName() + " state:");
        // This field stays null unless a persistence failure was recorded. Only the stack frames
        // are printed, through Arrays.toString, and the exception message is left out.
        if (this.mPersistenceCause != null) {
            pw.println("cSDK persistence problems : ");
            pw.println(Arrays.toString(this.mPersistenceCause.getStackTrace()));
        }
        pw.println("  ProKioskManager: " + getProKioskState());
        // The two values are fetched with different arguments and joined by a colon on a single
        // line.
        pw.println("  ProKioskManager:ExitUI: " + getExitUI(221) + ":" + getExitUI(222));
        pw.println("  ProKioskManager:HardKeyIntentState: " + getHardKeyIntentState());
        pw.println("  ProKioskManager:HomeActivity: " + getHomeActivity());
        pw.println("  ProKioskManager:InputMethodRestrictionState: " + getInputMethodRestrictionState());
        pw.println("  ProKioskManager:NotificationMessagesState: " + getProKioskNotificationMessagesState());
        pw.println("  ProKioskManager:PowerDialogOptionMode: " + getPowerDialogOptionMode());
        pw.println("  ProKioskManager:PowerDialogCustomItemsState: " + getProKioskPowerDialogCustomItemsState());
        List powerDialogCustomItemList = getProKioskPowerDialogCustomItems();
        // This null check is required because calling size() on a null list would throw and cut
        // the dump short. Unlike the SystemManager list further down, this line shows only the
        // item count and not the items.
        if (powerDialogCustomItemList == null) {
            pw.println("  ProKioskManager:PowerDialogCustomItems: null");
        } else {
            pw.println("  ProKioskManager:PowerDialogCustomItems: " + powerDialogCustomItemList.size() + " items");
        }
        pw.println("  ProKioskManager:StatusBarMode: " + getProKioskStatusBarMode());
        pw.println("  ProKioskManager:StatusBarClockState: " + getProKioskStatusBarClockState());
        pw.println("  ProKioskManager:StatusBarIconState: " + getProKioskStatusBarIconsState());
        pw.println("  ProKioskManager:SettingsEnabledItems: " + getSettingsEnabledItems());
        pw.println("  ProKioskManager:Strings: " + getProKioskString(111) + ", " + getProKioskString(112) + ", " + getProKioskString(113));
        pw.println("  ProKioskManager:UsbMassStorageState: " + getProKioskUsbMassStorageState());
        pw.println("  ProKioskManager:UsbNetState: " + getProKioskUsbNetState());
        // The same two arguments are passed to the SystemManager address getter further down, so
        // the two lines can be compared directly.
        pw.println("  ProKioskManager:UsbNetAddresses: " + getProKioskUsbNetAddress(331) + ", " + getProKioskUsbNetAddress(332));
        pw.println("  SystemManager:AccessibilitySettingsItems: " + getAccessibilitySettingsItems());
        List autoCalls = getAutoCallNumberList();
        // A null list prints its own line, while an empty list prints as "[]". This keeps the two
        // cases apart in the output.
        if (autoCalls == null) {
            pw.println("  SystemManager:AutoCallNumberList is null");
        } else {
            pw.println("  SystemManager:AutoCallNumberList: " + autoCalls);
        }
        pw.println("  SystemManager:AutoCallPickupState: " + getAutoCallPickupState());
        StatusbarIconItem statusbarIconItem = getBatteryLevelColourItem();
        if (statusbarIconItem == null) {
            pw.println("  SystemManager:BatteryLevelColour is null");
        } else {
            pw.println("  SystemManager:BatteryLevelColour: " + statusbarIconItem);
        }
        pw.println("  SystemManager:CallScreenDisabledItems: " + getCallScreenDisabledItems());
        pw.println("  SystemManager:DeviceSpeakerEnabledState: " + getDeviceSpeakerEnabledState());
        pw.println("  SystemManager:DisplayMirroringState: " + getDisplayMirroringState());
        pw.println("  SystemManager:ExtendedCallInfoState: " + getExtendedCallInfoState());
        pw.println("  SystemManager:ForceAutoStartUp: " + getForceAutoStartUpState());
        pw.println("  SystemManager:GearNotificationState: " + getGearNotificationState());
        pw.println("  SystemManager:HardKeyIntentState: " + getHardKeyIntentMode());
        pw.println("  SystemManager:InfraredState:" + getInfraredState());
        pw.println("  SystemManager:KeyboardMode: " + getKeyboardModeInternal());
        pw.println("  SystemManager:LcdBacklightState: " + getLcdBacklightState());
        pw.println("  SystemManager:LockScreenHiddenItems: " + getLockScreenHiddenItems());
        pw.println("  SystemManager:LockScreenOverrideMode: " + getLockScreenOverrideMode());
        pw.println("  SystemManager:LockScreenShortcuts: " + getLockScreenShortcut(0) + ", " + getLockScreenShortcut(1));
        pw.println("  SystemManager:MobileNetworkType: " + getMobileNetworkType());
        pw.println("  SystemManager:PowerDialogItems: " + getPowerDialogItems());
        pw.println("  SystemManager:PowerDialogCustomItemsState: " + getPowerDialogCustomItemsState());
        // Here the full list is printed, unlike the ProKiosk list, which prints only its size.
        List powerDialogList = getPowerDialogCustomItems();
        if (powerDialogList == null) {
            pw.println("  SystemManager:PowerDialogCustomItems: null");
        } else {
            pw.println("  SystemManager:PowerDialogCustomItems: " + powerDialogList);
        }
        pw.println("  SystemManager:PowerMenuLockedState: " + getPowerMenuLockedState());
        pw.println("  SystemManager:QuickPanelEditMode: " + getQuickPanelEditMode());
        pw.println("  SystemManager:QuickPanelButtons: " + getQuickPanelButtons());
        pw.println("  SystemManager:QuickPanelItems:" + getQuickPanelItems());
        pw.println("  SystemManager:RecentLongPressMode: " + getRecentLongPressMode());
        pw.println("  SystemManager:RecentLongPressActivity: " + getRecentLongPressActivity());
        pw.println("  SystemManager:ScreenOffOnHomeLongPressState: " + getScreenOffOnHomeLongPressState());
        pw.println("  SystemManager:ScreenOffOnStatusBarDoubleTapState: " + getScreenOffOnStatusBarDoubleTapState());
        pw.println("  SystemManager:ScreenWakeupOnPowerState: " + getScreenWakeupOnPowerState());
        pw.println("  SystemManager:SensorDisabled: " + getSensorDisabled());
        pw.println("  SystemManager:StatusBarClockState: " + getStatusBarClockState());
        pw.println("  SystemManager:StatusBarIconsState: " + getStatusBarIconsState());
        pw.println("  SystemManager:StatusBarMode: " + getStatusBarMode());
        pw.println("  SystemManager:StatusBarNotificationsState: " + getStatusBarNotificationsState());
        // The text, style, size and scroll width come from four separate getters and share one
        // comma-separated line.
        pw.println("  SystemManager:StatusBarText: " + getStatusBarText() + ", " + getStatusBarTextStyle() + ", " + getStatusBarTextSize() + ", " + getStatusBarTextScrollWidth());
        pw.println("  SystemManager:SystemSoundsEnabledState: " + getSystemSoundsEnabledState());
        pw.println("  SystemManager:ToastGravityEnabledState: " + getToastGravityEnabledState());
        // The gravity is printed with its x and y offsets on the same line, each labelled.
        pw.println("  SystemManager:ToastGravity: " + getToastGravity() + ", x: " + getToastGravityXOffset() + ", y: " + getToastGravityYOffset());
        pw.println("  SystemManager:ToastEnabledState: " + getToastEnabledState());
        pw.println("  SystemManager:ToastShowPackageNameState: " + getToastShowPackageNameState());
        pw.println("  SystemManager:VolumePanelEnabledState: " + getVolumePanelEnabledState());
        pw.println("  SystemManager:VolumeControlStream: " + getVolumeControlStream());
        pw.println("  SystemManager:VolumeButtonRotationState: " + getVolumeButtonRotationState());
        pw.println("  SystemManager:VolumeKeyAppState: " + getVolumeKeyAppState());
        List volumeKeyApps = getVolumeKeyAppsList();
        if (volumeKeyApps == null) {
            pw.println("  SystemManager:VolumeKeyAppsList is null");
        } else {
            pw.println("  SystemManager:VolumeKeyAppsList: " + volumeKeyApps);
        }
        List ultraPowerSavingApps = getUltraPowerSavingPackages();
        if (ultraPowerSavingApps == null) {
            pw.println("  SystemManager:UltraPowerSavingPackages is null");
        } else {
            pw.println("  SystemManager:UltraPowerSavingPackages: " + ultraPowerSavingApps);
        }
        pw.println("  SystemManager:UnlockSimOnBootState: " + getUnlockSimOnBootState());
        pw.println("  SystemManager:UsbConnectionType: " + getUsbConnectionType());
        pw.println("  SystemManager:UsbMassStorageState: " + getUsbMassStorageState());
        pw.println("  SystemManager:UsbNetState: " + getUsbNetStateInternal());
        pw.println("  SystemManager:UsbNetAddresses: " + getUsbNetAddress(331) + ", " + getUsbNetAddress(332));
        pw.println("  SystemManager:UserInactivityTimeout: " + getUserInactivityTimeout());
        // The arguments are passed in the order 2, 0, 1 so that they line up with the labels
        // system, call and notification. When editing, keep each argument next to its own label.
        pw.println("  SystemManager:VibrationIntensity: system: " + getVibrationIntensity(2) + ", call: " + getVibrationIntensity(0) + ", notification: " + getVibrationIntensity(1));
        pw.println("  SystemManager:WifiAutoSwitchState: " + getWifiAutoSwitchState());
        pw.println("  SystemManager:WifiAutoSwitchThreshold: " + getWifiAutoSwitchThreshold());
        pw.println("  SystemManager:WifiAutoSwitchDelay: " + getWifiAutoSwitchDelay());
        pw.println("  SystemManager:WifiHotspotEnabledState: " + getWifiHotspotEnabledState());
        // The two values follow the argument order 1 then 0, with no labels, so the first value
        // printed belongs to argument 1.
        pw.println("  SettingsManager:AirGestureOptionState: " + getAirGestureOptionState(1) + ", " + getAirGestureOptionState(0));
        // The two values follow the argument order 1 then 2, with no labels.
        pw.println("  SettingsManager:BackupRestoreState: " + getBackupRestoreState(1) + ", " + getBackupRestoreState(2));
        pw.println("  SettingsManager:EthernetState: " + getEthernetStateInternal());
        pw.println("  SettingsManager:EthernetConfigurationType: " + getEthernetConfigurationType());
        pw.println("  SettingsManager:LTESettingState: " + getLTESettingState());
        // The value is printed as eight zero-padded hex digits. For example, 5 prints as
        // 0x00000005, and -1 prints as 0xFFFFFFFF.
        pw.println("  SettingsManager:SettingsHiddenState: " + String.format("0x%08X", new Object[]{Integer.valueOf(getSettingsHiddenState())}));
        pw.println("  SettingsManager:WifiFrequencyBand: " + getWifiFrequencyBand());
        pw.println("  DexManager:DexScreenTimeout: " + getDexScreenTimeout());
        pw.println("  DexManager:DexHomeAlignment: " + getDexHomeAlignment());
        List foregroundModePackageList = getDexForegroundModePackageList();
        if (foregroundModePackageList == null) {
            pw.println("  DexManager:ForegroundModePackageList is null");
        } else {
            pw.println("  DexManager:ForegroundModePackageList: " + foregroundModePackageList);
        }
        pw.println("  DexManager:DexAutoOpenLastAppAllowed: " + isDexAutoOpenLastAppAllowed());
        pw.println("  DexManager:HDMIAutoEnterState: " + getDexHDMIAutoEnterState());
        pw.println("  DexManager:ShowIMEWithHardKeyboard: " + getShowIMEWithHardKeyboard());
    }
}
