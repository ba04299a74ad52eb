/*
 * Defines the registry through which the system server hands out its extension objects by key,
 * along with the lifecycle calls the registry receives. Hooks do not hold the registry themselves:
 * they go through OneplusContextStub.queryInterface, which answers null until
 * OneplusContextStub.init has been given an instance. The injectors here cast the result to the
 * interface they expect. The lifecycle methods are named for the boot phases: start with a
 * Context, then systemReady and bootComplete, and shutdown at the end. This interface does not
 * itself enforce that order.
 */
package com.ixlalor.android.server.context;

import android.content.Context;

/** The registry of the system server's extension objects and its lifecycle. */
public interface IOneplusContextStub {
    /** The keys under which the registry holds its objects. */
    enum EStubType {
        /**
         * These constant names are referenced directly in the injectors' get() methods, so
         * renaming or removing one breaks those lookups at compile time.
         */
        oneplus_activitystarter,
        oneplus_activitytaskmanagerservice,
        oneplus_aggressive_doze,
        oneplus_alarm_alignment,
        oneplus_alarm_manager,
        oneplus_alertslider_manager,
        oneplus_apperror_dialog,
        oneplus_applocker,
        oneplus_apprecord,
        oneplus_background_freeze,
        oneplus_batteryoutlier,
        oneplus_batterystats_service,
        oneplus_batterystatsservice,
        oneplus_bluetooth_manager,
        oneplus_carkit_identification,
        oneplus_carrier_manager,
        oneplus_colordisplay,
        oneplus_compatibility_helper,
        oneplus_cota_app,
        oneplus_dexoptmanager,
        oneplus_displaycontent,
        oneplus_displaypowercontroller,
        oneplus_engineer,
        oneplus_exservice,
        oneplus_fast_charge,
        oneplus_fingerprint_acccelerate,
        oneplus_font_controller,
        oneplus_force_dark_controller,
        oneplus_game_shake,
        oneplus_gps_gnss_configuration,
        oneplus_gps_location_manager_service,
        oneplus_gps_location_mdm,
        oneplus_gps_location_provider,
        oneplus_gps_notification,
        oneplus_heytap_business,
        oneplus_highpowerdetect,
        oneplus_hypnus,
        oneplus_iris_service,
        oneplus_launcherappsservice,
        oneplus_longshot_manager_service,
        oneplus_memorytracker,
        oneplus_networkpolicymanagerservice,
        oneplus_nfc,
        oneplus_op_ads,
        oneplus_op_instant_app,
        oneplus_openid,
        oneplus_opservice,
        oneplus_opsla,
        oneplus_oputil,
        oneplus_package_manager_helper,
        oneplus_param_service,
        oneplus_perf_manager,
        oneplus_permissioncontrolservice,
        oneplus_phonewindowmanager,
        oneplus_power_consumption_statistics,
        oneplus_power_controller,
        oneplus_power_manager,
        oneplus_powerkey_launch,
        oneplus_process_adj_control,
        oneplus_process_resident,
        oneplus_proximity_controller,
        oneplus_quickpay,
        oneplus_quickreply,
        oneplus_reserve_app,
        oneplus_restartprocessmanager,
        oneplus_scene_call_block,
        oneplus_scenemode,
        oneplus_screencompat,
        oneplus_screenmode_service,
        oneplus_screenrotationimprovement,
        oneplus_screenshotimprovement,
        oneplus_secrecy,
        oneplus_sensitive_perm_grant_policy,
        oneplus_shutdown_chord,
        oneplus_skipdoframe,
        oneplus_smart_power_control,
        oneplus_smartboost,
        oneplus_standbydetect,
        oneplus_start_app_control,
        oneplus_startingwindow,
        oneplus_uididle,
        oneplus_verificationcode_controller,
        oneplus_vibratorservice,
        oneplus_vip_broadcast,
        oneplus_wifi,
        oneplus_windowmanagerservice,
        oneplus_wireless_charge_disconnect_detector,
        oneplus_zenmode
    }

    /**
     * Returns the object kept under eType as a plain Object, which the caller must cast to the
     * key's interface. The callers here treat null as not present and fall back to doing nothing
     * or to an empty result.
     */
    Object queryInterface(EStubType eType);

    void start(Context context);

    void systemReady();

    void bootComplete();

    void shutdown();
}
