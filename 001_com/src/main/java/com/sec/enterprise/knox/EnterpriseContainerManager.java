package com.sec.enterprise.knox;

import android.app.ActivityThread;
import android.os.UserManager;

import com.samsung.android.knox.SemPersonaManager;

/** The legacy knox container API, as the policies ask it about containers and their names. */
public class EnterpriseContainerManager {
    /** Legacy (knox 1) containers name their copies of apps and policies "sec_container_<id>.<name>". */
    private static final String CONTAINER_PREFIX = "sec_container_";

    /** Whether the container (a knox user) exists. */
    public static boolean doesContainerExists(int containerId) {
        return SemPersonaManager.isKnoxId(containerId) && ActivityThread.currentApplication() != null
                && ActivityThread.currentApplication().getSystemService(UserManager.class).getUserInfo(containerId) != null;
    }

    /** The name without its container prefix: "sec_container_1.com.a" gives "com.a"; other names stay. */
    public static String getNonContainerizedString(String name) {
        if (name != null && name.startsWith(CONTAINER_PREFIX)) {
            int dot = name.indexOf('.');
            if (dot > CONTAINER_PREFIX.length() && name.substring(CONTAINER_PREFIX.length(), dot).matches("\\d+")) {
                return name.substring(dot + 1);
            }
        }
        return name;
    }
}
