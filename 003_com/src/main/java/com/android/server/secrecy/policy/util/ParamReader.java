/*
 * Reads and writes device parameters through the vendor param HAL service, and on older API levels
 * reads the back cover color from a sysfs file. Each public method fetches the service again,
 * makes one call and catches any exception, so callers get a default value (0, false, an empty
 * string or "00000000") instead of an error. getUpgradeTime gets its bytes back through static
 * fields that its callback writes.
 */
package com.android.server.secrecy.policy.util;

import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import vendor.oneplus.hardware.param.V1_0.IOneplusParam;

public class ParamReader {
    private static final String TAG = "ParamReader";
    private static final int PARAM_INTRANET = 1;
    private static final int PARAM_BACKCOVER_COLOR = 2;
    private static final int PARAM_CARRIER_ID = 23;
    private static final int PARAM_UPGRADE_DOWNLOAD_TIME_1 = 7;
    private static final String custom_back_cover_fn = "/sys/module/param_read_write/parameters/backcover_color";

    /**
     * Returns null when the lookup throws RemoteException. The caller's method call on that null
     * then throws NullPointerException, which every caller's catch block turns into its default
     * result.
     */
    private static IOneplusParam getOneplusParamService() {
        try {
            return IOneplusParam.getService();
        } catch (RemoteException e) {
            Log.e(TAG, "Exception getting OnePlus param service: " + e);
            return null;
        }
    }

    public static boolean isFlashedInternal() {
        int result = 0;
        try {
            result = getOneplusParamService().getParamIntSYNC(PARAM_INTRANET);
            Log.v(TAG, "isFlashedInternal P~ result = " + result);
        } catch (Exception e) {
            Log.e(TAG, "getParamIntSYNC throws exception: " + e);
        }
        // Any value other than exactly 3 gives false, including the 0 left when the call fails.
        return (result == 3);
    }

    /**
     * Static fields shared by every call of getUpgradeTime. The list starts empty, so if the
     * callback never runs, the method returns an empty string. Later calls read whatever the last
     * callback stored.
     */
    private static ArrayList<Byte> m_readbyte = new ArrayList<Byte>();
    private static boolean m_readRet = false;
    public static String getUpgradeTime() {
        String result = "";
        try {
            IOneplusParam.getParamBufCallback buff = new IOneplusParam.getParamBufCallback() {
                public void onValues(boolean result, ArrayList<Byte> param) {
                    m_readRet = result;
                    m_readbyte = param;
                }
            };
            // HIDL runs the callback before getParamBuf returns, so m_readbyte holds this call's
            // bytes when the loop below reads it.
            getOneplusParamService().getParamBuf(PARAM_UPGRADE_DOWNLOAD_TIME_1, buff);
            byte[] byteArray = new byte[m_readbyte.size()];
            int i = 0;
            // Stops at the first zero byte and treats the buffer as a NUL-terminated string. For
            // example, bytes 0x31, 0x32, 0x00, 0x33 leave i = 2, so only the first two bytes are
            // used. With no zero byte, the whole list is used.
            for (; i < m_readbyte.size(); i++) {
                if (m_readbyte.get(i) != 0) {
                    byteArray[i] = m_readbyte.get(i);
                } else {
                    break;
                }
            }
            byte[] byteArrayInfo = new byte[i];
            System.arraycopy(byteArray, 0, byteArrayInfo, 0, i);
            // Decodes the bytes with the platform default charset.
            result = new String(byteArrayInfo);
            Log.v(TAG, "getUpgradeTime P~ result = " + result);
        } catch (Exception e) {
            Log.e(TAG, "getParamBuf throws exception: " + e);
        }
        return result;
    }

    public static String getBackCoverColorVal() {
        String result = "00000000";
        // At API level 27 or lower the value comes from the sysfs file, and the HAL is not asked.
        if (Build.VERSION.SDK_INT <= 27) {
            File custFile = new File(custom_back_cover_fn);
            BufferedReader br = null;
            String content = "";

            if (!custFile.exists()) {
                Log.w(TAG, "custom_back_cover_fn not existed");
                return result;
            }

            try {
                br = new BufferedReader(new FileReader(custFile));
                // Keeps only the last line of the file, lowercased.
                while ((content = br.readLine()) != null) {
                    result = content.toLowerCase();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                Log.v(TAG, "getBackCoverColorVal ~P result = " + result);
                // Returning inside finally makes this branch return the file value, or the
                // default, even when reading threw.
                return result;
            }
        }
        try {
            int result_int = getOneplusParamService().getParamIntSYNC(PARAM_BACKCOVER_COLOR);
            // The hex string has no zero padding. For example, 0x00ff00 gives "ff00", not the
            // eight-digit form of the default.
            result = Integer.toHexString(result_int);
            Log.v(TAG, "getBackCoverColorVal P~ result = " + result);
        } catch (Exception e) {
            Log.e(TAG, "getParamIntSYNC throws exception: " + e);
        }
        return result;
    }

    public static boolean setBackCoverColorVal(int val) {
        boolean result = false;
        try {
            // Returns false when the service is missing or the call throws, as well as when the
            // HAL reports failure.
            result = getOneplusParamService().setParamInt(PARAM_BACKCOVER_COLOR, val);
            Log.v(TAG, "setBackCoverColorVal P~ result = " + result);
        } catch (Exception e) {
            Log.e(TAG, "setParamInt throws exception: " + e);
        }
        return result;
    }

    public static int getCarrierId() {
        int result = 0;
        try {
            result = getOneplusParamService().getParamIntSYNC(PARAM_CARRIER_ID);
            Log.v(TAG, "getCarrierId result = " + result);
        } catch (Exception e) {
            Log.e(TAG, "getCarrierId throws exception: " + e);
        }
        return result;
    }

    public static boolean setCarrierId(int id) {
        boolean result = false;
        try {
            // Has the same failure behaviour as setBackCoverColorVal, but writes the carrier
            // parameter instead.
            result = getOneplusParamService().setParamInt(PARAM_CARRIER_ID, id);
            Log.v(TAG, "setCarrierId result = " + result);
        } catch (Exception e) {
            Log.e(TAG, "setCarrierId throws exception: " + e);
        }
        return result;
    }
}
