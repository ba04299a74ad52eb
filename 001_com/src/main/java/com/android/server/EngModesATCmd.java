/*
 * Answers the ENGMODES AT command by splitting its comma-separated argument, choosing one of six
 * sub-commands from the argument's leading characters, and passing the third field to an
 * engineering-mode manager. That manager deletes, requests or installs a token, builds or recovers
 * an ITL request, or reports whether a token is installed. It is created once in the constructor
 * and reused by every processCmd call. Byte-array and int results are turned into fixed "NG (...)"
 * strings for known error values, or into "OK" plus data otherwise. Every reply except the early
 * parse and connection failures is prefixed with the first field and a comma.
 */
package com.android.server;

import android.content.Context;
import android.util.Slog;

import com.samsung.android.service.EngineeringMode.EngineeringModeManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Pairs getCmd, which names the command this handler answers, with processCmd, which turns that
 * command's argument text into a single reply string.
 */
public class EngModesATCmd implements IWorkOnAt {
    private static final String AT_COMMAND_ENGMODES = "ENGMODES";
    private static final String AT_COMMAND_HEADER = "AT";
    /**
     * Returned bare, with no field prefix, when the manager is null or reports that it is not
     * connected.
     */
    private static final String AT_RESPONSE_CONN_FAILED = "NG (FAILED CONNECTION)";
    private static final String AT_RESPONSE_EXCEPTION = "NG (EXCEPTION)";
    /**
     * Used bare when the argument is null, and after the field prefix when no sub-command matches
     * or the manager returns its invalid-parameter value.
     */
    private static final String AT_RESPONSE_INVALID_PARAM = "NG (INVALID_PARAM)";
    private static final String AT_RESPONSE_NG = "NG";
    private static final String AT_RESPONSE_NOT_SUPPORTED = "NG (NOT SUPPORTED)";
    private static final String AT_RESPONSE_NO_PERMIT = "NG (NO_PERMIT)";
    private static final String AT_RESPONSE_OK = "OK";
    private static final String AT_RESPONSE_RETURN_ERRO = "NG (RET_ERRO)";
    /**
     * Sent after the prefix when a byte-array call returns null, and in the recovery branch for
     * any unmapped code, followed by that code.
     */
    private static final String AT_RESPONSE_RETURN_NULL = "NG (RET_NULL)";
    private static final String TAG = "EngModesATCmd";
    /**
     * Static, so each constructor call overwrites it for all instances; here it is only read to
     * reach the application context.
     */
    private static Context mContext = null;
    /**
     * Every sub-command in processCmd goes through this one manager; processCmd checks it for null
     * and for a live connection before using it.
     */
    private EngineeringModeManager mEMMgr;
    private int mErrorCode;

    public EngModesATCmd(Context context) {
        mContext = context;
        // Built from the application context rather than the context passed in.
        this.mEMMgr = new EngineeringModeManager(mContext.getApplicationContext());
    }

    /**
     * Returns null only for a null argument. The substring spans the whole string, so the text is
     * split unchanged, and String.split drops trailing empty fields: "0,0," becomes ["0","0"],
     * while "" becomes [""].
     */
    private String[] parsingParam(String param) {
        if (param == null) {
            return null;
        }
        String[] params = null;
        try {
            params = param.substring(0, param.length()).split(",");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getCmd() {
        new String();
        // Same text as AT_COMMAND_ENGMODES.
        return "ENGMODES";
    }

    /**
     * Validates the parsed fields and the manager connection, then builds the reply by matching
     * the raw argument against prefixes in order. A matching branch appends the mapped result to
     * the prefix, for example "0,OK,<data>" or "0,NG (NO_PERMIT)".
     */
    @Override
    public String processCmd(String cmd) {
        // The reply starts empty, so the prefix built below is just params[0] plus a comma.
        String param = new String();
        String response = param;
        String[] params = parsingParam(cmd);
        // Matched against the first characters of cmd, not against the split fields, so anything
        // after the prefix counts as data. The first five entries are all four characters long, so
        // at most one of them can match; "1,0,0" is five characters and also fixes the third
        // field.
        String[] paramNames = new String[]{"0,0,", "0,1,", "0,2,", "0,3,", "0,4,", "1,0,0"};
        // params is null only when cmd is null, and this check runs first, so a null command never
        // reaches the manager.
        if (params == null) {
            Slog.i(TAG, "processCmd: params is null");
            return AT_RESPONSE_INVALID_PARAM;
        } else if (this.mEMMgr == null) {
            Slog.i(TAG, "Cannot connect to em service");
            return AT_RESPONSE_CONN_FAILED;
        } else if (!this.mEMMgr.isConnected()) {
            Slog.i(TAG, "Failed to connect to em service");
            return AT_RESPONSE_CONN_FAILED;
        } else {
            // Any runtime exception in this block becomes the prefix plus "NG (EXCEPTION)".
            // Example: "0,0," splits to ["0","0"], the prefix "0,0," matches, and params[2] is out
            // of range, giving "0,NG (EXCEPTION)". An argument shorter than a prefix makes
            // substring throw in the same way.
            try {
                // Every response starts with the first parameter followed by a comma
                StringBuilder prefixBuilder = new StringBuilder();
                prefixBuilder.append(response);
                prefixBuilder.append(params[0]);
                prefixBuilder.append(",");
                response = prefixBuilder.toString();
                // Example: "0,0,ABC" splits to ["0","0","ABC"], the prefix is "0,", and "ABC" goes
                // to the deletion call.
                if (paramNames[0].equals(cmd.substring(0, paramNames[0].length()))) {
                    Slog.i(TAG, "AT+ENGMODES=0,0,DATA");
                    // Only the third split field is sent, so data containing commas is cut at the
                    // first one: "0,0,A,B" sends "A".
                    byte[] msgMakeToken = this.mEMMgr.makeDelTokenForESS(params[2]);
                    StringBuilder stringBuilder;
                    // Null is tested first, then each error array is compared by content with
                    // Arrays.equals before the success branch, so an error value is never decoded
                    // and returned as token text.
                    if (msgMakeToken == null) {
                        Slog.e(TAG, "Error occured while making Token Deletion Message");
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(response);
                        stringBuilder.append(AT_RESPONSE_RETURN_NULL);
                        response = stringBuilder.toString();
                    } else if (Arrays.equals(msgMakeToken, EngineeringModeManager.ERRORBYTE_EM_SERVICE)) {
                        Slog.e(TAG, "Service Error");
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(response);
                        stringBuilder.append(AT_RESPONSE_RETURN_ERRO);
                        response = stringBuilder.toString();
                    } else if (Arrays.equals(msgMakeToken, EngineeringModeManager.ERRORBYTE_NOT_SUPPORTED)) {
                        Slog.e(TAG, "Not supported command");
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(response);
                        stringBuilder.append(AT_RESPONSE_NOT_SUPPORTED);
                        response = stringBuilder.toString();
                    } else if (Arrays.equals(msgMakeToken, EngineeringModeManager.ERRORBYTE_INVAILD_PARAM)) {
                        Slog.e(TAG, "Invaild parameter");
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(response);
                        stringBuilder.append(AT_RESPONSE_INVALID_PARAM);
                        response = stringBuilder.toString();
                    } else if (Arrays.equals(msgMakeToken, EngineeringModeManager.ERRORBYTE_NO_PERMISSION)) {
                        Slog.e(TAG, "No Permission");
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(response);
                        stringBuilder.append(AT_RESPONSE_NO_PERMIT);
                        response = stringBuilder.toString();
                    } else {
                        // On success the returned bytes are decoded as UTF-8 after "OK,"; the same
                        // mapping order repeats in the next three branches.
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(response);
                        stringBuilder.append("OK,");
                        stringBuilder.append(new String(msgMakeToken, StandardCharsets.UTF_8));
                        response = stringBuilder.toString();
                    }
                    Slog.i(TAG, "0,0,Data is complete.");
                } else if (paramNames[1].equals(cmd.substring(0, paramNames[1].length()))) {
                    Slog.i(TAG, "AT+ENGMODES=0,1,DATA");
                    // A null result here means the request could not be built, and the reply is
                    // "0,NG (RET_NULL)" for an argument starting "0,1,".
                    byte[] msgMakeReq = this.mEMMgr.makeTokenReqForESS(params[2]);
                    StringBuilder stringBuilder2;
                    if (msgMakeReq == null) {
                        Slog.e(TAG, "Error occured while making Token Request Message");
                        stringBuilder2 = new StringBuilder();
                        stringBuilder2.append(response);
                        stringBuilder2.append(AT_RESPONSE_RETURN_NULL);
                        response = stringBuilder2.toString();
                    } else if (Arrays.equals(msgMakeReq, EngineeringModeManager.ERRORBYTE_EM_SERVICE)) {
                        Slog.e(TAG, "Service Error");
                        stringBuilder2 = new StringBuilder();
                        stringBuilder2.append(response);
                        stringBuilder2.append(AT_RESPONSE_RETURN_ERRO);
                        response = stringBuilder2.toString();
                    } else if (Arrays.equals(msgMakeReq, EngineeringModeManager.ERRORBYTE_NOT_SUPPORTED)) {
                        Slog.e(TAG, "Not supported command");
                        stringBuilder2 = new StringBuilder();
                        stringBuilder2.append(response);
                        stringBuilder2.append(AT_RESPONSE_NOT_SUPPORTED);
                        response = stringBuilder2.toString();
                    } else if (Arrays.equals(msgMakeReq, EngineeringModeManager.ERRORBYTE_INVAILD_PARAM)) {
                        Slog.e(TAG, "Invaild parameter");
                        stringBuilder2 = new StringBuilder();
                        stringBuilder2.append(response);
                        stringBuilder2.append(AT_RESPONSE_INVALID_PARAM);
                        response = stringBuilder2.toString();
                    } else if (Arrays.equals(msgMakeReq, EngineeringModeManager.ERRORBYTE_NO_PERMISSION)) {
                        Slog.e(TAG, "No Permission");
                        stringBuilder2 = new StringBuilder();
                        stringBuilder2.append(response);
                        stringBuilder2.append(AT_RESPONSE_NO_PERMIT);
                        response = stringBuilder2.toString();
                    } else {
                        stringBuilder2 = new StringBuilder();
                        stringBuilder2.append(response);
                        stringBuilder2.append("OK,");
                        stringBuilder2.append(new String(msgMakeReq, StandardCharsets.UTF_8));
                        response = stringBuilder2.toString();
                    }
                    Slog.i(TAG, "0,1,Data is complete.");
                } else if (paramNames[2].equals(cmd.substring(0, paramNames[2].length()))) {
                    Slog.i(TAG, "AT+ENGMODES=0,2,DATA");
                    // For "0,2,XYZ" the prefix is "0,", "XYZ" is passed in, and a non-error result
                    // gives "0,OK," followed by the decoded bytes.
                    byte[] ret2 = this.mEMMgr.installTokenForESS(params[2]);
                    StringBuilder stringBuilder3;
                    if (ret2 == null) {
                        Slog.e(TAG, "Error occured while installing token");
                        stringBuilder3 = new StringBuilder();
                        stringBuilder3.append(response);
                        stringBuilder3.append(AT_RESPONSE_RETURN_NULL);
                        response = stringBuilder3.toString();
                    } else if (Arrays.equals(ret2, EngineeringModeManager.ERRORBYTE_EM_SERVICE)) {
                        Slog.e(TAG, "Service Error");
                        stringBuilder3 = new StringBuilder();
                        stringBuilder3.append(response);
                        stringBuilder3.append(AT_RESPONSE_RETURN_ERRO);
                        response = stringBuilder3.toString();
                    } else if (Arrays.equals(ret2, EngineeringModeManager.ERRORBYTE_NOT_SUPPORTED)) {
                        Slog.e(TAG, "Not supported command");
                        stringBuilder3 = new StringBuilder();
                        stringBuilder3.append(response);
                        stringBuilder3.append(AT_RESPONSE_NOT_SUPPORTED);
                        response = stringBuilder3.toString();
                    } else if (Arrays.equals(ret2, EngineeringModeManager.ERRORBYTE_INVAILD_PARAM)) {
                        Slog.e(TAG, "Invaild parameter");
                        stringBuilder3 = new StringBuilder();
                        stringBuilder3.append(response);
                        stringBuilder3.append(AT_RESPONSE_INVALID_PARAM);
                        response = stringBuilder3.toString();
                    } else if (Arrays.equals(ret2, EngineeringModeManager.ERRORBYTE_NO_PERMISSION)) {
                        Slog.e(TAG, "No Permission");
                        stringBuilder3 = new StringBuilder();
                        stringBuilder3.append(response);
                        stringBuilder3.append(AT_RESPONSE_NO_PERMIT);
                        response = stringBuilder3.toString();
                    } else {
                        stringBuilder3 = new StringBuilder();
                        stringBuilder3.append(response);
                        stringBuilder3.append("OK,");
                        stringBuilder3.append(new String(ret2, StandardCharsets.UTF_8));
                        response = stringBuilder3.toString();
                    }
                    Slog.i(TAG, "0,2,Data is complete.");
                } else if (paramNames[3].equals(cmd.substring(0, paramNames[3].length()))) {
                    Slog.i(TAG, "AT+ENGMODES=0,3,DATA");
                    // As in the other byte branches, the service's error arrays are matched by
                    // content, and an unmatched non-null array is treated as success.
                    byte[] msgMakeReq3 = this.mEMMgr.makeITLReqForESS(params[2]);
                    StringBuilder stringBuilder4;
                    if (msgMakeReq3 == null) {
                        Slog.e(TAG, "Error occured while making Request Recovery Message");
                        stringBuilder4 = new StringBuilder();
                        stringBuilder4.append(response);
                        stringBuilder4.append(AT_RESPONSE_RETURN_NULL);
                        response = stringBuilder4.toString();
                    } else if (Arrays.equals(msgMakeReq3, EngineeringModeManager.ERRORBYTE_EM_SERVICE)) {
                        Slog.e(TAG, "Service Error");
                        stringBuilder4 = new StringBuilder();
                        stringBuilder4.append(response);
                        stringBuilder4.append(AT_RESPONSE_RETURN_ERRO);
                        response = stringBuilder4.toString();
                    } else if (Arrays.equals(msgMakeReq3, EngineeringModeManager.ERRORBYTE_NOT_SUPPORTED)) {
                        Slog.e(TAG, "Not supported command");
                        stringBuilder4 = new StringBuilder();
                        stringBuilder4.append(response);
                        stringBuilder4.append(AT_RESPONSE_NOT_SUPPORTED);
                        response = stringBuilder4.toString();
                    } else if (Arrays.equals(msgMakeReq3, EngineeringModeManager.ERRORBYTE_INVAILD_PARAM)) {
                        Slog.e(TAG, "Invaild parameter");
                        stringBuilder4 = new StringBuilder();
                        stringBuilder4.append(response);
                        stringBuilder4.append(AT_RESPONSE_INVALID_PARAM);
                        response = stringBuilder4.toString();
                    } else if (Arrays.equals(msgMakeReq3, EngineeringModeManager.ERRORBYTE_NO_PERMISSION)) {
                        Slog.e(TAG, "No Permission");
                        stringBuilder4 = new StringBuilder();
                        stringBuilder4.append(response);
                        stringBuilder4.append(AT_RESPONSE_NO_PERMIT);
                        response = stringBuilder4.toString();
                    } else {
                        stringBuilder4 = new StringBuilder();
                        stringBuilder4.append(response);
                        stringBuilder4.append("OK,");
                        stringBuilder4.append(new String(msgMakeReq3, StandardCharsets.UTF_8));
                        response = stringBuilder4.toString();
                    }
                    Slog.i(TAG, "0,3,Data is complete.");
                } else if (paramNames[4].equals(cmd.substring(0, paramNames[4].length()))) {
                    Slog.i(TAG, "AT+ENGMODES=0,4,DATA");
                    int recoveryResult = this.mEMMgr.recoveryITLForESS(params[2]);
                    StringBuilder stringBuilder5;
                    // 1 is success; the negative values are the service's error codes
                    if (recoveryResult == 1) {
                        stringBuilder5 = new StringBuilder();
                        stringBuilder5.append(response);
                        // The success reply has no trailing comma or data, unlike the byte-array
                        // branches.
                        stringBuilder5.append("OK");
                        response = stringBuilder5.toString();
                    } else if (recoveryResult == -1000) {
                        Slog.e(TAG, "Service Error");
                        stringBuilder5 = new StringBuilder();
                        stringBuilder5.append(response);
                        stringBuilder5.append(AT_RESPONSE_RETURN_ERRO);
                        response = stringBuilder5.toString();
                    } else if (recoveryResult == -1600) {
                        Slog.e(TAG, "Not supported command");
                        stringBuilder5 = new StringBuilder();
                        stringBuilder5.append(response);
                        stringBuilder5.append(AT_RESPONSE_NOT_SUPPORTED);
                        response = stringBuilder5.toString();
                    } else if (recoveryResult == -1700) {
                        Slog.e(TAG, "Invaild parameter");
                        stringBuilder5 = new StringBuilder();
                        stringBuilder5.append(response);
                        stringBuilder5.append(AT_RESPONSE_INVALID_PARAM);
                        response = stringBuilder5.toString();
                    } else if (recoveryResult == -1300) {
                        Slog.e(TAG, "No Permission");
                        stringBuilder5 = new StringBuilder();
                        stringBuilder5.append(response);
                        stringBuilder5.append(AT_RESPONSE_NO_PERMIT);
                        response = stringBuilder5.toString();
                    } else {
                        // An unmapped code is appended after its own comma, so a result of -5 for
                        // "0,4,X" replies "0,NG (RET_NULL),-5".
                        Slog.e(TAG, "Unknown error");
                        stringBuilder5 = new StringBuilder();
                        stringBuilder5.append(response);
                        stringBuilder5.append(AT_RESPONSE_RETURN_NULL);
                        stringBuilder5.append(",");
                        stringBuilder5.append(recoveryResult);
                        response = stringBuilder5.toString();
                    }
                    Slog.i(TAG, "0,4,Data is complete.");
                } else if (paramNames[5].equals(cmd.substring(0, paramNames[5].length()))) {
                    Slog.i(TAG, "AT+ENGMODES=1,0,0");
                    // Only an exact 1 counts as installed; 0, negative or any other value replies
                    // "1,NG".
                    if (this.mEMMgr.isTokenInstalled() == 1) {
                        StringBuilder stringBuilder6 = new StringBuilder();
                        stringBuilder6.append(response);
                        stringBuilder6.append(AT_RESPONSE_OK);
                        response = stringBuilder6.toString();
                    } else {
                        StringBuilder stringBuilder7 = new StringBuilder();
                        stringBuilder7.append(response);
                        stringBuilder7.append(AT_RESPONSE_NG);
                        response = stringBuilder7.toString();
                    }
                    Slog.i(TAG, "1,0,0,Data is complete.");
                } else {
                    // No prefix matched, so "2,0,X" replies "2,NG (INVALID_PARAM)". Because
                    // matching uses the raw text, "0,5,X" lands here too.
                    StringBuilder stringBuilder8 = new StringBuilder();
                    stringBuilder8.append(response);
                    stringBuilder8.append(AT_RESPONSE_INVALID_PARAM);
                    response = stringBuilder8.toString();
                }
            } catch (Exception e) {
                // response already holds the prefix when most exceptions occur, since params[0]
                // always exists after a non-null split, so the exception reply keeps it, for
                // example "0,NG (EXCEPTION)".
                StringBuilder stringBuilder9 = new StringBuilder();
                stringBuilder9.append(response);
                stringBuilder9.append(AT_RESPONSE_EXCEPTION);
                response = stringBuilder9.toString();
                e.printStackTrace();
            }
            // Exactly one result string is appended to the prefix on every path through the try
            // block, so each reply carries one outcome.
            return response;
        }
    }
}
