package com.samsung.android.knox.custom;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.ParcelFileDescriptor;

/**
 * Binder interface of the knox custom service ("knoxcustom", KnoxCustomManagerService): the
 * device customisation calls an admin makes through the knox custom SDK. Setters return 0 or a
 * negative error code.
 */
public interface IKnoxCustomManager extends IInterface {
    int addAutoCallNumber(String number, int delay, int answerMode) throws RemoteException;

    int addDexShortcut(int page, int position, ComponentName activity) throws RemoteException;

    int addDexURLShortcut(int page, int position, String name, String urlLink, ComponentName component) throws RemoteException;

    int addDexURLShortcutExtend(int page, int position, String name, String urlLink, String imagePath, ComponentName component, ParcelFileDescriptor image) throws RemoteException;

    int addPackagesToUltraPowerSaving(List<String> packages) throws RemoteException;

    int addShortcut(int screen, int cellX, int cellY, String fullComponent) throws RemoteException;

    int addShortcutToHomeScreen(ShortcutItem item) throws RemoteException;

    int addWidget(int screenId, int cellX, int cellY, int spanX, int spanY, String pkgName) throws RemoteException;

    int addWidgetToHomeScreen(WidgetItem item) throws RemoteException;

    int allowDexAutoOpenLastApp(int useLastApp) throws RemoteException;

    boolean checkEnterprisePermission(String permission) throws RemoteException;

    int clearAnimation(int anim) throws RemoteException;

    int clearDexLoadingLogo() throws RemoteException;

    int deleteHomeScreenPage(int index) throws RemoteException;

    int dialEmergencyNumber(String phoneNumber) throws RemoteException;

    boolean getDisplayMirroringState() throws RemoteException;

    boolean getInfraredState() throws RemoteException;

    String getFavoriteApp(int favoriteID) throws RemoteException;

    int getAutoCallNumberDelay(String phoneNumber) throws RemoteException;

    int getAutoCallNumberAnswerMode(String phoneNumber) throws RemoteException;

    int getAutoCallPickupState() throws RemoteException;

    int getForceAutoShutDownState() throws RemoteException;

    boolean getChargingLEDState() throws RemoteException;

    boolean getDeviceSpeakerEnabledState() throws RemoteException;

    boolean getAppBlockDownloadState() throws RemoteException;

    List<String> getAppBlockDownloadNamespaces() throws RemoteException;

    List<String> getAutoCallNumberList() throws RemoteException;

    boolean getAirGestureOptionState(int gestureCommand) throws RemoteException;

    int getCallScreenDisabledItems() throws RemoteException;

    int getDexScreenTimeout() throws RemoteException;

    int getDexHomeAlignment() throws RemoteException;

    int getDexHDMIAutoEnterState() throws RemoteException;

    int getHardKeyIntentMode() throws RemoteException;

    boolean getHardKeyIntentState() throws RemoteException;

    int getHomeScreenMode() throws RemoteException;

    String getHomeActivity() throws RemoteException;

    String getExitUI(int packageOrClass) throws RemoteException;

    boolean getGearNotificationState() throws RemoteException;

    boolean getBackupRestoreState(int type) throws RemoteException;

    int getFavoriteAppsMaxCount() throws RemoteException;

    int getHideNotificationMessages() throws RemoteException;

    int getForceAutoStartUpState() throws RemoteException;

    boolean getInputMethodRestrictionState() throws RemoteException;

    int getAccessibilitySettingsItems() throws RemoteException;

    int getAppsButtonState() throws RemoteException;

    int getEthernetConfigurationType() throws RemoteException;

    boolean getExtendedCallInfoState() throws RemoteException;

    StatusbarIconItem getBatteryLevelColourItem() throws RemoteException;

    boolean getAutoRotationState() throws RemoteException;

    boolean getChargerConnectionSoundEnabledState() throws RemoteException;

    boolean getEthernetState() throws RemoteException;

    List<String> getDexForegroundModePackageList() throws RemoteException;

    int getKeyboardMode() throws RemoteException;

    boolean getKeyboardModeOverriden(int paramMode) throws RemoteException;

    boolean getLTESettingState() throws RemoteException;

    boolean getLcdBacklightState() throws RemoteException;

    String getLoadingLogoPath() throws RemoteException;

    int getLockScreenHiddenItems() throws RemoteException;

    int getLockScreenOverrideMode() throws RemoteException;

    String getLockScreenShortcut(int position) throws RemoteException;

    String getMacAddress() throws RemoteException;

    int getMobileNetworkType() throws RemoteException;

    boolean getMotionControlState(int motionCtrlType) throws RemoteException;

    boolean getPackageVerifierState() throws RemoteException;

    List<PowerItem> getPowerDialogCustomItems() throws RemoteException;

    boolean getPowerDialogCustomItemsState() throws RemoteException;

    int getPowerDialogItems() throws RemoteException;

    int getPowerDialogOptionMode() throws RemoteException;

    boolean getPowerMenuLockedState() throws RemoteException;

    int getPowerSavingMode() throws RemoteException;

    boolean getProKioskState() throws RemoteException;

    boolean getProKioskNotificationMessagesState() throws RemoteException;

    List<PowerItem> getProKioskPowerDialogCustomItems() throws RemoteException;

    boolean getProKioskPowerDialogCustomItemsState() throws RemoteException;

    int getProKioskStatusBarMode() throws RemoteException;

    boolean getProKioskStatusBarClockState() throws RemoteException;

    boolean getProKioskStatusBarIconsState() throws RemoteException;

    String getProKioskString(int type) throws RemoteException;

    boolean getProKioskUsbMassStorageState() throws RemoteException;

    String getProKioskUsbNetAddress(int type) throws RemoteException;

    boolean getProKioskUsbNetState() throws RemoteException;

    int getQuickPanelButtons() throws RemoteException;

    int getQuickPanelEditMode() throws RemoteException;

    String getQuickPanelItems() throws RemoteException;

    String getRecentLongPressActivity() throws RemoteException;

    int getRecentLongPressMode() throws RemoteException;

    boolean getScreenOffOnHomeLongPressState() throws RemoteException;

    boolean getScreenOffOnStatusBarDoubleTapState() throws RemoteException;

    int getScreenTimeout() throws RemoteException;

    boolean getScreenWakeupOnPowerState() throws RemoteException;

    int getSensorDisabled() throws RemoteException;

    String getSerialNumber() throws RemoteException;

    int getSettingsEnabledItems() throws RemoteException;

    int getSettingsHiddenState() throws RemoteException;

    int getShowIMEWithHardKeyboard() throws RemoteException;

    boolean getStatusBarClockState() throws RemoteException;

    boolean getStatusBarIconsState() throws RemoteException;

    int getStatusBarMode() throws RemoteException;

    boolean getStatusBarNotificationsState() throws RemoteException;

    String getStatusBarText() throws RemoteException;

    int getStatusBarTextScrollWidth() throws RemoteException;

    int getStatusBarTextSize() throws RemoteException;

    int getStatusBarTextStyle() throws RemoteException;

    int getSystemSoundsEnabledState() throws RemoteException;

    boolean getToastEnabledState() throws RemoteException;

    int getToastGravity() throws RemoteException;

    boolean getToastGravityEnabledState() throws RemoteException;

    int getToastGravityXOffset() throws RemoteException;

    int getToastGravityYOffset() throws RemoteException;

    boolean getToastShowPackageNameState() throws RemoteException;

    boolean getTorchOnVolumeButtonsState() throws RemoteException;

    List<String> getUltraPowerSavingPackages() throws RemoteException;

    boolean getUnlockSimOnBootState() throws RemoteException;

    String getUnlockSimPin() throws RemoteException;

    int getUsbConnectionType() throws RemoteException;

    boolean getUsbMassStorageState() throws RemoteException;

    String getUsbNetAddress(int addressType) throws RemoteException;

    boolean getUsbNetState() throws RemoteException;

    int getUserInactivityTimeout() throws RemoteException;

    int getVibrationIntensity(int definition) throws RemoteException;

    boolean getVolumeButtonRotationState() throws RemoteException;

    int getVolumeControlStream() throws RemoteException;

    boolean getVolumeKeyAppState() throws RemoteException;

    List<String> getVolumeKeyAppsList() throws RemoteException;

    boolean getVolumePanelEnabledState() throws RemoteException;

    int getWifiAutoSwitchDelay() throws RemoteException;

    boolean getWifiAutoSwitchState() throws RemoteException;

    int getWifiAutoSwitchThreshold() throws RemoteException;

    boolean getWifiConnectionMonitorState() throws RemoteException;

    int getWifiFrequencyBand() throws RemoteException;

    int getWifiHotspotEnabledState() throws RemoteException;

    boolean getWifiState() throws RemoteException;

    int getZeroPageState() throws RemoteException;

    int isDexAutoOpenLastAppAllowed() throws RemoteException;

    int powerOff() throws RemoteException;

    boolean registerSystemUiCallback(IKnoxCustomManagerSystemUiCallback callback) throws RemoteException;

    int removeAutoCallNumber(String number) throws RemoteException;

    int removeDexShortcut(ComponentName compName) throws RemoteException;

    int removeDexURLShortcut(String uri, ComponentName compName) throws RemoteException;

    int removeFavoriteApp(int order) throws RemoteException;

    int removeKnoxCustomShortcutsFromHomeScreen() throws RemoteException;

    int removeLockScreen() throws RemoteException;

    int removePackagesFromUltraPowerSaving(List<String> packageList) throws RemoteException;

    int removeShortcut(String packageName) throws RemoteException;

    int removeShortcutFromHomeScreen(int type, String label, int screenType) throws RemoteException;

    int removeWidget(String packageName) throws RemoteException;

    int removeWidgetFromHomeScreen(String packageName, int appWidgetId, int screenType, Intent target) throws RemoteException;

    int sendDtmfTone(char c, int duration) throws RemoteException;

    int setAccessibilitySettingsItems(int state, int types) throws RemoteException;

    int setAdbState(boolean enabled) throws RemoteException;

    int setAirGestureOptionState(int id, boolean enabled) throws RemoteException;

    int setAppBlockDownloadNamespaces(List<String> namespaces) throws RemoteException;

    int setAppBlockDownloadState(boolean state) throws RemoteException;

    int setAppsButtonState(int state) throws RemoteException;

    int setAudioVolume(int type, int value) throws RemoteException;

    int setAutoCallPickupState(int state) throws RemoteException;

    int setAutoRotationState(boolean enabled, int state) throws RemoteException;

    int setBackupRestoreState(int type, boolean enabled) throws RemoteException;

    int setBatteryLevelColourItem(StatusbarIconItem item) throws RemoteException;

    int setBluetoothState(boolean enabled) throws RemoteException;

    int setBootingAnimation(ParcelFileDescriptor bootAnimationDescriptor, ParcelFileDescriptor bootAnimationLoopDescriptor, ParcelFileDescriptor bootAnimationSoundDescriptor, int bootingDelayTimeInmilliseconds) throws RemoteException;

    int setBrightness(int brightness) throws RemoteException;

    int setBrowserHomepage(String url) throws RemoteException;

    int setCallScreenDisabledItems(boolean enabled, int settingsType) throws RemoteException;

    int setChargerConnectionSoundEnabledState(boolean enabled) throws RemoteException;

    int setChargingLEDState(boolean state) throws RemoteException;

    int setCpuPowerSavingState(boolean state) throws RemoteException;

    int setDeveloperOptionsHidden() throws RemoteException;

    int setDeviceSpeakerEnabledState(boolean isEnabled) throws RemoteException;

    int setDexForegroundModePackageList(int addMode, List<String> packageList) throws RemoteException;

    int setDexHDMIAutoEnterState(int DexHDMIAutoEnter) throws RemoteException;

    int setDexHomeAlignment(int alignment) throws RemoteException;

    int setDexLoadingLogo(ParcelFileDescriptor loadingLogoDescriptor) throws RemoteException;

    int setDexScreenTimeout(int seconds) throws RemoteException;

    int setDisplayMirroringState(boolean state) throws RemoteException;

    int setEthernetConfiguration(int opMode, String ipAddr, String netmask, String dns, String route) throws RemoteException;

    int setEthernetState(boolean enable) throws RemoteException;

    int setExitUI(String packageName, String serviceName) throws RemoteException;

    int setExtendedCallInfoState(boolean mode) throws RemoteException;

    int setFavoriteApp(String appID, int index) throws RemoteException;

    int setFlightModeState(int state) throws RemoteException;

    int setForceAutoShutDownState(int state) throws RemoteException;

    int setForceAutoStartUpState(int state) throws RemoteException;

    int setGearNotificationState(boolean state) throws RemoteException;

    int setGpsState(boolean state) throws RemoteException;

    int setHardKeyIntentMode(int state) throws RemoteException;

    int setHardKeyIntentState(boolean state) throws RemoteException;

    int setHideNotificationMessages(int messages) throws RemoteException;

    int setHomeActivity(String activity) throws RemoteException;

    int setHomeScreenMode(int mode) throws RemoteException;

    int setInfraredState(boolean state) throws RemoteException;

    int setLcdBacklightState(boolean lcdBacklightOffState) throws RemoteException;

    int setKeyboardMode(int keyboardMode) throws RemoteException;

    boolean setKnoxCustomQSTileList(String tileList) throws RemoteException;

    int setLTESettingState(boolean ltestate) throws RemoteException;

    int setInputMethod(String inputMethod, boolean makeAvailable) throws RemoteException;

    int setInputMethodRestrictionState(boolean enable) throws RemoteException;

    int setLockScreenHiddenItems(boolean toHide, int features) throws RemoteException;

    int setLockScreenOverrideMode(int enabled) throws RemoteException;

    int setLockScreenShortcut(int position, String shortcut) throws RemoteException;

    int setLockscreenWallpaper(String path, int sim) throws RemoteException;

    int setMobileDataState(boolean enableState) throws RemoteException;

    int setMobileDataRoamingState(boolean enableState) throws RemoteException;

    int setPowerSavingMode(int mode) throws RemoteException;

    int setMotionControlState(int key, boolean value) throws RemoteException;

    int setPackageVerifierState(boolean control) throws RemoteException;

    int setMultiWindowState(boolean control) throws RemoteException;

    int setMobileNetworkType(int networkType) throws RemoteException;

    int setPassCode(String oldPassCode, String newPassCode) throws RemoteException;

    int setPowerDialogCustomItems(List<PowerItem> items) throws RemoteException;

    int setPowerDialogCustomItemsState(boolean state) throws RemoteException;

    int setPowerDialogItems(int items) throws RemoteException;

    int setPowerDialogOptionMode(int mode) throws RemoteException;

    int setPowerMenuLockedState(boolean state) throws RemoteException;

    int setProKioskNotificationMessagesState(boolean show) throws RemoteException;

    int setProKioskPowerDialogCustomItems(List<PowerItem> powerDialogCustomItems) throws RemoteException;

    int setProKioskPowerDialogCustomItemsState(boolean enable) throws RemoteException;

    int setProKioskState(boolean state, String pkg) throws RemoteException;

    int setProKioskStatusBarClockState(boolean state) throws RemoteException;

    int setProKioskStatusBarIconsState(boolean isHide) throws RemoteException;

    int setProKioskStatusBarMode(int statusBarColor) throws RemoteException;

    int setProKioskString(int type, String val) throws RemoteException;

    int setProKioskUsbMassStorageState(boolean enable) throws RemoteException;

    int setProKioskUsbNetAddresses(String ipAddress, String netmask) throws RemoteException;

    int setProKioskUsbNetState(boolean enable) throws RemoteException;

    int setQuickPanelButtons(int buttons) throws RemoteException;

    int setQuickPanelEditMode(int state) throws RemoteException;

    int setQuickPanelItems(String enabledList) throws RemoteException;

    int setRecentLongPressActivity(String pkg) throws RemoteException;

    int setRecentLongPressMode(int mode) throws RemoteException;

    int setScreenOffOnHomeLongPressState(boolean isEnabled) throws RemoteException;

    int setScreenOffOnStatusBarDoubleTapState(boolean isEnabled) throws RemoteException;

    int setScreenPowerSavingState(boolean enable) throws RemoteException;

    int setScreenTimeout(int timeout) throws RemoteException;

    int setScreenWakeupOnPowerState(boolean enabled) throws RemoteException;

    int setSensorDisabled(boolean disabled, int sensor) throws RemoteException;

    int setSettingsEnabledItems(boolean enabled, int navigation) throws RemoteException;

    int setSettingsHiddenState(boolean hidden, int settingsType) throws RemoteException;

    int setShowIMEWithHardKeyboard(int enabled) throws RemoteException;

    int setShuttingDownAnimation(ParcelFileDescriptor animationFd, ParcelFileDescriptor soundFd) throws RemoteException;

    int setStatusBarClockState(boolean enabled) throws RemoteException;

    int setStatusBarIconsState(boolean enabled) throws RemoteException;

    int setStatusBarMode(int mode) throws RemoteException;

    int setStatusBarNotificationsState(boolean enabled) throws RemoteException;

    int setStatusBarText(String text, int color, int size) throws RemoteException;

    int setStatusBarTextScrollWidth(String text, int color, int size, int period) throws RemoteException;

    int setStayAwakeState(boolean enabled) throws RemoteException;

    int setSystemLocale(String language, String country) throws RemoteException;

    int setSystemRingtone(int ringtoneType, String ringtoneTitle) throws RemoteException;

    int setSystemSoundsEnabledState(int enablePolicy, int soundFilter) throws RemoteException;

    int setSystemSoundsSilent() throws RemoteException;

    int setToastEnabledState(boolean enabledState) throws RemoteException;

    int setToastGravity(int gravity, int xOffset, int yOffset) throws RemoteException;

    int setToastGravityEnabledState(boolean enabledState) throws RemoteException;

    int setToastShowPackageNameState(boolean enabled) throws RemoteException;

    int setTorchOnVolumeButtonsState(boolean enabledState) throws RemoteException;

    int setUnlockSimOnBootState(boolean state) throws RemoteException;

    int setUnlockSimPin(String pin) throws RemoteException;

    int setUsbConnectionType(int connectionType) throws RemoteException;

    int setUsbDeviceDefaultPackage(UsbDevice device, String packageName, int applicationUid) throws RemoteException;

    int setUsbMassStorageState(boolean enable) throws RemoteException;

    int setUsbNetAddresses(String address, String gateway) throws RemoteException;

    int setUsbNetState(boolean enableUsbTethering) throws RemoteException;

    int setUserInactivityTimeout(int timeout) throws RemoteException;

    int setVibrationIntensity(int feedbackType, int intensity) throws RemoteException;

    int setVolumeButtonRotationState(boolean enabledState) throws RemoteException;

    int setVolumeControlStream(int streamType) throws RemoteException;

    int setVolumeKeyAppState(boolean appstate) throws RemoteException;

    int setVolumeKeyAppsList(List<String> package_names) throws RemoteException;

    int setVolumePanelEnabledState(boolean state) throws RemoteException;

    int setWifiAutoSwitchDelay(int delay) throws RemoteException;

    int setWifiAutoSwitchState(boolean state) throws RemoteException;

    int setWifiAutoSwitchThreshold(int threshold) throws RemoteException;

    int setWifiConnectionMonitorState(boolean state) throws RemoteException;

    int setWifiFrequencyBand(int band) throws RemoteException;

    int setWifiHotspotEnabledState(int state) throws RemoteException;

    int setWifiState(boolean enable, String ssid, String password) throws RemoteException;

    int setWifiStateEap(boolean enable, String ssid, String identity, String password) throws RemoteException;

    int setZeroPageState(int state) throws RemoteException;

    int startProKioskMode(String premiumHomeActivity, String pinCode) throws RemoteException;

    boolean stayInDexForegroundMode(ComponentName componentName) throws RemoteException;

    int stopProKioskMode(String password) throws RemoteException;

    public static abstract class Stub extends Binder implements IKnoxCustomManager {
        private static final String DESCRIPTOR = "com.samsung.android.knox.custom.IKnoxCustomManager";
        static final int TRANSACTION_addAutoCallNumber = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_addDexShortcut = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_addDexURLShortcut = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_addDexURLShortcutExtend = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_addPackagesToUltraPowerSaving = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_addShortcut = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_addShortcutToHomeScreen = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_addWidget = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_addWidgetToHomeScreen = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_allowDexAutoOpenLastApp = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_checkEnterprisePermission = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_clearAnimation = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_clearDexLoadingLogo = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_deleteHomeScreenPage = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_dialEmergencyNumber = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getDisplayMirroringState = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getInfraredState = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getFavoriteApp = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getAutoCallNumberDelay = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getAutoCallNumberAnswerMode = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getAutoCallPickupState = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getForceAutoShutDownState = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_getChargingLEDState = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getDeviceSpeakerEnabledState = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_getAppBlockDownloadState = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_getAppBlockDownloadNamespaces = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_getAutoCallNumberList = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_getAirGestureOptionState = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_getCallScreenDisabledItems = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_getDexScreenTimeout = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_getDexHomeAlignment = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_getDexHDMIAutoEnterState = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_getHardKeyIntentMode = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_getHardKeyIntentState = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_getHomeScreenMode = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_getHomeActivity = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_getExitUI = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_getGearNotificationState = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_getBackupRestoreState = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_getFavoriteAppsMaxCount = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_getHideNotificationMessages = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_getForceAutoStartUpState = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_getInputMethodRestrictionState = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_getAccessibilitySettingsItems = IBinder.FIRST_CALL_TRANSACTION + 43;
        static final int TRANSACTION_getAppsButtonState = IBinder.FIRST_CALL_TRANSACTION + 44;
        static final int TRANSACTION_getEthernetConfigurationType = IBinder.FIRST_CALL_TRANSACTION + 45;
        static final int TRANSACTION_getExtendedCallInfoState = IBinder.FIRST_CALL_TRANSACTION + 46;
        static final int TRANSACTION_getBatteryLevelColourItem = IBinder.FIRST_CALL_TRANSACTION + 47;
        static final int TRANSACTION_getAutoRotationState = IBinder.FIRST_CALL_TRANSACTION + 48;
        static final int TRANSACTION_getChargerConnectionSoundEnabledState = IBinder.FIRST_CALL_TRANSACTION + 49;
        static final int TRANSACTION_getEthernetState = IBinder.FIRST_CALL_TRANSACTION + 50;
        static final int TRANSACTION_getDexForegroundModePackageList = IBinder.FIRST_CALL_TRANSACTION + 51;
        static final int TRANSACTION_getKeyboardMode = IBinder.FIRST_CALL_TRANSACTION + 52;
        static final int TRANSACTION_getKeyboardModeOverriden = IBinder.FIRST_CALL_TRANSACTION + 53;
        static final int TRANSACTION_getLTESettingState = IBinder.FIRST_CALL_TRANSACTION + 54;
        static final int TRANSACTION_getLcdBacklightState = IBinder.FIRST_CALL_TRANSACTION + 55;
        static final int TRANSACTION_getLoadingLogoPath = IBinder.FIRST_CALL_TRANSACTION + 56;
        static final int TRANSACTION_getLockScreenHiddenItems = IBinder.FIRST_CALL_TRANSACTION + 57;
        static final int TRANSACTION_getLockScreenOverrideMode = IBinder.FIRST_CALL_TRANSACTION + 58;
        static final int TRANSACTION_getLockScreenShortcut = IBinder.FIRST_CALL_TRANSACTION + 59;
        static final int TRANSACTION_getMacAddress = IBinder.FIRST_CALL_TRANSACTION + 60;
        static final int TRANSACTION_getMobileNetworkType = IBinder.FIRST_CALL_TRANSACTION + 61;
        static final int TRANSACTION_getMotionControlState = IBinder.FIRST_CALL_TRANSACTION + 62;
        static final int TRANSACTION_getPackageVerifierState = IBinder.FIRST_CALL_TRANSACTION + 63;
        static final int TRANSACTION_getPowerDialogCustomItems = IBinder.FIRST_CALL_TRANSACTION + 64;
        static final int TRANSACTION_getPowerDialogCustomItemsState = IBinder.FIRST_CALL_TRANSACTION + 65;
        static final int TRANSACTION_getPowerDialogItems = IBinder.FIRST_CALL_TRANSACTION + 66;
        static final int TRANSACTION_getPowerDialogOptionMode = IBinder.FIRST_CALL_TRANSACTION + 67;
        static final int TRANSACTION_getPowerMenuLockedState = IBinder.FIRST_CALL_TRANSACTION + 68;
        static final int TRANSACTION_getPowerSavingMode = IBinder.FIRST_CALL_TRANSACTION + 69;
        static final int TRANSACTION_getProKioskState = IBinder.FIRST_CALL_TRANSACTION + 70;
        static final int TRANSACTION_getProKioskNotificationMessagesState = IBinder.FIRST_CALL_TRANSACTION + 71;
        static final int TRANSACTION_getProKioskPowerDialogCustomItems = IBinder.FIRST_CALL_TRANSACTION + 72;
        static final int TRANSACTION_getProKioskPowerDialogCustomItemsState = IBinder.FIRST_CALL_TRANSACTION + 73;
        static final int TRANSACTION_getProKioskStatusBarMode = IBinder.FIRST_CALL_TRANSACTION + 74;
        static final int TRANSACTION_getProKioskStatusBarClockState = IBinder.FIRST_CALL_TRANSACTION + 75;
        static final int TRANSACTION_getProKioskStatusBarIconsState = IBinder.FIRST_CALL_TRANSACTION + 76;
        static final int TRANSACTION_getProKioskString = IBinder.FIRST_CALL_TRANSACTION + 77;
        static final int TRANSACTION_getProKioskUsbMassStorageState = IBinder.FIRST_CALL_TRANSACTION + 78;
        static final int TRANSACTION_getProKioskUsbNetAddress = IBinder.FIRST_CALL_TRANSACTION + 79;
        static final int TRANSACTION_getProKioskUsbNetState = IBinder.FIRST_CALL_TRANSACTION + 80;
        static final int TRANSACTION_getQuickPanelButtons = IBinder.FIRST_CALL_TRANSACTION + 81;
        static final int TRANSACTION_getQuickPanelEditMode = IBinder.FIRST_CALL_TRANSACTION + 82;
        static final int TRANSACTION_getQuickPanelItems = IBinder.FIRST_CALL_TRANSACTION + 83;
        static final int TRANSACTION_getRecentLongPressActivity = IBinder.FIRST_CALL_TRANSACTION + 84;
        static final int TRANSACTION_getRecentLongPressMode = IBinder.FIRST_CALL_TRANSACTION + 85;
        static final int TRANSACTION_getScreenOffOnHomeLongPressState = IBinder.FIRST_CALL_TRANSACTION + 86;
        static final int TRANSACTION_getScreenOffOnStatusBarDoubleTapState = IBinder.FIRST_CALL_TRANSACTION + 87;
        static final int TRANSACTION_getScreenTimeout = IBinder.FIRST_CALL_TRANSACTION + 88;
        static final int TRANSACTION_getScreenWakeupOnPowerState = IBinder.FIRST_CALL_TRANSACTION + 89;
        static final int TRANSACTION_getSensorDisabled = IBinder.FIRST_CALL_TRANSACTION + 90;
        static final int TRANSACTION_getSerialNumber = IBinder.FIRST_CALL_TRANSACTION + 91;
        static final int TRANSACTION_getSettingsEnabledItems = IBinder.FIRST_CALL_TRANSACTION + 92;
        static final int TRANSACTION_getSettingsHiddenState = IBinder.FIRST_CALL_TRANSACTION + 93;
        static final int TRANSACTION_getShowIMEWithHardKeyboard = IBinder.FIRST_CALL_TRANSACTION + 94;
        static final int TRANSACTION_getStatusBarClockState = IBinder.FIRST_CALL_TRANSACTION + 95;
        static final int TRANSACTION_getStatusBarIconsState = IBinder.FIRST_CALL_TRANSACTION + 96;
        static final int TRANSACTION_getStatusBarMode = IBinder.FIRST_CALL_TRANSACTION + 97;
        static final int TRANSACTION_getStatusBarNotificationsState = IBinder.FIRST_CALL_TRANSACTION + 98;
        static final int TRANSACTION_getStatusBarText = IBinder.FIRST_CALL_TRANSACTION + 99;
        static final int TRANSACTION_getStatusBarTextScrollWidth = IBinder.FIRST_CALL_TRANSACTION + 100;
        static final int TRANSACTION_getStatusBarTextSize = IBinder.FIRST_CALL_TRANSACTION + 101;
        static final int TRANSACTION_getStatusBarTextStyle = IBinder.FIRST_CALL_TRANSACTION + 102;
        static final int TRANSACTION_getSystemSoundsEnabledState = IBinder.FIRST_CALL_TRANSACTION + 103;
        static final int TRANSACTION_getToastEnabledState = IBinder.FIRST_CALL_TRANSACTION + 104;
        static final int TRANSACTION_getToastGravity = IBinder.FIRST_CALL_TRANSACTION + 105;
        static final int TRANSACTION_getToastGravityEnabledState = IBinder.FIRST_CALL_TRANSACTION + 106;
        static final int TRANSACTION_getToastGravityXOffset = IBinder.FIRST_CALL_TRANSACTION + 107;
        static final int TRANSACTION_getToastGravityYOffset = IBinder.FIRST_CALL_TRANSACTION + 108;
        static final int TRANSACTION_getToastShowPackageNameState = IBinder.FIRST_CALL_TRANSACTION + 109;
        static final int TRANSACTION_getTorchOnVolumeButtonsState = IBinder.FIRST_CALL_TRANSACTION + 110;
        static final int TRANSACTION_getUltraPowerSavingPackages = IBinder.FIRST_CALL_TRANSACTION + 111;
        static final int TRANSACTION_getUnlockSimOnBootState = IBinder.FIRST_CALL_TRANSACTION + 112;
        static final int TRANSACTION_getUnlockSimPin = IBinder.FIRST_CALL_TRANSACTION + 113;
        static final int TRANSACTION_getUsbConnectionType = IBinder.FIRST_CALL_TRANSACTION + 114;
        static final int TRANSACTION_getUsbMassStorageState = IBinder.FIRST_CALL_TRANSACTION + 115;
        static final int TRANSACTION_getUsbNetAddress = IBinder.FIRST_CALL_TRANSACTION + 116;
        static final int TRANSACTION_getUsbNetState = IBinder.FIRST_CALL_TRANSACTION + 117;
        static final int TRANSACTION_getUserInactivityTimeout = IBinder.FIRST_CALL_TRANSACTION + 118;
        static final int TRANSACTION_getVibrationIntensity = IBinder.FIRST_CALL_TRANSACTION + 119;
        static final int TRANSACTION_getVolumeButtonRotationState = IBinder.FIRST_CALL_TRANSACTION + 120;
        static final int TRANSACTION_getVolumeControlStream = IBinder.FIRST_CALL_TRANSACTION + 121;
        static final int TRANSACTION_getVolumeKeyAppState = IBinder.FIRST_CALL_TRANSACTION + 122;
        static final int TRANSACTION_getVolumeKeyAppsList = IBinder.FIRST_CALL_TRANSACTION + 123;
        static final int TRANSACTION_getVolumePanelEnabledState = IBinder.FIRST_CALL_TRANSACTION + 124;
        static final int TRANSACTION_getWifiAutoSwitchDelay = IBinder.FIRST_CALL_TRANSACTION + 125;
        static final int TRANSACTION_getWifiAutoSwitchState = IBinder.FIRST_CALL_TRANSACTION + 126;
        static final int TRANSACTION_getWifiAutoSwitchThreshold = IBinder.FIRST_CALL_TRANSACTION + 127;
        static final int TRANSACTION_getWifiConnectionMonitorState = IBinder.FIRST_CALL_TRANSACTION + 128;
        static final int TRANSACTION_getWifiFrequencyBand = IBinder.FIRST_CALL_TRANSACTION + 129;
        static final int TRANSACTION_getWifiHotspotEnabledState = IBinder.FIRST_CALL_TRANSACTION + 130;
        static final int TRANSACTION_getWifiState = IBinder.FIRST_CALL_TRANSACTION + 131;
        static final int TRANSACTION_getZeroPageState = IBinder.FIRST_CALL_TRANSACTION + 132;
        static final int TRANSACTION_isDexAutoOpenLastAppAllowed = IBinder.FIRST_CALL_TRANSACTION + 133;
        static final int TRANSACTION_powerOff = IBinder.FIRST_CALL_TRANSACTION + 134;
        static final int TRANSACTION_registerSystemUiCallback = IBinder.FIRST_CALL_TRANSACTION + 135;
        static final int TRANSACTION_removeAutoCallNumber = IBinder.FIRST_CALL_TRANSACTION + 136;
        static final int TRANSACTION_removeDexShortcut = IBinder.FIRST_CALL_TRANSACTION + 137;
        static final int TRANSACTION_removeDexURLShortcut = IBinder.FIRST_CALL_TRANSACTION + 138;
        static final int TRANSACTION_removeFavoriteApp = IBinder.FIRST_CALL_TRANSACTION + 139;
        static final int TRANSACTION_removeKnoxCustomShortcutsFromHomeScreen = IBinder.FIRST_CALL_TRANSACTION + 140;
        static final int TRANSACTION_removeLockScreen = IBinder.FIRST_CALL_TRANSACTION + 141;
        static final int TRANSACTION_removePackagesFromUltraPowerSaving = IBinder.FIRST_CALL_TRANSACTION + 142;
        static final int TRANSACTION_removeShortcut = IBinder.FIRST_CALL_TRANSACTION + 143;
        static final int TRANSACTION_removeShortcutFromHomeScreen = IBinder.FIRST_CALL_TRANSACTION + 144;
        static final int TRANSACTION_removeWidget = IBinder.FIRST_CALL_TRANSACTION + 145;
        static final int TRANSACTION_removeWidgetFromHomeScreen = IBinder.FIRST_CALL_TRANSACTION + 146;
        static final int TRANSACTION_sendDtmfTone = IBinder.FIRST_CALL_TRANSACTION + 147;
        static final int TRANSACTION_setAccessibilitySettingsItems = IBinder.FIRST_CALL_TRANSACTION + 148;
        static final int TRANSACTION_setAdbState = IBinder.FIRST_CALL_TRANSACTION + 149;
        static final int TRANSACTION_setAirGestureOptionState = IBinder.FIRST_CALL_TRANSACTION + 150;
        static final int TRANSACTION_setAppBlockDownloadNamespaces = IBinder.FIRST_CALL_TRANSACTION + 151;
        static final int TRANSACTION_setAppBlockDownloadState = IBinder.FIRST_CALL_TRANSACTION + 152;
        static final int TRANSACTION_setAppsButtonState = IBinder.FIRST_CALL_TRANSACTION + 153;
        static final int TRANSACTION_setAudioVolume = IBinder.FIRST_CALL_TRANSACTION + 154;
        static final int TRANSACTION_setAutoCallPickupState = IBinder.FIRST_CALL_TRANSACTION + 155;
        static final int TRANSACTION_setAutoRotationState = IBinder.FIRST_CALL_TRANSACTION + 156;
        static final int TRANSACTION_setBackupRestoreState = IBinder.FIRST_CALL_TRANSACTION + 157;
        static final int TRANSACTION_setBatteryLevelColourItem = IBinder.FIRST_CALL_TRANSACTION + 158;
        static final int TRANSACTION_setBluetoothState = IBinder.FIRST_CALL_TRANSACTION + 159;
        static final int TRANSACTION_setBootingAnimation = IBinder.FIRST_CALL_TRANSACTION + 160;
        static final int TRANSACTION_setBrightness = IBinder.FIRST_CALL_TRANSACTION + 161;
        static final int TRANSACTION_setBrowserHomepage = IBinder.FIRST_CALL_TRANSACTION + 162;
        static final int TRANSACTION_setCallScreenDisabledItems = IBinder.FIRST_CALL_TRANSACTION + 163;
        static final int TRANSACTION_setChargerConnectionSoundEnabledState = IBinder.FIRST_CALL_TRANSACTION + 164;
        static final int TRANSACTION_setChargingLEDState = IBinder.FIRST_CALL_TRANSACTION + 165;
        static final int TRANSACTION_setCpuPowerSavingState = IBinder.FIRST_CALL_TRANSACTION + 166;
        static final int TRANSACTION_setDeveloperOptionsHidden = IBinder.FIRST_CALL_TRANSACTION + 167;
        static final int TRANSACTION_setDeviceSpeakerEnabledState = IBinder.FIRST_CALL_TRANSACTION + 168;
        static final int TRANSACTION_setDexForegroundModePackageList = IBinder.FIRST_CALL_TRANSACTION + 169;
        static final int TRANSACTION_setDexHDMIAutoEnterState = IBinder.FIRST_CALL_TRANSACTION + 170;
        static final int TRANSACTION_setDexHomeAlignment = IBinder.FIRST_CALL_TRANSACTION + 171;
        static final int TRANSACTION_setDexLoadingLogo = IBinder.FIRST_CALL_TRANSACTION + 172;
        static final int TRANSACTION_setDexScreenTimeout = IBinder.FIRST_CALL_TRANSACTION + 173;
        static final int TRANSACTION_setDisplayMirroringState = IBinder.FIRST_CALL_TRANSACTION + 174;
        static final int TRANSACTION_setEthernetConfiguration = IBinder.FIRST_CALL_TRANSACTION + 175;
        static final int TRANSACTION_setEthernetState = IBinder.FIRST_CALL_TRANSACTION + 176;
        static final int TRANSACTION_setExitUI = IBinder.FIRST_CALL_TRANSACTION + 177;
        static final int TRANSACTION_setExtendedCallInfoState = IBinder.FIRST_CALL_TRANSACTION + 178;
        static final int TRANSACTION_setFavoriteApp = IBinder.FIRST_CALL_TRANSACTION + 179;
        static final int TRANSACTION_setFlightModeState = IBinder.FIRST_CALL_TRANSACTION + 180;
        static final int TRANSACTION_setForceAutoShutDownState = IBinder.FIRST_CALL_TRANSACTION + 181;
        static final int TRANSACTION_setForceAutoStartUpState = IBinder.FIRST_CALL_TRANSACTION + 182;
        static final int TRANSACTION_setGearNotificationState = IBinder.FIRST_CALL_TRANSACTION + 183;
        static final int TRANSACTION_setGpsState = IBinder.FIRST_CALL_TRANSACTION + 184;
        static final int TRANSACTION_setHardKeyIntentMode = IBinder.FIRST_CALL_TRANSACTION + 185;
        static final int TRANSACTION_setHardKeyIntentState = IBinder.FIRST_CALL_TRANSACTION + 186;
        static final int TRANSACTION_setHideNotificationMessages = IBinder.FIRST_CALL_TRANSACTION + 187;
        static final int TRANSACTION_setHomeActivity = IBinder.FIRST_CALL_TRANSACTION + 188;
        static final int TRANSACTION_setHomeScreenMode = IBinder.FIRST_CALL_TRANSACTION + 189;
        static final int TRANSACTION_setInfraredState = IBinder.FIRST_CALL_TRANSACTION + 190;
        static final int TRANSACTION_setLcdBacklightState = IBinder.FIRST_CALL_TRANSACTION + 191;
        static final int TRANSACTION_setKeyboardMode = IBinder.FIRST_CALL_TRANSACTION + 192;
        static final int TRANSACTION_setKnoxCustomQSTileList = IBinder.FIRST_CALL_TRANSACTION + 193;
        static final int TRANSACTION_setLTESettingState = IBinder.FIRST_CALL_TRANSACTION + 194;
        static final int TRANSACTION_setInputMethod = IBinder.FIRST_CALL_TRANSACTION + 195;
        static final int TRANSACTION_setInputMethodRestrictionState = IBinder.FIRST_CALL_TRANSACTION + 196;
        static final int TRANSACTION_setLockScreenHiddenItems = IBinder.FIRST_CALL_TRANSACTION + 197;
        static final int TRANSACTION_setLockScreenOverrideMode = IBinder.FIRST_CALL_TRANSACTION + 198;
        static final int TRANSACTION_setLockScreenShortcut = IBinder.FIRST_CALL_TRANSACTION + 199;
        static final int TRANSACTION_setLockscreenWallpaper = IBinder.FIRST_CALL_TRANSACTION + 200;
        static final int TRANSACTION_setMobileDataState = IBinder.FIRST_CALL_TRANSACTION + 201;
        static final int TRANSACTION_setMobileDataRoamingState = IBinder.FIRST_CALL_TRANSACTION + 202;
        static final int TRANSACTION_setPowerSavingMode = IBinder.FIRST_CALL_TRANSACTION + 203;
        static final int TRANSACTION_setMotionControlState = IBinder.FIRST_CALL_TRANSACTION + 204;
        static final int TRANSACTION_setPackageVerifierState = IBinder.FIRST_CALL_TRANSACTION + 205;
        static final int TRANSACTION_setMultiWindowState = IBinder.FIRST_CALL_TRANSACTION + 206;
        static final int TRANSACTION_setMobileNetworkType = IBinder.FIRST_CALL_TRANSACTION + 207;
        static final int TRANSACTION_setPassCode = IBinder.FIRST_CALL_TRANSACTION + 208;
        static final int TRANSACTION_setPowerDialogCustomItems = IBinder.FIRST_CALL_TRANSACTION + 209;
        static final int TRANSACTION_setPowerDialogCustomItemsState = IBinder.FIRST_CALL_TRANSACTION + 210;
        static final int TRANSACTION_setPowerDialogItems = IBinder.FIRST_CALL_TRANSACTION + 211;
        static final int TRANSACTION_setPowerDialogOptionMode = IBinder.FIRST_CALL_TRANSACTION + 212;
        static final int TRANSACTION_setPowerMenuLockedState = IBinder.FIRST_CALL_TRANSACTION + 213;
        static final int TRANSACTION_setProKioskNotificationMessagesState = IBinder.FIRST_CALL_TRANSACTION + 214;
        static final int TRANSACTION_setProKioskPowerDialogCustomItems = IBinder.FIRST_CALL_TRANSACTION + 215;
        static final int TRANSACTION_setProKioskPowerDialogCustomItemsState = IBinder.FIRST_CALL_TRANSACTION + 216;
        static final int TRANSACTION_setProKioskState = IBinder.FIRST_CALL_TRANSACTION + 217;
        static final int TRANSACTION_setProKioskStatusBarClockState = IBinder.FIRST_CALL_TRANSACTION + 218;
        static final int TRANSACTION_setProKioskStatusBarIconsState = IBinder.FIRST_CALL_TRANSACTION + 219;
        static final int TRANSACTION_setProKioskStatusBarMode = IBinder.FIRST_CALL_TRANSACTION + 220;
        static final int TRANSACTION_setProKioskString = IBinder.FIRST_CALL_TRANSACTION + 221;
        static final int TRANSACTION_setProKioskUsbMassStorageState = IBinder.FIRST_CALL_TRANSACTION + 222;
        static final int TRANSACTION_setProKioskUsbNetAddresses = IBinder.FIRST_CALL_TRANSACTION + 223;
        static final int TRANSACTION_setProKioskUsbNetState = IBinder.FIRST_CALL_TRANSACTION + 224;
        static final int TRANSACTION_setQuickPanelButtons = IBinder.FIRST_CALL_TRANSACTION + 225;
        static final int TRANSACTION_setQuickPanelEditMode = IBinder.FIRST_CALL_TRANSACTION + 226;
        static final int TRANSACTION_setQuickPanelItems = IBinder.FIRST_CALL_TRANSACTION + 227;
        static final int TRANSACTION_setRecentLongPressActivity = IBinder.FIRST_CALL_TRANSACTION + 228;
        static final int TRANSACTION_setRecentLongPressMode = IBinder.FIRST_CALL_TRANSACTION + 229;
        static final int TRANSACTION_setScreenOffOnHomeLongPressState = IBinder.FIRST_CALL_TRANSACTION + 230;
        static final int TRANSACTION_setScreenOffOnStatusBarDoubleTapState = IBinder.FIRST_CALL_TRANSACTION + 231;
        static final int TRANSACTION_setScreenPowerSavingState = IBinder.FIRST_CALL_TRANSACTION + 232;
        static final int TRANSACTION_setScreenTimeout = IBinder.FIRST_CALL_TRANSACTION + 233;
        static final int TRANSACTION_setScreenWakeupOnPowerState = IBinder.FIRST_CALL_TRANSACTION + 234;
        static final int TRANSACTION_setSensorDisabled = IBinder.FIRST_CALL_TRANSACTION + 235;
        static final int TRANSACTION_setSettingsEnabledItems = IBinder.FIRST_CALL_TRANSACTION + 236;
        static final int TRANSACTION_setSettingsHiddenState = IBinder.FIRST_CALL_TRANSACTION + 237;
        static final int TRANSACTION_setShowIMEWithHardKeyboard = IBinder.FIRST_CALL_TRANSACTION + 238;
        static final int TRANSACTION_setShuttingDownAnimation = IBinder.FIRST_CALL_TRANSACTION + 239;
        static final int TRANSACTION_setStatusBarClockState = IBinder.FIRST_CALL_TRANSACTION + 240;
        static final int TRANSACTION_setStatusBarIconsState = IBinder.FIRST_CALL_TRANSACTION + 241;
        static final int TRANSACTION_setStatusBarMode = IBinder.FIRST_CALL_TRANSACTION + 242;
        static final int TRANSACTION_setStatusBarNotificationsState = IBinder.FIRST_CALL_TRANSACTION + 243;
        static final int TRANSACTION_setStatusBarText = IBinder.FIRST_CALL_TRANSACTION + 244;
        static final int TRANSACTION_setStatusBarTextScrollWidth = IBinder.FIRST_CALL_TRANSACTION + 245;
        static final int TRANSACTION_setStayAwakeState = IBinder.FIRST_CALL_TRANSACTION + 246;
        static final int TRANSACTION_setSystemLocale = IBinder.FIRST_CALL_TRANSACTION + 247;
        static final int TRANSACTION_setSystemRingtone = IBinder.FIRST_CALL_TRANSACTION + 248;
        static final int TRANSACTION_setSystemSoundsEnabledState = IBinder.FIRST_CALL_TRANSACTION + 249;
        static final int TRANSACTION_setSystemSoundsSilent = IBinder.FIRST_CALL_TRANSACTION + 250;
        static final int TRANSACTION_setToastEnabledState = IBinder.FIRST_CALL_TRANSACTION + 251;
        static final int TRANSACTION_setToastGravity = IBinder.FIRST_CALL_TRANSACTION + 252;
        static final int TRANSACTION_setToastGravityEnabledState = IBinder.FIRST_CALL_TRANSACTION + 253;
        static final int TRANSACTION_setToastShowPackageNameState = IBinder.FIRST_CALL_TRANSACTION + 254;
        static final int TRANSACTION_setTorchOnVolumeButtonsState = IBinder.FIRST_CALL_TRANSACTION + 255;
        static final int TRANSACTION_setUnlockSimOnBootState = IBinder.FIRST_CALL_TRANSACTION + 256;
        static final int TRANSACTION_setUnlockSimPin = IBinder.FIRST_CALL_TRANSACTION + 257;
        static final int TRANSACTION_setUsbConnectionType = IBinder.FIRST_CALL_TRANSACTION + 258;
        static final int TRANSACTION_setUsbDeviceDefaultPackage = IBinder.FIRST_CALL_TRANSACTION + 259;
        static final int TRANSACTION_setUsbMassStorageState = IBinder.FIRST_CALL_TRANSACTION + 260;
        static final int TRANSACTION_setUsbNetAddresses = IBinder.FIRST_CALL_TRANSACTION + 261;
        static final int TRANSACTION_setUsbNetState = IBinder.FIRST_CALL_TRANSACTION + 262;
        static final int TRANSACTION_setUserInactivityTimeout = IBinder.FIRST_CALL_TRANSACTION + 263;
        static final int TRANSACTION_setVibrationIntensity = IBinder.FIRST_CALL_TRANSACTION + 264;
        static final int TRANSACTION_setVolumeButtonRotationState = IBinder.FIRST_CALL_TRANSACTION + 265;
        static final int TRANSACTION_setVolumeControlStream = IBinder.FIRST_CALL_TRANSACTION + 266;
        static final int TRANSACTION_setVolumeKeyAppState = IBinder.FIRST_CALL_TRANSACTION + 267;
        static final int TRANSACTION_setVolumeKeyAppsList = IBinder.FIRST_CALL_TRANSACTION + 268;
        static final int TRANSACTION_setVolumePanelEnabledState = IBinder.FIRST_CALL_TRANSACTION + 269;
        static final int TRANSACTION_setWifiAutoSwitchDelay = IBinder.FIRST_CALL_TRANSACTION + 270;
        static final int TRANSACTION_setWifiAutoSwitchState = IBinder.FIRST_CALL_TRANSACTION + 271;
        static final int TRANSACTION_setWifiAutoSwitchThreshold = IBinder.FIRST_CALL_TRANSACTION + 272;
        static final int TRANSACTION_setWifiConnectionMonitorState = IBinder.FIRST_CALL_TRANSACTION + 273;
        static final int TRANSACTION_setWifiFrequencyBand = IBinder.FIRST_CALL_TRANSACTION + 274;
        static final int TRANSACTION_setWifiHotspotEnabledState = IBinder.FIRST_CALL_TRANSACTION + 275;
        static final int TRANSACTION_setWifiState = IBinder.FIRST_CALL_TRANSACTION + 276;
        static final int TRANSACTION_setWifiStateEap = IBinder.FIRST_CALL_TRANSACTION + 277;
        static final int TRANSACTION_setZeroPageState = IBinder.FIRST_CALL_TRANSACTION + 278;
        static final int TRANSACTION_startProKioskMode = IBinder.FIRST_CALL_TRANSACTION + 279;
        static final int TRANSACTION_stayInDexForegroundMode = IBinder.FIRST_CALL_TRANSACTION + 280;
        static final int TRANSACTION_stopProKioskMode = IBinder.FIRST_CALL_TRANSACTION + 281;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IKnoxCustomManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IKnoxCustomManager) {
                return (IKnoxCustomManager) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_addAutoCallNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    String number = data.readString();
                    int delay = data.readInt();
                    int answerMode = data.readInt();
                    int result = addAutoCallNumber(number, delay, answerMode);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_addDexShortcut: {
                    data.enforceInterface(DESCRIPTOR);
                    int page = data.readInt();
                    int position = data.readInt();
                    ComponentName activity = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int result = addDexShortcut(page, position, activity);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_addDexURLShortcut: {
                    data.enforceInterface(DESCRIPTOR);
                    int page = data.readInt();
                    int position = data.readInt();
                    String name = data.readString();
                    String urlLink = data.readString();
                    ComponentName component = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int result = addDexURLShortcut(page, position, name, urlLink, component);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_addDexURLShortcutExtend: {
                    data.enforceInterface(DESCRIPTOR);
                    int page = data.readInt();
                    int position = data.readInt();
                    String name = data.readString();
                    String urlLink = data.readString();
                    String imagePath = data.readString();
                    ComponentName component = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    ParcelFileDescriptor image = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    int result = addDexURLShortcutExtend(page, position, name, urlLink, imagePath, component, image);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_addPackagesToUltraPowerSaving: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> packages = data.createStringArrayList();
                    int result = addPackagesToUltraPowerSaving(packages);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_addShortcut: {
                    data.enforceInterface(DESCRIPTOR);
                    int screen = data.readInt();
                    int cellX = data.readInt();
                    int cellY = data.readInt();
                    String fullComponent = data.readString();
                    int result = addShortcut(screen, cellX, cellY, fullComponent);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_addShortcutToHomeScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    ShortcutItem item = data.readInt() != 0 ? ShortcutItem.CREATOR.createFromParcel(data) : null;
                    int result = addShortcutToHomeScreen(item);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_addWidget: {
                    data.enforceInterface(DESCRIPTOR);
                    int screenId = data.readInt();
                    int cellX = data.readInt();
                    int cellY = data.readInt();
                    int spanX = data.readInt();
                    int spanY = data.readInt();
                    String pkgName = data.readString();
                    int result = addWidget(screenId, cellX, cellY, spanX, spanY, pkgName);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_addWidgetToHomeScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    WidgetItem item = data.readInt() != 0 ? WidgetItem.CREATOR.createFromParcel(data) : null;
                    int result = addWidgetToHomeScreen(item);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_allowDexAutoOpenLastApp: {
                    data.enforceInterface(DESCRIPTOR);
                    int useLastApp = data.readInt();
                    int result = allowDexAutoOpenLastApp(useLastApp);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_checkEnterprisePermission: {
                    data.enforceInterface(DESCRIPTOR);
                    String permission = data.readString();
                    boolean result = checkEnterprisePermission(permission);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_clearAnimation: {
                    data.enforceInterface(DESCRIPTOR);
                    int anim = data.readInt();
                    int result = clearAnimation(anim);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_clearDexLoadingLogo: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = clearDexLoadingLogo();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_deleteHomeScreenPage: {
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    int result = deleteHomeScreenPage(index);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_dialEmergencyNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    String phoneNumber = data.readString();
                    int result = dialEmergencyNumber(phoneNumber);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getDisplayMirroringState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getDisplayMirroringState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getInfraredState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getInfraredState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getFavoriteApp: {
                    data.enforceInterface(DESCRIPTOR);
                    int favoriteID = data.readInt();
                    String result = getFavoriteApp(favoriteID);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getAutoCallNumberDelay: {
                    data.enforceInterface(DESCRIPTOR);
                    String phoneNumber = data.readString();
                    int result = getAutoCallNumberDelay(phoneNumber);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getAutoCallNumberAnswerMode: {
                    data.enforceInterface(DESCRIPTOR);
                    String phoneNumber = data.readString();
                    int result = getAutoCallNumberAnswerMode(phoneNumber);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getAutoCallPickupState: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getAutoCallPickupState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getForceAutoShutDownState: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getForceAutoShutDownState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getChargingLEDState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getChargingLEDState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getDeviceSpeakerEnabledState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getDeviceSpeakerEnabledState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getAppBlockDownloadState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getAppBlockDownloadState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getAppBlockDownloadNamespaces: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> result = getAppBlockDownloadNamespaces();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getAutoCallNumberList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> result = getAutoCallNumberList();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getAirGestureOptionState: {
                    data.enforceInterface(DESCRIPTOR);
                    int gestureCommand = data.readInt();
                    boolean result = getAirGestureOptionState(gestureCommand);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getCallScreenDisabledItems: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getCallScreenDisabledItems();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getDexScreenTimeout: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getDexScreenTimeout();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getDexHomeAlignment: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getDexHomeAlignment();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getDexHDMIAutoEnterState: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getDexHDMIAutoEnterState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getHardKeyIntentMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getHardKeyIntentMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getHardKeyIntentState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getHardKeyIntentState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getHomeScreenMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getHomeScreenMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getHomeActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getHomeActivity();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getExitUI: {
                    data.enforceInterface(DESCRIPTOR);
                    int packageOrClass = data.readInt();
                    String result = getExitUI(packageOrClass);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getGearNotificationState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getGearNotificationState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getBackupRestoreState: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    boolean result = getBackupRestoreState(type);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getFavoriteAppsMaxCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getFavoriteAppsMaxCount();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getHideNotificationMessages: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getHideNotificationMessages();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getForceAutoStartUpState: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getForceAutoStartUpState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getInputMethodRestrictionState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getInputMethodRestrictionState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getAccessibilitySettingsItems: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getAccessibilitySettingsItems();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getAppsButtonState: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getAppsButtonState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getEthernetConfigurationType: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getEthernetConfigurationType();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getExtendedCallInfoState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getExtendedCallInfoState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getBatteryLevelColourItem: {
                    data.enforceInterface(DESCRIPTOR);
                    StatusbarIconItem result = getBatteryLevelColourItem();
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case TRANSACTION_getAutoRotationState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getAutoRotationState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getChargerConnectionSoundEnabledState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getChargerConnectionSoundEnabledState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getEthernetState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getEthernetState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getDexForegroundModePackageList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> result = getDexForegroundModePackageList();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getKeyboardMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getKeyboardMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getKeyboardModeOverriden: {
                    data.enforceInterface(DESCRIPTOR);
                    int paramMode = data.readInt();
                    boolean result = getKeyboardModeOverriden(paramMode);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getLTESettingState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getLTESettingState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getLcdBacklightState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getLcdBacklightState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getLoadingLogoPath: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getLoadingLogoPath();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getLockScreenHiddenItems: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getLockScreenHiddenItems();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getLockScreenOverrideMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getLockScreenOverrideMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getLockScreenShortcut: {
                    data.enforceInterface(DESCRIPTOR);
                    int position = data.readInt();
                    String result = getLockScreenShortcut(position);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getMacAddress: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getMacAddress();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getMobileNetworkType: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getMobileNetworkType();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getMotionControlState: {
                    data.enforceInterface(DESCRIPTOR);
                    int motionCtrlType = data.readInt();
                    boolean result = getMotionControlState(motionCtrlType);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPackageVerifierState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getPackageVerifierState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPowerDialogCustomItems: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PowerItem> result = getPowerDialogCustomItems();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getPowerDialogCustomItemsState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getPowerDialogCustomItemsState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPowerDialogItems: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPowerDialogItems();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getPowerDialogOptionMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPowerDialogOptionMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getPowerMenuLockedState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getPowerMenuLockedState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPowerSavingMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPowerSavingMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getProKioskState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getProKioskState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getProKioskNotificationMessagesState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getProKioskNotificationMessagesState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getProKioskPowerDialogCustomItems: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PowerItem> result = getProKioskPowerDialogCustomItems();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getProKioskPowerDialogCustomItemsState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getProKioskPowerDialogCustomItemsState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getProKioskStatusBarMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getProKioskStatusBarMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getProKioskStatusBarClockState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getProKioskStatusBarClockState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getProKioskStatusBarIconsState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getProKioskStatusBarIconsState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getProKioskString: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    String result = getProKioskString(type);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getProKioskUsbMassStorageState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getProKioskUsbMassStorageState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getProKioskUsbNetAddress: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    String result = getProKioskUsbNetAddress(type);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getProKioskUsbNetState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getProKioskUsbNetState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getQuickPanelButtons: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getQuickPanelButtons();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getQuickPanelEditMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getQuickPanelEditMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getQuickPanelItems: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getQuickPanelItems();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getRecentLongPressActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getRecentLongPressActivity();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getRecentLongPressMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getRecentLongPressMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getScreenOffOnHomeLongPressState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getScreenOffOnHomeLongPressState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getScreenOffOnStatusBarDoubleTapState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getScreenOffOnStatusBarDoubleTapState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getScreenTimeout: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getScreenTimeout();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getScreenWakeupOnPowerState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getScreenWakeupOnPowerState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getSensorDisabled: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getSensorDisabled();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSerialNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getSerialNumber();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getSettingsEnabledItems: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getSettingsEnabledItems();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSettingsHiddenState: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getSettingsHiddenState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getShowIMEWithHardKeyboard: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getShowIMEWithHardKeyboard();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getStatusBarClockState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getStatusBarClockState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getStatusBarIconsState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getStatusBarIconsState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getStatusBarMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getStatusBarMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getStatusBarNotificationsState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getStatusBarNotificationsState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getStatusBarText: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getStatusBarText();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getStatusBarTextScrollWidth: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getStatusBarTextScrollWidth();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getStatusBarTextSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getStatusBarTextSize();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getStatusBarTextStyle: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getStatusBarTextStyle();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSystemSoundsEnabledState: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getSystemSoundsEnabledState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getToastEnabledState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getToastEnabledState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getToastGravity: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getToastGravity();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getToastGravityEnabledState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getToastGravityEnabledState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getToastGravityXOffset: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getToastGravityXOffset();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getToastGravityYOffset: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getToastGravityYOffset();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getToastShowPackageNameState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getToastShowPackageNameState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getTorchOnVolumeButtonsState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getTorchOnVolumeButtonsState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getUltraPowerSavingPackages: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> result = getUltraPowerSavingPackages();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getUnlockSimOnBootState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getUnlockSimOnBootState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getUnlockSimPin: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getUnlockSimPin();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getUsbConnectionType: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getUsbConnectionType();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getUsbMassStorageState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getUsbMassStorageState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getUsbNetAddress: {
                    data.enforceInterface(DESCRIPTOR);
                    int addressType = data.readInt();
                    String result = getUsbNetAddress(addressType);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getUsbNetState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getUsbNetState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getUserInactivityTimeout: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getUserInactivityTimeout();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getVibrationIntensity: {
                    data.enforceInterface(DESCRIPTOR);
                    int definition = data.readInt();
                    int result = getVibrationIntensity(definition);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getVolumeButtonRotationState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getVolumeButtonRotationState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getVolumeControlStream: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getVolumeControlStream();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getVolumeKeyAppState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getVolumeKeyAppState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getVolumeKeyAppsList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> result = getVolumeKeyAppsList();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getVolumePanelEnabledState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getVolumePanelEnabledState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getWifiAutoSwitchDelay: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getWifiAutoSwitchDelay();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getWifiAutoSwitchState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getWifiAutoSwitchState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getWifiAutoSwitchThreshold: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getWifiAutoSwitchThreshold();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getWifiConnectionMonitorState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getWifiConnectionMonitorState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getWifiFrequencyBand: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getWifiFrequencyBand();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getWifiHotspotEnabledState: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getWifiHotspotEnabledState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getWifiState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getWifiState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getZeroPageState: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getZeroPageState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isDexAutoOpenLastAppAllowed: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = isDexAutoOpenLastAppAllowed();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_powerOff: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = powerOff();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_registerSystemUiCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IKnoxCustomManagerSystemUiCallback callback = IKnoxCustomManagerSystemUiCallback.Stub.asInterface(data.readStrongBinder());
                    boolean result = registerSystemUiCallback(callback);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_removeAutoCallNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    String number = data.readString();
                    int result = removeAutoCallNumber(number);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_removeDexShortcut: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName compName = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int result = removeDexShortcut(compName);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_removeDexURLShortcut: {
                    data.enforceInterface(DESCRIPTOR);
                    String uri = data.readString();
                    ComponentName compName = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int result = removeDexURLShortcut(uri, compName);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_removeFavoriteApp: {
                    data.enforceInterface(DESCRIPTOR);
                    int order = data.readInt();
                    int result = removeFavoriteApp(order);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_removeKnoxCustomShortcutsFromHomeScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = removeKnoxCustomShortcutsFromHomeScreen();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_removeLockScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = removeLockScreen();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_removePackagesFromUltraPowerSaving: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> packageList = data.createStringArrayList();
                    int result = removePackagesFromUltraPowerSaving(packageList);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_removeShortcut: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int result = removeShortcut(packageName);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_removeShortcutFromHomeScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    String label = data.readString();
                    int screenType = data.readInt();
                    int result = removeShortcutFromHomeScreen(type, label, screenType);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_removeWidget: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int result = removeWidget(packageName);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_removeWidgetFromHomeScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int appWidgetId = data.readInt();
                    int screenType = data.readInt();
                    Intent target = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    int result = removeWidgetFromHomeScreen(packageName, appWidgetId, screenType, target);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendDtmfTone: {
                    data.enforceInterface(DESCRIPTOR);
                    char c = (char) data.readInt();
                    int duration = data.readInt();
                    int result = sendDtmfTone(c, duration);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAccessibilitySettingsItems: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    int types = data.readInt();
                    int result = setAccessibilitySettingsItems(state, types);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAdbState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    int result = setAdbState(enabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAirGestureOptionState: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    boolean enabled = data.readInt() != 0;
                    int result = setAirGestureOptionState(id, enabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAppBlockDownloadNamespaces: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> namespaces = data.createStringArrayList();
                    int result = setAppBlockDownloadNamespaces(namespaces);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAppBlockDownloadState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    int result = setAppBlockDownloadState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAppsButtonState: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    int result = setAppsButtonState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAudioVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    int value = data.readInt();
                    int result = setAudioVolume(type, value);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAutoCallPickupState: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    int result = setAutoCallPickupState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAutoRotationState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    int state = data.readInt();
                    int result = setAutoRotationState(enabled, state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setBackupRestoreState: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    boolean enabled = data.readInt() != 0;
                    int result = setBackupRestoreState(type, enabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setBatteryLevelColourItem: {
                    data.enforceInterface(DESCRIPTOR);
                    StatusbarIconItem item = data.readInt() != 0 ? StatusbarIconItem.CREATOR.createFromParcel(data) : null;
                    int result = setBatteryLevelColourItem(item);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setBluetoothState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    int result = setBluetoothState(enabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setBootingAnimation: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor bootAnimationDescriptor = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    ParcelFileDescriptor bootAnimationLoopDescriptor = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    ParcelFileDescriptor bootAnimationSoundDescriptor = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    int bootingDelayTimeInmilliseconds = data.readInt();
                    int result = setBootingAnimation(bootAnimationDescriptor, bootAnimationLoopDescriptor, bootAnimationSoundDescriptor, bootingDelayTimeInmilliseconds);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setBrightness: {
                    data.enforceInterface(DESCRIPTOR);
                    int brightness = data.readInt();
                    int result = setBrightness(brightness);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setBrowserHomepage: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    int result = setBrowserHomepage(url);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setCallScreenDisabledItems: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    int settingsType = data.readInt();
                    int result = setCallScreenDisabledItems(enabled, settingsType);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setChargerConnectionSoundEnabledState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    int result = setChargerConnectionSoundEnabledState(enabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setChargingLEDState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    int result = setChargingLEDState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setCpuPowerSavingState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    int result = setCpuPowerSavingState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setDeveloperOptionsHidden: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = setDeveloperOptionsHidden();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setDeviceSpeakerEnabledState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isEnabled = data.readInt() != 0;
                    int result = setDeviceSpeakerEnabledState(isEnabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setDexForegroundModePackageList: {
                    data.enforceInterface(DESCRIPTOR);
                    int addMode = data.readInt();
                    List<String> packageList = data.createStringArrayList();
                    int result = setDexForegroundModePackageList(addMode, packageList);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setDexHDMIAutoEnterState: {
                    data.enforceInterface(DESCRIPTOR);
                    int DexHDMIAutoEnter = data.readInt();
                    int result = setDexHDMIAutoEnterState(DexHDMIAutoEnter);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setDexHomeAlignment: {
                    data.enforceInterface(DESCRIPTOR);
                    int alignment = data.readInt();
                    int result = setDexHomeAlignment(alignment);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setDexLoadingLogo: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor loadingLogoDescriptor = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    int result = setDexLoadingLogo(loadingLogoDescriptor);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setDexScreenTimeout: {
                    data.enforceInterface(DESCRIPTOR);
                    int seconds = data.readInt();
                    int result = setDexScreenTimeout(seconds);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setDisplayMirroringState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    int result = setDisplayMirroringState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setEthernetConfiguration: {
                    data.enforceInterface(DESCRIPTOR);
                    int opMode = data.readInt();
                    String ipAddr = data.readString();
                    String netmask = data.readString();
                    String dns = data.readString();
                    String route = data.readString();
                    int result = setEthernetConfiguration(opMode, ipAddr, netmask, dns, route);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setEthernetState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enable = data.readInt() != 0;
                    int result = setEthernetState(enable);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setExitUI: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String serviceName = data.readString();
                    int result = setExitUI(packageName, serviceName);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setExtendedCallInfoState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean mode = data.readInt() != 0;
                    int result = setExtendedCallInfoState(mode);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setFavoriteApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String appID = data.readString();
                    int index = data.readInt();
                    int result = setFavoriteApp(appID, index);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setFlightModeState: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    int result = setFlightModeState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setForceAutoShutDownState: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    int result = setForceAutoShutDownState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setForceAutoStartUpState: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    int result = setForceAutoStartUpState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setGearNotificationState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    int result = setGearNotificationState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setGpsState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    int result = setGpsState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setHardKeyIntentMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    int result = setHardKeyIntentMode(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setHardKeyIntentState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    int result = setHardKeyIntentState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setHideNotificationMessages: {
                    data.enforceInterface(DESCRIPTOR);
                    int messages = data.readInt();
                    int result = setHideNotificationMessages(messages);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setHomeActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    String activity = data.readString();
                    int result = setHomeActivity(activity);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setHomeScreenMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = data.readInt();
                    int result = setHomeScreenMode(mode);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setInfraredState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    int result = setInfraredState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setLcdBacklightState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean lcdBacklightOffState = data.readInt() != 0;
                    int result = setLcdBacklightState(lcdBacklightOffState);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setKeyboardMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyboardMode = data.readInt();
                    int result = setKeyboardMode(keyboardMode);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setKnoxCustomQSTileList: {
                    data.enforceInterface(DESCRIPTOR);
                    String tileList = data.readString();
                    boolean result = setKnoxCustomQSTileList(tileList);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setLTESettingState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ltestate = data.readInt() != 0;
                    int result = setLTESettingState(ltestate);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setInputMethod: {
                    data.enforceInterface(DESCRIPTOR);
                    String inputMethod = data.readString();
                    boolean makeAvailable = data.readInt() != 0;
                    int result = setInputMethod(inputMethod, makeAvailable);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setInputMethodRestrictionState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enable = data.readInt() != 0;
                    int result = setInputMethodRestrictionState(enable);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setLockScreenHiddenItems: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean toHide = data.readInt() != 0;
                    int features = data.readInt();
                    int result = setLockScreenHiddenItems(toHide, features);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setLockScreenOverrideMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int enabled = data.readInt();
                    int result = setLockScreenOverrideMode(enabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setLockScreenShortcut: {
                    data.enforceInterface(DESCRIPTOR);
                    int position = data.readInt();
                    String shortcut = data.readString();
                    int result = setLockScreenShortcut(position, shortcut);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setLockscreenWallpaper: {
                    data.enforceInterface(DESCRIPTOR);
                    String path = data.readString();
                    int sim = data.readInt();
                    int result = setLockscreenWallpaper(path, sim);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setMobileDataState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enableState = data.readInt() != 0;
                    int result = setMobileDataState(enableState);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setMobileDataRoamingState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enableState = data.readInt() != 0;
                    int result = setMobileDataRoamingState(enableState);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setPowerSavingMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = data.readInt();
                    int result = setPowerSavingMode(mode);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setMotionControlState: {
                    data.enforceInterface(DESCRIPTOR);
                    int key = data.readInt();
                    boolean value = data.readInt() != 0;
                    int result = setMotionControlState(key, value);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setPackageVerifierState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean control = data.readInt() != 0;
                    int result = setPackageVerifierState(control);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setMultiWindowState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean control = data.readInt() != 0;
                    int result = setMultiWindowState(control);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setMobileNetworkType: {
                    data.enforceInterface(DESCRIPTOR);
                    int networkType = data.readInt();
                    int result = setMobileNetworkType(networkType);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setPassCode: {
                    data.enforceInterface(DESCRIPTOR);
                    String oldPassCode = data.readString();
                    String newPassCode = data.readString();
                    int result = setPassCode(oldPassCode, newPassCode);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setPowerDialogCustomItems: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PowerItem> items = data.createTypedArrayList(PowerItem.CREATOR);
                    int result = setPowerDialogCustomItems(items);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setPowerDialogCustomItemsState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    int result = setPowerDialogCustomItemsState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setPowerDialogItems: {
                    data.enforceInterface(DESCRIPTOR);
                    int items = data.readInt();
                    int result = setPowerDialogItems(items);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setPowerDialogOptionMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = data.readInt();
                    int result = setPowerDialogOptionMode(mode);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setPowerMenuLockedState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    int result = setPowerMenuLockedState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setProKioskNotificationMessagesState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean show = data.readInt() != 0;
                    int result = setProKioskNotificationMessagesState(show);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setProKioskPowerDialogCustomItems: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PowerItem> powerDialogCustomItems = data.createTypedArrayList(PowerItem.CREATOR);
                    int result = setProKioskPowerDialogCustomItems(powerDialogCustomItems);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setProKioskPowerDialogCustomItemsState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enable = data.readInt() != 0;
                    int result = setProKioskPowerDialogCustomItemsState(enable);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setProKioskState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    String pkg = data.readString();
                    int result = setProKioskState(state, pkg);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setProKioskStatusBarClockState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    int result = setProKioskStatusBarClockState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setProKioskStatusBarIconsState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isHide = data.readInt() != 0;
                    int result = setProKioskStatusBarIconsState(isHide);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setProKioskStatusBarMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int statusBarColor = data.readInt();
                    int result = setProKioskStatusBarMode(statusBarColor);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setProKioskString: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    String val = data.readString();
                    int result = setProKioskString(type, val);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setProKioskUsbMassStorageState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enable = data.readInt() != 0;
                    int result = setProKioskUsbMassStorageState(enable);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setProKioskUsbNetAddresses: {
                    data.enforceInterface(DESCRIPTOR);
                    String ipAddress = data.readString();
                    String netmask = data.readString();
                    int result = setProKioskUsbNetAddresses(ipAddress, netmask);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setProKioskUsbNetState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enable = data.readInt() != 0;
                    int result = setProKioskUsbNetState(enable);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setQuickPanelButtons: {
                    data.enforceInterface(DESCRIPTOR);
                    int buttons = data.readInt();
                    int result = setQuickPanelButtons(buttons);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setQuickPanelEditMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    int result = setQuickPanelEditMode(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setQuickPanelItems: {
                    data.enforceInterface(DESCRIPTOR);
                    String enabledList = data.readString();
                    int result = setQuickPanelItems(enabledList);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setRecentLongPressActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    int result = setRecentLongPressActivity(pkg);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setRecentLongPressMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = data.readInt();
                    int result = setRecentLongPressMode(mode);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setScreenOffOnHomeLongPressState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isEnabled = data.readInt() != 0;
                    int result = setScreenOffOnHomeLongPressState(isEnabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setScreenOffOnStatusBarDoubleTapState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isEnabled = data.readInt() != 0;
                    int result = setScreenOffOnStatusBarDoubleTapState(isEnabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setScreenPowerSavingState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enable = data.readInt() != 0;
                    int result = setScreenPowerSavingState(enable);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setScreenTimeout: {
                    data.enforceInterface(DESCRIPTOR);
                    int timeout = data.readInt();
                    int result = setScreenTimeout(timeout);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setScreenWakeupOnPowerState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    int result = setScreenWakeupOnPowerState(enabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setSensorDisabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean disabled = data.readInt() != 0;
                    int sensor = data.readInt();
                    int result = setSensorDisabled(disabled, sensor);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setSettingsEnabledItems: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    int navigation = data.readInt();
                    int result = setSettingsEnabledItems(enabled, navigation);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setSettingsHiddenState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean hidden = data.readInt() != 0;
                    int settingsType = data.readInt();
                    int result = setSettingsHiddenState(hidden, settingsType);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setShowIMEWithHardKeyboard: {
                    data.enforceInterface(DESCRIPTOR);
                    int enabled = data.readInt();
                    int result = setShowIMEWithHardKeyboard(enabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setShuttingDownAnimation: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor animationFd = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    ParcelFileDescriptor soundFd = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    int result = setShuttingDownAnimation(animationFd, soundFd);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setStatusBarClockState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    int result = setStatusBarClockState(enabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setStatusBarIconsState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    int result = setStatusBarIconsState(enabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setStatusBarMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = data.readInt();
                    int result = setStatusBarMode(mode);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setStatusBarNotificationsState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    int result = setStatusBarNotificationsState(enabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setStatusBarText: {
                    data.enforceInterface(DESCRIPTOR);
                    String text = data.readString();
                    int color = data.readInt();
                    int size = data.readInt();
                    int result = setStatusBarText(text, color, size);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setStatusBarTextScrollWidth: {
                    data.enforceInterface(DESCRIPTOR);
                    String text = data.readString();
                    int color = data.readInt();
                    int size = data.readInt();
                    int period = data.readInt();
                    int result = setStatusBarTextScrollWidth(text, color, size, period);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setStayAwakeState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    int result = setStayAwakeState(enabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setSystemLocale: {
                    data.enforceInterface(DESCRIPTOR);
                    String language = data.readString();
                    String country = data.readString();
                    int result = setSystemLocale(language, country);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setSystemRingtone: {
                    data.enforceInterface(DESCRIPTOR);
                    int ringtoneType = data.readInt();
                    String ringtoneTitle = data.readString();
                    int result = setSystemRingtone(ringtoneType, ringtoneTitle);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setSystemSoundsEnabledState: {
                    data.enforceInterface(DESCRIPTOR);
                    int enablePolicy = data.readInt();
                    int soundFilter = data.readInt();
                    int result = setSystemSoundsEnabledState(enablePolicy, soundFilter);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setSystemSoundsSilent: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = setSystemSoundsSilent();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setToastEnabledState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabledState = data.readInt() != 0;
                    int result = setToastEnabledState(enabledState);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setToastGravity: {
                    data.enforceInterface(DESCRIPTOR);
                    int gravity = data.readInt();
                    int xOffset = data.readInt();
                    int yOffset = data.readInt();
                    int result = setToastGravity(gravity, xOffset, yOffset);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setToastGravityEnabledState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabledState = data.readInt() != 0;
                    int result = setToastGravityEnabledState(enabledState);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setToastShowPackageNameState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    int result = setToastShowPackageNameState(enabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setTorchOnVolumeButtonsState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabledState = data.readInt() != 0;
                    int result = setTorchOnVolumeButtonsState(enabledState);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setUnlockSimOnBootState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    int result = setUnlockSimOnBootState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setUnlockSimPin: {
                    data.enforceInterface(DESCRIPTOR);
                    String pin = data.readString();
                    int result = setUnlockSimPin(pin);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setUsbConnectionType: {
                    data.enforceInterface(DESCRIPTOR);
                    int connectionType = data.readInt();
                    int result = setUsbConnectionType(connectionType);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setUsbDeviceDefaultPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    UsbDevice device = data.readInt() != 0 ? UsbDevice.CREATOR.createFromParcel(data) : null;
                    String packageName = data.readString();
                    int applicationUid = data.readInt();
                    int result = setUsbDeviceDefaultPackage(device, packageName, applicationUid);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setUsbMassStorageState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enable = data.readInt() != 0;
                    int result = setUsbMassStorageState(enable);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setUsbNetAddresses: {
                    data.enforceInterface(DESCRIPTOR);
                    String address = data.readString();
                    String gateway = data.readString();
                    int result = setUsbNetAddresses(address, gateway);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setUsbNetState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enableUsbTethering = data.readInt() != 0;
                    int result = setUsbNetState(enableUsbTethering);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setUserInactivityTimeout: {
                    data.enforceInterface(DESCRIPTOR);
                    int timeout = data.readInt();
                    int result = setUserInactivityTimeout(timeout);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setVibrationIntensity: {
                    data.enforceInterface(DESCRIPTOR);
                    int feedbackType = data.readInt();
                    int intensity = data.readInt();
                    int result = setVibrationIntensity(feedbackType, intensity);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setVolumeButtonRotationState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabledState = data.readInt() != 0;
                    int result = setVolumeButtonRotationState(enabledState);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setVolumeControlStream: {
                    data.enforceInterface(DESCRIPTOR);
                    int streamType = data.readInt();
                    int result = setVolumeControlStream(streamType);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setVolumeKeyAppState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean appstate = data.readInt() != 0;
                    int result = setVolumeKeyAppState(appstate);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setVolumeKeyAppsList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> package_names = data.createStringArrayList();
                    int result = setVolumeKeyAppsList(package_names);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setVolumePanelEnabledState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    int result = setVolumePanelEnabledState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setWifiAutoSwitchDelay: {
                    data.enforceInterface(DESCRIPTOR);
                    int delay = data.readInt();
                    int result = setWifiAutoSwitchDelay(delay);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setWifiAutoSwitchState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    int result = setWifiAutoSwitchState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setWifiAutoSwitchThreshold: {
                    data.enforceInterface(DESCRIPTOR);
                    int threshold = data.readInt();
                    int result = setWifiAutoSwitchThreshold(threshold);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setWifiConnectionMonitorState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean state = data.readInt() != 0;
                    int result = setWifiConnectionMonitorState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setWifiFrequencyBand: {
                    data.enforceInterface(DESCRIPTOR);
                    int band = data.readInt();
                    int result = setWifiFrequencyBand(band);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setWifiHotspotEnabledState: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    int result = setWifiHotspotEnabledState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setWifiState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enable = data.readInt() != 0;
                    String ssid = data.readString();
                    String password = data.readString();
                    int result = setWifiState(enable, ssid, password);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setWifiStateEap: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enable = data.readInt() != 0;
                    String ssid = data.readString();
                    String identity = data.readString();
                    String password = data.readString();
                    int result = setWifiStateEap(enable, ssid, identity, password);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setZeroPageState: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    int result = setZeroPageState(state);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_startProKioskMode: {
                    data.enforceInterface(DESCRIPTOR);
                    String premiumHomeActivity = data.readString();
                    String pinCode = data.readString();
                    int result = startProKioskMode(premiumHomeActivity, pinCode);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_stayInDexForegroundMode: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName componentName = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    boolean result = stayInDexForegroundMode(componentName);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stopProKioskMode: {
                    data.enforceInterface(DESCRIPTOR);
                    String password = data.readString();
                    int result = stopProKioskMode(password);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IKnoxCustomManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int addAutoCallNumber(String number, int delay, int answerMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(number);
                    _data.writeInt(delay);
                    _data.writeInt(answerMode);
                    mRemote.transact(Stub.TRANSACTION_addAutoCallNumber, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int addDexShortcut(int page, int position, ComponentName activity) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(page);
                    _data.writeInt(position);
                    if (activity != null) { _data.writeInt(1); activity.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_addDexShortcut, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int addDexURLShortcut(int page, int position, String name, String urlLink, ComponentName component) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(page);
                    _data.writeInt(position);
                    _data.writeString(name);
                    _data.writeString(urlLink);
                    if (component != null) { _data.writeInt(1); component.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_addDexURLShortcut, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int addDexURLShortcutExtend(int page, int position, String name, String urlLink, String imagePath, ComponentName component, ParcelFileDescriptor image) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(page);
                    _data.writeInt(position);
                    _data.writeString(name);
                    _data.writeString(urlLink);
                    _data.writeString(imagePath);
                    if (component != null) { _data.writeInt(1); component.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    if (image != null) { _data.writeInt(1); image.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_addDexURLShortcutExtend, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int addPackagesToUltraPowerSaving(List<String> packages) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(packages);
                    mRemote.transact(Stub.TRANSACTION_addPackagesToUltraPowerSaving, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int addShortcut(int screen, int cellX, int cellY, String fullComponent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(screen);
                    _data.writeInt(cellX);
                    _data.writeInt(cellY);
                    _data.writeString(fullComponent);
                    mRemote.transact(Stub.TRANSACTION_addShortcut, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int addShortcutToHomeScreen(ShortcutItem item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (item != null) { _data.writeInt(1); item.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_addShortcutToHomeScreen, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int addWidget(int screenId, int cellX, int cellY, int spanX, int spanY, String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(screenId);
                    _data.writeInt(cellX);
                    _data.writeInt(cellY);
                    _data.writeInt(spanX);
                    _data.writeInt(spanY);
                    _data.writeString(pkgName);
                    mRemote.transact(Stub.TRANSACTION_addWidget, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int addWidgetToHomeScreen(WidgetItem item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (item != null) { _data.writeInt(1); item.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_addWidgetToHomeScreen, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int allowDexAutoOpenLastApp(int useLastApp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(useLastApp);
                    mRemote.transact(Stub.TRANSACTION_allowDexAutoOpenLastApp, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean checkEnterprisePermission(String permission) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(permission);
                    mRemote.transact(Stub.TRANSACTION_checkEnterprisePermission, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int clearAnimation(int anim) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(anim);
                    mRemote.transact(Stub.TRANSACTION_clearAnimation, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int clearDexLoadingLogo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_clearDexLoadingLogo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int deleteHomeScreenPage(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    mRemote.transact(Stub.TRANSACTION_deleteHomeScreenPage, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int dialEmergencyNumber(String phoneNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(phoneNumber);
                    mRemote.transact(Stub.TRANSACTION_dialEmergencyNumber, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getDisplayMirroringState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDisplayMirroringState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getInfraredState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getInfraredState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getFavoriteApp(int favoriteID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(favoriteID);
                    mRemote.transact(Stub.TRANSACTION_getFavoriteApp, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getAutoCallNumberDelay(String phoneNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(phoneNumber);
                    mRemote.transact(Stub.TRANSACTION_getAutoCallNumberDelay, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getAutoCallNumberAnswerMode(String phoneNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(phoneNumber);
                    mRemote.transact(Stub.TRANSACTION_getAutoCallNumberAnswerMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getAutoCallPickupState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAutoCallPickupState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getForceAutoShutDownState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getForceAutoShutDownState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getChargingLEDState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getChargingLEDState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getDeviceSpeakerEnabledState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDeviceSpeakerEnabledState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getAppBlockDownloadState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAppBlockDownloadState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getAppBlockDownloadNamespaces() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAppBlockDownloadNamespaces, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getAutoCallNumberList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAutoCallNumberList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getAirGestureOptionState(int gestureCommand) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(gestureCommand);
                    mRemote.transact(Stub.TRANSACTION_getAirGestureOptionState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getCallScreenDisabledItems() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCallScreenDisabledItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getDexScreenTimeout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDexScreenTimeout, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getDexHomeAlignment() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDexHomeAlignment, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getDexHDMIAutoEnterState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDexHDMIAutoEnterState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getHardKeyIntentMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getHardKeyIntentMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getHardKeyIntentState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getHardKeyIntentState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getHomeScreenMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getHomeScreenMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getHomeActivity() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getHomeActivity, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getExitUI(int packageOrClass) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(packageOrClass);
                    mRemote.transact(Stub.TRANSACTION_getExitUI, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getGearNotificationState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getGearNotificationState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getBackupRestoreState(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_getBackupRestoreState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getFavoriteAppsMaxCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getFavoriteAppsMaxCount, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getHideNotificationMessages() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getHideNotificationMessages, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getForceAutoStartUpState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getForceAutoStartUpState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getInputMethodRestrictionState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getInputMethodRestrictionState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getAccessibilitySettingsItems() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAccessibilitySettingsItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getAppsButtonState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAppsButtonState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getEthernetConfigurationType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getEthernetConfigurationType, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getExtendedCallInfoState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getExtendedCallInfoState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public StatusbarIconItem getBatteryLevelColourItem() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getBatteryLevelColourItem, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? StatusbarIconItem.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getAutoRotationState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAutoRotationState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getChargerConnectionSoundEnabledState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getChargerConnectionSoundEnabledState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getEthernetState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getEthernetState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getDexForegroundModePackageList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDexForegroundModePackageList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getKeyboardMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getKeyboardMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getKeyboardModeOverriden(int paramMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(paramMode);
                    mRemote.transact(Stub.TRANSACTION_getKeyboardModeOverriden, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getLTESettingState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLTESettingState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getLcdBacklightState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLcdBacklightState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getLoadingLogoPath() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLoadingLogoPath, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getLockScreenHiddenItems() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLockScreenHiddenItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getLockScreenOverrideMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLockScreenOverrideMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getLockScreenShortcut(int position) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(position);
                    mRemote.transact(Stub.TRANSACTION_getLockScreenShortcut, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getMacAddress() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMacAddress, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getMobileNetworkType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMobileNetworkType, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getMotionControlState(int motionCtrlType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(motionCtrlType);
                    mRemote.transact(Stub.TRANSACTION_getMotionControlState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getPackageVerifierState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPackageVerifierState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<PowerItem> getPowerDialogCustomItems() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPowerDialogCustomItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(PowerItem.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getPowerDialogCustomItemsState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPowerDialogCustomItemsState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPowerDialogItems() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPowerDialogItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPowerDialogOptionMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPowerDialogOptionMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getPowerMenuLockedState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPowerMenuLockedState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPowerSavingMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPowerSavingMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getProKioskState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getProKioskState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getProKioskNotificationMessagesState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getProKioskNotificationMessagesState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<PowerItem> getProKioskPowerDialogCustomItems() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getProKioskPowerDialogCustomItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(PowerItem.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getProKioskPowerDialogCustomItemsState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getProKioskPowerDialogCustomItemsState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getProKioskStatusBarMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getProKioskStatusBarMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getProKioskStatusBarClockState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getProKioskStatusBarClockState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getProKioskStatusBarIconsState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getProKioskStatusBarIconsState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getProKioskString(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_getProKioskString, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getProKioskUsbMassStorageState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getProKioskUsbMassStorageState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getProKioskUsbNetAddress(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_getProKioskUsbNetAddress, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getProKioskUsbNetState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getProKioskUsbNetState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getQuickPanelButtons() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getQuickPanelButtons, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getQuickPanelEditMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getQuickPanelEditMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getQuickPanelItems() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getQuickPanelItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getRecentLongPressActivity() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRecentLongPressActivity, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getRecentLongPressMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRecentLongPressMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getScreenOffOnHomeLongPressState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getScreenOffOnHomeLongPressState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getScreenOffOnStatusBarDoubleTapState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getScreenOffOnStatusBarDoubleTapState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getScreenTimeout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getScreenTimeout, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getScreenWakeupOnPowerState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getScreenWakeupOnPowerState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getSensorDisabled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSensorDisabled, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSerialNumber() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSerialNumber, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getSettingsEnabledItems() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSettingsEnabledItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getSettingsHiddenState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSettingsHiddenState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getShowIMEWithHardKeyboard() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getShowIMEWithHardKeyboard, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getStatusBarClockState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStatusBarClockState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getStatusBarIconsState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStatusBarIconsState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStatusBarMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStatusBarMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getStatusBarNotificationsState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStatusBarNotificationsState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getStatusBarText() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStatusBarText, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStatusBarTextScrollWidth() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStatusBarTextScrollWidth, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStatusBarTextSize() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStatusBarTextSize, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStatusBarTextStyle() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStatusBarTextStyle, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getSystemSoundsEnabledState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSystemSoundsEnabledState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getToastEnabledState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getToastEnabledState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getToastGravity() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getToastGravity, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getToastGravityEnabledState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getToastGravityEnabledState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getToastGravityXOffset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getToastGravityXOffset, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getToastGravityYOffset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getToastGravityYOffset, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getToastShowPackageNameState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getToastShowPackageNameState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getTorchOnVolumeButtonsState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTorchOnVolumeButtonsState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getUltraPowerSavingPackages() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUltraPowerSavingPackages, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getUnlockSimOnBootState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUnlockSimOnBootState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getUnlockSimPin() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUnlockSimPin, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getUsbConnectionType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUsbConnectionType, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getUsbMassStorageState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUsbMassStorageState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getUsbNetAddress(int addressType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(addressType);
                    mRemote.transact(Stub.TRANSACTION_getUsbNetAddress, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getUsbNetState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUsbNetState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getUserInactivityTimeout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUserInactivityTimeout, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getVibrationIntensity(int definition) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(definition);
                    mRemote.transact(Stub.TRANSACTION_getVibrationIntensity, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getVolumeButtonRotationState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVolumeButtonRotationState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getVolumeControlStream() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVolumeControlStream, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getVolumeKeyAppState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVolumeKeyAppState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getVolumeKeyAppsList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVolumeKeyAppsList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getVolumePanelEnabledState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVolumePanelEnabledState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getWifiAutoSwitchDelay() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWifiAutoSwitchDelay, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getWifiAutoSwitchState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWifiAutoSwitchState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getWifiAutoSwitchThreshold() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWifiAutoSwitchThreshold, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getWifiConnectionMonitorState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWifiConnectionMonitorState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getWifiFrequencyBand() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWifiFrequencyBand, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getWifiHotspotEnabledState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWifiHotspotEnabledState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getWifiState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWifiState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getZeroPageState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getZeroPageState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int isDexAutoOpenLastAppAllowed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isDexAutoOpenLastAppAllowed, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int powerOff() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_powerOff, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerSystemUiCallback(IKnoxCustomManagerSystemUiCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerSystemUiCallback, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removeAutoCallNumber(String number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(number);
                    mRemote.transact(Stub.TRANSACTION_removeAutoCallNumber, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removeDexShortcut(ComponentName compName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (compName != null) { _data.writeInt(1); compName.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_removeDexShortcut, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removeDexURLShortcut(String uri, ComponentName compName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uri);
                    if (compName != null) { _data.writeInt(1); compName.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_removeDexURLShortcut, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removeFavoriteApp(int order) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(order);
                    mRemote.transact(Stub.TRANSACTION_removeFavoriteApp, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removeKnoxCustomShortcutsFromHomeScreen() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_removeKnoxCustomShortcutsFromHomeScreen, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removeLockScreen() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_removeLockScreen, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removePackagesFromUltraPowerSaving(List<String> packageList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(packageList);
                    mRemote.transact(Stub.TRANSACTION_removePackagesFromUltraPowerSaving, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removeShortcut(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_removeShortcut, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removeShortcutFromHomeScreen(int type, String label, int screenType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(label);
                    _data.writeInt(screenType);
                    mRemote.transact(Stub.TRANSACTION_removeShortcutFromHomeScreen, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removeWidget(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_removeWidget, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removeWidgetFromHomeScreen(String packageName, int appWidgetId, int screenType, Intent target) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(appWidgetId);
                    _data.writeInt(screenType);
                    if (target != null) { _data.writeInt(1); target.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_removeWidgetFromHomeScreen, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int sendDtmfTone(char c, int duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(c);
                    _data.writeInt(duration);
                    mRemote.transact(Stub.TRANSACTION_sendDtmfTone, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setAccessibilitySettingsItems(int state, int types) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    _data.writeInt(types);
                    mRemote.transact(Stub.TRANSACTION_setAccessibilitySettingsItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setAdbState(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setAdbState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setAirGestureOptionState(int id, boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setAirGestureOptionState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setAppBlockDownloadNamespaces(List<String> namespaces) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(namespaces);
                    mRemote.transact(Stub.TRANSACTION_setAppBlockDownloadNamespaces, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setAppBlockDownloadState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setAppBlockDownloadState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setAppsButtonState(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_setAppsButtonState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setAudioVolume(int type, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(value);
                    mRemote.transact(Stub.TRANSACTION_setAudioVolume, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setAutoCallPickupState(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_setAutoCallPickupState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setAutoRotationState(boolean enabled, int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_setAutoRotationState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setBackupRestoreState(int type, boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setBackupRestoreState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setBatteryLevelColourItem(StatusbarIconItem item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (item != null) { _data.writeInt(1); item.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_setBatteryLevelColourItem, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setBluetoothState(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setBluetoothState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setBootingAnimation(ParcelFileDescriptor bootAnimationDescriptor, ParcelFileDescriptor bootAnimationLoopDescriptor, ParcelFileDescriptor bootAnimationSoundDescriptor, int bootingDelayTimeInmilliseconds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bootAnimationDescriptor != null) { _data.writeInt(1); bootAnimationDescriptor.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    if (bootAnimationLoopDescriptor != null) { _data.writeInt(1); bootAnimationLoopDescriptor.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    if (bootAnimationSoundDescriptor != null) { _data.writeInt(1); bootAnimationSoundDescriptor.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeInt(bootingDelayTimeInmilliseconds);
                    mRemote.transact(Stub.TRANSACTION_setBootingAnimation, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setBrightness(int brightness) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(brightness);
                    mRemote.transact(Stub.TRANSACTION_setBrightness, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setBrowserHomepage(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    mRemote.transact(Stub.TRANSACTION_setBrowserHomepage, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setCallScreenDisabledItems(boolean enabled, int settingsType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    _data.writeInt(settingsType);
                    mRemote.transact(Stub.TRANSACTION_setCallScreenDisabledItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setChargerConnectionSoundEnabledState(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setChargerConnectionSoundEnabledState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setChargingLEDState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setChargingLEDState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setCpuPowerSavingState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setCpuPowerSavingState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setDeveloperOptionsHidden() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_setDeveloperOptionsHidden, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setDeviceSpeakerEnabledState(boolean isEnabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isEnabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setDeviceSpeakerEnabledState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setDexForegroundModePackageList(int addMode, List<String> packageList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(addMode);
                    _data.writeStringList(packageList);
                    mRemote.transact(Stub.TRANSACTION_setDexForegroundModePackageList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setDexHDMIAutoEnterState(int DexHDMIAutoEnter) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(DexHDMIAutoEnter);
                    mRemote.transact(Stub.TRANSACTION_setDexHDMIAutoEnterState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setDexHomeAlignment(int alignment) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(alignment);
                    mRemote.transact(Stub.TRANSACTION_setDexHomeAlignment, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setDexLoadingLogo(ParcelFileDescriptor loadingLogoDescriptor) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (loadingLogoDescriptor != null) { _data.writeInt(1); loadingLogoDescriptor.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_setDexLoadingLogo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setDexScreenTimeout(int seconds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(seconds);
                    mRemote.transact(Stub.TRANSACTION_setDexScreenTimeout, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setDisplayMirroringState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setDisplayMirroringState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setEthernetConfiguration(int opMode, String ipAddr, String netmask, String dns, String route) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(opMode);
                    _data.writeString(ipAddr);
                    _data.writeString(netmask);
                    _data.writeString(dns);
                    _data.writeString(route);
                    mRemote.transact(Stub.TRANSACTION_setEthernetConfiguration, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setEthernetState(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setEthernetState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setExitUI(String packageName, String serviceName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(serviceName);
                    mRemote.transact(Stub.TRANSACTION_setExitUI, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setExtendedCallInfoState(boolean mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setExtendedCallInfoState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setFavoriteApp(String appID, int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appID);
                    _data.writeInt(index);
                    mRemote.transact(Stub.TRANSACTION_setFavoriteApp, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setFlightModeState(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_setFlightModeState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setForceAutoShutDownState(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_setForceAutoShutDownState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setForceAutoStartUpState(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_setForceAutoStartUpState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setGearNotificationState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setGearNotificationState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setGpsState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setGpsState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setHardKeyIntentMode(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_setHardKeyIntentMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setHardKeyIntentState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setHardKeyIntentState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setHideNotificationMessages(int messages) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(messages);
                    mRemote.transact(Stub.TRANSACTION_setHideNotificationMessages, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setHomeActivity(String activity) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(activity);
                    mRemote.transact(Stub.TRANSACTION_setHomeActivity, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setHomeScreenMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_setHomeScreenMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setInfraredState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setInfraredState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setLcdBacklightState(boolean lcdBacklightOffState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(lcdBacklightOffState ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setLcdBacklightState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setKeyboardMode(int keyboardMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyboardMode);
                    mRemote.transact(Stub.TRANSACTION_setKeyboardMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setKnoxCustomQSTileList(String tileList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tileList);
                    mRemote.transact(Stub.TRANSACTION_setKnoxCustomQSTileList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setLTESettingState(boolean ltestate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ltestate ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setLTESettingState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setInputMethod(String inputMethod, boolean makeAvailable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(inputMethod);
                    _data.writeInt(makeAvailable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setInputMethod, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setInputMethodRestrictionState(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setInputMethodRestrictionState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setLockScreenHiddenItems(boolean toHide, int features) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(toHide ? 1 : 0);
                    _data.writeInt(features);
                    mRemote.transact(Stub.TRANSACTION_setLockScreenHiddenItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setLockScreenOverrideMode(int enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled);
                    mRemote.transact(Stub.TRANSACTION_setLockScreenOverrideMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setLockScreenShortcut(int position, String shortcut) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(position);
                    _data.writeString(shortcut);
                    mRemote.transact(Stub.TRANSACTION_setLockScreenShortcut, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setLockscreenWallpaper(String path, int sim) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeInt(sim);
                    mRemote.transact(Stub.TRANSACTION_setLockscreenWallpaper, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setMobileDataState(boolean enableState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enableState ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setMobileDataState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setMobileDataRoamingState(boolean enableState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enableState ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setMobileDataRoamingState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setPowerSavingMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_setPowerSavingMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setMotionControlState(int key, boolean value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(key);
                    _data.writeInt(value ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setMotionControlState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setPackageVerifierState(boolean control) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(control ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setPackageVerifierState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setMultiWindowState(boolean control) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(control ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setMultiWindowState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setMobileNetworkType(int networkType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(networkType);
                    mRemote.transact(Stub.TRANSACTION_setMobileNetworkType, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setPassCode(String oldPassCode, String newPassCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oldPassCode);
                    _data.writeString(newPassCode);
                    mRemote.transact(Stub.TRANSACTION_setPassCode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setPowerDialogCustomItems(List<PowerItem> items) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(items);
                    mRemote.transact(Stub.TRANSACTION_setPowerDialogCustomItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setPowerDialogCustomItemsState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setPowerDialogCustomItemsState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setPowerDialogItems(int items) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(items);
                    mRemote.transact(Stub.TRANSACTION_setPowerDialogItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setPowerDialogOptionMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_setPowerDialogOptionMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setPowerMenuLockedState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setPowerMenuLockedState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setProKioskNotificationMessagesState(boolean show) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(show ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setProKioskNotificationMessagesState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setProKioskPowerDialogCustomItems(List<PowerItem> powerDialogCustomItems) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(powerDialogCustomItems);
                    mRemote.transact(Stub.TRANSACTION_setProKioskPowerDialogCustomItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setProKioskPowerDialogCustomItemsState(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setProKioskPowerDialogCustomItemsState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setProKioskState(boolean state, String pkg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    _data.writeString(pkg);
                    mRemote.transact(Stub.TRANSACTION_setProKioskState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setProKioskStatusBarClockState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setProKioskStatusBarClockState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setProKioskStatusBarIconsState(boolean isHide) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isHide ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setProKioskStatusBarIconsState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setProKioskStatusBarMode(int statusBarColor) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(statusBarColor);
                    mRemote.transact(Stub.TRANSACTION_setProKioskStatusBarMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setProKioskString(int type, String val) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(val);
                    mRemote.transact(Stub.TRANSACTION_setProKioskString, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setProKioskUsbMassStorageState(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setProKioskUsbMassStorageState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setProKioskUsbNetAddresses(String ipAddress, String netmask) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ipAddress);
                    _data.writeString(netmask);
                    mRemote.transact(Stub.TRANSACTION_setProKioskUsbNetAddresses, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setProKioskUsbNetState(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setProKioskUsbNetState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setQuickPanelButtons(int buttons) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(buttons);
                    mRemote.transact(Stub.TRANSACTION_setQuickPanelButtons, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setQuickPanelEditMode(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_setQuickPanelEditMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setQuickPanelItems(String enabledList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(enabledList);
                    mRemote.transact(Stub.TRANSACTION_setQuickPanelItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setRecentLongPressActivity(String pkg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    mRemote.transact(Stub.TRANSACTION_setRecentLongPressActivity, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setRecentLongPressMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_setRecentLongPressMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setScreenOffOnHomeLongPressState(boolean isEnabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isEnabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setScreenOffOnHomeLongPressState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setScreenOffOnStatusBarDoubleTapState(boolean isEnabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isEnabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setScreenOffOnStatusBarDoubleTapState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setScreenPowerSavingState(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setScreenPowerSavingState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setScreenTimeout(int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(timeout);
                    mRemote.transact(Stub.TRANSACTION_setScreenTimeout, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setScreenWakeupOnPowerState(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setScreenWakeupOnPowerState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setSensorDisabled(boolean disabled, int sensor) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(disabled ? 1 : 0);
                    _data.writeInt(sensor);
                    mRemote.transact(Stub.TRANSACTION_setSensorDisabled, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setSettingsEnabledItems(boolean enabled, int navigation) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    _data.writeInt(navigation);
                    mRemote.transact(Stub.TRANSACTION_setSettingsEnabledItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setSettingsHiddenState(boolean hidden, int settingsType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(hidden ? 1 : 0);
                    _data.writeInt(settingsType);
                    mRemote.transact(Stub.TRANSACTION_setSettingsHiddenState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setShowIMEWithHardKeyboard(int enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled);
                    mRemote.transact(Stub.TRANSACTION_setShowIMEWithHardKeyboard, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setShuttingDownAnimation(ParcelFileDescriptor animationFd, ParcelFileDescriptor soundFd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (animationFd != null) { _data.writeInt(1); animationFd.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    if (soundFd != null) { _data.writeInt(1); soundFd.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_setShuttingDownAnimation, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setStatusBarClockState(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setStatusBarClockState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setStatusBarIconsState(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setStatusBarIconsState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setStatusBarMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_setStatusBarMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setStatusBarNotificationsState(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setStatusBarNotificationsState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setStatusBarText(String text, int color, int size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(text);
                    _data.writeInt(color);
                    _data.writeInt(size);
                    mRemote.transact(Stub.TRANSACTION_setStatusBarText, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setStatusBarTextScrollWidth(String text, int color, int size, int period) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(text);
                    _data.writeInt(color);
                    _data.writeInt(size);
                    _data.writeInt(period);
                    mRemote.transact(Stub.TRANSACTION_setStatusBarTextScrollWidth, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setStayAwakeState(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setStayAwakeState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setSystemLocale(String language, String country) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(language);
                    _data.writeString(country);
                    mRemote.transact(Stub.TRANSACTION_setSystemLocale, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setSystemRingtone(int ringtoneType, String ringtoneTitle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ringtoneType);
                    _data.writeString(ringtoneTitle);
                    mRemote.transact(Stub.TRANSACTION_setSystemRingtone, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setSystemSoundsEnabledState(int enablePolicy, int soundFilter) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enablePolicy);
                    _data.writeInt(soundFilter);
                    mRemote.transact(Stub.TRANSACTION_setSystemSoundsEnabledState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setSystemSoundsSilent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_setSystemSoundsSilent, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setToastEnabledState(boolean enabledState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabledState ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setToastEnabledState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setToastGravity(int gravity, int xOffset, int yOffset) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(gravity);
                    _data.writeInt(xOffset);
                    _data.writeInt(yOffset);
                    mRemote.transact(Stub.TRANSACTION_setToastGravity, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setToastGravityEnabledState(boolean enabledState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabledState ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setToastGravityEnabledState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setToastShowPackageNameState(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setToastShowPackageNameState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setTorchOnVolumeButtonsState(boolean enabledState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabledState ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setTorchOnVolumeButtonsState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setUnlockSimOnBootState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setUnlockSimOnBootState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setUnlockSimPin(String pin) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pin);
                    mRemote.transact(Stub.TRANSACTION_setUnlockSimPin, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setUsbConnectionType(int connectionType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(connectionType);
                    mRemote.transact(Stub.TRANSACTION_setUsbConnectionType, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setUsbDeviceDefaultPackage(UsbDevice device, String packageName, int applicationUid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (device != null) { _data.writeInt(1); device.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    _data.writeString(packageName);
                    _data.writeInt(applicationUid);
                    mRemote.transact(Stub.TRANSACTION_setUsbDeviceDefaultPackage, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setUsbMassStorageState(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setUsbMassStorageState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setUsbNetAddresses(String address, String gateway) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    _data.writeString(gateway);
                    mRemote.transact(Stub.TRANSACTION_setUsbNetAddresses, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setUsbNetState(boolean enableUsbTethering) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enableUsbTethering ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setUsbNetState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setUserInactivityTimeout(int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(timeout);
                    mRemote.transact(Stub.TRANSACTION_setUserInactivityTimeout, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setVibrationIntensity(int feedbackType, int intensity) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(feedbackType);
                    _data.writeInt(intensity);
                    mRemote.transact(Stub.TRANSACTION_setVibrationIntensity, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setVolumeButtonRotationState(boolean enabledState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabledState ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setVolumeButtonRotationState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setVolumeControlStream(int streamType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(streamType);
                    mRemote.transact(Stub.TRANSACTION_setVolumeControlStream, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setVolumeKeyAppState(boolean appstate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appstate ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setVolumeKeyAppState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setVolumeKeyAppsList(List<String> package_names) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(package_names);
                    mRemote.transact(Stub.TRANSACTION_setVolumeKeyAppsList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setVolumePanelEnabledState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setVolumePanelEnabledState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setWifiAutoSwitchDelay(int delay) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(delay);
                    mRemote.transact(Stub.TRANSACTION_setWifiAutoSwitchDelay, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setWifiAutoSwitchState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setWifiAutoSwitchState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setWifiAutoSwitchThreshold(int threshold) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(threshold);
                    mRemote.transact(Stub.TRANSACTION_setWifiAutoSwitchThreshold, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setWifiConnectionMonitorState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setWifiConnectionMonitorState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setWifiFrequencyBand(int band) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(band);
                    mRemote.transact(Stub.TRANSACTION_setWifiFrequencyBand, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setWifiHotspotEnabledState(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_setWifiHotspotEnabledState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setWifiState(boolean enable, String ssid, String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    _data.writeString(ssid);
                    _data.writeString(password);
                    mRemote.transact(Stub.TRANSACTION_setWifiState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setWifiStateEap(boolean enable, String ssid, String identity, String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    _data.writeString(ssid);
                    _data.writeString(identity);
                    _data.writeString(password);
                    mRemote.transact(Stub.TRANSACTION_setWifiStateEap, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setZeroPageState(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_setZeroPageState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int startProKioskMode(String premiumHomeActivity, String pinCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(premiumHomeActivity);
                    _data.writeString(pinCode);
                    mRemote.transact(Stub.TRANSACTION_startProKioskMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean stayInDexForegroundMode(ComponentName componentName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (componentName != null) { _data.writeInt(1); componentName.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_stayInDexForegroundMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int stopProKioskMode(String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(password);
                    mRemote.transact(Stub.TRANSACTION_stopProKioskMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
