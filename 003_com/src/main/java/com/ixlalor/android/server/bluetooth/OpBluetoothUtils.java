/*
 * Turns Bluetooth status codes, SDP UUIDs and error codes into readable labels, and derives a
 * short hashed tracking id from a device address. The methods are static and hold no mutable
 * state, so they can be called in any order from any thread. The only call chain is addrEncrypt,
 * which calls shaEncrypt, which calls bytes2Hex. Every label helper starts from a fallback label
 * and overwrites it only on a matching case, so unmatched input yields text rather than an
 * exception. The class also reports whether a remote device counts as available and reads a ROM
 * version property.
 */
package com.ixlalor.android.server.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothUuid;
import android.os.ParcelUuid;
import android.os.SystemProperties;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OpBluetoothUtils {
    static final String TAG = "OpBluetoothUtils";
    static final boolean DBG = true;

    // SOC Error TYPE
    private static final int BT_SOC_CONNECTION_FAIL     = 1;
    /**
     * SOC codes 1 to 4 and host codes 8 to 10 share one numbering, and nameForSocErrorType
     * resolves both groups, so a new code must not reuse a value from either range.
     */
    private static final int BT_SOC_DISCONNECTION       = 2;
    private static final int BT_SOC_A2DP_GLITCH         = 3;
    private static final int BT_SOC_VOICE_BREAK         = 4;

    // SOC Error Info
    private static final int SOC_ERROR_INFO_SOC_A2DP_TRANSMISSION_DELAY =  (1 << 0);
    /**
     * Each info constant is a single bit, and bit 4 has no constant. nameForSocErrorInfo matches
     * whole values, so a mask with two bits set gets no name.
     */
    private static final int SOC_ERROR_INFO_HOST_MEDIA_BUFFER_OVERFLOW =  (1 << 1);
    private static final int SOC_ERROR_INFO_HOST_CREDIT_UNAVAILABLE     =  (1 << 2);
    private static final int SOC_ERROR_INFO_HOST_MEDIA_TIMER_DELAY     =  (1 << 3);
    private static final int SOC_ERROR_INFO_SOC_PAGE_TIMEOUT            =  (1 << 5);
    private static final int SOC_ERROR_INFO_SOC_HALF_LSTO               =  (1 << 6);
    private static final int SOC_ERROR_INFO_SOC_SCO_MISSES              =  (1 << 7);
    private static final int SOC_ERROR_INFO_SOC_LSTO                    =  (1 << 8);
    private static final int SOC_ERROR_INFO_SOC_CONN_FAIL               =  (1 << 9);

    //Host Error TYPE
    private static final int BT_HOST_CONNECTION_FAIL    = 8;
    private static final int BT_HOST_DISCONNECTION      = 9;
    private static final int BT_HOST_A2DP_GLITCH        = 10;

    /**
     * These two constants are the only public members. Every other helper here is package-private,
     * so only classes in this package can call it.
     */
    public static final int HF_INDICATOR_ENHANCED_DRIVER_SAFETY = 1;
    public static final int HF_INDICATOR_BATTERY_LEVEL_STATUS = 2;

    /**
     * Hashes the string's bytes, taken in the platform default charset, with SHA-256 and returns
     * 64 lowercase hex characters. If the algorithm is unavailable, the exception is swallowed and
     * the initial empty string is returned, so callers must treat an empty result as "no digest".
     * A null input throws at getBytes before the try block.
     */
    static String shaEncrypt(String inputStr) {
        MessageDigest md = null;
        String outputStr = "";
        byte[] inputDigest = inputStr.getBytes();
        try {
            // A fresh MessageDigest is created on every call, so no digest state carries over
            // between calls or threads.
            md = MessageDigest.getInstance("SHA-256");
            md.update(inputDigest);
            outputStr = bytes2Hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            // Falls back to an empty digest string
        }
        return outputStr;
    }

    /**
     * Builds a 32-character id from two non-overlapping 16-character slices of the digest:
     * characters 22 to 37 come first, then characters 3 to 18. Upper-casing first makes
     * "aa:bb:cc:dd:ee:ff" and "AA:BB:CC:DD:EE:FF" map to the same id. The address must be
     * non-null, because toUpperCase is called on it directly.
     */
    static String addrEncrypt(String addr) {
        addr = addr.toUpperCase();
        String idStr = shaEncrypt(addr);
        String trackingId = "";
        // A successful SHA-256 digest is 64 hex characters, so this length test passes whenever
        // hashing worked. When shaEncrypt returned an empty string, the result stays an empty
        // string.
        if (idStr != "" && idStr.length() > 40) {
            StringBuilder sb = new StringBuilder();
            sb.append(idStr.substring(22, 38));
            sb.append(idStr.substring(3, 19));
            trackingId = sb.toString();
        }
        return trackingId;
    }

    /**
     * Builds the hex text by repeated string concatenation, two lowercase characters per byte, so
     * the output length is always twice the input length. An empty array yields an empty string.
     */
    static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF turns the signed byte into the range 0 to 255. For example, byte
            // -1 becomes 255, which gives "ff" rather than a sign-extended "ffffffff".
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            // Integer.toHexString drops leading zeros, so byte 10 gives "a" and is padded here to
            // "0a". This keeps every byte at exactly two characters.
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }

    /**
     * Covers both the SOC codes and the host codes above. Any other value keeps the fallback
     * label, which includes the raw number, e.g. 5 gives "Unkown (5)".
     */
    static String nameForSocErrorType(int type) {
        String name = "Unkown (" + type + ")";
        switch (type) {
            case BT_SOC_CONNECTION_FAIL:
                name = "SOC_CONNECTION_FAIL";
                break;
            case BT_SOC_DISCONNECTION:
                name = "SOC_DISCONNECTION";
                break;
            case BT_SOC_A2DP_GLITCH:
                name = "SOC_A2DP_GLITCH";
                break;
            case BT_SOC_VOICE_BREAK:
                name = "SOC_VOICE_BREAK";
                break;
            case BT_HOST_CONNECTION_FAIL:
                name = "HOST_CONNECTION_FAIL";
                break;
            case BT_HOST_DISCONNECTION:
                name = "HOST_DISCONNECTION";
                break;
            case BT_HOST_A2DP_GLITCH:
                name = "HOST_A2DP_GLITCH";
                break;
        }
        return name;
    }

    /**
     * Expects exactly one info bit. For example, 3 (bits 0 and 1 both set) or 16 (bit 4, which has
     * no constant) falls to the default branch and returns "Unkown (3)" or "Unkown (16)".
     */
    static String nameForSocErrorInfo(int info) {
        String name;
        switch (info) {
            case SOC_ERROR_INFO_SOC_A2DP_TRANSMISSION_DELAY:
                name = "SOC_A2DP_TRANSMISSION_DELAY";
                break;
            case SOC_ERROR_INFO_HOST_MEDIA_BUFFER_OVERFLOW:
                name = "HOST_MEDIA_BUFFER_OVERFLOW";
                break;
            case SOC_ERROR_INFO_HOST_CREDIT_UNAVAILABLE:
                name = "HOST_CREDIT_UNAVAILABLE";
                break;
            case SOC_ERROR_INFO_HOST_MEDIA_TIMER_DELAY:
                name = "HOST_MEDIA_TIMER_DELAY";
                break;
            case SOC_ERROR_INFO_SOC_PAGE_TIMEOUT:
                name = "SOC_PAGE_TIMEOUT";
                break;
            case SOC_ERROR_INFO_SOC_HALF_LSTO:
                name = "SOC_HALF_LSTO";
                break;
            case SOC_ERROR_INFO_SOC_SCO_MISSES:
                name = "SOC_SCO_MISSES";
                break;
            case SOC_ERROR_INFO_SOC_LSTO:
                name = "SOC_LSTO";
                break;
            case SOC_ERROR_INFO_SOC_CONN_FAIL:
                name = "SOC_CONN_FAIL";
                break;
            default:
                name = "Unkown (" + info + ")";
        }
        return name;
    }

    /**
     * Keys on the platform BluetoothDevice bond-state constants, so the labels follow whatever
     * values the framework defines.
     */
    static String nameForBondState(int state) {
        String name = "Unkown (" + state + ")";
        switch (state) {
            case BluetoothDevice.BOND_BONDING:
                name = "BONDING";
                break;
            case BluetoothDevice.BOND_BONDED:
                name = "BONDED";
                break;
            case BluetoothDevice.BOND_NONE:
                name = "NONE";
                break;
        }
        return name;
    }

    /**
     * Uses the BluetoothAdapter connection-state constants. Any other adapter state, such as power
     * on or off, gets the "Unknown (n)" label.
     */
    static String nameForConnectionState(int state) {
        String answer = "Unknown (" + state + ")";
        switch (state) {
            case BluetoothAdapter.STATE_CONNECTING:
                answer = "CONNECTING";
                break;
            case BluetoothAdapter.STATE_CONNECTED:
                answer = "CONNECTED";
                break;
            case BluetoothAdapter.STATE_DISCONNECTING:
                answer = "DISCONNECTING";
                break;
            case BluetoothAdapter.STATE_DISCONNECTED:
                answer = "DISCONNECTED";
                break;
        }
        return answer;
    }

    /**
     * Only the two BluetoothA2dp playing states are named. Any other value is shown with its
     * number.
     */
    static String nameForPlayingState(int state) {
        String answer = "Unknown (" + state + ")";
        switch (state) {
            case BluetoothA2dp.STATE_NOT_PLAYING:
                answer = "NOT PLAYING";
                break;
            case BluetoothA2dp.STATE_PLAYING:
                answer = "PLAYING";
                break;
        }
        return answer;
    }

    // Headset audio states: 10 disconnected, 11 connecting, 12 connected, 13 disconnecting
    static String nameForHeadsetAudioState(int state) {
        // The case values are literal integers rather than framework constants, matching the
        // ranges listed in the comment above.
        String answer = "Unknown (" + state + ")";
        switch (state) {
            case 11:
                answer = "CONNECTING";
                break;
            case 12:
                answer = "CONNECTED";
                break;
            case 13:
                answer = "DISCONNECTING";
                break;
            case 10:
                answer = "DISCONNECTED";
                break;
        }
        return answer;
    }

    /**
     * Each LMP version code maps to the label written in its case. Codes above 11 or below 0 keep
     * the fallback label with the raw number.
     */
    static String nameForLmpVersion(int version) {
        String answer = "Unknown (" + version + ")";
        switch(version) {
            case 0:
                answer = "BT1.0B";
                break;
            case 1:
                answer = "BT1.1";
                break;
            case 2:
                answer = "BT1.2";
                break;
            case 3:
                answer = "BT2.0+EDR";
                break;
            case 4:
                answer = "BT2.1+EDR";
                break;
            case 5:
                answer = "BT3.0+HS";
                break;
            case 6:
                answer = "BT4.0";
                break;
            case 7:
                answer = "BT4.1";
                break;
            case 8:
                answer = "BT4.2";
                break;
            case 9:
                answer = "BT5.0";
                break;
            case 10:
                answer = "BT5.1";
                break;
            case 11:
                answer = "BT5.2";
                break;
        }
        return answer;
    }

    /**
     * The codes are powers of two, and each names one rate. A combined mask such as 3 matches no
     * case and prints "Unknown (3)".
     */
    static String nameforSampleRate(int sampleRate) {
        String answer = "Unknown (" + sampleRate + ")";
        switch(sampleRate) {
            case 0:
                answer = "NONE";
                break;
            case 1:
                answer = "44100";
                break;
            case 2:
                answer = "48000";
                break;
            case 4:
                answer = "88200";
                break;
            case 8:
                answer = "96000";
                break;
            case 16:
                answer = "176400";
                break;
            case 32:
                answer = "192000";
                break;
        }
        return answer;
    }

    /**
     * Uses the same single-bit scheme as the sample-rate helper, so a combined mask such as 6 is
     * reported as unknown.
     */
    static String nameforSampleBit(int sampleBit) {
        String answer = "Unknown (" + sampleBit + ")";
        switch(sampleBit) {
            case 0:
                answer = "NONE";
                break;
            case 1:
                answer = "16";
                break;
            case 2:
                answer = "24";
                break;
            case 4:
                answer = "32";
                break;
        }
        return answer;
    }

    /**
     * Zero maps to "NONE", and only the values 1 and 2 have channel names.
     */
    static String nameforChannelMode(int channelMode) {
        String answer = "Unknown (" + channelMode + ")";
        switch(channelMode) {
            case 0:
                answer = "NONE";
                break;
            case 1:
                answer = "MONO";
                break;
            case 2:
                answer = "STEREO";
                break;
        }
        return answer;
    }

    /**
     * Zero has no case here, so 0 prints as "Unknown (0)" rather than as a named type.
     */
    static String nameforDeviceType(int type) {
        String answer = "Unknown (" + type + ")";
        switch(type) {
            case 1:
                answer = "BR/EDR";
                break;
            case 2:
                answer = "LE";
                break;
            case 3:
                answer = "DUAL";
                break;
        }
        return answer;
    }

    /**
     * Codes 0 to 9 map one-to-one onto the reason labels. Anything else includes the raw value.
     */
    static String nameforServiceOnOffReason(int reason) {
        String answer = "Unknown (" + reason + ")";
        switch(reason) {
            case 0:
                answer = "UNSPECIFIED";
                break;
            case 1:
                answer = "APPLICATION_REQUEST";
                break;
            case 2:
                answer = "AIRPLANE_MODE";
                break;
            case 3:
                answer = "DISALLOWED";
                break;
            case 4:
                answer = "RESTARTED";
                break;
            case 5:
                answer = "START_ERROR";
                break;
            case 6:
                answer = "SYSTEM_BOOT";
                break;
            case 7:
                answer = "CRASH";
                break;
            case 8:
                answer = "USER_SWITCH";
                break;
            case 9:
                answer = "RESTORE_USER_SETTING";
                break;
        }
        return answer;
    }

    /**
     * Codes 0 to 7 are named. Values outside that range fall back to "Unknown (n)".
     */
    static String nameforPairingRequestType(int type) {
        String answer = "Unknown (" + type + ")";
        switch(type) {
            case 0:
                answer = "PIN";
                break;
            case 1:
                answer = "PASSKEY";
                break;
            case 2:
                answer = "PASSKEY_CONFIRMATION";
                break;
            case 3:
                answer = "CONSENT";
                break;
            case 4:
                answer = "DISPLAY_PASSKEY";
                break;
            case 5:
                answer = "DISPLAY_PIN";
                break;
            case 6:
                answer = "OOB_CONSENT";
                break;
            case 7:
                answer = "PIN_16_DIGITS";
                break;
        }
        return answer;
    }

    /**
     * Zero has no case, and the fallback text is "UNKNOW (n)" with an upper-case prefix, unlike
     * the other helpers. Code that parses these labels should allow for both spellings.
     */
    static String nameforPairingRequestReason(int reason) {
        String answer = "UNKNOW (" + reason + ")";
        switch(reason) {
            case 1:
                answer = "AUTH_FAILED";
                break;
            case 2:
                answer = "AUTH_REJECTED";
                break;
            case 3:
                answer = "AUTH_CANCELED";
                break;
            case 4:
                answer = "REMOTE_DEVICE_DOWN";
                break;
            case 5:
                answer = "DISCOVERY_IN_PROGRESS";
                break;
            case 6:
                answer = "AUTH_TIMEOUT";
                break;
            case 7:
                answer = "REPEATED_ATTEMPTS";
                break;
            case 8:
                answer = "REMOTE_AUTH_CANCELED";
                break;
            case 9:
                answer = "REMOVED";
                break;
        }
        return answer;
    }

    /**
     * Compares against the BluetoothUuid constants in order and returns the first match. The UUID
     * must be non-null, because equals is called on it. Unmatched UUIDs return "UNKNOW_SDP_RECORD"
     * with no number.
     */
    static String nameforUUID(ParcelUuid uuid) {
        String answer = "UNKNOW_SDP_RECORD";
        if (uuid.equals(BluetoothUuid.A2DP_SINK)) {
            answer = "A2DP_SINK";
        } else if (uuid.equals(BluetoothUuid.A2DP_SOURCE)) {
            // From here on, each matched label ends with a trailing space, while "A2DP_SINK" and
            // the fallback do not. Exact string comparisons against these results must include
            // that space.
            answer = "AUDIO_SOURCE ";
        } else if (uuid.equals(BluetoothUuid.ADV_AUDIO_DIST)) {
            answer = "A2DP ";
        } else if (uuid.equals(BluetoothUuid.HSP)) {
            answer = "HSP ";
        } else if (uuid.equals(BluetoothUuid.HSP_AG)) {
            answer = "HSP_AG ";
        } else if (uuid.equals(BluetoothUuid.HFP)) {
            answer = "HFP ";
        } else if (uuid.equals(BluetoothUuid.HFP_AG)) {
            answer = "HFP_AG ";
        } else if (uuid.equals(BluetoothUuid.AVRCP_CONTROLLER)) {
            answer = "AVRCP_CONTROLLER ";
        } else if (uuid.equals(BluetoothUuid.AVRCP_TARGET)) {
            answer = "AVRCP_TARGET ";
        } else if (uuid.equals(BluetoothUuid.OBEX_OBJECT_PUSH)) {
            answer = "OPP ";
        } else if (uuid.equals(BluetoothUuid.HID)) {
            answer = "HID ";
        } else if (uuid.equals(BluetoothUuid.HOGP)) {
            answer = "HOGP ";
        } else if (uuid.equals(BluetoothUuid.PANU)) {
            answer = "PANU ";
        } else if (uuid.equals(BluetoothUuid.NAP)) {
            answer = "NAP ";
        } else if (uuid.equals(BluetoothUuid.BNEP)) {
            answer = "BNEP ";
        } else if (uuid.equals(BluetoothUuid.PBAP_PCE)) {
            answer = "PBAP_PCE ";
        } else if (uuid.equals(BluetoothUuid.PBAP_PSE)) {
            answer = "PBAP_PSE ";
        } else if (uuid.equals(BluetoothUuid.MAP)) {
            answer = "MAP ";
        } else if (uuid.equals(BluetoothUuid.MNS)) {
            answer = "MNS ";
        } else if (uuid.equals(BluetoothUuid.MAS)) {
            answer = "MAS ";
        } else if (uuid.equals(BluetoothUuid.SAP)) {
            answer = "SAP ";
        } else if (uuid.equals(BluetoothUuid.HEARING_AID)) {
            answer = "HEARING_AID ";
        }
        return answer;
    }

    /**
     * Request types 1 to 4 are named, and the "SIM_ACCESS " label also carries a trailing space.
     */
    static String nameforConnectionAccessRequest(int requestType) {
        String answer = "Unknown (" + requestType + ")";
        switch(requestType) {
            case 1:
                answer = "PROFILE_CONNECTION";
                break;
            case 2:
                answer = "PHONEBOOK_ACCESS";
                break;
            case 3:
                answer = "MESSAGE_ACCESS";
                break;
            case 4:
                answer = "SIM_ACCESS ";
                break;
        }
        return answer;
    }

    /**
     * Only 1 and 2 are named, so 0 or any other value prints with its number.
     */
    static String nameforConnectionAccessResult(int result) {
        String answer = "Unknown (" + result + ")";
        switch(result) {
            case 1:
                answer = "ACCESS_YES";
                break;
            case 2:
                answer = "ACCESS_NO";
                break;
        }
        return answer;
    }

    /**
     * Includes -1 as a named error state. Any other value, positive or negative, gets the fallback
     * label.
     */
    static String nameforScoAudioState(int state) {
        String answer = "Unknown (" + state + ")";
        switch(state) {
            case 0:
                answer = "SCO_AUDIO_DISCONNECTED";
                break;
            case 1:
                answer = "SCO_AUDIO_CONNECTED";
                break;
            case 2:
                answer = "SCO_AUDIO_CONNECTING";
                break;
            case -1:
                answer = "SCO_AUDIO_ERROR";
                break;
        }
        return answer;
    }

    // Devices of the computer or phone major class are not counted as available
    static boolean remoteDeviceIsAvailable(BluetoothDevice mDevice) {
        // A null device yields false instead of throwing, so callers can pass an unchecked device.
        if (mDevice == null) {
            return false;
        }

        BluetoothClass mClass = mDevice.getBluetoothClass();
        // A device whose class is not known yet is also reported as unavailable, not as available.
        if (mClass == null) {
            return false;
        }

        // This is an equality check, so only the COMPUTER and PHONE major classes return false.
        int mMajorClass = mClass.getMajorDeviceClass();
        return !(mMajorClass == BluetoothClass.Device.Major.COMPUTER
                || mMajorClass == BluetoothClass.Device.Major.PHONE);
    }

    /**
     * Returns the "ro.rom.version" system property, or an empty string when it is not set, so the
     * result is never null.
     */
    static String getOSVersion() {
        return SystemProperties.get("ro.rom.version", "");
    }
 }
