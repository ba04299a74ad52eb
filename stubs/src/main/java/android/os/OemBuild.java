package android.os;

/**
 * Stand-in for the OEM member Build.VERSION.SEM_PLATFORM_INT (not in Android 15): the OEM platform
 * version, e.g. 80200 for 8.2, from the read-only property ro.build.version.sep (0 when unset).
 */
public final class OemBuild {
    public static final int SEM_PLATFORM_INT = SystemProperties.getInt("ro.build.version.sep", 0);

    private OemBuild() {
    }
}
