package com.android.server.enterprise.adapterlayer;

import com.samsung.android.knox.SemPersonaManager;

/** The persona (knox container) manager as the policy services ask it. */
public class PersonaManagerAdapter {
    /** Whether the host's knox container version is the given one (e.g. 280) or newer. */
    public static boolean isKnoxVersionSupported(int version) {
        return SemPersonaManager.isKnoxVersionSupported(version);
    }

    /** Whether the user id is one of a knox container. */
    public static boolean isValidKnoxId(int userId) {
        return SemPersonaManager.isKnoxId(userId);
    }

    /** Whether the container is a legacy (knox 1.x) one; this host's containers are of its current version. */
    public static boolean isLegacyContainer(int userId) {
        return isValidKnoxId(userId) && !isKnoxVersionSupported(200);
    }
}
