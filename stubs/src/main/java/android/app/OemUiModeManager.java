package android.app;

/**
 * Stand-in for the OEM members UiModeManager.SEM_ACTION_ENTER/EXIT_KNOX_DESKTOP_MODE (not in
 * Android 15): the broadcasts sent when the device enters and leaves knox desktop mode.
 */
public final class OemUiModeManager {
    public static final String SEM_ACTION_ENTER_KNOX_DESKTOP_MODE = "com.samsung.android.knox.intent.action.ENTER_KNOX_DESKTOP_MODE";
    public static final String SEM_ACTION_EXIT_KNOX_DESKTOP_MODE = "com.samsung.android.knox.intent.action.EXIT_KNOX_DESKTOP_MODE";

    private OemUiModeManager() {
    }
}
