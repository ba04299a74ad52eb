/*
 * Sends one-way binder transactions to the service registered under "horae". Each call first
 * checks for a connection with hypnusEnable, which reconnects whenever mRemote is null. The death
 * recipient clears mRemote when the remote process dies, so the next call looks the service up
 * again. Each method writes the interface token and its arguments in a fixed order, sends with no
 * reply parcel, and logs and drops any failure.
 */
package com.ixlalor.server.hypnus;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

public class HypnusDaemonUtil {
    private static final String TAG = "HypnusDaemonUtil";
    private static final int HYPNUS_ON = 0;
    private static HypnusDaemonUtil sInstance;
    private static int sHypnusProp = SystemProperties.getInt("persist.sys.hypnus.daemon.enable", HYPNUS_ON);

    /**
     * Every transaction starts with this token, and the codes below are offsets from
     * FIRST_CALL_TRANSACTION; both must match what the remote side expects. For example,
     * SET_PACKAGE is FIRST_CALL_TRANSACTION + 13.
     */
    private static final String DESCRIPTOR = "com.ixlalor.horae.IHoraeService";
    private static final int GET_VERSION = IBinder.FIRST_CALL_TRANSACTION;
    private static final int COLLECT_DATA = IBinder.FIRST_CALL_TRANSACTION + 1;
    private static final int SET_HORAE_CMD = IBinder.FIRST_CALL_TRANSACTION + 2;
    private static final int CURRENT_PACKAGE = IBinder.FIRST_CALL_TRANSACTION + 3;
    private static final int CURRENT_NETWORK = IBinder.FIRST_CALL_TRANSACTION + 4;
    private static final int SCREEN_STATUS = IBinder.FIRST_CALL_TRANSACTION + 6;
    private static final int PHONE_CALL_STATUS = IBinder.FIRST_CALL_TRANSACTION + 7;
    private static final int RELOAD_CONFIG = IBinder.FIRST_CALL_TRANSACTION + 10;
    private static final int SYSTEM_MODE = IBinder.FIRST_CALL_TRANSACTION + 11;
    private static final int FRAMEWORK_NOTIFY = IBinder.FIRST_CALL_TRANSACTION + 12;
    private static final int SET_PACKAGE = IBinder.FIRST_CALL_TRANSACTION + 13;
    private static final int NOTIFY_SELLING_MODE = IBinder.FIRST_CALL_TRANSACTION + 50;

    private IBinder mRemote;

    /**
     * Synchronized, so concurrent first calls still create one instance. Construction tries to
     * connect once and may leave mRemote null.
     */
    public static synchronized HypnusDaemonUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HypnusDaemonUtil();
        }
        return sInstance;
    }

    private HypnusDaemonUtil() {
        connectHypnusDataService();
    }

    private IBinder connectHypnusDataService() {
        Log.d(TAG, "connectHypnusDataService");
        // checkService returns null right away when no service is registered under that name,
        // rather than waiting for it.
        mRemote = ServiceManager.checkService("horae");
        if (mRemote != null) {
            try {
                mRemote.linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                // If linking fails, the binder is treated as unusable, so the next call tries to
                // reconnect.
                mRemote = null;
            }
        }
        Log.d(TAG, "mRemote: " + mRemote);
        return mRemote;
    }

    private IBinder.DeathRecipient mDeathRecipient
            = new IBinder.DeathRecipient() {
        public void binderDied() {
            Log.d(TAG, "HypnusDaemonUtil binderDied");
            // After this, hypnusEnable sees null and looks the service up again on the next call.
            mRemote = null;
        }
    };

    public void hypnusSetPackage(int uid, String packageName) {
        if (!hypnusEnable())
            return;

        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(uid);
            _data.writeString(packageName);
            // The remote side must read the uid before the package name. FLAG_ONEWAY returns
            // without waiting, so remote-side failures are not reported here.
            mRemote.transact(SET_PACKAGE, _data, null, IBinder.FLAG_ONEWAY);
        } catch (Exception e) {
            Log.d(TAG, "horae hypnusSetPackage has Exception : " + e);
            return;
        } finally {
            // Recycling in finally returns the parcel on both the success and the exception paths.
            _data.recycle();
        }
        return;
    }

    public void hypnusSetScene(String packageName, String activityName, int type, int pid) {
        if (!hypnusEnable())
            return;

        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(packageName);
            _data.writeString(activityName);
            _data.writeInt(type);
            _data.writeInt(pid);
            // The argument order package, activity, type, pid is part of the protocol with the
            // remote side.
            mRemote.transact(CURRENT_PACKAGE, _data, null, IBinder.FLAG_ONEWAY);
        } catch (Exception e) {
            Log.d(TAG, "horae hypnusSetScene has Exception : " + e);
            return;
        } finally {
            _data.recycle();
        }
        return;
    }

    public void hypnusScreenStatus(int status) {
        if (!hypnusEnable())
            return;

        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(status);
            // The status int is passed through unchanged.
            mRemote.transact(SCREEN_STATUS, _data, null, IBinder.FLAG_ONEWAY);
        } catch (Exception e) {
            Log.d(TAG, "horae hypnusScreenStatus has Exception : " + e);
            return;
        } finally {
            _data.recycle();
        }
        return;
    }

    /**
     * True only means a binder reference is held, connecting first if needed; it does not check
     * that the remote side still answers.
     */
    public boolean isHypnusOK() {
        if (!hypnusEnable())
            return false;

        return true;
    }

    private boolean hypnusEnable() {
        if (mRemote == null) {
            // Reconnects lazily, so a service that starts after this object was created is picked
            // up on the next call.
            if (connectHypnusDataService() == null) {
                Log.e(TAG, "hypnusd cannot connect to HypnusService");
                return false;
            }
        }

        return true;
    }
}
