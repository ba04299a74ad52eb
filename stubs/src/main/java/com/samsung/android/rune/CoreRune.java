/*
 * Stand-in for the OEM framework's com.samsung.android.rune.CoreRune: the build's feature switches
 * ("runes"). Here a plain device without the OEM's extra hardware: every switch is off, and a host
 * (or a test) that has the feature turns its switch on before the code that reads it runs.
 */
package com.samsung.android.rune;

public class CoreRune {
    public static boolean SAFE_DEBUG = false;
    public static boolean FW_BATTERY_CONVERSING_MODE = false;
    public static boolean FW_DC_MOTOR_HAPTIC_BY_SYSTEM_UI = false;
    public static boolean FW_EMERGENCY_MODE = false;
    public static boolean FW_FIFTH_TAP_POWER_LAUNCH_ONE_TOUCH_REPORT = false;
    public static boolean FW_FORCE_DISPLAY_CUTOUT_MODE = false;
    public static boolean FW_MANAGE_AOD_POLICY = false;
    public static boolean FW_NAVBAR_DEFAULT_LIGHT = false;
    public static boolean FW_NAVBAR_FORCE_TOUCH = false;
    public static boolean FW_RESTRICTED_INPUT_IN_LDU = false;
    public static boolean FW_SA_LOGGING = false;
    public static boolean FW_SIDE_TOUCH_FINGERPRINT = false;
    public static boolean FW_TPHONE_RELAX_MODE = false;
    public static boolean FW_TRIPLE_TAP_POWER_LAUNCH_PANIC_CALL = false;
    public static boolean FW_ULTRA_POWER_SAVING_MODE = false;
    public static boolean FW_VZW_SETUP_WIZARD = false;
    public static boolean MW_FREEFORM_USAGE_LOGGING = false;
}
