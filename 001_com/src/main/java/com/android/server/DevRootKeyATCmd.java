/*
 * Answers DEVROOTK AT commands that check, read and install device keys and certificates. Each
 * request is split into comma tokens; the first two tokens are joined into a command code, and the
 * third token carries the payload. Most of the work is handed to DrkNative or
 * DeviceRootKeyServiceManager. Key data arrives over several calls as numbered blocks, which are
 * buffered in mTlvKeyBlob until an end marker triggers installation, so write commands for one key
 * must be sent in sequence without other writes in between. Each response echoes the first token
 * and a comma, followed by a result string, and each install attempt is logged through
 * updateCertificateIssuedList.
 */
package com.android.server;

import android.content.Context;
import android.util.Slog;

import com.samsung.android.service.DeviceRootKeyService.DeviceRootKeyServiceManager;
import com.samsung.android.service.DeviceRootKeyService.DrkNative;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DevRootKeyATCmd implements IWorkOnAt {
    private static final String TAG = "DEVROOT#ATCmd";
    /**
     * Static, so every instance shares it, and it holds the context passed to the most recent
     * constructor.
     */
    private static Context mContext;
    private static final int AT_MAIN_INDEX = 0;
    private static final int AT_MID_INDEX = 1;
    private static final int AT_MINOR_INDEX = 2;
    private static final int AT_MAIN_INDEX_VERIFY = 0;
    private static final int AT_MAIN_INDEX_READ_DATA = 1;
    private static final int AT_MAIN_INDEX_WRITE_DATA = 2;
    /**
     * Command codes are the main and mid tokens joined as decimal digits: verify codes run 0–5,
     * read codes 10–12 and write codes 20–27.
     */
    private static final int AT_MAIN_VERIFY = 0;
    private static final int AT_MAIN_READ_DATA = 10;
    private static final int AT_MAIN_WRITE_DATA = 20;
    private static final int SAMSUNG_DEVICE_ROOT_KEY_VERIFY_PHASE1 = 0;
    private static final int SAMSUNG_PAYMENT_KEY_VERIFY = 1;
    private static final int SAMSUNG_DEVICE_ROOT_KEY_VERIFY_PHASE2 = 2;
    private static final int SAMSUNG_ATTESTATION_KEY_VERIFY = 3;
    private static final int GOOGLE_ATTESTATION_KEY_VERIFY = 4;
    private static final int STRONGBOX_ATTESTATION_KEY_VERIFY = 5;
    private static final int SAMSUNG_DEVICE_ROOT_KEY_UID_READ_PHASE1 = 10;
    private static final int SAMSUNG_PAYMENT_KEY_UID_READ_PHASE1 = 11;
    private static final int SAMSUNG_DEVICE_ROOT_KEY_VERSION_READ_PHASE2 = 12;
    private static final int SAMSUNG_DEVICE_ROOT_KEY_WRITE_PHASE1 = 20;
    private static final int SAMSUNG_PAYMENT_KEY_WRITE_PHASE1 = 21;
    private static final int CSR_REQUEST_PHASE2 = 22;
    private static final int SAMSUNG_DEVICE_ROOT_KEY_WRITE_PHASE2 = 23;
    private static final int SAMSUNG_ATTESTATION_CSR_REQUEST = 24;
    private static final int SAMSUNG_ATTESTATION_KEY_WRITE = 25;
    private static final int GOOGLE_ATTESTATION_KEY_WRITE = 26;
    private static final int STRONGBOX_ATTESTATION_KEY_WRITE = 27;
    private static final String PDP_ERROR = "PDP_ERROR";
    /**
     * Write payloads begin with a two-character field, which is a sequence number or "FF" for DRK
     * v1; for the later writes it is this version "01", followed by a three-character sequence
     * number or "FFF".
     */
    private static final String AT_CMD_DRK_V2_VERSION = "01";
    private static final String AT_CMD_DRK_V1_WRITING_END = "FF";
    private static final String AT_CMD_DRK_V2_WRITING_END = "FFF";
    private static final int KEY_DRK_V1 = 0;
    private static final int KEY_GOOGLE_ATTESTATION = 1;
    private static final int KEY_DRK_V2 = 2;
    private static final int KEY_SAMSUNG_ATTESTATION = 3;
    private static final int KEY_STRONGBOX_ATTESTATION = 4;
    /**
     * A CSR request payload must be exactly 17 characters: a 14-character timestamp followed by a
     * 3-character branch id.
     */
    private static final int CSR_TIMESTAMP_LENGTH = 14;
    private static final int CSR_BRANCH_ID_LENGTH = 3;
    private static final String AT_COMMAND_HEADER = "AT";
    private static final String AT_COMMAND_DEVROOTK = "DEVROOTK";
    private static final String AT_RESPONSE_OK = "OK";
    private static final String AT_RESPONSE_PMK_OK = "OK(NOT SUPPORT PMK IN M OS)";
    private static final String AT_RESPONSE_FAILED = "NG_FAIL";
    private static final String AT_RESPONSE_INVALID_PARAM = "NG_FAIL(INVALID_PARAM)";
    private static final String AT_RESPONSE_INSTANCE_ERROR = "NG_FAIL(INSTANCE ERROR)";
    private static final String AT_RESPONSE_CONN_FAILED = "NG_FAIL(FAILED CONNECTION)";
    private static final String AT_RESPONSE_EXCEPION_OCCURS = "NG_FAIL(EXCEPTION_OCCURS)";
    private static final String AT_RESPONSE_MISSED_DATA = "NG_FAIL(DATA MISSED)";
    /**
     * Native calls return this value on success, and any other value is reported after NG_FAIL.
     */
    private static final int NOT_ERROR = 0;
    private static final int DRK_V1_SEQ_NO = 2;
    private static final int DRK_V2_SEQ_NO = 3;
    private static final int DRK_V2_VERSION = 2;

    /**
     * Together these fields form the reassembly state that lives across processCmd calls: the
     * sequence number of the last accepted block and the concatenated block text. Every write
     * command shares this one buffer.
     */
    private int mTlvKeyBlobCounter;
    private String mTlvKeyBlob;
    private DeviceRootKeyServiceManager mDeviceRootKeyServiceManager;

    private void nativeInit() { DrkNative.init(); }

    private byte[] generateCertificateSigningRequest(int seqNumber, String date, String branch) { return DrkNative.generateCertificateSigningRequest(seqNumber, date, branch); }

    private int installDeviceUnboundKey(int keyIndex, byte[] keyBlob) { return DrkNative.installDeviceUnboundKey(keyIndex, keyBlob); }

    private int installDeviceBoundCertificate(int keyIndex, byte[] keyBlob) { return DrkNative.installDeviceBoundCertificate(keyIndex, keyBlob); }

    private int validateDeviceKey(int seqNumber) { return DrkNative.validateDeviceKey(seqNumber); }

    private int setPdpData() { return DrkNative.setPdpData(); }

    private int checkPdpStatus() { return DrkNative.checkPdpStatus(); }

    private boolean isSupportedDrkV2() { return DrkNative.isSupportedDrkV2(); }

    private boolean updateCertificateIssuedList(String text) { return DrkNative.updateCertificateIssuedList(text); }

    /**
     * substring(0, length) is the whole string, so this is a plain comma split. The result is null
     * only when an exception is caught, for example on a null key.
     */
    private String[] parsingParam(String key) {
        String[] param = null;
        try {
            param = key.substring(AT_MAIN_INDEX,key.length()).split(",");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return param;
    }

    // Key blob blocks must arrive in order, starting from sequence number 1.
    private boolean appendKeyBlob(int seqNum, String dataBlock) {
        // Sequence 1 always starts a new key and throws away any blocks buffered before it.
        if (seqNum == 1) {
            mTlvKeyBlobCounter = seqNum;
            mTlvKeyBlob = dataBlock;
        } else if (seqNum == mTlvKeyBlobCounter + 1) {
            mTlvKeyBlobCounter = seqNum;
            mTlvKeyBlob += dataBlock;
        }else {
            initTlvKeyBlob();
            return false;
        }
        return true;
    }

    private void initTlvKeyBlob() {
        mTlvKeyBlobCounter = 0;
        mTlvKeyBlob = "";
    }

    /**
     * Sends the buffered block text as its character bytes in the platform default charset; the
     * text is not decoded.
     */
    private byte[] getTotalKeyBlob() {
        return mTlvKeyBlob.getBytes();
    }

    private int getKeyBlobIndex() {
        return mTlvKeyBlobCounter;
    }

    /**
     * Empties the buffer before the first command and initialises the native side once for each
     * instance.
     */
    public DevRootKeyATCmd(Context context) {
        mContext = context;
        initTlvKeyBlob();
        // The manager is built from the application context, not from the caller's context.
        mDeviceRootKeyServiceManager = new DeviceRootKeyServiceManager(context.getApplicationContext());
        nativeInit();
    }

    @Override
    public String getCmd() {
        // The command name this handler reports through IWorkOnAt.
        String strCmdLine = new String();
        strCmdLine = AT_COMMAND_DEVROOTK;
        return strCmdLine;
    }

    @Override
    public String processCmd(String cmd) {
        String response = new String();
        String uid = new String();
        String logDrkV2 = null;
        String keyName = null;
        int status = NOT_ERROR;

        // Only a caught exception leads to null here, so the usual cause of an INVALID_PARAM reply
        // is a null command.
        String[] paramTokens = parsingParam(cmd);
        if (paramTokens == null) {
            response = AT_RESPONSE_INVALID_PARAM;
            return response;
        }

        // Both service checks return early without the "main," prefix that every later reply
        // carries.
        if (mDeviceRootKeyServiceManager == null) {
            response = AT_RESPONSE_INSTANCE_ERROR;
            return response;
        } else if (!mDeviceRootKeyServiceManager.isAliveDeviceRootKeyService()) {
            response = AT_RESPONSE_CONN_FAILED;
            return response;
        }

        try {
            // The main token is echoed first, so a failure inside the try block still replies as,
            // for example, "1,NG_FAIL(EXCEPTION_OCCURS)".
            response += paramTokens[AT_MAIN_INDEX] + ",";
            int mainIndex = Integer.parseInt(paramTokens[AT_MAIN_INDEX]);
            // Verify and read commands take no payload, so their third token must be "0". A
            // missing third token throws ArrayIndexOutOfBoundsException, and the catch block turns
            // it into EXCEPTION_OCCURS.
            if (mainIndex == AT_MAIN_INDEX_VERIFY || mainIndex == AT_MAIN_INDEX_READ_DATA) {
                if (!paramTokens[AT_MINOR_INDEX].equals("0")) {
                    response += AT_RESPONSE_INVALID_PARAM;
                    return response;
                }
            }
            // The command code is the main index followed by the mid index.
            switch(Integer.parseInt(paramTokens[AT_MAIN_INDEX]+paramTokens[AT_MID_INDEX])) {
                // Codes 0 and 2 only ask the service whether a key exists at index
                // KEY_GOOGLE_ATTESTATION (1).
                case SAMSUNG_DEVICE_ROOT_KEY_VERIFY_PHASE2:
                case SAMSUNG_DEVICE_ROOT_KEY_VERIFY_PHASE1:
                    if (mDeviceRootKeyServiceManager.isExistDeviceRootKey(KEY_GOOGLE_ATTESTATION)) {
                        response += AT_RESPONSE_OK;
                    } else {
                        response += AT_RESPONSE_FAILED;
                    }
                    break;
                // These three codes reply with the PMK OK text without any native or service call.
                case SAMSUNG_PAYMENT_KEY_VERIFY:
                case SAMSUNG_PAYMENT_KEY_UID_READ_PHASE1:
                case SAMSUNG_PAYMENT_KEY_WRITE_PHASE1:
                    response += AT_RESPONSE_PMK_OK;
                    break;
                // Reply is OK, or NG_FAIL followed by the native code, for example "0,NG_FAIL 7".
                case SAMSUNG_ATTESTATION_KEY_VERIFY:
                    int verifyResult = validateDeviceKey(KEY_SAMSUNG_ATTESTATION);
                    if(verifyResult == NOT_ERROR)
                        response += AT_RESPONSE_OK;
                    else
                        response += AT_RESPONSE_FAILED + " " + verifyResult;
                    break;
                case GOOGLE_ATTESTATION_KEY_VERIFY:
                    verifyResult = validateDeviceKey(KEY_GOOGLE_ATTESTATION);
                    if(verifyResult == NOT_ERROR)
                        response += AT_RESPONSE_OK;
                    else
                        response += AT_RESPONSE_FAILED + " " + verifyResult;
                    break;
                // The PDP status must be clear before validation, otherwise the reply is
                // NG_FAIL(PDP_ERROR n) and validateDeviceKey is not called.
                case STRONGBOX_ATTESTATION_KEY_VERIFY:
                    int setSgakResult = checkPdpStatus();
                    if(setSgakResult != NOT_ERROR) {
                        response += AT_RESPONSE_FAILED + "(PDP_ERROR " + setSgakResult + ")";
                        break;
                    }
                    verifyResult = validateDeviceKey(KEY_STRONGBOX_ATTESTATION);
                    if(verifyResult == NOT_ERROR)
                        response += AT_RESPONSE_OK;
                    else
                        response += AT_RESPONSE_FAILED + " " + verifyResult;
                    break;
                // For example, "1,0,0" replies "1," followed by the UID, or "1,NG_FAIL" when the
                // service returns null.
                case SAMSUNG_DEVICE_ROOT_KEY_UID_READ_PHASE1:
                    uid = mDeviceRootKeyServiceManager.getDeviceRootKeyUID(KEY_GOOGLE_ATTESTATION);
                    if (uid != null)
                        response += uid;
                    else
                        response += AT_RESPONSE_FAILED;
                    break;
                // Reports only whether the native side supports DRK v2; nothing is read.
                case SAMSUNG_DEVICE_ROOT_KEY_VERSION_READ_PHASE2:
                    if (isSupportedDrkV2())
                        response += AT_RESPONSE_OK;
                    else
                        response += AT_RESPONSE_FAILED;
                    break;
                // DRK v1 blocks have the payload form "NN_data": for example "2,0,01_AB" then
                // "2,0,02_CD" buffer "ABCD", and a final "FF" payload installs it.
                case SAMSUNG_DEVICE_ROOT_KEY_WRITE_PHASE1:
                    String version = paramTokens[AT_MINOR_INDEX].substring(0,2);
                    // The end marker carries no data to append; it installs whatever is buffered
                    // and then empties the buffer, whatever the result.
                    if (version.equals(AT_CMD_DRK_V1_WRITING_END)) {
                            keyName = new String("DRK_V1");
                            status = installDeviceUnboundKey(KEY_DRK_V1,getTotalKeyBlob());
                            if(status == NOT_ERROR)
                                response += AT_RESPONSE_OK;
                            else
                                response += AT_RESPONSE_FAILED + " " + status;
                            initTlvKeyBlob();
                    } else {
                        // A field that is not numeric throws NumberFormatException, which the
                        // catch block reports as EXCEPTION_OCCURS.
                        int serialNum = Integer.parseInt(version);
                        // Data starts after the first underscore; with no underscore, indexOf
                        // gives -1, so the whole token, version digits included, becomes data.
                        String dataBlock = paramTokens[AT_MINOR_INDEX].substring(
                                paramTokens[AT_MINOR_INDEX].indexOf("_") + 1,
                                paramTokens[AT_MINOR_INDEX].length()).trim();
                        if (appendKeyBlob(serialNum, dataBlock))
                            response += AT_RESPONSE_OK;
                        else
                            response += AT_RESPONSE_MISSED_DATA
                                    + " SN-" + serialNum + " TB-" + (getKeyBlobIndex() + 1);
                    }
                    break;
                // For example, the payload "20240101120000ABC" splits into the timestamp
                // "20240101120000" and the branch "ABC"; any other length gets INVALID_PARAM.
                case CSR_REQUEST_PHASE2:
                    int length = paramTokens[AT_MINOR_INDEX].length();
                    if (length == CSR_TIMESTAMP_LENGTH + CSR_BRANCH_ID_LENGTH) {
                        String timeStamp = paramTokens[AT_MINOR_INDEX].substring(
                                AT_MAIN_INDEX,CSR_TIMESTAMP_LENGTH);
                        String branchId = paramTokens[AT_MINOR_INDEX].substring(
                                CSR_TIMESTAMP_LENGTH,CSR_TIMESTAMP_LENGTH+CSR_BRANCH_ID_LENGTH);
                        // This request passes DRK_V2_VERSION (2) as the sequence number, while
                        // code 24 passes DRK_V2_SEQ_NO (3).
                        byte[] confirmData = generateCertificateSigningRequest(DRK_V2_VERSION,timeStamp,branchId);
                        // The native bytes are decoded with the default charset and sent back as
                        // the reply body; a null result gives "NG_FAIL 0".
                        if (confirmData != null) {
                            String errorData = new String(confirmData);
                            response += errorData;
                        } else {
                            response += AT_RESPONSE_FAILED + " " + NOT_ERROR;
                        }
                    }else {
                        response += AT_RESPONSE_INVALID_PARAM;
                    }
                    break;
                // Payload format "01SSS_data": characters 0–2 must be "01", and characters 2–5
                // hold a three-digit sequence number or "FFF". A payload shorter than 5 characters
                // throws and is reported as EXCEPTION_OCCURS.
                case SAMSUNG_DEVICE_ROOT_KEY_WRITE_PHASE2:
                    String writingEnd = paramTokens[AT_MINOR_INDEX].substring(2,5);
                    version = paramTokens[AT_MINOR_INDEX].substring(0,2);

                    if(!version.equals(AT_CMD_DRK_V2_VERSION)) {
                        response += AT_RESPONSE_INVALID_PARAM;
                        break;
                    }

                    int serialNum;
                    // "FFF" marks the final block, which also carries data, so it takes the next
                    // expected number. For example, after 001 and 002 it becomes 3, and "01FFF_CC"
                    // appends "CC" before installation.
                    if(writingEnd.equals(AT_CMD_DRK_V2_WRITING_END)) {
                        serialNum = getKeyBlobIndex() + 1;
                    } else {
                        serialNum = Integer.parseInt(writingEnd);
                    }

                    String dataBlock = paramTokens[AT_MINOR_INDEX].substring(
                            paramTokens[AT_MINOR_INDEX].indexOf("_") + 1,
                            paramTokens[AT_MINOR_INDEX].length()).trim();
                    // A refused block has already cleared the buffer inside appendKeyBlob, so the
                    // sender must begin again at 001.
                    if (!appendKeyBlob(serialNum, dataBlock)) {
                        response += AT_RESPONSE_MISSED_DATA
                                + " SN-" + serialNum + " TB-" + (getKeyBlobIndex() + 1);
                        break;
                    }

                    // Installation happens only after the final block is appended. The buffer is
                    // emptied before the status is checked, so a failed install also needs a full
                    // resend.
                    if(writingEnd.equals(AT_CMD_DRK_V2_WRITING_END)) {
                        keyName = new String("DRK_V2");
                        status = installDeviceBoundCertificate(KEY_DRK_V2,getTotalKeyBlob());
                        initTlvKeyBlob();
                        if(status != NOT_ERROR) {
                            response += AT_RESPONSE_FAILED + " " + status;
                            break;
                        }
                    }
                    response += AT_RESPONSE_OK;
                    break;
                // Same 17-character payload rule as code 22, with sequence number DRK_V2_SEQ_NO
                // (3).
                case SAMSUNG_ATTESTATION_CSR_REQUEST:
                    length = paramTokens[AT_MINOR_INDEX].length();
                    if (length == CSR_TIMESTAMP_LENGTH + CSR_BRANCH_ID_LENGTH) {
                        String timeStamp = paramTokens[AT_MINOR_INDEX].substring(
                                AT_MAIN_INDEX,CSR_TIMESTAMP_LENGTH);
                        String branchId = paramTokens[AT_MINOR_INDEX].substring(
                                CSR_TIMESTAMP_LENGTH,CSR_TIMESTAMP_LENGTH+CSR_BRANCH_ID_LENGTH);
                        byte[] confirmData = generateCertificateSigningRequest(DRK_V2_SEQ_NO,timeStamp,branchId);
                        if (confirmData != null) {
                            String errorData = new String(confirmData);
                            response += errorData;
                        } else  {
                            response += AT_RESPONSE_FAILED + " " + NOT_ERROR;
                        }
                    }else {
                        response += AT_RESPONSE_INVALID_PARAM;
                    }
                    break;
                // Same block protocol as code 23; the finished blob is installed as a device-bound
                // certificate at index 3.
                case SAMSUNG_ATTESTATION_KEY_WRITE:
                    writingEnd = paramTokens[AT_MINOR_INDEX].substring(2,5);
                    version = paramTokens[AT_MINOR_INDEX].substring(0,2);

                    if(!version.equals(AT_CMD_DRK_V2_VERSION)) {
                        response += AT_RESPONSE_INVALID_PARAM;
                        break;
                    }

                    if(writingEnd.equals(AT_CMD_DRK_V2_WRITING_END)) {
                        serialNum = getKeyBlobIndex() + 1;
                    } else {
                        serialNum = Integer.parseInt(writingEnd);
                    }

                    dataBlock = paramTokens[AT_MINOR_INDEX].substring(
                            paramTokens[AT_MINOR_INDEX].indexOf("_") + 1,
                            paramTokens[AT_MINOR_INDEX].length()).trim();
                    if (!appendKeyBlob(serialNum, dataBlock)){
                        response += AT_RESPONSE_MISSED_DATA
                                + " SN-" + serialNum + " TB-" + (getKeyBlobIndex() + 1);
                        break;
                    }

                    if(writingEnd.equals(AT_CMD_DRK_V2_WRITING_END)) {
                        keyName = new String("SAK_V1");
                        status = installDeviceBoundCertificate(DRK_V2_SEQ_NO,getTotalKeyBlob());
                        initTlvKeyBlob();
                        if(status != NOT_ERROR) {
                            response += AT_RESPONSE_FAILED + " " + status;
                            break;
                        }
                    }
                    response += AT_RESPONSE_OK;
                    break;
                // Codes 26 and 27 share the block protocol, and the code is parsed again below to
                // choose the PDP step and the key index.
                case GOOGLE_ATTESTATION_KEY_WRITE:
                case STRONGBOX_ATTESTATION_KEY_WRITE:
                    writingEnd = paramTokens[AT_MINOR_INDEX].substring(2,5);
                    version = paramTokens[AT_MINOR_INDEX].substring(0,2);

                    if(!version.equals(AT_CMD_DRK_V2_VERSION)) {
                        response += AT_RESPONSE_INVALID_PARAM;
                        break;
                    }

                    if(writingEnd.equals(AT_CMD_DRK_V2_WRITING_END)) {
                        serialNum = getKeyBlobIndex() + 1;
                    } else {
                        serialNum = Integer.parseInt(writingEnd);
                    }

                    dataBlock = paramTokens[AT_MINOR_INDEX].substring(
                            paramTokens[AT_MINOR_INDEX].indexOf("_") + 1,
                            paramTokens[AT_MINOR_INDEX].length()).trim();
                    if (!appendKeyBlob(serialNum, dataBlock)) {
                        response += AT_RESPONSE_MISSED_DATA
                                + " SN-" + serialNum + " TB-" + (getKeyBlobIndex() + 1);
                        break;
                    }

                    // The PDP step runs only for code 27 and only on the final block. If it fails,
                    // the branch breaks before any install, so keyName stays null, nothing is
                    // logged, and the buffer is not reset.
                    if(writingEnd.equals(AT_CMD_DRK_V2_WRITING_END)) {
                        setSgakResult = NOT_ERROR;
                        if (Integer.parseInt(paramTokens[AT_MAIN_INDEX] + paramTokens[AT_MID_INDEX]) == STRONGBOX_ATTESTATION_KEY_WRITE) {
                            setSgakResult = setPdpData();
                            if(setSgakResult != NOT_ERROR) {
                                response += AT_RESPONSE_FAILED + "(PDP_ERROR " + setSgakResult + ")";
                                break;
                            }
                        }

                        // Code 26 installs at KEY_GOOGLE_ATTESTATION (1); code 27 installs at
                        // KEY_STRONGBOX_ATTESTATION (4).
                        if (Integer.parseInt(paramTokens[AT_MAIN_INDEX] + paramTokens[AT_MID_INDEX]) == GOOGLE_ATTESTATION_KEY_WRITE) {
                            keyName = new String("GAK_V1");
                            status = installDeviceUnboundKey(KEY_GOOGLE_ATTESTATION,getTotalKeyBlob());
                        } else {
                            keyName = new String("SGAK_V1");
                            status = installDeviceUnboundKey(KEY_STRONGBOX_ATTESTATION,getTotalKeyBlob());
                        }
                        initTlvKeyBlob();
                        if(status != NOT_ERROR) {
                            response += AT_RESPONSE_FAILED + " " + status;
                            break;
                        }
                    }
                    response += AT_RESPONSE_OK;
                    break;
                default:
                    response += AT_RESPONSE_INVALID_PARAM;
            }
        } catch (Exception e) {
            // Covers bad numbers, missing tokens and short payloads in every branch; the reply
            // keeps the prefix already added.
            e.printStackTrace();
            response += AT_RESPONSE_EXCEPION_OCCURS;
        }

        // keyName is set only on branches that attempt an installation, so verify, read, CSR and
        // plain block commands add no log line.
        if (keyName != null) {
            // For example, a successful final DRK v2 write logs "2024/01/01 12:00:00 DRK_V2 Key
            // installation : Success." with a trailing newline.
            String targetTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format
                    (new Date(System.currentTimeMillis()));
            logDrkV2 = new String(targetTime+ " " + keyName +" Key installation : "
                    + (status == NOT_ERROR ? "Success.":"Failure.") +'\n');
            // A failure to record the line is only logged locally; the AT reply does not change.
            if (!updateCertificateIssuedList(logDrkV2))
                Slog.e(TAG, "Failed to update list.");
        }
        return response;
    }

    static {
            // The native library is loaded once, when the class is initialised. An
            // UnsatisfiedLinkError is caught and logged as a warning, so the class still loads.
            try {
                System.loadLibrary("devkwcmd");
            } catch (UnsatisfiedLinkError e) {
                Slog.w(TAG, "devkwcmd not loaded, DrkNative stands in");
            }
    }
}
