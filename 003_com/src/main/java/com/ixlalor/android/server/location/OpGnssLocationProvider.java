/*
 * Records a force-MSA flag from provider commands and exposes it along with two debug switches
 * read from system properties. initInstance must run before handleExtraGnssProviderCmd,
 * getForceMSA or resetForceMSA, which all use the MSAPositionMode it creates. Only
 * set_position_mode commands change the flag, apart from resetForceMSA clearing it.
 */
package com.ixlalor.android.server.location;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;

public class OpGnssLocationProvider implements IOpGnssLocationProvider{
    private static final String TAG = "OpGnssLocPro";
    private Context mContext;
    // MSA
    private MSAPositionMode mMSAPosMode;

    @Override
    public void initInstance(Context context) {
        mContext = context;
        mMSAPosMode = new MSAPositionMode();
    }

    @Override
    public void handleExtraGnssProviderCmd(String cmd, Bundle extras) {
        mMSAPosMode.checkIfForceMSACMD(cmd, extras);
    }

    public boolean getForceMSA() {
        return mMSAPosMode.getForceMSA();
    }

    public void resetForceMSA() {
        mMSAPosMode.reset();
    }

    /**
     * True only when persist.sys.assert.panic is "true" and persist.vendor.oem.gps.debug is "1";
     * if either is missing, its default applies and the result is false.
     */
    public boolean getLogLevelStatusUpdates() {
        if (SystemProperties.get("persist.sys.assert.panic", "false").equals("true")) {
            if (SystemProperties.get("persist.vendor.oem.gps.debug", "0").equals("1")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private class MSAPositionMode {
        private boolean mMSACheck = false;

        public void checkIfForceMSACMD(String cmd, Bundle extras) {
            if ("set_position_mode".equals(cmd)) {
                // Bundle.getInt yields 0 for an absent key, so a set_position_mode without mode
                // clears the flag; other commands leave it unchanged.
                int posModeType = extras.getInt("mode");
                if (posModeType == 2) {
                    mMSACheck = true;
                    Log.d(TAG, "set force msa.");
                    return;
                }
                mMSACheck = false;
                return;
            }
        }

        public boolean getForceMSA() {
            Log.d(TAG, "get force msa: " + mMSACheck);
            return mMSACheck;
        }

        public void reset() {
            Log.d(TAG, "reset msa");
            mMSACheck = false;
        }
    }

    public boolean isDisableDeviceIdle() {
        return OpLabSettings.isDisableDoze();
    }
}
