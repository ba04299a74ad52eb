/*
 * Stand-in for the OEM member ViewConfiguration.hasFakeMenuKey(key): whether the device makes a
 * menu key of the recents (1) or back (2) key by long press, from Settings.System
 * "fake_menu_key_recent" / "fake_menu_key_back" (1 = on).
 */
package android.view;

import android.content.Context;
import android.provider.Settings;

public final class SemViewConfiguration {
    private SemViewConfiguration() {
    }

    public static boolean hasFakeMenuKey(Context context, int key) {
        String name = key == 1 ? "fake_menu_key_recent" : "fake_menu_key_back";
        return Settings.System.getInt(context.getContentResolver(), name, 0) == 1;
    }
}
