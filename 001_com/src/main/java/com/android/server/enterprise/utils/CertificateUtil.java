package com.android.server.enterprise.utils;

import android.os.Process;
import android.os.UserHandle;

/** Where the certificate stores keep their keys. */
public class CertificateUtil {
    /** Store types: the user's credentials (kept by the system uid) and Wi-Fi's (kept by the Wi-Fi uid). */
    public static final int STORE_TYPE_USER = 2;
    public static final int STORE_TYPE_WIFI = 4;

    /** The keystore uid, in the user, that keeps the store's keys; -1 for another store type. */
    public static int convertStoreTypeToSystemUidAsUser(int storeType, int userId) {
        switch (storeType) {
            case STORE_TYPE_USER:
                return UserHandle.getUid(userId, Process.SYSTEM_UID);
            case STORE_TYPE_WIFI:
                return UserHandle.getUid(userId, Process.WIFI_UID);
            default:
                return -1;
        }
    }
}
