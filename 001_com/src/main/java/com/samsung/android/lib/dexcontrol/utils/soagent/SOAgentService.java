/*
 * Fills one accessory record with a fixed type plus the caller's model, serial and network codes,
 * wraps it in an AccessoryObject and has an AccessoryClient execute it. A lazily created shared
 * instance comes from getInstance, though the constructor stays public.
 */
package com.samsung.android.lib.dexcontrol.utils.soagent;

import com.samsung.android.lib.dexcontrol.utils.SLog;

public class SOAgentService {

    private static SOAgentService mSOAgentService = null;

    private AccessoryInfo mAccInfo = null;
    private final static String TAG = SOAgentService.class.getSimpleName();
    private boolean isTestServer = false;

    public SOAgentService() {
    }

    public static SOAgentService getInstance() {
        // Locking on the class keeps two threads from each creating an instance.
        synchronized (SOAgentService.class) {
            if (mSOAgentService == null) {
                mSOAgentService = new SOAgentService();
            }
            return mSOAgentService;
        }
    }

    public boolean sendAccessoryInfo(String model_name, String serial_no, String mcc, String mnc) {

        // The record is reused across calls, so each call overwrites the previous values.
        if (mAccInfo == null) {
            mAccInfo = new AccessoryInfo();
        }

        SLog.d(TAG, "sendAccessoryInfo model_name = " + model_name + "    serial_num = " + serial_no + "   mcc = " + mcc + "   mnc = " + mnc);
        mAccInfo.setType("SAMSUNG DEX");
        mAccInfo.setModelName(model_name);
        mAccInfo.setSerialNumber(serial_no);
        mAccInfo.setHDMCC(mcc);
        mAccInfo.setHDMNC(mnc);

        AccessoryObject accObject = new AccessoryObject(mAccInfo);

        AccessoryClient socket = null;

        if (isTestServer) {
            socket = new AccessoryClient(isTestServer, accObject, mAccInfo.getType());
        } else {
            socket = new AccessoryClient(accObject, mAccInfo.getType());
        }

        int result = socket.execute(isTestServer);
        // Result 3 earns exactly one more attempt, and only a 2 after that returns false; any
        // other code counts as success, so 3 then 3 returns true.
        if (result == 3) {// retry
            SLog.d(TAG, "Retry");

            result = socket.execute(isTestServer);
        }

        if (result == 2) {
            SLog.d(TAG, "Fail to send");
            return false;
        }
        return true;
    }
}
