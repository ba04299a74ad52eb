/*
 * Builds a registry that maps each EStubType key to a system-side helper or service object, then
 * drives those objects through the system boot lifecycle. The constructor creates or fetches every
 * object once, adding most only when OpFeatures.isSupport reports the matching feature id. Callers
 * then fetch objects through queryInterface, while the system calls start, systemReady,
 * bootComplete and shutdown to hand each stored object its phase callback. Each phase reads
 * objects back from the shared map and casts them to their concrete class, so the key and class
 * pairs set in the constructor must stay in step with those casts.
 */
package com.ixlalor.android.server.context;

import android.content.Context;
import android.os.Build;
import android.util.ArrayMap;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.server.OnePlusExService;
import com.android.server.OnePlusNfcService;
import com.android.server.OnePlusUtil;
import com.android.server.OpAggressiveDoze;
import com.android.server.OpAlarmAlignment;
import com.android.server.OpAlarmManager;
import com.android.server.OpAppSwitchManagerServiceHelper;
import com.android.server.OpFastCharge;
import com.android.server.OpInstantAppHelper;
import com.android.server.OpPowerControllerService;
import com.android.server.OpSmartPowerControl;
import com.android.server.OpVibratorService;
import com.android.server.ParamService;
import com.android.server.WirelessChargeDisconnectDetector;
import com.android.server.am.AppRecordManagerService;
import com.android.server.am.BatteryOutlier;
import com.android.server.am.ExtBatteryStatsService;
import com.android.server.am.OPBroadcast;
import com.android.server.am.OnePlusDuallteManager;
import com.android.server.am.OnePlusGameShakeController;
import com.android.server.am.OnePlusMemoryTracker;
import com.android.server.am.OnePlusStartAppControl;
import com.android.server.am.OneplusPerfController;
import com.android.server.am.OpAppErrorDialog;
import com.android.server.am.OpBGFrozen;
import com.android.server.am.OpBatteryStatsService;
import com.android.server.am.OpForceDarkController;
import com.android.server.am.OpProcessAdjControl;
import com.android.server.am.OpRestartProcessManager;
import com.android.server.am.OpSilent5G;
import com.android.server.backlight.OpBacklightManager;
import com.android.server.display.OpProximityController;
import com.android.server.engineer.OneplusEngineerService;
import com.android.server.inputmethod.OpVerificationCodeController;
import com.android.server.location.OnePlusGpsNotificationService;
import com.android.server.net.OpNetworkPolicy;
import com.android.server.pm.InstalledAppLoggingService;
import com.android.server.pm.OnePlusDexOptManager;
import com.android.server.pm.OpCompatibilityHelper;
import com.android.server.pm.OpCotaAppManager;
import com.android.server.pm.OpLauncherAppsService;
import com.android.server.pm.OpPackageManagerHelper;
import com.android.server.pm.OpReserveAppManager;
import com.android.server.pm.permission.OpSensitivePermGrantPolicyManager;
import com.android.server.policy.OpPhoneWindowManager;
import com.android.server.policy.OpPowerKeyLaunchManager;
import com.android.server.policy.OpQuickPay;
import com.android.server.policy.OpScreenshotImprovement;
import com.android.server.policy.OpShutdownChordManager;
import com.android.server.power.OpPowerManager;
import com.android.server.secrecy.SecrecyService;
import com.android.server.wifi.OpSlaManager;
import com.android.server.wm.OnePlusPerfManager;
import com.android.server.wm.OnePlusSceneManager;
import com.android.server.wm.OpActivityStarter;
import com.android.server.wm.OpActivityTaskManagerService;
import com.android.server.wm.OpAppLocker;
import com.android.server.wm.OpDisplayContent;
import com.android.server.wm.OpFingerprintAccelerate;
import com.android.server.wm.OpPowerConsumpStats;
import com.android.server.wm.OpProcessResident;
import com.android.server.wm.OpQuickReply;
import com.android.server.wm.OpScreenCompat;
import com.android.server.wm.OpScreenModeService;
import com.android.server.wm.OpScreenRotationImprovement;
import com.android.server.wm.OpStartingWindowManager;
import com.android.server.wm.OpWindowManagerService;
import com.ixlalor.android.server.OpBluetoothCarkitIdentification;
import com.ixlalor.android.server.alertslider.AlertSliderManager;
import com.ixlalor.android.server.am.SmartBoostManager;
import com.ixlalor.android.server.am.highpower.HighPowerDetector;
import com.ixlalor.android.server.bluetooth.OpBluetoothService;
import com.ixlalor.android.server.carrier.OpCarrierManager;
import com.ixlalor.android.server.display.OpColorDisplayService;
import com.ixlalor.android.server.heytapbusiness.OpHeytapBusinessManagerService;
import com.ixlalor.android.server.iris.OpIrisService;
import com.ixlalor.android.server.location.OpGnssConfiguration;
import com.ixlalor.android.server.location.OpGnssLocationProvider;
import com.ixlalor.android.server.location.OpLocationManagerService;
import com.ixlalor.android.server.location.OpLocationMdm;
import com.ixlalor.android.server.openid.OpOpenIdManagerService;
import com.ixlalor.android.server.permissioncontrol.OPPermissionControlService;
import com.ixlalor.android.server.power.StandbyDetect;
import com.ixlalor.android.server.scene.HapticEffect;
import com.ixlalor.android.server.scene.OemSceneTouchPanelController;
import com.ixlalor.android.server.scene.OemSceneXLinearVibrationMotorController;
import com.ixlalor.android.server.scene.OnePlusSceneCallBlockService;
import com.ixlalor.android.server.scene.ZenModeManager;
import com.ixlalor.android.server.uididle.UidIdleWhitelistManager;
import com.ixlalor.android.server.wifi.OnePlusQPowerManager;
import com.ixlalor.android.server.wifi.OpWifiServiceImpl;
import com.ixlalor.houston.apkserver.bridge.HoustonProcessManager;
import com.ixlalor.server.OIMCManager;
import com.ixlalor.server.OnePlusService;
import com.ixlalor.server.hypnus.HypnusService;
import com.ixlalor.server.longshot.OpLongScreenshotManagerService;
import com.ixlalor.server.theme.OnePlusFontController;
import com.ixlalor.theme.OpFontHelperInjector;

/**
 * Keeps no state besides the context and the map; nothing records which lifecycle phase has run,
 * so calling a phase method twice repeats all of its calls on the same objects.
 */
public class OneplusContextStubImpl implements IOneplusContextStub {
    private static final String TAG = "OneplusContextStubImpl";
    /**
     * Set from Build.IS_DEBUGGABLE, so the phase-entry debug logs appear only on debuggable
     * builds.
     */
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    /**
     * Saved at construction and passed to services in every later phase, including start, which
     * uses this field rather than its own argument.
     */
    private Context mContext;

    /**
     * Holds one object per key. Keys whose feature is off are never inserted, so a lookup for them
     * returns null, and every phase method must treat null as "feature absent".
     */
    private ArrayMap<EStubType, Object> mInterfaceCache;

    /**
     * Fills the map in a fixed order at construction time, so any object built here exists before
     * start runs. A constructor that throws aborts the whole stub. Some entries come from
     * getInstance, so the map holds the same object that other code reaches through that
     * singleton.
     */
    public OneplusContextStubImpl(Context context) {
        // Initial capacity of 64 only sizes the backing arrays; ArrayMap grows past it, so adding
        // entries beyond 64 still works.
        mInterfaceCache = new ArrayMap<>(64);
        mContext = context;

        // Stored unconditionally, so start and bootComplete always find this entry; the null
        // checks there only matter if getInstance returns null.
        mInterfaceCache.put(EStubType.oneplus_windowmanagerservice, OpWindowManagerService.getInstance());

        // Feature 11 is checked again in start, which then calls this object without a null check;
        // both checks must stay in agreement or start throws a NullPointerException.
        if (OpFeatures.isSupport(new int[] { 11 })) {
            mInterfaceCache.put(EStubType.oneplus_permissioncontrolservice, new OPPermissionControlService());
        }
        // Always stored, and start publishes it with a null check.
        mInterfaceCache.put(EStubType.oneplus_hypnus, new HypnusService(mContext));
        if (OpFeatures.isSupport(new int[] { 130 })) {
            mInterfaceCache.put(EStubType.oneplus_power_consumption_statistics, new OpPowerConsumpStats());
        }
        if (OpFeatures.isSupport(new int[] { 132 })) {
            mInterfaceCache.put(EStubType.oneplus_colordisplay, new OpColorDisplayService(context));
        }
        if (OpFeatures.isSupport(new int[] { 15 })) {
            mInterfaceCache.put(EStubType.oneplus_reserve_app, new OpReserveAppManager());
        }
        mInterfaceCache.put(EStubType.oneplus_sensitive_perm_grant_policy, new OpSensitivePermGrantPolicyManager());
        // Unlike most entries, this one comes from getInstance, so the map holds the shared
        // singleton rather than a new object.
        if (OpFeatures.isSupport(new int[] {309})) {
            mInterfaceCache.put(EStubType.oneplus_cota_app, OpCotaAppManager.getInstance());
        }

        // Feature 16 guards both systemReady and bootComplete, which call this entry without a
        // null check and so depend on this same gate.
        if (OpFeatures.isSupport(new int[] { 16 })) {
            mInterfaceCache.put(EStubType.oneplus_openid, new OpOpenIdManagerService(context));
        }

        // Feature 17 also gates the instant-app entry further down and the onStart and
        // onSystemReady calls; systemReady calls this object without a null check, so the two
        // gates must stay aligned.
        if (OpFeatures.isSupport(new int[] { 17 })) {
            mInterfaceCache.put(
                EStubType.oneplus_heytap_business,
                new OpHeytapBusinessManagerService(context)
            );
        }

        // Feature 0 controls two entries: this dialog and the package manager helper stored later
        // under the same check.
        if (OpFeatures.isSupport(new int[] { 0 })) {
            mInterfaceCache.put(EStubType.oneplus_apperror_dialog, new OpAppErrorDialog());
        }

        // Feature 131 is checked again in shutdown; start and bootComplete look this entry up with
        // only a null check, so they skip it whenever the feature is off.
        if (OpFeatures.isSupport(new int[] { 131 })) {
            mInterfaceCache.put(EStubType.oneplus_power_controller, new OpPowerControllerService(mContext));
        }


        // The nested check means feature 82 alone adds nothing. For example, with 82 on and 136
        // off, neither the service entry nor the detector entry is stored.
        if (OpFeatures.isSupport(new int[] { 136 })) {

            mInterfaceCache.put(EStubType.oneplus_opservice, new OnePlusService());

            if (OpFeatures.isSupport(new int[] {82})) {
                mInterfaceCache.put(EStubType.oneplus_highpowerdetect, new HighPowerDetector());
            }
        }

        // Same nesting: the three entries below need both 134 and 135, and the outer service needs
        // only 134.
        if (OpFeatures.isSupport(new int[] { 134 })) {
            mInterfaceCache.put(EStubType.oneplus_exservice, new OnePlusExService());
            if (OpFeatures.isSupport(new int[] { 135 })) {
                mInterfaceCache.put(EStubType.oneplus_standbydetect, new StandbyDetect());
                mInterfaceCache.put(EStubType.oneplus_batterystatsservice, new ExtBatteryStatsService());
                mInterfaceCache.put(EStubType.oneplus_batteryoutlier, new BatteryOutlier());
            }
        }

        // Always stored; start publishes it.
        mInterfaceCache.put(EStubType.oneplus_param_service, new ParamService());

        // Either feature id is enough. For example, 36 off and 97 on still stores the vibrator
        // entry.
        if (OpFeatures.isSupport(new int[]{ 36 }) || OpFeatures.isSupport(new int[]{97})) {
            mInterfaceCache.put(EStubType.oneplus_vibratorservice, new OpVibratorService());
        }

        mInterfaceCache.put(EStubType.oneplus_phonewindowmanager, new OpPhoneWindowManager());

        if (OpFeatures.isSupport(new int[] { 138 })) {
            mInterfaceCache.put(EStubType.oneplus_alertslider_manager, new AlertSliderManager());
        }

        mInterfaceCache.put(EStubType.oneplus_power_manager, new OpPowerManager());

        if (OpFeatures.isSupport(new int[]{137})) {
            mInterfaceCache.put(EStubType.oneplus_fast_charge, new OpFastCharge());
        }
        if (OpFeatures.isSupport(new int[]{ 93 })) {
            mInterfaceCache.put(EStubType.oneplus_process_resident, new OpProcessResident());
        }
        if (OpFeatures.isSupport(new int[] {75})) {
            mInterfaceCache.put(EStubType.oneplus_aggressive_doze, new OpAggressiveDoze());
        }

        // Built from getInstance with the context. bootComplete calls onBootComplete on it only
        // when feature 76 is on and the entry is non-null.
        if (OpFeatures.isSupport(new int[] {76})) {
            mInterfaceCache.put(EStubType.oneplus_smart_power_control, OpSmartPowerControl.getInstance(mContext));
        }

        if (OpFeatures.isSupport(new int[] { 173 })) {
            mInterfaceCache.put(EStubType.oneplus_process_adj_control, new OpProcessAdjControl());
        }

        // Always stored, so start publishes it and systemReady calls systemRunning on it.
        mInterfaceCache.put(EStubType.oneplus_nfc, new OnePlusNfcService(context));

        // Gated by 150; start repeats that check, and systemReady relies only on a null check.
        if (OpFeatures.isSupport(new int[] { 150 })) {
            mInterfaceCache.put(EStubType.oneplus_wifi, new OpWifiServiceImpl());
        }

        if (OpFeatures.isSupport(new int[] { 156 })) {
            mInterfaceCache.put(EStubType.oneplus_oputil, new OnePlusUtil());
        }

        if (OpFeatures.isSupport(new int[] { 22 })) {
            mInterfaceCache.put(EStubType.oneplus_applocker, new OpAppLocker());
        }

        mInterfaceCache.put(EStubType.oneplus_bluetooth_manager, new OpBluetoothService());

        // Stored from getInstance; systemReady later reaches the same singleton directly through
        // getInstance under the same feature 154.
        if (OpFeatures.isSupport(new int[] { 154 })) {
            mInterfaceCache.put(EStubType.oneplus_perf_manager, OnePlusPerfManager.getInstance());
        }

        if (OpFeatures.isSupport(new int[] { 25 })) {
            mInterfaceCache.put(EStubType.oneplus_quickpay, new OpQuickPay());
        }

        mInterfaceCache.put(EStubType.oneplus_activitystarter, new OpActivityStarter());

        if (OpFeatures.isSupport(new int[] { 26 })) {
            mInterfaceCache.put(EStubType.oneplus_launcherappsservice, new OpLauncherAppsService());
        }

        // The singleton is stored only under 155, and systemReady passes it the context only when
        // this entry is present.
        if (OpFeatures.isSupport(new int[] { 155 })) {
            mInterfaceCache.put(EStubType.oneplus_restartprocessmanager, OpRestartProcessManager.getInstance());
        }

        // Either of the two feature ids enables the screen compat entry.
        if (OpFeatures.isSupport(new int[] { 49 }) ||
                OpFeatures.isSupport(new int[] { 31 })) {
            mInterfaceCache.put(EStubType.oneplus_screencompat, new OpScreenCompat(context));
        }

        if (OpFeatures.isSupport(new int[] { 157 })) {
            mInterfaceCache.put(EStubType.oneplus_uididle, new UidIdleWhitelistManager(context));
        }

        if (OpFeatures.isSupport(new int[] { 158 })) {
            mInterfaceCache.put(EStubType.oneplus_screenshotimprovement, new OpScreenshotImprovement(context));
        }

        if (OpFeatures.isSupport(new int[]{159})) {
            mInterfaceCache.put(EStubType.oneplus_gps_notification, new OnePlusGpsNotificationService(context));
        }

        if (OpFeatures.isSupport(new int[] { 160 })) {
            mInterfaceCache.put(EStubType.oneplus_zenmode, new ZenModeManager());
        }

        // Under feature 105, systemReady passes the context to initOnlineConfig on this entry.
        if (OpFeatures.isSupport(new int[] { 105 })) {
            mInterfaceCache.put(EStubType.oneplus_smartboost, new SmartBoostManager());
        }

        // Stored unconditionally from getInstance; systemReady calls initOnlineConfig on
        // getInstance directly, so both paths touch one object.
        mInterfaceCache.put(EStubType.oneplus_displaypowercontroller, OpBacklightManager.getInstance());

        if (OpFeatures.isSupport(new int[] { 20 })) {
            mInterfaceCache.put(EStubType.oneplus_memorytracker, OnePlusMemoryTracker.getInstance(context));
        }

        // bootComplete casts this entry and calls init without a null check, relying on the same
        // feature 281 gate.
        if(OpFeatures.isSupport(new int[] {281})) {
            mInterfaceCache.put(EStubType.oneplus_proximity_controller, new OpProximityController());
        }

        // systemReady does not read this entry back; it calls initEnv through getInstance under
        // the same feature 21.
        if (OpFeatures.isSupport(new int[]{21})) {
            mInterfaceCache.put(EStubType.oneplus_apprecord, AppRecordManagerService.getInstance());
        }

        if (OpFeatures.isSupport(new int[] { 77 })) {
            mInterfaceCache.put(EStubType.oneplus_alarm_alignment, new OpAlarmAlignment());
        }

        if (OpFeatures.isSupport(new int[]{161})) {
            mInterfaceCache.put(EStubType.oneplus_networkpolicymanagerservice, new OpNetworkPolicy());
        }

        if (OpFeatures.isSupport(new int[]{96})) {
            mInterfaceCache.put(EStubType.oneplus_screenmode_service, new OpScreenModeService());
        }

        // Gated by 171; systemReady calls initOnlineConfig through getInstance under the same id
        // rather than through the map.
        if (OpFeatures.isSupport(new int[]{171})) {
            mInterfaceCache.put(EStubType.oneplus_dexoptmanager, OnePlusDexOptManager.getInstance(mContext));
        }

        // These four entries are always stored; the secrecy and engineer entries take the context
        // and are driven by start, systemReady and, for engineer, bootComplete.
        mInterfaceCache.put(EStubType.oneplus_powerkey_launch, new OpPowerKeyLaunchManager());

        mInterfaceCache.put(EStubType.oneplus_shutdown_chord, new OpShutdownChordManager());

        mInterfaceCache.put(EStubType.oneplus_secrecy, new SecrecyService(mContext));

        mInterfaceCache.put(EStubType.oneplus_engineer, new OneplusEngineerService(mContext));

        if (OpFeatures.isSupport(new int[] { 172 })) {
            mInterfaceCache.put(EStubType.oneplus_skipdoframe, new OneplusPerfController(context));
        }

        if (OpFeatures.isSupport(new int[] { 174 })) {
            mInterfaceCache.put(
                    EStubType.oneplus_screenrotationimprovement, new OpScreenRotationImprovement(context));
        }

        // One feature id enables both the activity task manager and display content entries
        // together.
        if (OpFeatures.isSupport(new int[] { 176 })) {
            mInterfaceCache.put(EStubType.oneplus_activitytaskmanagerservice, new OpActivityTaskManagerService());
            mInterfaceCache.put(EStubType.oneplus_displaycontent, new OpDisplayContent());
        }

        mInterfaceCache.put(EStubType.oneplus_alarm_manager, new OpAlarmManager());

        // Second entry gated by feature 0; it shares the switch with the dialog entry above.
        if (OpFeatures.isSupport(new int[] { 0 })) {
            mInterfaceCache.put(EStubType.oneplus_package_manager_helper, new OpPackageManagerHelper());
        }

        if (OpFeatures.isSupport(new int[] { 24 })) {
            mInterfaceCache.put(EStubType.oneplus_scenemode, new OnePlusSceneManager());
        }

        // Stored from getInstance with the context; bootComplete calls bootComplete on it when
        // feature 32 is on and the entry is non-null.
        if (OpFeatures.isSupport(new int[] { 32 })) {
            mInterfaceCache.put(EStubType.oneplus_quickreply, OpQuickReply.getInstance(context));
        }

        mInterfaceCache.put(EStubType.oneplus_carkit_identification, new OpBluetoothCarkitIdentification());

        if (OpFeatures.isSupport(new int[] { 191 })) {
            mInterfaceCache.put(EStubType.oneplus_verificationcode_controller, new OpVerificationCodeController());
        }

        if (OpFeatures.isSupport(new int[] { 19 })) {
            mInterfaceCache.put(EStubType.oneplus_start_app_control, OnePlusStartAppControl.getInstance(context));
        }

        if (OpFeatures.isSupport(new int[] { 78 })) {
            mInterfaceCache.put(EStubType.oneplus_background_freeze, new OpBGFrozen());
        }

        if (OpFeatures.isSupport(new int[] { 186 })) {
            mInterfaceCache.put(EStubType.oneplus_opsla, new OpSlaManager());
        }

        mInterfaceCache.put(EStubType.oneplus_scene_call_block, new OnePlusSceneCallBlockService());


        // Stored from a singleton that takes the context; start publishes it and always logs at
        // info level first.
        mInterfaceCache.put(EStubType.oneplus_longshot_manager_service,
                OpLongScreenshotManagerService.getInstance(context));

        mInterfaceCache.put(EStubType.oneplus_compatibility_helper, new OpCompatibilityHelper());

        mInterfaceCache.put(EStubType.oneplus_op_ads, new OpAppSwitchManagerServiceHelper());

        // Also gated by feature 17, so it appears and disappears together with the business
        // manager entry.
        if (OpFeatures.isSupport(new int[] { 17 })) {
            mInterfaceCache.put(EStubType.oneplus_op_instant_app, new OpInstantAppHelper());
        }

        mInterfaceCache.put(EStubType.oneplus_fingerprint_acccelerate, new OpFingerprintAccelerate(context));

        // systemReady calls initOnlineConfig through getInstance(mContext) rather than the map,
        // reaching this same singleton.
        mInterfaceCache.put(EStubType.oneplus_game_shake, OnePlusGameShakeController.getInstance(mContext));

        // Either id enables the iris entry. start, systemReady and bootComplete test the same two
        // ids, in the other order, before looking it up.
        if (OpFeatures.isSupport(new int[] { 292 })
                || OpFeatures.isSupport(new int[] { 293 })) {
            mInterfaceCache.put(EStubType.oneplus_iris_service, new OpIrisService(context));
        }

        if (OpFeatures.isSupport(new int[] { 278 })) {
            mInterfaceCache.put(EStubType.oneplus_batterystats_service, new OpBatteryStatsService(context));
        }

        // These four location entries are always stored, but none of the lifecycle methods here
        // reads them; only queryInterface callers reach them.
        mInterfaceCache.put(EStubType.oneplus_gps_location_manager_service, new OpLocationManagerService());
        mInterfaceCache.put(EStubType.oneplus_gps_gnss_configuration, new OpGnssConfiguration());
        mInterfaceCache.put(EStubType.oneplus_gps_location_provider, new OpGnssLocationProvider());
        mInterfaceCache.put(EStubType.oneplus_gps_location_mdm, new OpLocationMdm());

        if (OpFeatures.isSupport(new int[] { 236 })) {
            mInterfaceCache.put(EStubType.oneplus_force_dark_controller, new OpForceDarkController());
        }

        // Either of the two feature ids stores the carrier manager entry.
        if (OpFeatures.isSupport(new int[] { 128 })
                 || OpFeatures.isSupport(new int[] { 183 })) {
            mInterfaceCache.put(EStubType.oneplus_carrier_manager, new OpCarrierManager());
        }


        // The broadcast object is put in the map and then its init is called right here, so it is
        // set up during construction rather than in a later phase.
        if (OpFeatures.isSupport(new int[] { 301 })) {
            OPBroadcast mopb = new OPBroadcast();
            mInterfaceCache.put(EStubType.oneplus_vip_broadcast,mopb);
            mopb.init();
        }


        if (OpFeatures.isSupport(new int[] { 258 })) {
           mInterfaceCache.put(EStubType.oneplus_startingwindow, new OpStartingWindowManager());
        }


        if (OpFeatures.isSupport(new int[] { 237 })) {
            mInterfaceCache.put(EStubType.oneplus_wireless_charge_disconnect_detector, new WirelessChargeDisconnectDetector());
        }

        // Gated by a static flag on the font injector rather than by OpFeatures, so this entry
        // follows that flag's value at construction time.
        if (OpFontHelperInjector.sFeatureEnable) {
            mInterfaceCache.put(EStubType.oneplus_font_controller, new OnePlusFontController());
        }
    }

    /**
     * Returns the stored object, or null when the key was never inserted because its feature was
     * off. Callers must cast to the expected class and handle null.
     */
    @Override
    public Object queryInterface(EStubType eType) {
        return mInterfaceCache.get(eType);
    }

    /**
     * Publishes the stored services in a fixed order. Each lookup is null-checked, except the
     * permission control entry, which depends on its feature gate matching the constructor's.
     */
    @Override
    public void start(Context contex) {
        if (DEBUG) {
            Slog.d(TAG, "start");
        }

        // The cast succeeds because the constructor stores exactly this class under this key;
        // storing another class there would throw ClassCastException here.
        OpWindowManagerService opWmService = (OpWindowManagerService)mInterfaceCache.get(EStubType.oneplus_windowmanagerservice);
        if (opWmService != null) {
            opWmService.publish(mContext);
        }

        OpPowerControllerService opPowerControllerSerivce = (OpPowerControllerService)mInterfaceCache.get(EStubType.oneplus_power_controller);
        if (opPowerControllerSerivce != null) {
            opPowerControllerSerivce.publish();
        }

        HypnusService hypnusService = (HypnusService)mInterfaceCache.get(EStubType.oneplus_hypnus);
        if (hypnusService != null) {
            hypnusService.publish();
        }

        OnePlusService oneplusService = (OnePlusService)mInterfaceCache.get(EStubType.oneplus_opservice);
        if (oneplusService != null) {
            oneplusService.publish(mContext);
        }

        // No null check: the entry exists only because the constructor made the same feature 11
        // test, so the two tests have to give the same answer.
        if (OpFeatures.isSupport(new int[] { 11 })) {
            OPPermissionControlService oPPermissionControlService = (OPPermissionControlService)mInterfaceCache.get(EStubType.oneplus_permissioncontrolservice);
            oPPermissionControlService.publish(mContext);
        }

        OnePlusExService oneplusExService = (OnePlusExService)mInterfaceCache.get(EStubType.oneplus_exservice);
        if (oneplusExService != null) {
            oneplusExService.publish(mContext);
        }

        ParamService paramService = (ParamService)mInterfaceCache.get(EStubType.oneplus_param_service);
        if(paramService != null) {
            paramService.publish(mContext);
        }

        // Both the feature test and the null check guard this call; when 132 is on, the
        // constructor always stored the entry.
        if (OpFeatures.isSupport(new int[] { 132 })) {
            OpColorDisplayService colorDisplayService = (OpColorDisplayService)mInterfaceCache.get(EStubType.oneplus_colordisplay);
            if (colorDisplayService != null) {
                colorDisplayService.publish(mContext);
            }
        }

        OnePlusNfcService opNfcService = (OnePlusNfcService)mInterfaceCache.get(EStubType.oneplus_nfc);
        if (opNfcService != null) {
            opNfcService.publish(mContext);
        }

        if (OpFeatures.isSupport(new int[] { 150 })) {
            OpWifiServiceImpl opWifiSerivce = (OpWifiServiceImpl)mInterfaceCache.get(EStubType.oneplus_wifi);
            if (opWifiSerivce != null) {
                opWifiSerivce.publish(mContext);
            }
        }

        OpBluetoothService opBluetoothService = (OpBluetoothService)mInterfaceCache.get(EStubType.oneplus_bluetooth_manager);
        if (opBluetoothService != null) {
            opBluetoothService.publish(mContext);
        }

        // This service is started with onStart rather than publish, and its systemReady hook
        // follows in the next phase.
        if (OpFeatures.isSupport(new int[] { 17 })) {
            OpHeytapBusinessManagerService hbms = (OpHeytapBusinessManagerService)mInterfaceCache.get(EStubType.oneplus_heytap_business);
            if (hbms != null) {
                hbms.onStart();
            }
        }

        SecrecyService secrecyService = (SecrecyService)mInterfaceCache.get(EStubType.oneplus_secrecy);
        if (secrecyService != null) {
            secrecyService.publish(mContext);
        }

        OneplusEngineerService oneplusEngineerService = (OneplusEngineerService) mInterfaceCache.get(EStubType.oneplus_engineer);
        if (oneplusEngineerService != null) {
            oneplusEngineerService.publish(mContext);
        }

        OnePlusSceneCallBlockService oneplusSceneCallBlockService = (OnePlusSceneCallBlockService) mInterfaceCache.get(EStubType.oneplus_scene_call_block);
        if (oneplusSceneCallBlockService != null) {
            oneplusSceneCallBlockService.publish();
        }

        OpLongScreenshotManagerService opLongScreenshotManagerService =
                (OpLongScreenshotManagerService)mInterfaceCache.get(EStubType.oneplus_longshot_manager_service);
        if (opLongScreenshotManagerService != null) {
            Slog.i(TAG, "Longshot publishing");
            opLongScreenshotManagerService.publish(mContext);
        }

        // The iris service is published only if one of the two ids is on and the constructor
        // stored it.
        if (OpFeatures.isSupport(new int[] { 293 })
                || OpFeatures.isSupport(new int[] { 292 })) {
            OpIrisService irisService = (OpIrisService)mInterfaceCache.get(EStubType.oneplus_iris_service);
            if (irisService != null) {
                irisService.publish(mContext);
            }
        }
    }

    /**
     * Runs each service's system-ready or systemRunning hook and loads online config for several
     * singletons. Some calls bypass the map and go through getInstance, and some entries are
     * called without a null check, relying on the constructor's feature gates.
     */
    @Override
    public void systemReady() {
        if (DEBUG) {
            Slog.d(TAG, "systemReady()");
        }

        // Goes straight to the singleton instead of the map; it is the same object stored under
        // the apprecord key when feature 21 is on.
        if (OpFeatures.isSupport(new int[]{21})) {
            AppRecordManagerService.getInstance().initEnv(mContext);
        }

        // No null check here, so feature 16 must report the same answer as during construction or
        // this line throws.
        if (OpFeatures.isSupport(new int[] { 16 })) {
            OpOpenIdManagerService opOpenIdManagerService = (OpOpenIdManagerService)mInterfaceCache.get(EStubType.oneplus_openid);
            opOpenIdManagerService.onSystemReady();
        }

        if (OpFeatures.isSupport(new int[] { 17 })) {
            OpHeytapBusinessManagerService hbms = (OpHeytapBusinessManagerService)mInterfaceCache.get(EStubType.oneplus_heytap_business);
            // Called without a null check; it depends on the feature 17 gate matching the one in
            // the constructor.
            hbms.onSystemReady();
        }
        OnePlusService oneplusService = (OnePlusService)mInterfaceCache.get(EStubType.oneplus_opservice);
        if (oneplusService != null) {
            oneplusService.systemReady();
        }

        OnePlusExService oneplusExSerivce = (OnePlusExService)mInterfaceCache.get(EStubType.oneplus_exservice);
        if (oneplusExSerivce != null) {
            oneplusExSerivce.systemRunning();
        }

        OnePlusNfcService opNfcService = (OnePlusNfcService)mInterfaceCache.get(EStubType.oneplus_nfc);
        if (opNfcService != null) {
            opNfcService.systemRunning();
        }

        if (OpFeatures.isSupport(new int[] { 132 })) {
            OpColorDisplayService opColorDisplayService = (OpColorDisplayService)mInterfaceCache.get(EStubType.oneplus_colordisplay);
            if (opColorDisplayService != null) {
                opColorDisplayService.systemReady();
            }
        }

        OpRestartProcessManager oneplusRestartProcessManager = (OpRestartProcessManager)mInterfaceCache.get(EStubType.oneplus_restartprocessmanager);
        if (oneplusRestartProcessManager != null) {
            oneplusRestartProcessManager.systemReady(mContext);
        }
        SecrecyService secrecyService = (SecrecyService)mInterfaceCache.get(EStubType.oneplus_secrecy);
        if (secrecyService != null) {
            secrecyService.systemReady();
        }

        OneplusEngineerService oneplusEngineerService = (OneplusEngineerService) mInterfaceCache.get(EStubType.oneplus_engineer);
        if (oneplusEngineerService != null) {
            oneplusEngineerService.systemReady();
        }

        // This manager is not in the map; it is reached only through its own singleton, under
        // feature 275.
        if (OpFeatures.isSupport(new int[]{275})){
            OnePlusQPowerManager.getInstance().registerOnlineConfig(mContext);
        }

        if (OpFeatures.isSupport(new int[]{105})) {
            SmartBoostManager smartBoostManager = (SmartBoostManager) mInterfaceCache.get(EStubType.oneplus_smartboost);
            if (smartBoostManager != null) {
                smartBoostManager.initOnlineConfig(mContext);
            }
        }

        // Runs unconditionally because the backlight singleton is always registered.
        OpBacklightManager.getInstance().initOnlineConfig(mContext);

        // Gated by a static IN_USING flag on the controller class instead of a feature id.
        if(OemSceneTouchPanelController.IN_USING) {
            OemSceneTouchPanelController.getInstance().initOnlineConfig(mContext);
        }

        OnePlusGameShakeController.getInstance(mContext).initOnlineConfig();

        OnePlusSceneCallBlockService onePlusSceneCallBlockService = (OnePlusSceneCallBlockService)mInterfaceCache.get(EStubType.oneplus_scene_call_block);
        if (onePlusSceneCallBlockService != null) {
            onePlusSceneCallBlockService.systemReady(mContext);
        }

        if (OpFeatures.isSupport(new int[] { 240 })) {
            HoustonProcessManager.getInstance().initOnlineConfig(mContext);
        }

        if (OpFeatures.isSupport(new int[] { 67 })) {
            OIMCManager.systemReady(mContext);
        }

        if (OpFeatures.isSupport(new int[] { 154 })) {
            OnePlusPerfManager.getInstance().initOnlineConfig(mContext);
        }

        // Setting the haptic effect can throw. The catch disables the feature and prints the
        // trace, so the remaining systemReady steps still run.
        if(OemSceneXLinearVibrationMotorController.IN_USING){
           try {
              // The two arguments are passed straight to the HapticEffect constructor.
              HapticEffect awinicEffect = new HapticEffect(0, 0);
              OemSceneXLinearVibrationMotorController.getInstance(mContext).setHapticEffect(awinicEffect);
           } catch (Exception e) {
               OemSceneXLinearVibrationMotorController.getInstance(mContext).disableFeatureWhenException();
               e.printStackTrace();
           }
        }

        if (OpFeatures.isSupport(new int[] { 293 })
                || OpFeatures.isSupport(new int[] { 292 })) {
            OpIrisService irisService = (OpIrisService)mInterfaceCache.get(EStubType.oneplus_iris_service);
            if (irisService != null) {
                irisService.systemReady(mContext);
            }
        }

        // Called whenever the wifi entry exists, with no repeat of the 150 feature test; the debug
        // log names the systemRunning call it precedes.
        OpWifiServiceImpl opWifiSerivce = (OpWifiServiceImpl)mInterfaceCache.get(EStubType.oneplus_wifi);
        if (opWifiSerivce != null) {
            if (DEBUG) {
                Slog.d(TAG, "systemRunning()");
            }
            opWifiSerivce.systemRunning();
        }

        if (OpFeatures.isSupport(new int[]{ 171 })) {
            OnePlusDexOptManager.getInstance(mContext).initOnlineConfig();
        }

        OpBluetoothService opBluetoothService = (OpBluetoothService)mInterfaceCache.get(EStubType.oneplus_bluetooth_manager);
        if (opBluetoothService != null) {
            opBluetoothService.systemReady();
        }

        // Called without a null check; it depends on the constructor storing this entry under the
        // same feature 159.
        if (OpFeatures.isSupport(new int[] { 159 })) {
            OnePlusGpsNotificationService onePlusGpsNotificationService = (OnePlusGpsNotificationService)mInterfaceCache.get(EStubType.oneplus_gps_notification);
            onePlusGpsNotificationService.systemReady();
        }
    }

    /**
     * Gives boot-completed callbacks to stored services and starts several modules that live
     * outside the map. Entries whose feature is off are skipped by their gate or null check,
     * except openid and proximity, which rely on their gates matching the constructor's.
     */
    @Override
    public void bootComplete() {
        if (DEBUG) {
            Slog.d(TAG, "bootComplete()");
        }
        OpPowerControllerService opPowerControllerSerivce = (OpPowerControllerService)mInterfaceCache.get(EStubType.oneplus_power_controller);
        if (opPowerControllerSerivce != null) {
            // init runs before bootCompleted on the same object, so bootCompleted sees an
            // initialised controller.
            opPowerControllerSerivce.init();
            opPowerControllerSerivce.bootCompleted();
        }

        if (OpFeatures.isSupport(new int[] {76})) {
            OpSmartPowerControl opSmartPowerControl = (OpSmartPowerControl) mInterfaceCache.get(EStubType.oneplus_smart_power_control);
            if (opSmartPowerControl != null) {
                opSmartPowerControl.onBootComplete();
            }
        }

        // The 5G support test is read once and only decides the Silent5G init; the dual-LTE init
        // on the next line runs in every case.
        boolean is5GSupport = OpFeatures.isSupport(new int[] {229});
	    OnePlusDuallteManager.init(mContext);
        if (is5GSupport){
            OpSilent5G.init(mContext);
        }

        // Scheduling is a static call with the context and does not depend on any map entry.
        InstalledAppLoggingService.schedule(mContext);

        OneplusEngineerService oneplusEngineerService = (OneplusEngineerService) mInterfaceCache.get(EStubType.oneplus_engineer);
        if (oneplusEngineerService != null) {
            // Boot phases: boot completed (1000), then lock settings ready (480)
            oneplusEngineerService.onBootPhase(1000);
            oneplusEngineerService.onBootPhase(480);
        }

        if (OpFeatures.isSupport(new int[] { 16 })) {
            OpOpenIdManagerService opOpenIdManagerService = (OpOpenIdManagerService)mInterfaceCache.get(EStubType.oneplus_openid);
            opOpenIdManagerService.onBootComplete();
        }
        // Calls init on the proximity controller without a null check, relying on the
        // constructor's feature 281 gate.
        if (OpFeatures.isSupport(new int[] { 281 })) {
            OpProximityController opProximityController = (OpProximityController)mInterfaceCache.get(EStubType.oneplus_proximity_controller);
            opProximityController.init(mContext);
        }

        OnePlusExService oneplusExSerivce = (OnePlusExService)mInterfaceCache.get(EStubType.oneplus_exservice);
        if (oneplusExSerivce != null) {
            oneplusExSerivce.bootComplete();
        }
        // The window manager entry gets the context again here, after start already published it.
        OpWindowManagerService opWmService = (OpWindowManagerService)mInterfaceCache.get(EStubType.oneplus_windowmanagerservice);
        if (opWmService != null) {
            opWmService.bootComplete(mContext);
        }

        if (OpFeatures.isSupport(new int[] {32})) {
            OpQuickReply opQuickReply = (OpQuickReply)mInterfaceCache.get(EStubType.oneplus_quickreply);
            if (opQuickReply != null) {
                opQuickReply.bootComplete();
            }
        }

        if (OpFeatures.isSupport(new int[] { 293 })
                || OpFeatures.isSupport(new int[] { 292 })) {
            OpIrisService irisService = (OpIrisService)mInterfaceCache.get(EStubType.oneplus_iris_service);
            if (irisService != null) {
                irisService.onBootComplete();
            }
        }
    }

    /**
     * Only the power controller receives a shutdown call, and only when feature 131 is on and its
     * entry is present; no other stored object is notified.
     */
    @Override
    public void shutdown() {
        if (DEBUG) {
            Slog.d(TAG, "shutdown()");
        }
        if (OpFeatures.isSupport(new int[]{ 131 })) {
            OpPowerControllerService opPowerControllerService = (OpPowerControllerService)mInterfaceCache.get(EStubType.oneplus_power_controller);
            if (opPowerControllerService != null) {
                 opPowerControllerService.shutdown();
            }
        }
    }

}
