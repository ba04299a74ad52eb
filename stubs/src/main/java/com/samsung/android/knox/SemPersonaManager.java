package com.samsung.android.knox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ISystemPersonaObserver;
import android.content.pm.UserInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserManager;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the knox framework's SemPersonaManager ("persona"): the knox containers. A knox
 * container is a user whose id lies in the container range (100 to 200); its kind (secure folder,
 * kiosk, BBC) is an attribute set on it. The host runs the container version below.
 */
public class SemPersonaManager {
    public static final int MIN_KNOX_ID = 100;
    public static final int MAX_KNOX_ID = 200;
    public static final int ATTR_SECURE_FOLDER = 1;
    public static final int ATTR_KIOSK = 2;
    public static final int ATTR_BBC = 4;
    /** A user managed by a device owner (any user id, not only containers). */
    public static final int ATTR_DO = 8;

    /** The container versions, as numbers like 280 for 2.8.0. */
    public enum KnoxContainerVersion {
        KNOX_CONTAINER_VERSION_2_7_0(270), KNOX_CONTAINER_VERSION_2_8_0(280), KNOX_CONTAINER_VERSION_2_9_0(290),
        KNOX_CONTAINER_VERSION_3_0_0(300);

        private final int mVersion;

        KnoxContainerVersion(int version) {
            mVersion = version;
        }

        public int getVersionNumber() {
            return mVersion;
        }
    }

    public static final KnoxContainerVersion CURRENT_VERSION = KnoxContainerVersion.KNOX_CONTAINER_VERSION_3_0_0;

    private static final SparseIntArray sAttributes = new SparseIntArray();
    private final Context mContext;

    public SemPersonaManager(Context context) {
        mContext = context;
    }

    public static boolean isKnoxId(int userId) {
        return userId >= MIN_KNOX_ID && userId <= MAX_KNOX_ID;
    }

    /** Whether the host's container version is the given one (e.g. 280) or newer. */
    public static boolean isKnoxVersionSupported(int version) {
        return CURRENT_VERSION.getVersionNumber() >= version;
    }

    public static Bundle getKnoxInfo() {
        Bundle info = new Bundle();
        info.putString("version", "2.0");
        info.putInt("containerVersion", CURRENT_VERSION.getVersionNumber());
        return info;
    }

    public static void setAttributes(int userId, int attributes) {
        synchronized (sAttributes) {
            sAttributes.put(userId, sAttributes.get(userId) | attributes);
        }
    }

    public static void clearAttributes(int userId, int attributes) {
        synchronized (sAttributes) {
            sAttributes.put(userId, sAttributes.get(userId) & ~attributes);
        }
    }

    private static boolean hasAttribute(int userId, int attribute) {
        synchronized (sAttributes) {
            return isKnoxId(userId) && (sAttributes.get(userId) & attribute) != 0;
        }
    }

    private static int firstWith(int attribute) {
        synchronized (sAttributes) {
            for (int i = 0; i < sAttributes.size(); i++) {
                if (hasAttribute(sAttributes.keyAt(i), attribute)) {
                    return sAttributes.keyAt(i);
                }
            }
        }
        return -1;
    }

    /** Whether the id is one of a legacy (knox 1.x) container; this host's containers are of its current version. */
    public static boolean isLegacyClId(int userId) {
        return isKnoxId(userId) && !isKnoxVersionSupported(200);
    }

    /** Whether a device owner manages the user (its provisioning set the DO attribute). */
    public static boolean isDoEnabled(int userId) {
        synchronized (sAttributes) {
            return (sAttributes.get(userId) & ATTR_DO) != 0;
        }
    }

    public static boolean isBBCContainer(int userId) {
        return hasAttribute(userId, ATTR_BBC);
    }

    public static boolean isSecureFolderId(int userId) {
        return hasAttribute(userId, ATTR_SECURE_FOLDER);
    }

    public static boolean isPremiumContainer(int userId) {
        return isKnoxId(userId) && !isSecureFolderId(userId) && !isBBCContainer(userId);
    }

    /** The secure folder's user id, 0 when there is none. */
    public static int getSecureFolderId(Context context) {
        return Math.max(0, firstWith(ATTR_SECURE_FOLDER));
    }

    public static boolean isKioskModeEnabled(Context context) {
        return firstWith(ATTR_KIOSK) != -1;
    }

    /** The kiosk container's user id, -1 when there is none. */
    public int getKioskId() {
        return firstWith(ATTR_KIOSK);
    }

    /** Whether the user exists and is a knox container. */
    public boolean exists(int userId) {
        return isKnoxId(userId) && mContext.getSystemService(UserManager.class).getUserInfo(userId) != null;
    }

    /** The ids of the knox containers among the users (running ones only, when asked). */
    public List<Integer> getKnoxIds(boolean runningOnly) {
        UserManager um = mContext.getSystemService(UserManager.class);
        List<Integer> ids = new ArrayList<>();
        for (UserInfo user : um.getUsers()) {
            if (isKnoxId(user.id) && (!runningOnly || um.isUserRunning(user.getUserHandle()))) {
                ids.add(user.id);
            }
        }
        return ids;
    }

    /** The knox container in front, 0 when the owner's space is. */
    public int getFocusedKnoxId() {
        int current = android.app.ActivityManager.getCurrentUser();
        return isKnoxId(current) ? current : 0;
    }

    /** Whether the container's keyguard is up. */
    public boolean getKeyguardShowState(int userId) {
        android.app.KeyguardManager km = mContext.getSystemService(android.app.KeyguardManager.class);
        return km != null && km.isDeviceLocked(userId);
    }

    /**
     * Tells the observer of each knox container that is removed (USER_REMOVED of a knox id), as
     * the persona manager service does.
     */
    public void registerSystemPersonaObserver(final ISystemPersonaObserver observer) {
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int userId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -1);
                if (isKnoxId(userId)) {
                    try {
                        observer.onRemovePersona(userId);
                    } catch (RemoteException e) {
                        // the observer is gone
                    }
                }
            }
        }, new IntentFilter(Intent.ACTION_USER_REMOVED), Context.RECEIVER_EXPORTED);
    }
}
