package android.graphics;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the OEM member Typeface.semGetFontPathOfCurrentFontStyle(Context, int) (absent from
 * Android 15's Typeface): the file of the font style the user chose (OEM setting "flip_font_style"
 * names a font file under /system/fonts), or the system default sans-serif file.
 */
public final class SemTypeface {
    public static final String DEFAULT_FONT_PATH = "/system/fonts/Roboto-Regular.ttf";

    private SemTypeface() {
    }

    public static String semGetFontPathOfCurrentFontStyle(Context context, int type) {
        String style = context == null ? null
                : Settings.System.getString(context.getContentResolver(), "flip_font_style");
        if (style == null || style.isEmpty() || "default".equals(style)) {
            return DEFAULT_FONT_PATH;
        }
        return style.startsWith("/") ? style : "/system/fonts/" + style;
    }
}
