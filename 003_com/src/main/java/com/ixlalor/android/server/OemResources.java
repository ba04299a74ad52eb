package com.ixlalor.android.server;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.Resources;

/**
 * The OEM framework resources the server code names by number (package 0x05, the OEM framework-res,
 * e.g. 84017199 = 0x0502002f). The numbers stay: on the OEM device they resolve as they did. A host
 * without the OEM framework-res (Android 15's own, the start's tests) has no such resource; there
 * the resource of the same meaning that part 003 ships in its res/ under the given name is used, so
 * the code finds its lists, strings and layouts. When neither exists the number is returned and the
 * lookup fails as it would have.
 */
public final class OemResources {
    private OemResources() {
    }

    /** The id to look up: oemId when the host has it, else the id of type/name in the program's resources. */
    public static int id(Context context, int oemId, String type, String name) {
        return id(context.getResources(), context.getPackageName(), oemId, type, name);
    }

    /** As id(Context, ...), for code that has only the resources (the program's package is this process's). */
    public static int id(Resources res, int oemId, String type, String name) {
        return id(res, ActivityThread.currentPackageName(), oemId, type, name);
    }

    private static int id(Resources res, String pkg, int oemId, String type, String name) {
        try {
            res.getResourceName(oemId);
            return oemId;
        } catch (Resources.NotFoundException e) {
            int own = pkg == null ? 0 : res.getIdentifier(name, type, pkg);
            return own != 0 ? own : oemId;
        }
    }
}
