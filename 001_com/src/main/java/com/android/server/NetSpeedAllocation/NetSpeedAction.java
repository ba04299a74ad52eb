/*
 * Applies and lifts per-app network speed limits through the network management service, and keeps
 * a caller-supplied list of currently limited app statuses in step with the rules that took
 * effect. enableLimitAction stamps a start time, installs a "limit" rule for the status's uid and
 * limit speed, and adds the status to the list on success. releaseLimitAction stamps an end time,
 * fetches drop statistics, records the status in the NetSpeedLogger and then removes the rule.
 * updateLimitAction chains the two to move an app to a new limit, and every service call goes
 * through setNetSpeedLimit or getNetSpeedLimitStats, which share mRulesLock and the lazily fetched
 * service handle.
 */
package com.android.server.NetSpeedAllocation;

import android.content.Context;
import android.os.IBinder;
import android.os.INetworkManagementService;
import android.os.NetworkManagementServiceExt;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

public class NetSpeedAction {
    private final static String TAG = "NetSpeedAction";
    /**
     * Serializes every rule and statistics call that this instance makes to the network management
     * service.
     */
    final Object mRulesLock = new Object();
    /**
     * Cached service handle; it stays null until getNetworkManagementService finds the binder, and
     * the lookup is retried on each later call while it is null.
     */
    private INetworkManagementService mNwService = null;
    private NetSpeedLogger mNetSpeedLogger;
    private Context mContext;

    /**
     * Appended to the integer limit to form the rule's speed argument, so a limit of 200 is sent
     * as "200kb/s".
     */
    public static final String SPEED_UNIT = "kb/s";
    /**
     * Rule name passed to setAdaptiveSpeedLimitRule both when enabling and when removing a limit.
     */
    private static final String IN_ORDER = "limit";

    public NetSpeedAction(Context context, NetSpeedLogger netSpeedLogger) {
        mContext = context;
        mNetSpeedLogger = netSpeedLogger;
    }

    /**
     * Produces a month-day hour:minute:second.millisecond stamp in local time for the start and
     * end fields that the logger prints.
     */
    private String getCurrentTime() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        return String.format("%tm-%td %tH:%tM:%tS.%tL", now, now, now, now, now, now);
    }

    private INetworkManagementService getNetworkManagementService() {
        // Looks up the binder only when nothing is cached; a null binder leaves the field null, so
        // callers treat the service as unavailable.
        if (null == mNwService) {
            IBinder b = ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE);
            if (b != null) {
                mNwService = INetworkManagementService.Stub.asInterface(b);
            }
        }
        return mNwService;
    }

    public void enableLimitAction(NetSpeedStatus status, List<NetSpeedStatus> limitList) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("limit app uid = ");
        buffer.append(status.getUid());
        buffer.append("package name = ");
        buffer.append(status.getPackageName());
        buffer.append("current speed = ");
        buffer.append(status.getCurSpeed());
        buffer.append("limit speed");
        buffer.append(status.getLimitSpeed());
        Log.i(TAG, buffer.toString());

        // The start time is stamped even when the rule below fails, so a later release can still
        // log it.
        status.mStartTime = getCurrentTime();
        // The status joins the list only if the rule was applied; contains matches by uid through
        // NetSpeedStatus.equals, so a second status for the same uid is not added.
        if (setNetSpeedLimit(status.getUid(), (status.getLimitSpeed() + SPEED_UNIT), true)) {
            if (!limitList.contains(status)) {
                limitList.add(status);
            }
        }
    }

    /**
     * Get network stats for the given speed limit information, which was collected while speed
     * limiting.
    */
    public String[] getNetSpeedLimitStats(int uid) {
        Log.d(TAG, "getNetSpeedLimitStats start");
        // The left side short-circuits once a handle is cached; otherwise the lookup both fills
        // mNwService and decides whether to go on.
        if (null == mNwService && null == getNetworkManagementService()) {
            return null;
        }

        // Only uids in the application range are queried; other uids return null, just like a
        // missing service or a failed call.
        if (!UserHandle.isApp(uid)) {
            return null;
        }
        synchronized (mRulesLock) {
            try {
                return NetworkManagementServiceExt.getAdaptiveSpeedLimitNetworkStats(mNwService, String.valueOf(uid));
            } catch (IllegalStateException e) {
                Log.e(TAG, "getNetSpeedLimitStats IllegalStateException" + e);
            } catch (RemoteException e) {
                Log.e(TAG, "getNetSpeedLimitStats IllegalStateException" + e);
            }
        }
        return null;
    }

    public boolean releaseLimitAction(NetSpeedStatus status, List<NetSpeedStatus> limitList) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("release app uid = ");
        buffer.append(status.getUid());
        buffer.append("package name = ");
        buffer.append(status.getPackageName());
        buffer.append("current speed = ");
        buffer.append(status.getCurSpeed());
        buffer.append("limit speed");
        buffer.append(status.getLimitSpeed());
        Log.i(TAG, buffer.toString());

        // The end time, drop stats and log entry are recorded before the rule is removed, so the
        // history holds the release attempt even if removal fails.
        status.mEndtime = getCurrentTime();
        String[] droppedInfoArray = getNetSpeedLimitStats(status.getUid());
        if (droppedInfoArray != null) {
            // Element 0 is kept as the dropped-package value and element 1 as the dropped bytes,
            // both as strings for the log columns.
            status.mDroppedPackage = droppedInfoArray[0];
            status.mDroppedBytes = droppedInfoArray[1];
        }
        mNetSpeedLogger.add(status);

        // The rule is removed with the same speed string it was enabled with, and the limit is
        // zeroed only afterwards; on failure the status stays in the list with its limit.
        if (setNetSpeedLimit(status.getUid(), (status.getLimitSpeed() + SPEED_UNIT), false)) {
            status.setLimitSpeed(0);
            limitList.remove(status);
            return true;
        }
        return false;
    }

    /**
     * Works like the two-argument release, but also stores the given reason so it shows in the
     * logger's released-reason column.
     */
    public boolean releaseLimitAction(NetSpeedStatus status,
            List<NetSpeedStatus> limitList, String reason) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("release app uid = ");
        buffer.append(status.getUid());
        buffer.append("package name = ");
        buffer.append(status.getPackageName());
        buffer.append("current speed = ");
        buffer.append(status.getCurSpeed());
        buffer.append("limit speed");
        buffer.append(status.getLimitSpeed());
        Log.i(TAG, buffer.toString());

        status.mEndtime = getCurrentTime();
        String[] droppedInfoArray = getNetSpeedLimitStats(status.getUid());
        if (droppedInfoArray != null) {
            status.mDroppedPackage = droppedInfoArray[0];
            status.mDroppedBytes = droppedInfoArray[1];
        }
        status.mReleasedReason = reason;
        mNetSpeedLogger.add(status);

        if (setNetSpeedLimit(status.getUid(), (status.getLimitSpeed() + SPEED_UNIT), false)) {
            status.setLimitSpeed(0);
            limitList.remove(status);
            return true;
        }
        return false;
    }

    /**
     * Returns false without calling the service when the handle can't be found or the uid is not
     * an app uid; service exceptions are caught and also reported as false.
     */
    public boolean setNetSpeedLimit(int uid, String speed, boolean isEnable) {
        Log.d(TAG, "setAdaptiveSpeedLimit start");
        if (null == mNwService && null == getNetworkManagementService()) {
            return false;
        }
        if (!UserHandle.isApp(uid)) {
            return false;
        }
        boolean isSuccess = false;
        synchronized (mRulesLock) {
            try {
                isSuccess = NetworkManagementServiceExt.setAdaptiveSpeedLimitRule(mNwService, IN_ORDER,
                        String.valueOf(uid),
                        speed,
                        isEnable);
            } catch (IllegalStateException e) {
                isSuccess = false;
            } catch (RemoteException e) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Re-limits an app at curSpeed by releasing the old rule first, and changes nothing more if
     * the release fails. Each setLimitSpeed call on this path, including the zeroing inside
     * release, raises the status priority up to its cap of 2.
     */
    public void updateLimitAction(NetSpeedStatus status, List<NetSpeedStatus> limitList, int curSpeed) {
        Log.d(TAG, "Update Limit");
        if (releaseLimitAction(status, limitList, "Update Limit")) {
            status.setLimitSpeed(curSpeed);
            enableLimitAction(status, limitList);
        }
    }
}
