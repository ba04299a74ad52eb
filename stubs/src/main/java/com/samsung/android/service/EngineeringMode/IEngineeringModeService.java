/*
 * Stand-in for the OEM framework's AIDL interface IEngineeringModeService (the engineering mode
 * service's binder, "EngineeringModeService"). Local binder only: the service is called in-process.
 */
package com.samsung.android.service.EngineeringMode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IEngineeringModeService extends IInterface {
    String DESCRIPTOR = "com.samsung.android.service.EngineeringMode.IEngineeringModeService";

    String getExpiryDate();

    byte[] getID();

    int[] getModes();

    int getNumOfModes();

    byte[] getRequestMsg(String projectCode, String customCode, byte[] serverTime, int status);

    long getServerTime();

    int getStatus(int num);

    int getStatus(int num, String clientName);

    String getStringModes();

    int getTUC(int num);

    byte[] getToken();

    int getVersion();

    int installToken(byte[] token);

    byte[] installTokenForESS(String etoken);

    int isTokenInstalled();

    byte[] makeDelTokenForESS(String version);

    byte[] makeITLReq(String tokenId, String cl);

    byte[] makeITLReqForESS(String param);

    byte[] makeTokenReq(String projectCode, String customCode, byte[] issueInfo, String interval);

    byte[] makeTokenReqForESS(String debuggerPubKey);

    int recoveryITL(byte[] itl);

    int recoveryITLForESS(String param);

    int removeToken();

    int sendFuseCmd();

    int setPriorityTime(String reqTime);

    abstract class Stub extends Binder implements IEngineeringModeService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEngineeringModeService asInterface(IBinder obj) {
            // A binder without a local interface for this descriptor gives null here, where
            // AIDL-generated code would wrap it in a remote proxy.
            return obj == null ? null : (IEngineeringModeService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
