package com.android.server.enterprise.dlp;

import android.os.Bundle;
import android.os.Process;
import android.util.SparseArray;

import com.android.server.enterprise.storage.EdmDLPStorageHelper;
import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.ContextInfo;

import java.util.Collections;
import java.util.List;

/** Keeps each user's DLP cache, read from the DLP rows of enterprise.db. */
public class DLPCacheHelper {
    private static final SparseArray<DLPCache> sCaches = new SparseArray<>();
    private final EdmDLPStorageHelper mStorage;

    /** A new helper reads every user's DLP state afresh from the database. */
    public DLPCacheHelper(EdmDLPStorageHelper storage) {
        mStorage = storage;
        synchronized (sCaches) {
            sCaches.clear();
        }
    }

    /** The user's DLP cache (all off when the user has no DLP configuration). */
    public DLPCache getDLPCache(int userId) {
        synchronized (sCaches) {
            if (sCaches.indexOfKey(userId) < 0) {
                sCaches.put(userId, load(userId));
            }
            return sCaches.get(userId);
        }
    }

    /** Reads the caller's user (container) DLP state again after a change. */
    public boolean updateUserDLPCacheFromDB(ContextInfo contextInfo) {
        DLPCache cache = load(contextInfo.mContainerId);
        synchronized (sCaches) {
            sCaches.put(contextInfo.mContainerId, cache);
        }
        return true;
    }

    public static void clearCacheForUser(int userId) {
        synchronized (sCaches) {
            sCaches.remove(userId);
        }
    }

    private DLPCache load(int userId) {
        ContextInfo user = new ContextInfo(Process.SYSTEM_UID, userId);
        Bundle config = mStorage.getDLPConfig(user);
        DLPCache cache = new DLPCache();
        cache.isActivated = config != null && config.getBoolean("Activate");
        int audit = config == null ? 0 : config.getInt("AUDIT");
        cache.auditCreate = (audit & 1) != 0;
        cache.auditOpen = (audit & 2) != 0;
        cache.auditRename = (audit & 4) != 0;
        cache.auditExpired = (audit & 8) != 0;
        cache.auditUnauthorized = (audit & 16) != 0;
        for (int type = 0; type <= 1; type++) {
            List<AppIdentity> apps = mStorage.getWhitelistApps(user, type);
            for (AppIdentity app : apps == null ? Collections.<AppIdentity>emptyList() : apps) {
                cache.mWhitelistedPkgs.put(app.getPackageName(), type);
            }
        }
        return cache;
    }
}
