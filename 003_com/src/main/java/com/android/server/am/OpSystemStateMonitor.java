/*
 * Relays app and system state changes to OPIntelligentBroadcastManager. init registers one
 * listener with AppRecordManager for both front-app and high-used-app events. It registers the CPU
 * load and broadcast speed listeners only when OPVIPBroadcastController reports the delay strategy
 * enabled. Each callback logs its event and passes the arguments unchanged to the manager
 * singleton, on whatever thread the source calls it.
 */
package com.android.server.am;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.internal.os.BackgroundThread;

/**
 * System state awareness module.
 * Listens for front app, high-used app, system load and broadcast processing speed changes
 * and forwards them to OPIntelligentBroadcastManager.
 */
class OpSystemStateMonitor {

    /**
     * Created lazily by getInstance; later calls return this same object.
     */
    private static OpSystemStateMonitor sIntance;
    private static final String TAG = "OpSystemStateMonitor";
    /**
     * A single instance is registered for both the FRONTAPP and HIGHUSEDAPP listener types in
     * init.
     */
    private AppStateListener mAppStateListener = new AppStateListener();
    private SystemLoadListener mSystemLoadListener = new SystemLoadListener();
    private BRPorcessSpeedListener mSpeedListener = new BRPorcessSpeedListener();
    private SystemStateHandler mHandler = new SystemStateHandler(BackgroundThread.getHandler().getLooper());

    private OpSystemStateMonitor() {

    }

    /**
     * Builds the instance on the first call and returns it on every later call.
     */
    public static OpSystemStateMonitor getInstance() {
        if (null == sIntance) {
            sIntance = new OpSystemStateMonitor();
        }
        return sIntance;
    }

    /**
     * Nothing is relayed until this runs. The delay-strategy check happens once, here, so load and
     * speed events are relayed only if the strategy was enabled when init was called.
     */
    void init() {
        AppRecordManager.registerListener(AppRecordManager.ListenerType.FRONTAPP,
                mAppStateListener);
        AppRecordManager.registerListener(AppRecordManager.ListenerType.HIGHUSEDAPP,
                mAppStateListener);
        if (OPVIPBroadcastController.isEnableDelayStrategy()) {
            OPSystemCpuLoadMonitor.getInstance().registerListener(mSystemLoadListener);
            OPBRPorcessSpeedMonitor.getInstance().registerListener(mSpeedListener);
        }
    }

    class SystemStateHandler extends Handler {

        public SystemStateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = (Bundle) msg.obj;
        }
    }

    private class AppStateListener extends AppRecordListener {

        @Override
        public void noteFrontPackageChanged(String packageName, int uid, int pid, String lpackageName, int luid, int lpid) {
            Slogger.d(TAG, "noteFrontPackageChanged packageName = " + packageName + " uid = " + uid
                    + " pid = " + pid + " lpackageName = " + lpackageName + " luid = " + luid + " lpid = " + lpid);
            OPIntelligentBroadcastManager.getInstance().noteFrontPackageChanged(packageName, uid, pid, lpackageName, luid, lpid);
        }

        @Override
        public void noteHighUsedAppChanged(String packageName, boolean isHighUsedApp) {
            Slogger.d(TAG, "noteHighUsedAppChanged packageName = " + packageName + " isHighUsedApp = " + isHighUsedApp);
            OPIntelligentBroadcastManager.getInstance().noteHighUsedAppChanged(packageName, isHighUsedApp);
        }
    }

    /**
     * Receives load-level changes from OPSystemCpuLoadMonitor once init has registered it, which
     * happens only when the delay strategy is on.
     */
    private class SystemLoadListener implements OPSystemCpuLoadMonitor.ISystemLoadListener {
        @Override
        public void noteSystemLoadChanged(OPSystemCpuLoadMonitor.SystemLoadType loadType) {
            Slogger.d(TAG, "noteSystemLoadChanged loadType = " + loadType);
            OPIntelligentBroadcastManager.getInstance().noteSystemLoadChanged(loadType);
        }
    }

    /**
     * Receives broadcast processing speed changes from OPBRPorcessSpeedMonitor; it is registered
     * under the same delay-strategy condition as the load listener.
     */
    private class BRPorcessSpeedListener implements OPBRPorcessSpeedMonitor.IBRPorcessSpeedListener {
        @Override
        public void noteSpeedChanged(OPBRPorcessSpeedMonitor.ProcessBRSpeedType speedType) {
            Slogger.d(TAG, "noteSpeedChanged speedType = " + speedType);
            OPIntelligentBroadcastManager.getInstance().noteSpeedChanged(speedType);
        }
    }

}
