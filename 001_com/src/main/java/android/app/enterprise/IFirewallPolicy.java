/*
 * Declares the firewall and proxy calls reached through Binder: proxy rules and their on/off
 * state, the network type the market may use, migration, and a hostname-to-IP map. The nested Stub
 * registers itself under DESCRIPTOR when it is built. asInterface casts whatever
 * queryLocalInterface returns, so for a binder from another process, where that lookup gives null,
 * it returns null as well.
 */
package android.app.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;
import java.util.List;

/**
 * Binder contract of the legacy firewall policy ("firewall_policy"), written from its server,
 * FirewallPolicy. In-process: asInterface hands back the local service object.
 */
public interface IFirewallPolicy extends IInterface {
    boolean setProxyRules(ContextInfo cxtInfo, String hostname, String port) throws RemoteException;

    boolean cleanProxyRules(ContextInfo cxtInfo, int addressType) throws RemoteException;

    List<String> getRules(ContextInfo cxtInfo, int addressType) throws RemoteException;

    boolean enableProxy(ContextInfo cxtInfo, boolean status) throws RemoteException;

    boolean enableProxy(ContextInfo cxtInfo, boolean status, boolean disable) throws RemoteException;

    boolean enableProxyWithUid(boolean status, int callerUid) throws RemoteException;

    boolean enableProxyWithUid(int containerId, boolean status, int callerUid) throws RemoteException;

    boolean isEnabledProxy(ContextInfo cxtInfo) throws RemoteException;

    boolean setNetworkForMarket(ContextInfo cxtInfo, int netType) throws RemoteException;

    int getNetworkForMarket(ContextInfo cxtInfo, boolean get) throws RemoteException;

    void performMigration() throws RemoteException;

    void updateHostnameMap() throws RemoteException;

    String getHostnameFromIp(String ip, ContextInfo cxtInfo) throws RemoteException;

    List<String> getIpList(String hostname, ContextInfo cxtInfo) throws RemoteException;

    /**
     * Subclasses supply the interface methods. The constructor's attachInterface call is what lets
     * asInterface find this object by DESCRIPTOR.
     */
    abstract class Stub extends Binder implements IFirewallPolicy {
        public static final String DESCRIPTOR = "android.app.enterprise.IFirewallPolicy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; otherwise the result is the object the binder registered under
         * DESCRIPTOR, cast to this interface.
         */
        public static IFirewallPolicy asInterface(IBinder binder) {
            return binder == null ? null : (IFirewallPolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
