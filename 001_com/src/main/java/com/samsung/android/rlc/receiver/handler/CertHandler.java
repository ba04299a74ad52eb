/*
 * Builds the encrypted payload for a device API request. encryptData requests a certificate from
 * the getCert5 endpoint when the stored cert or the registered IMEI hash is missing. It saves the
 * cert, the returned hash and two retry intervals to preferences, then encrypts the request data
 * with the Base64-decoded cert through RLCUtil. When no RLC ID is stored, one of the device's
 * hashed IMEIs must also equal the registered hash, and the payload is replaced by an encrypted
 * value derived from that hash. Caught failures yield null, and failed encryption also sets three
 * retry backoffs.
 */
package com.samsung.android.rlc.receiver.handler;

import android.content.Context;
import android.os.Build;
import android.os.SemSystemProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.rlc.util.DeviceUtil;
import com.samsung.android.rlc.util.HMACUtil;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.PushUtil;
import com.samsung.android.rlc.util.RLCUtil;
import com.samsung.android.rlc.vo.DeviceApiRequestVO;
import com.samsung.android.service.RemoteLockControl.RemoteLockControlException;

import java.util.List;

public class CertHandler
{
    private static final String TAG = CertHandler.class.getName();

    /**
     * get certificate body
     * 
     * @param context
     * @return request body for getCert
     */
    private static DeviceApiRequestVO getCertBody(Context context)
    {
        // The device is identified by its stored RLC ID, or, when none is stored, by up to two
        // IMEI hashes from DeviceUtil.getDualSIMDeviceID with true. Version, model and CSC sales
        // code are set in both cases.
        boolean useDeviceID = false;
        String rlcID = RLCUtil.getInstance(context).getRLCID();

        if (TextUtils.isEmpty(rlcID))
            useDeviceID = true;

        DeviceApiRequestVO vo = new DeviceApiRequestVO();

        if (useDeviceID)
        {
            Log.i(TAG, "Use device id instead of RLC");

            context.getSystemService(Context.TELEPHONY_SERVICE);

            // get IMEI and update device info
            String[] IMEINeedHash = DeviceUtil.getDualSIMDeviceID(context, true);

            Log.i(TAG, "IMEI Len : " + IMEINeedHash.length);
            Log.i(TAG, "IMEI value  : " + IMEINeedHash[0]);

            if (IMEINeedHash != null && IMEINeedHash[0] != null)
                vo.setImeiHash(IMEINeedHash[0]);

            if (IMEINeedHash != null && IMEINeedHash.length > 1 && IMEINeedHash[1] != null)
                vo.setImeiHash2(IMEINeedHash[1]);
        }
        else
        {
            Log.i(TAG, "There is RLC ID in secure area");
            vo.setRlcId(rlcID);
        }
        vo.setVer(PushUtil.getRLCClientVersionName(context));
        vo.setModel(Build.MODEL);
        vo.setCsc(SemSystemProperties.get("ro.csc.sales_code"));
        return vo;
    }

    /**
     * vo2 starts as the same object as vo, so vo is changed in place and returned. A null return
     * means the payload could not be built, even though vo may already carry new fields.
     */
    public DeviceApiRequestVO encryptData(Context context, DeviceApiRequestVO vo)
    {
        Log.d(TAG, "[getEncrytedData]");

        byte[] androidID = null;
        DeviceApiRequestVO vo2 = vo;

        try
        {
            // Both preferences are filled by earlier calls of this method from the getCert
            // response; if either is missing, a new request is made.
            String certKey = PreferencesUtil.getString(context, "cert");
            String registeredImei = PreferencesUtil.getString(context,
                    "registeredimei");
            String rlcID = RLCUtil.getInstance(context).getRLCID();
            if (TextUtils.isEmpty(certKey) || TextUtils.isEmpty(registeredImei))
            {
                // Posts the getCert body to the DM URL that PushUtil.getDMURL builds from the
                // getCert5 pattern; any failure here reaches the outer catch and returns null.
                HttpRequestHandler.RESPONSE conn = HttpRequestHandler.httpRequest(context,
                        getCertBody(context),
                        PushUtil.getDMURL(context, "https://%s/dm/v1/dev/getCert5"));

                // temp make interval
                List<String> intervalList = conn.getResponseBean().getRetryIntervalList();

                // Intervals are stored as strings. A missing list writes the fixed defaults. A
                // two-element list is stored smaller value first. Any other size stores -1 for
                // both, and a parse failure writes the defaults. Example: [500, 200] gives
                // retryInterval1=200 and retryInterval2=500.
                if (intervalList == null)
                {
                    Log.d(TAG, "Interval is null so use default value");
                    PreferencesUtil.setString(context, "retryInterval1",
                            String.valueOf(259200000L));
                    PreferencesUtil.setString(context, "retryInterval2",
                            String.valueOf(604800000L));
                }
                else
                {
                    try
                    {
                        if (intervalList.size() == 2)
                        {
                            long l1 = Long.parseLong(intervalList.get(0));
                            long l2 = Long.parseLong(intervalList.get(1));

                            // Equal values take the else branch, which stores the same pair either
                            // way.
                            if (l1 < l2)
                            {
                                PreferencesUtil.setString(context,
                                        "retryInterval1",
                                        String.valueOf(intervalList.get(0)));
                                PreferencesUtil.setString(context,
                                        "retryInterval2",
                                        String.valueOf(intervalList.get(1)));
                            }
                            else
                            {
                                PreferencesUtil.setString(context,
                                        "retryInterval1",
                                        String.valueOf(intervalList.get(1)));
                                PreferencesUtil.setString(context,
                                        "retryInterval2",
                                        String.valueOf(intervalList.get(0)));
                            }
                        }
                        else
                        {
                            PreferencesUtil.setString(context,
                                    "retryInterval1", String.valueOf(-1));
                            PreferencesUtil.setString(context,
                                    "retryInterval2", String.valueOf(-1));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        Log.d(TAG, "Exception : " + e.toString());

                        PreferencesUtil.setString(context,
                                "retryInterval1",
                                String.valueOf(259200000L));
                        PreferencesUtil.setString(context,
                                "retryInterval2",
                                String.valueOf(604800000L));
                    }
                }

                // get Cert and save it to preference
                certKey = conn.getResponseBean().getCert();
                // The cert is saved as received; if it is empty, the check below makes the method
                // return null.
                PreferencesUtil.setString(context, "cert", certKey);
                String receivedIMEI = conn.getResponseBean().getImeiHash();

                Log.d(TAG, "Received IMEI : " + receivedIMEI);
                // The returned hash replaces the local registeredImei, so the IMEI match further
                // down compares against this new value and not the old preference.
                if (!TextUtils.isEmpty(receivedIMEI))
                {
                    // save received IMEI
                    registeredImei = receivedIMEI;
                    PreferencesUtil.setString(context, "registeredimei",
                            registeredImei);
                    vo.setImeiHash(registeredImei);
                }
            }

            // If encryptData throws, androidID stays null, so the branch below returns null.
            androidID = null;

            if (TextUtils.isEmpty(certKey))
            {
                vo2 = null;
            }
            else
            {
                Log.d(TAG, "To receive cert data success");
                byte[] certKeyAray = certKey.getBytes();
                // The stored cert is Base64 text, and its decoded bytes are passed as the second
                // argument of every encryptData call here.
                byte[] base64bString = Base64.decode(certKeyAray, Base64.NO_WRAP);

                try
                {
                    androidID = RLCUtil.getInstance(context).encryptData(vo.getData().getBytes(),
                            base64bString);
                }
                catch (RemoteLockControlException e)
                {
                    e.printStackTrace();
                    Log.d(TAG, "Exception in RMMManager : " + e.toString());
                    // if encrypt fail, retry 20 hours later
                    PreferencesUtil.setRetryBackoff(context,
                            "check_backoff", 72000000);
                    PreferencesUtil.setRetryBackoff(context,
                            "spp_backoff", 72000000);
                    PreferencesUtil.setRetryBackoff(context,
                            "gcm_backoff", 72000000);
                }

                if (androidID != null)
                {
                    vo2.setDataByte(androidID);
                    // Without an RLC ID, the device must show that it owns the registered IMEI.
                    // Each IMEI from getDualSIMDeviceID with false is hashed with
                    // DeviceUtil.getHashString and compared with the registered hash, and the
                    // first match is set as the request IMEI. If nothing matches, the method
                    // returns null.
                    if (TextUtils.isEmpty(rlcID))
                    {
                        String[] imeiArrays;
                        boolean matchIMEI = false;

                        // throws when telephony is not available
                        DeviceUtil.getTelephonyManagerWithException(context).getPhoneCount();

                        imeiArrays = DeviceUtil.getDualSIMDeviceID(context, false);

                        if (imeiArrays != null)
                        {
                            int length = imeiArrays.length;

                            for (int i = 0; i < length; i++)
                            {
                                String encryptedIMEI = DeviceUtil.getHashString(imeiArrays[i]);

                                if (encryptedIMEI.equals(registeredImei))
                                {
                                    vo2.setImei(registeredImei);
                                    matchIMEI = true;
                                    break;
                                }
                            }
                        }
                        if (matchIMEI == false)
                        {
                            vo2 = null;
                        }
                        else
                        {
                            try
                            {
                                // HMACUtil.encryption takes the registered hash as both arguments.
                                // Its encrypted result then overwrites the data bytes set above,
                                // so without an RLC ID the request carries this value in place of
                                // the encrypted request data.
                                String encryptedImei = HMACUtil.encryption(registeredImei,
                                        registeredImei);

                                if (encryptedImei == null || TextUtils.isEmpty(encryptedImei))
                                {
                                    Log.d(TAG, "Encrypted IMEI is null");
                                    return null;
                                }

                                androidID = RLCUtil.getInstance(context).encryptData(
                                        encryptedImei.getBytes(), base64bString);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                // Sets the same 20-hour backoffs as the first encryption failure.
                                // Then returns null.
                                PreferencesUtil.setRetryBackoff(context,
                                        "check_backoff", 72000000);
                                PreferencesUtil.setRetryBackoff(context,
                                        "spp_backoff", 72000000);
                                PreferencesUtil.setRetryBackoff(context,
                                        "gcm_backoff", 72000000);
                                Log.d(TAG, "Exception in RMMManager : " + e.toString());
                                return null;
                            }

                            // A null or empty encryption result has already returned null above,
                            // so this only runs with a non-null result.
                            vo2.setDataByte(androidID);
                        }
                    }
                }
                else
                {
                    vo2 = null;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d(TAG, "Exception : " + e.toString());
            vo2 = null;
        }

        if (vo2 == null)
            Log.d(TAG, "getCert returns null");

        return vo2;
    }
}
