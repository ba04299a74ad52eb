/*
 * Bridges Java callers to native secure-channel routines for the SCP protocols and turns their
 * byte-array replies into ApduMessage results. createSecureChannel starts a channel for an
 * instance ID, then processMsg handles the traffic: type 200 wraps an outgoing command, 201
 * unwraps a card response, and 202 forwards a response to the native side for the next handshake
 * step. Native replies carry a status byte first and the payload after it. A failing status is
 * mapped to an SDK error code by getSDKErrorCode, which, for a failed TZ app connection, queries
 * the TIMA service and caches its version in mTimaVersion. CA certificates are installed and
 * deleted per instance through further native calls.
 */
package com.samsung.ucm.ucmservice.scp;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.service.tima.ITimaService;
import android.service.tima.ITimaService.Stub;
import android.util.Log;

import com.samsung.android.knox.ucm.core.ApduMessage;
import com.sec.tima.keystore.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;

public class TADriver {
    /**
     * True only on builds whose ro.build.type property is "eng"; it gates the extra logging of the
     * TIMA version and status.
     */
    private static final boolean DEBUG = "eng".equals(SystemProperties.get("ro.build.type"));

    private static final String TAG = "UCM.SCP.TADriver";

    private Context mContext;
    private Configuration _config;
    CertUtil certUtil = new CertUtil();

    //************************ TIMA *************************//
    private String mTimaVersion = "N/A";                            //TIMA version
    /**
     * Status values returned by the TIMA keystore init calls: 0 means validation passed, and the
     * four values below are the ones checkTimaError treats as compromised.
     */
    private static final int TIMA_VALIDATION_SUCCESS = 0;           // TIMA Error Title : not compromised
    private static final int TIMA_COMPROMISED_TYPE1 = 0x1000C;      // TIMA Error Title : compromised
    private static final int TIMA_COMPROMISED_TYPE2 = 0x1000D;      // TIMA Error Title : compromised
    private static final int TIMA_COMPROMISED_TYPE3 = 0x1000E;      // TIMA Error Title : compromised
    private static final int TIMA_COMPROMISED_TYPE4 = 0x1000F;      // TIMA Error Title : compromised

    /**
     * Registers only SCPERCOM, SCP11B and SCP11A, so createSecureChannel rejects any other
     * protocol ID, including SCP03, with internal code 8, which maps to SDK code 50.
     */
    public TADriver(Context context) {
        _config = new Configuration();
        mContext = context;
        _config.protocol.add(Protocol.SCPERCOM);
        _config.protocol.add(Protocol.SCP11B);
        _config.protocol.add(Protocol.SCP11A);
    }

    /**
     * Returns true only for the four compromised codes; any other value, including the -1 from a
     * failed service lookup, yields false.
     */
    private boolean checkTimaError(int timaValidationStatus) {
        boolean result = false;

        switch (timaValidationStatus) {
            case TIMA_COMPROMISED_TYPE1:
            case TIMA_COMPROMISED_TYPE2:
            case TIMA_COMPROMISED_TYPE3:
            case TIMA_COMPROMISED_TYPE4:
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Returns a status byte followed by payload; createSecureChannel reads byte 0 as the status.
     */
    private native static byte[] constructSecureChannel(int instId, int protocol, byte[] tlvCreationParams);

    private native static int deleteCACert(int instId, String caAlias);

    private native static int destorySecureChannel(int instId);

    private native static byte[] encodeAPDU(int instId, byte[] apdu, boolean encrypt);

    private byte[] forwardApdu(int instId, byte[] apdu) {
        return forwardApduResponse(instId, apdu);
    }

    private native static byte[] forwardApduResponse(int instId, byte[] apdu);

    /**
     * Builds a failure result with no payload: the first argument becomes the message status (1 or
     * 301 in this class), and tzErr is translated to an SDK code.
     */
    private ApduMessage getErrMsg(int error, int tzErr) {
        return new ApduMessage(error, getSDKErrorCode(tzErr), 401, null);
    }

    /**
     * Any internal code not listed, including SUCCESS (0), falls through to SDK code 0. For
     * example, INVALID_MAC (38) gives 61, while FAILED_APDU (39) gives 52, the same as BAD_APDU
     * (4).
     */
    private int getSDKErrorCode(int internalErrorCode) {
        int errorCode = 0;

        Log.d(TAG, "getSDKErrorCode internalCode-" + internalErrorCode);

        switch (internalErrorCode) {
            case 1:
            case 2:
            case 8:
            case 11:
                errorCode = 50;
                break;
            case 3:
                errorCode = 51;
                break;
            case 4:
                errorCode = 52;
                break;
            case 7:
            case 10:
                errorCode = 53;
                break;
            case 9:
                errorCode = 54;
                break;
            case 17:
                errorCode = 55;
                break;
            case 18:
                errorCode = 56;
                break;
            case 20:
                errorCode = 58;
                break;
            case 33:
                errorCode = 59;
                break;
            case 34:
                errorCode = 60;
                break;
            case 38:
                errorCode = 61;
                break;
            case 39:
                errorCode = 52;
                break;
            case 15:
                errorCode = 50;
                break;
            case 19:
            case 21:
            case 22:
            case 23:
            case 35:
            case 36:
            case 37:
            case 40:
                errorCode = 57;
                break;
            // TZ_APP_CONN_FAILED starts as SDK code 66, and the TIMA version is refreshed before
            // the status is queried.
            case 240:
                errorCode = 66;
                updateTimaVersion();
                int timaValidationStatusType = getTimaStatus();
                boolean deviceCompromised = (timaValidationStatusType == TIMA_VALIDATION_SUCCESS);

                Log.d(TAG, "getSDKErrorCode check if device compromised timaStatus-" + timaValidationStatusType
                        + " and result-" + deviceCompromised);

                // The code becomes 62 only when the status is non-zero and is one of the four
                // compromised values. A status of 0x1000D gives 62; a status of 0 or -1 keeps 66.
                if (!deviceCompromised) {
                    deviceCompromised = checkTimaError(timaValidationStatusType);
                    Log.d(TAG, "getSDKErrorCode deviceCompromised -" + deviceCompromised);
                    if (deviceCompromised) {
                        errorCode = 62;
                    }
                }
                break;
        }

        Log.d(TAG, "getSDKErrorCode errorCode-" + errorCode);

        return errorCode;
    }

    /**
     * The status word is the last two bytes. For ... 0x90 0x00 the high byte sign-extends to
     * 0xFFFF9000, and the short cast keeps 0x9000. Replies shorter than two bytes are reported as
     * 0x6700.
     */
    private short getSW(byte[] response) {
        int sw;

        if (response.length < 2) {
            return (short) 0x6700;
        }

        sw = (response[response.length - 2] << 8) | (response[response.length - 1] & 0xFF);

        return (short) sw;
    }

    public native static String getStringFromJNI();
    //Handling Tima Errors after TZ communication is failed

    private ITimaService getTimaService() {
        // Looks up the "tima" system service binder; the result is null when no such service is
        // registered.
        return Stub.asInterface(ServiceManager.getService("tima"));
    }

    /**
     * Returns -1 when the service is missing, the cached version is unrecognised, or the call
     * throws. Otherwise it returns the keystore init result for the cached version.
     */
    private int getTimaStatus() {
        int timaValidationStatus = -1;

        // The version is refreshed only while unknown; the matches call treats "N/A" as a regex,
        // which matches just that literal text.
        if (mTimaVersion.matches("N/A")) {
            updateTimaVersion();
        }
        try {
            ITimaService service = getTimaService();
            if (service == null) {
                Log.d(TAG, "getTimaStatus() - Tima Service is null");
                return -1;
            }
            switch (mTimaVersion) {
                case "2.0":
                    timaValidationStatus = service.keystoreInit();
                    // TIMA 2.0 needs its keystore shut down again after init; the 3.0 paths make a
                    // single call.
                    service.keystoreShutdown();
                    break;
                case "3.0":
                    timaValidationStatus = service.KeyStore3_init();
                    break;
                case "FIPS3.0":
                    timaValidationStatus = service.FipsKeyStore3_init(true);
                    break;
                default:
                    if (DEBUG) {
                        Log.d(TAG, "getTimaStatus() - Unknown Tima Version... " + mTimaVersion);
                    }
            }
        } catch (RemoteException remoteException) {
            Log.d(TAG, "getTimaStatus() - Failed to access to tima service...");
        } catch (Exception exception) {
            Log.d(TAG, "getTimaStatus() - Failed due to unexpected error...");
        }
        if (DEBUG) {
            Log.d(TAG, "getTimaStatus() - Tima Status : " + timaValidationStatus);
        }
        return timaValidationStatus;
    }

    private native static int installCACert(int instId, String caAlias, byte[] caCertInfo);

    /**
     * Decoding is allowed only for 0x9000 or for warning words whose first byte is 0x62 or 0x63.
     * For example, 0x6A82 is rejected, and processMsg returns BAD_APDU (4), which maps to 52.
     */
    private boolean isEncryptableResp(short sw) {
        boolean result;
        byte statusByte;

        statusByte = (byte) ((sw & 0xFF00) >> 8);

        if (sw == (short) 0x9000 || statusByte == (byte) 0x62 || statusByte == (byte) 0x63) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    private void updateTimaVersion() {
        // Reset first so a failed lookup leaves the version unknown; getTimaStatus then hits its
        // default branch and returns -1.
        mTimaVersion = "N/A";

        try {
            ITimaService service = getTimaService();
            if (service == null) {
                Log.d(TAG, "updateTimaVersion() - Tima Service is null");
                return;
            } else {
                // Any reply other than "2.0" is taken as 3.0, or as FIPS3.0 when Utility reports
                // FIPS TIMA is enabled.
                if ("2.0".equals(service.getTimaVersion())) {
                    mTimaVersion = "2.0";
                } else {
                    if (Utility.isFipsTimaEnabled()) {
                        mTimaVersion = "FIPS3.0";
                    } else {
                        mTimaVersion = "3.0";
                    }
                }
            }
        } catch (RemoteException re) {
            Log.e(TAG, "updateTimaVersion() : Unable to get tima version", re);
        }

        if (DEBUG) {
            Log.d(TAG, "updateTimaVersion() - Tima Version : " + mTimaVersion);
        }
    }

    // public functions
    public com.samsung.android.knox.ucm.core.ApduMessage createSecureChannel(int instanceID, int protocol, CreationParam param) {
        byte[] ret;

        // An unregistered protocol yields PROTOCOL_ERROR (8), which maps to SDK code 50.
        if (!_config.protocol.isSupported(protocol)) {
            Log.e(TAG, "Not supported protocol");
            return getErrMsg(1, 0x08);
        }

        try {
            // Any exception here, including one from a null param, is caught and reported as
            // BAD_ARGUMENTS (2), which maps to 50.
            ret = constructSecureChannel(instanceID, protocol, param.toTLV());
            if (ret == null || ret.length <= 0) {
                Log.d(TAG, "Invalid msg returned from SCPConstructSecureChannel(in)");
                return getErrMsg(1, 11);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return getErrMsg(1, 0x02);
        }
        // parse return status
        byte tzRet = ret[0];
        // Only FORWARD_APDU (0x05) succeeds: the rest of the reply is an APDU the caller must
        // send, tagged 400. Other status bytes are passed on as unsigned values, so 0xF0 becomes
        // 240 and triggers the TIMA check.
        switch (tzRet) {
            case 0x05: // forward apdu
                return new ApduMessage(0,
                        getSDKErrorCode(ErrorCode.SUCCESS), 400, Arrays.copyOfRange(ret, 1, ret.length));
            default:
                Log.e(TAG, "unknown TZ response : " + tzRet);
                return getErrMsg(1, tzRet & 0xFF);
        }
    }

    public boolean deleteCACerttificate(int instanceId, String caAlias) {
        // The native call returns 0 on success; any other value becomes false.
        int nErrCode = deleteCACert(instanceId, caAlias);
        if (nErrCode == 0)
            return true;
        else
            return false;
    }

    public int destroySecureChannel(int instanceID) {
        int result;
        result = destorySecureChannel(instanceID);
        return result;
    }

    public boolean installCACerttificate(String caAlias, byte[] caCertInfo, int instId) {
        int nErrCode;
        byte[] tlvCA;
        try {
            // The certificate is first re-encoded as TLV; if that throws, the method returns false
            // without reaching the native install.
            tlvCA = certUtil.updateTlvCaCert(caCertInfo);
        } catch (Exception e) {
            return false;
        }
        nErrCode = installCACert(instId, caAlias, tlvCA);
        if (nErrCode == 0)
            return true;
        else
            return false;
    }

    /**
     * msgType selects the step. Encode and decode failures are reported with status 301, and
     * handshake or routing failures with status 1.
     */
    public com.samsung.android.knox.ucm.core.ApduMessage processMsg(int instanceID, int msgType,
                                                                    byte[] inputMsg) {
        byte[] ret;

        switch (msgType) {
            case 200: {

                // encrypt=true wraps a plain command. Reply byte 0 is the status, and the
                // remaining bytes are the protected APDU returned with type 401.
                ret = encodeAPDU(instanceID, inputMsg, true);
                if (ret == null) {
                    Log.e(TAG, "Failed to encode APDU");
                    return getErrMsg(301, 11);
                } else if (ret[0] != 0) {
                    Log.e(TAG, "Failed to encode APDU 0x" + Integer.toHexString(ret[0]));
                    return getErrMsg(301, ret[0] & 0xFF);
                }
                return new ApduMessage(0,
                        getSDKErrorCode(ErrorCode.SUCCESS), 401, Arrays.copyOfRange(ret,
                        1, ret.length));
            }

            case 201: {

                // Check if response is encodable
                short sw = getSW(inputMsg);
                Log.e(TAG, "SW of response : 0x" + Integer.toHexString(sw));
                if (!isEncryptableResp(sw)) {
                    Log.e(TAG, "Failure response : 0x" + Integer.toHexString(sw));
                    return getErrMsg(1, 0x04);
                }

                // The same native routine with encrypt=false unwraps a card response, using the
                // same status-byte layout as the encode path.
                ret = encodeAPDU(instanceID, inputMsg, false);
                if (ret == null) {
                    Log.e(TAG, "Failed to decode APDU");
                    return getErrMsg(301, 11);
                } else if (ret[0] != 0) {
                    Log.e(TAG, "Failed to decode APDU 0x" + Integer.toHexString(ret[0]));
                    return getErrMsg(301, ret[0] & 0xFF);
                }
                return new ApduMessage(0,
                        getSDKErrorCode(ErrorCode.SUCCESS), 401, Arrays.copyOfRange(ret,
                        1, ret.length));
            }

            // Passes the card's handshake response back to the native side, which either returns
            // another APDU to send or reports that the channel state ended.
            case 202: {

                // forward to TZ
                ret = forwardApdu(instanceID, inputMsg);

                // parse return status
                if (ret == null || ret.length <= 0) {
                    Log.d(TAG, "Invalid msg returned from SCPForwardApduMessage()");
                    return getErrMsg(1, 11);
                }

                byte tzRet = ret[0];
                switch (tzRet) {
                    case 0x05: // (external) forward apdu
                        return new ApduMessage(0,
                                getSDKErrorCode(ErrorCode.SUCCESS), 400, Arrays.copyOfRange(ret,
                                1, ret.length));
                    case 0x06: // destroyed
                        // Status 300 with no payload tells the caller no further APDU follows.
                        return new ApduMessage(300,
                                getSDKErrorCode(ErrorCode.SUCCESS), 401, null);
                    default:
                        Log.e(TAG, "unknown TZ response : " + tzRet);
                        return getErrMsg(1, tzRet & 0xFF);
                }
            }

            default:
                // An unrecognised msgType is reported as BAD_ARGUMENTS (2), which maps to SDK code
                // 50.
                return getErrMsg(1, 0x02);
        }
    }

    /**
     * Holds the values accepted by this driver; only the protocol list is populated, by the
     * constructor.
     */
    private static class Configuration {
        Item protocol = new Item();

        @SuppressWarnings("unused")
        static class Item {
            ArrayList<Integer> mList = new ArrayList<Integer>();

            /**
             * Skips values already present, so the list acts as a small set; each Integer is
             * unboxed for the == comparison.
             */
            void add(int v) {
                for (Integer i : mList) {
                    if (i == v)
                        return;
                }
                mList.add(v);
            }

            boolean isSupported(int v) {
                for (Integer i : mList) {
                    if (i == v)
                        return true;
                }

                return false;
            }
        }
    }

    /**
     * Internal status codes used as native status bytes; getSDKErrorCode switches on these same
     * numbers.
     */
    public static class ErrorCode {
        public static final int BAD_APDU = 4;
        public static final int BAD_ARGUMENTS = 2;
        public static final int BAD_TLV = 3;
        public static final int CHANNEL_CONSTRUCTED = 6;
        public static final int CHANNEL_NOT_EXIST = 7;
        public static final int ENCRYPTION_FAILED = 36;
        public static final int FAILED_APDU = 39;
        public static final int FORWARD_APDU = 5;
        public static final int GENERAL_ERROR = 1;
        public static final int GEN_APDU_FAILED = 15;
        public static final int GEN_IV_FAILED = 35;
        public static final int GEN_MAC_FAILED = 37;
        public static final int GEN_SHS_FAILED = 23;
        public static final int INTERNAL_ERROR = 11;
        public static final int INVALID_MAC = 38;
        public static final int INVALID_PADDING = 40;
        public static final int INVALID_RECEIPT = 34;
        public static final int INVALID_SD_CERT = 33;
        public static final int KEY_GEN_FAILED = 22;
        public static final int NO_CA_CERT = 17;
        public static final int NO_CURVE_SUPP = 20;
        public static final int NO_DH_PARAM = 19;
        public static final int NO_MEMORY = 9;
        public static final int NO_OCE_KEY = 21;
        public static final int NO_SD_CERT = 18;
        public static final int PROTOCOL_ERROR = 8;
        public static final int SUCCESS = 0;
        public static final int TZ_APP_CONN_FAILED = 240;
        public static final int UNKNOWN_STATE = 10;
    }

    /**
     * Protocol IDs passed unchanged to constructSecureChannel and checked against the
     * Configuration list.
     */
    public interface Protocol {
        public static final int SCP03 = 10;
        public static final int SCP11A = 100;
        public static final int SCP11B = 101;
        public static final int SCPERCOM = 102;
    }
}
