package android.os;

/**
 * Stand-in for the OEM member Debug.semIsProductDev() (absent from Android 15's Debug): a
 * development build is one whose ro.product_ship is not "true".
 */
public final class SemDebug {
    private SemDebug() {
    }

    public static boolean semIsProductDev() {
        return !"true".equals(SystemProperties.get("ro.product_ship", "false"));
    }
}
