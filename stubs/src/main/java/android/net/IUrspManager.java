/*
 * Stand-in for the OEM framework's AIDL interface android.net.IUrspManager (the URSP service,
 * "ursp"). Each call names the rule type it is about. Local binder: asInterface hands out the
 * in-process service.
 */
package android.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUrspManager extends IInterface {
    String DESCRIPTOR = "android.net.IUrspManager";

    void setUrspMode(int ruleType, boolean enabled) throws RemoteException;

    boolean getUrspMode(int ruleType) throws RemoteException;

    int getUrspNetId(int ruleType) throws RemoteException;

    void setUrspRule(int ruleType, boolean apply, int uid) throws RemoteException;

    void setUrspRules(int ruleType, boolean apply, int[] uids) throws RemoteException;

    boolean isUrspRuleEnabled(int ruleType, int uid) throws RemoteException;

    int[] getAllUrspRule(int ruleType) throws RemoteException;

    void setUrspBlackListUidRule(int ruleType, boolean apply, int uid) throws RemoteException;

    void clearUrspBlackListUidRule(int ruleType) throws RemoteException;

    int[] getAllUrspBlackListUidsRule(int ruleType) throws RemoteException;

    void registerUrspAppListner(int ruleType, IUrspAppListener listener) throws RemoteException;

    void unregisterUrspAppListner(int ruleType, IUrspAppListener listener) throws RemoteException;

    void factoryReset(int ruleType) throws RemoteException;

    String getServerInfo(int ruleType, String operator, String operatorData) throws RemoteException;

    long getIntervalUsageForUrsp(int networkType, String subscriberId, int uid, long start, long end)
            throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no Proxy and no onTransact. A binder from
     * another process gives null from asInterface, and incoming transactions reach none of these
     * methods.
     */
    abstract class Stub extends Binder implements IUrspManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUrspManager asInterface(IBinder binder) {
            return binder == null ? null : (IUrspManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
