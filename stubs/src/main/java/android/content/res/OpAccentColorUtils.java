/*
 * Stand-in for the OEM framework's accent-colour helper: the accent colour chosen in settings
 * (Settings.System "oneplus_accent_color", "#RRGGBB") becomes the system's accent colour, published
 * in the property "persist.sys.theme.accentcolor" that apps' themes read.
 */
package android.content.res;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

public final class OpAccentColorUtils {
    private OpAccentColorUtils() {
    }

    public static void initForSystem(Context context) {
        changeGlobalAccentColor(context);
    }

    public static void changeGlobalAccentColor(Context context) {
        String color = Settings.System.getString(context.getContentResolver(), "oneplus_accent_color");
        if (color != null) {
            SystemProperties.set("persist.sys.theme.accentcolor", color);
        }
    }
}
