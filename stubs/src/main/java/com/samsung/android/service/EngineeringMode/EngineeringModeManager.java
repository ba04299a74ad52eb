/*
 * Stand-in for the OEM SDK's EngineeringModeManager: the client of the "EngineeringModeService"
 * binder, with the error values the service hands back in place of a result.
 */
package com.samsung.android.service.EngineeringMode;

import android.content.Context;
import android.os.ServiceManager;

public class EngineeringModeManager {
    public static final byte[] ERRORBYTE_INTERNAL = "ERROR_INTERNAL".getBytes();
    public static final byte[] ERRORBYTE_EM_SERVICE = "ERROR_EM_SERVICE".getBytes();
    public static final byte[] ERRORBYTE_NOT_SUPPORTED = "ERROR_NOT_SUPPORTED".getBytes();
    public static final byte[] ERRORBYTE_INVAILD_PARAM = "ERROR_INVAILD_PARAM".getBytes();
    public static final byte[] ERRORBYTE_NO_PERMISSION = "ERROR_NO_PERMISSION".getBytes();
    public static final int[] ERRORINTARR_INTERNAL = {-1000};
    public static final int[] ERRORINTARR_EM_SERVICE = {-1100};
    public static final int[] ERRORINTARR_NOT_SUPPORTED = {-1600};
    public static final int[] ERRORINTARR_NOT_INSTALLED = {-1200};
    /** What the int calls return when the service is not there. */
    public static final int ERROR_EM_SERVICE = -1000;

    public EngineeringModeManager(Context context) {
    }

    private static IEngineeringModeService service() {
        return IEngineeringModeService.Stub.asInterface(ServiceManager.getService("EngineeringModeService"));
    }

    public boolean isConnected() {
        return service() != null;
    }

    public int getStatus(int mode) {
        IEngineeringModeService s = service();
        return s == null ? ERROR_EM_SERVICE : s.getStatus(mode);
    }

    public int isTokenInstalled() {
        IEngineeringModeService s = service();
        return s == null ? ERROR_EM_SERVICE : s.isTokenInstalled();
    }

    public byte[] makeDelTokenForESS(String version) {
        IEngineeringModeService s = service();
        return s == null ? ERRORBYTE_EM_SERVICE : s.makeDelTokenForESS(version);
    }

    public byte[] makeTokenReqForESS(String debuggerPubKey) {
        IEngineeringModeService s = service();
        return s == null ? ERRORBYTE_EM_SERVICE : s.makeTokenReqForESS(debuggerPubKey);
    }

    public byte[] installTokenForESS(String etoken) {
        IEngineeringModeService s = service();
        return s == null ? ERRORBYTE_EM_SERVICE : s.installTokenForESS(etoken);
    }

    public byte[] makeITLReqForESS(String param) {
        IEngineeringModeService s = service();
        return s == null ? ERRORBYTE_EM_SERVICE : s.makeITLReqForESS(param);
    }

    public int recoveryITLForESS(String param) {
        IEngineeringModeService s = service();
        return s == null ? ERROR_EM_SERVICE : s.recoveryITLForESS(param);
    }
}
