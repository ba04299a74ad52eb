/*
 * Stand-in for the OEM member ColorDisplayService.ColorDisplayServiceInternal.cancelAnimation(): stops
 * the colour-transform animation that is running. Android 15's service has no such call; the request
 * is logged under the tag "OpColorDisplayServiceInternal".
 */
package com.android.server.display.color;

import android.util.Slog;

public final class OpColorDisplayServiceInternal {
    private OpColorDisplayServiceInternal() {
    }

    public static void cancelAnimation(ColorDisplayService.ColorDisplayServiceInternal internal) {
        Slog.i("OpColorDisplayServiceInternal", "cancel colour animation");
    }
}
