/*
 * Defines a Binder contract for configuring and driving VPN profiles, and supplies both ends of
 * it; most calls take a profile name plus a containerId. Stub is the service side: asInterface
 * gives callers either the local object or a Proxy, and onTransact unpacks an incoming Parcel by
 * transaction code, calls the abstract method a subclass provides, then writes a no-exception
 * header and the result. Proxy is the client side: each method writes the interface token and its
 * arguments in a fixed order, makes a blocking transact with the matching code, reads the
 * exception header and then the result, and recycles both parcels. Parcel reads are positional, so
 * argument order, codes and the 1/0 presence markers must match exactly on both sides.
 */
package com.melletra.vpn.android.velo;

import android.app.enterprise.CertificateInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.sec.enterprise.knox.EnterprisePremiumVpnConnection;

import java.util.List;

public interface IEnterpriseMelletraVpnService extends IInterface
{
    /**
     * Transaction 1. The connection is sent as a 1 marker followed by its own parcel form, or as a
     * single 0 when it is null; the name and containerId follow. The reply int is 1 when the
     * implementation returned true and 0 when it returned false.
     */
    boolean createConnection(EnterprisePremiumVpnConnection connection, String name, int containerId) throws RemoteException;

    /**
     * Transaction 48. The flag travels as an int between the profile name and containerId: the
     * proxy writes 1 for true and 0 for false, and the service side treats any nonzero value as
     * true.
     */
    boolean enableDefaultRoute(String profileName, boolean enable, int containerId) throws RemoteException;

    /**
     * Transaction 3, the only profile-independent lookup keyed by containerId alone. The result is
     * sent as a typed list, so a null list on the service side arrives as null rather than as an
     * empty list.
     */
    List<EnterprisePremiumVpnConnection> getAllConnections(int containerId) throws RemoteException;

    /**
     * Transaction 18. The int is relayed unchanged in both directions with no range check at
     * either end; it is the read side of setAuthMethod on transaction 15.
     */
    int getAuthMethod(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 41. writeString and readString carry null through, so this can return null when
     * the service has no backup server name to report.
     */
    String getBackupServerName(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 8. A null certificate is signalled by a lone 0 in the reply, so callers must be
     * ready for null.
     */
    CertificateInfo getCACertificate(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 4. The reply holds a 0 marker for null, or a 1 marker followed by the
     * connection's parcel form.
     */
    EnterprisePremiumVpnConnection getConnection(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 26. Returns the raw int the implementation reports, without interpretation at
     * either end; setDHGroup writes through transaction 25.
     */
    int getDHGroup(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 43. setDeadPeerDetection takes a boolean, but this read returns an int, so the
     * caller decides how to map the value.
     */
    int getDeadPeerDetection(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 34. A plain string read; null passes through unchanged.
     */
    String getErrorString(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 53. One of two calls with no arguments, so the request parcel holds only the
     * interface token.
     */
    int getFIPSMode() throws RemoteException;

    /**
     * Transaction 37. Routes go out through writeStringList and come back through
     * createStringArrayList, which keeps their order and turns a null list into null.
     */
    List<String> getForwardRoutes(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 32, the read side of setIKEVersion on transaction 31; the int is not checked
     * here.
     */
    int getIKEVersion(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 30. Returns the identifier string that setIPSecIdentfier writes through
     * transaction 28; it may be null.
     */
    String getIPSecIdentfier(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 29. Reads the int that setIPsecIdentifierType writes through transaction 27.
     */
    int getIPsecIdentifierType(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 45. Returns an int even though setMobike takes a boolean, which is sent as 1 or
     * 0.
     */
    int getMobike(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 22. The mode int passes through unchanged; setP1Mode writes it through
     * transaction 21.
     */
    int getP1Mode(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 24. An int read paired with setPFS, whose boolean crosses the wire as 1 or 0.
     */
    int getPFS(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 20. The key comes back as an ordinary parcel string in the reply.
     */
    String getPresharedKey(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 10, the read side of setServerName on transaction 9; a null name reaches the
     * caller as null.
     */
    String getServerName(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 39, the read side of setSplitTunnelType on transaction 38.
     */
    int getSplitTunnelType(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 33. The state is reported as a string, not as a code, and may be null.
     */
    String getState(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 47, the read side of setSuiteBType on transaction 46.
     */
    int getSuiteBType(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 7. Uses the same null-marker reply layout as getCACertificate on transaction 8.
     */
    CertificateInfo getUserCertificate(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 16, paired with setUserName on transaction 13.
     */
    String getUserName(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 17, paired with setUserPassword on transaction 14; the string is written back as
     * is.
     */
    String getUserPassword(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 35. Although the name begins with "is", this yields an int, which is passed
     * through without conversion to a boolean.
     */
    int isAdminProfile(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 49. Returns an int, while enableDefaultRoute on transaction 48 takes a boolean.
     */
    int isDefaultRouteEnabled(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 51. An int read paired with setUserAuth on transaction 50.
     */
    int isUserAuthEnabled(String profileName, int containerId) throws RemoteException;

    /**
     * Transaction 2. The callback crosses as a binder object, so the service can call back into
     * the caller's process; a null callback is sent as a null binder.
     */
    boolean removeConnection(String profileName, IEnterpriseStatusCallback callback, int containerId) throws RemoteException;

    /**
     * Transaction 15. Written as the profile name, then the method int, then containerId; the
     * boolean result comes back as 1 or 0.
     */
    boolean setAuthMethod(String profileName, int authMethod, int containerId) throws RemoteException;

    /**
     * Transaction 40. Two strings and then containerId; a null backupServerName is carried through
     * as null.
     */
    boolean setBackupServerName(String profileName, String backupServerName, int containerId) throws RemoteException;

    /**
     * Transaction 6. The certificate bytes are sent whole with writeByteArray and the password
     * string follows, so the whole certificate travels in this one transaction.
     */
    boolean setCACertificate(String profileName, byte[] certificate, String password, int containerId) throws RemoteException;

    /**
     * Transaction 25. The group int is forwarded as given; neither side validates it.
     */
    boolean setDHGroup(String profileName, int dhGroup, int containerId) throws RemoteException;

    /**
     * Transaction 42. The boolean is encoded as 1 or 0 between the profile name and containerId.
     */
    boolean setDeadPeerDetection(String profileName, boolean enable, int containerId) throws RemoteException;

    /**
     * Transaction 36. The route list keeps its order on the wire and may be null.
     */
    boolean setForwardRoutes(String profileName, List<String> routes, int containerId) throws RemoteException;

    /**
     * Transaction 31. The version int is sent between the profile name and containerId.
     */
    boolean setIKEVersion(String profileName, int ikeVersion, int containerId) throws RemoteException;

    /**
     * Transaction 28. The identifier string goes between the profile name and containerId.
     */
    boolean setIPSecIdentfier(String profileName, String identifier, int containerId) throws RemoteException;

    /**
     * Transaction 27. The type int is forwarded unchanged and is not checked by either side.
     */
    boolean setIPsecIdentifierType(String profileName, int identifierType, int containerId) throws RemoteException;

    /**
     * Transaction 44. The boolean is sent as 1 or 0, and the service side reads any nonzero value
     * as true.
     */
    boolean setMobike(String profileName, boolean enable, int containerId) throws RemoteException;

    /**
     * Transaction 21. The mode int is forwarded unchanged.
     */
    boolean setP1Mode(String profileName, int p1Mode, int containerId) throws RemoteException;

    /**
     * Transaction 23. The boolean is sent as 1 or 0.
     */
    boolean setPFS(String profileName, boolean enable, int containerId) throws RemoteException;

    /**
     * Transaction 19. The key is written as an ordinary parcel string.
     */
    boolean setPresharedKey(String profileName, String presharedKey, int containerId) throws RemoteException;

    /**
     * Transaction 9. Two strings, then containerId.
     */
    boolean setServerName(String profileName, String serverName, int containerId) throws RemoteException;

    /**
     * Transaction 38. The type int goes between the profile name and containerId.
     */
    boolean setSplitTunnelType(String profileName, int splitTunnelType, int containerId) throws RemoteException;

    /**
     * Transaction 46. The type int is forwarded unchanged.
     */
    boolean setSuiteBType(String profileName, int suiteBType, int containerId) throws RemoteException;

    /**
     * Transaction 50. The boolean is sent as 1 or 0.
     */
    boolean setUserAuth(String profileName, boolean enable, int containerId) throws RemoteException;

    /**
     * Transaction 5. Same layout as setCACertificate: profile name, certificate bytes, password,
     * then containerId.
     */
    boolean setUserCertificate(String profileName, byte[] certificate, String password, int containerId) throws RemoteException;

    /**
     * Transaction 13. Two strings, then containerId.
     */
    boolean setUserName(String profileName, String userName, int containerId) throws RemoteException;

    /**
     * Transaction 14. The password is written as an ordinary parcel string.
     */
    boolean setUserPassword(String profileName, String userPassword, int containerId) throws RemoteException;

    /**
     * Transaction 11. Same layout as removeConnection: the callback's binder, or null, sits
     * between the profile name and containerId.
     */
    boolean startConnection(String profileName, IEnterpriseStatusCallback callback, int containerId) throws RemoteException;

    /**
     * Transaction 12. Same layout as startConnection.
     */
    boolean stopConnection(String profileName, IEnterpriseStatusCallback callback, int containerId) throws RemoteException;

    /**
     * Transaction 52. Takes no arguments and returns the int the service reports, read the same
     * way as getFIPSMode.
     */
    int switchFIPSMode() throws RemoteException;

    /**
     * Abstract service-side base. A subclass implements the interface methods, and Binder delivers
     * incoming calls to onTransact, which decodes each one and invokes those methods on this
     * object.
     */
    public abstract class Stub extends Binder implements IEnterpriseMelletraVpnService
    {
        /**
         * Interface token. It must equal the literal descriptor strings used by attachInterface,
         * enforceInterface, writeInterfaceToken and queryLocalInterface; otherwise
         * enforceInterface rejects every call and asInterface never finds the local object.
         */
        private static final String DESCRIPTOR = "com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService";
        /**
         * Each constant is the code that the matching onTransact case and Proxy method use in
         * transact. Both sides must agree, and reusing or renumbering a code would route calls to
         * the wrong method.
         */
        static final int TRANSACTION_createConnection = 1;
        /**
         * Codes do not follow declaration order; createConnection is 1 while enableDefaultRoute is
         * 48. Look a code up by name, not by position.
         */
        static final int TRANSACTION_enableDefaultRoute = 48;
        static final int TRANSACTION_getAllConnections = 3;
        static final int TRANSACTION_getAuthMethod = 18;
        static final int TRANSACTION_getBackupServerName = 41;
        static final int TRANSACTION_getCACertificate = 8;
        static final int TRANSACTION_getConnection = 4;
        static final int TRANSACTION_getDHGroup = 26;
        static final int TRANSACTION_getDeadPeerDetection = 43;
        static final int TRANSACTION_getErrorString = 34;
        static final int TRANSACTION_getFIPSMode = 53;
        static final int TRANSACTION_getForwardRoutes = 37;
        static final int TRANSACTION_getIKEVersion = 32;
        static final int TRANSACTION_getIPSecIdentfier = 30;
        static final int TRANSACTION_getIPsecIdentifierType = 29;
        static final int TRANSACTION_getMobike = 45;
        static final int TRANSACTION_getP1Mode = 22;
        static final int TRANSACTION_getPFS = 24;
        static final int TRANSACTION_getPresharedKey = 20;
        static final int TRANSACTION_getServerName = 10;
        static final int TRANSACTION_getSplitTunnelType = 39;
        static final int TRANSACTION_getState = 33;
        static final int TRANSACTION_getSuiteBType = 47;
        static final int TRANSACTION_getUserCertificate = 7;
        static final int TRANSACTION_getUserName = 16;
        static final int TRANSACTION_getUserPassword = 17;
        static final int TRANSACTION_isAdminProfile = 35;
        static final int TRANSACTION_isDefaultRouteEnabled = 49;
        static final int TRANSACTION_isUserAuthEnabled = 51;
        static final int TRANSACTION_removeConnection = 2;
        static final int TRANSACTION_setAuthMethod = 15;
        static final int TRANSACTION_setBackupServerName = 40;
        static final int TRANSACTION_setCACertificate = 6;
        static final int TRANSACTION_setDHGroup = 25;
        static final int TRANSACTION_setDeadPeerDetection = 42;
        static final int TRANSACTION_setForwardRoutes = 36;
        static final int TRANSACTION_setIKEVersion = 31;
        static final int TRANSACTION_setIPSecIdentfier = 28;
        static final int TRANSACTION_setIPsecIdentifierType = 27;
        static final int TRANSACTION_setMobike = 44;
        static final int TRANSACTION_setP1Mode = 21;
        static final int TRANSACTION_setPFS = 23;
        static final int TRANSACTION_setPresharedKey = 19;
        static final int TRANSACTION_setServerName = 9;
        static final int TRANSACTION_setSplitTunnelType = 38;
        static final int TRANSACTION_setSuiteBType = 46;
        static final int TRANSACTION_setUserAuth = 50;
        static final int TRANSACTION_setUserCertificate = 5;
        static final int TRANSACTION_setUserName = 13;
        static final int TRANSACTION_setUserPassword = 14;
        static final int TRANSACTION_startConnection = 11;
        static final int TRANSACTION_stopConnection = 12;
        static final int TRANSACTION_switchFIPSMode = 52;

        /**
         * Registers this object as the local implementation for the descriptor. That is what lets
         * queryLocalInterface in asInterface return it, so callers in the same process skip the
         * Proxy.
         */
        public Stub()
        {
            this.attachInterface(((IInterface)this), "com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
        }

        /**
         * Turns a binder into this interface. A null binder gives null. A binder whose local
         * interface is an implementation of this type is returned directly, and calls on it are
         * plain method calls. Any other binder is wrapped in a new Proxy that marshals every call.
         */
        public static IEnterpriseMelletraVpnService asInterface(IBinder iBinder) {
            if(iBinder == null) {
                return null;
            }

            IInterface localInterface = iBinder.queryLocalInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
            // The instanceof check ensures that only a real implementation is cast; anything else
            // registered under the descriptor falls through to the Proxy.
            if((localInterface != null) && ((localInterface instanceof IEnterpriseMelletraVpnService))) {
                return ((IEnterpriseMelletraVpnService)localInterface);
            }

            // A new Proxy is made on each call. Proxies hold nothing but the binder, so several of
            // them can share one remote.
            return new Proxy(iBinder);
        }

        /**
         * The Stub is itself the Binder, so it returns this.
         */
        public IBinder asBinder() {
            return ((IBinder)this);
        }

        /**
         * Dispatches on the transaction code. Each case checks the interface token, reads the
         * arguments in the exact order the Proxy wrote them, calls the implementation, writes the
         * no-exception header and then the result. Returning true tells Binder the code was
         * handled. Exceptions thrown by the implementation are not caught in this method.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Reply value shared by the boolean cases. It starts at 1 and drops to 0 only when the
            // implementation returns false, so success sends 1 and failure sends 0. It is a local,
            // so each call begins again at 1.
            int result = 1;
            switch(code) {
                case 1:
                    // enforceInterface must come first: it consumes the token the Proxy wrote
                    // ahead of the arguments, and it throws on a mismatch, so the reads that
                    // follow start at the first argument.
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // A 0 marker means the caller passed null and no connection body follows. Any
                    // other value means a parceled connection follows, which its CREATOR rebuilds
                    // from the current position.
                    EnterprisePremiumVpnConnection newConnection = data.readInt() != 0 ? EnterprisePremiumVpnConnection.CREATOR.createFromParcel(data) : null;
                    // Java evaluates these arguments left to right, so the name is read before
                    // containerId, matching the Proxy's write order. Changing the order of reads
                    // here would shift every field.
                    if(this.createConnection(newConnection, data.readString(), data.readInt())) {
                    } else {
                        result = 0;
                    }

                    // The no-exception header must come before the result, because the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 2:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // The callback arrives as a strong binder and is turned back into an
                    // IEnterpriseStatusCallback by that interface's Stub.asInterface before the
                    // implementation sees it.
                    if(this.removeConnection(data.readString(), com.melletra.vpn.android.velo.IEnterpriseStatusCallback.Stub.asInterface(data.readStrongBinder()), data.readInt())) {
                    } else {
                        result = 0;
                    }

                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 3:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // The request carries only containerId. The list is written as a typed list,
                    // which the Proxy rebuilds with createTypedArrayList and the connection
                    // CREATOR.
                    List<EnterprisePremiumVpnConnection> connections = this.getAllConnections(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(connections);
                    return true;
                case 4:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    EnterprisePremiumVpnConnection connection = this.getConnection(data.readString(), data.readInt());
                    reply.writeNoException();
                    // A 1 marker comes before the connection's body and a 0 stands alone for null;
                    // the Proxy's getConnection uses the same marker to decide whether to call
                    // createFromParcel.
                    if(connection != null) {
                        reply.writeInt(1);
                        // The connection writes its own fields after the marker, and the CREATOR
                        // on the Proxy side must read them back in the same order.
                        connection.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 5:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // createByteArray reads the length-prefixed bytes written by writeByteArray
                    // and yields null if null was sent. The password string comes after the bytes
                    // and containerId after that.
                    if(this.setUserCertificate(data.readString(), data.createByteArray(), data.readString(), data.readInt())) {
                        reply.writeNoException();
                        // On this path result still holds its starting value of 1.
                        reply.writeInt(result);
                        return true;
                    }

                    // Reached only when the implementation returned false; from here on the reply
                    // is identical to the success path except for the 0.
                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 6:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // Same read order as the user-certificate case: profile name, bytes, password,
                    // containerId.
                    if(this.setCACertificate(data.readString(), data.createByteArray(), data.readString(), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 7:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    CertificateInfo userCertificate = this.getUserCertificate(data.readString(), data.readInt());
                    reply.writeNoException();
                    // A null certificate is sent as a lone 0, and the Proxy then returns null
                    // without parsing anything.
                    if(userCertificate != null) {
                        reply.writeInt(1);
                        userCertificate.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 8:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    CertificateInfo caCertificate = this.getCACertificate(data.readString(), data.readInt());
                    reply.writeNoException();
                    // Same marker scheme as the user-certificate case, for the CA certificate.
                    if(caCertificate != null) {
                        reply.writeInt(1);
                        caCertificate.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 9:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // Two readString calls in a row; the first is the profile name and the second
                    // the new server name, so the Proxy must write them in that order.
                    if(this.setServerName(data.readString(), data.readString(), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 10:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    String serverName = this.getServerName(data.readString(), data.readInt());
                    reply.writeNoException();
                    // writeString also carries null, so a null server name reaches the caller as
                    // null.
                    reply.writeString(serverName);
                    return true;
                case 11:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // The callback binder is read between the profile name and containerId, the
                    // same slot it has in removeConnection and stopConnection.
                    if(this.startConnection(data.readString(), com.melletra.vpn.android.velo.IEnterpriseStatusCallback.Stub.asInterface(data.readStrongBinder()), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 12:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    if(this.stopConnection(data.readString(), com.melletra.vpn.android.velo.IEnterpriseStatusCallback.Stub.asInterface(data.readStrongBinder()), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 13:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // The profile name comes first and the user name second; swapping them in the
                    // Proxy would store the values under the wrong profile.
                    if(this.setUserName(data.readString(), data.readString(), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 14:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    if(this.setUserPassword(data.readString(), data.readString(), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 15:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // The auth method int is read after the profile name and before containerId;
                    // because these two readInt calls are told apart only by position, the
                    // argument order must not change.
                    if(this.setAuthMethod(data.readString(), data.readInt(), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 16:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    String userName = this.getUserName(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeString(userName);
                    return true;
                case 17:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // The password string is written back into the reply exactly as the
                    // implementation returned it.
                    String userPassword = this.getUserPassword(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeString(userPassword);
                    return true;
                case 18:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    int authMethod = this.getAuthMethod(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(authMethod);
                    return true;
                case 19:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    if(this.setPresharedKey(data.readString(), data.readString(), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 20:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    String presharedKey = this.getPresharedKey(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeString(presharedKey);
                    return true;
                case 21:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    if(this.setP1Mode(data.readString(), data.readInt(), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 22:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    int p1Mode = this.getP1Mode(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(p1Mode);
                    return true;
                case 23:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // The flag is read into a local between the profile name and containerId, so
                    // the three reads keep the Proxy's order. Any nonzero int becomes true; the
                    // Proxy sends 1 for true, and 2 would also count as true.
                    boolean pfsEnabled = false;
                    String pfsProfileName = data.readString();
                    if(data.readInt() != 0) {
                        pfsEnabled = true;
                    }

                    // containerId is the last int in the request, so it is read only after the
                    // flag.
                    if(this.setPFS(pfsProfileName, pfsEnabled, data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 24:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    int pfs = this.getPFS(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(pfs);
                    return true;
                case 25:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // The group int and containerId are two consecutive readInt calls, told apart
                    // only by position.
                    if(this.setDHGroup(data.readString(), data.readInt(), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 26:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    int dhGroup = this.getDHGroup(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(dhGroup);
                    return true;
                case 27:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    if(this.setIPsecIdentifierType(data.readString(), data.readInt(), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 28:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // Profile name first, then the identifier string.
                    if(this.setIPSecIdentfier(data.readString(), data.readString(), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 29:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    int identifierType = this.getIPsecIdentifierType(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(identifierType);
                    return true;
                case 30:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    String identifier = this.getIPSecIdentfier(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeString(identifier);
                    return true;
                case 31:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    if(this.setIKEVersion(data.readString(), data.readInt(), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 32:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    int ikeVersion = this.getIKEVersion(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(ikeVersion);
                    return true;
                case 33:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // The state is written back as a string, not as a code.
                    String state = this.getState(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeString(state);
                    return true;
                case 34:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    String errorString = this.getErrorString(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeString(errorString);
                    return true;
                case 35:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // The int is written back as is; it is not narrowed to 0 or 1 here.
                    int adminProfile = this.isAdminProfile(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(adminProfile);
                    return true;
                case 36:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // createStringArrayList rebuilds the routes written by writeStringList and
                    // returns null when the Proxy sent null.
                    if(this.setForwardRoutes(data.readString(), data.createStringArrayList(), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 37:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    List<String> forwardRoutes = this.getForwardRoutes(data.readString(), data.readInt());
                    reply.writeNoException();
                    // writeStringList records the list size before the strings, which is what
                    // createStringArrayList on the Proxy side reads first.
                    reply.writeStringList(forwardRoutes);
                    return true;
                case 38:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    if(this.setSplitTunnelType(data.readString(), data.readInt(), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 39:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    int splitTunnelType = this.getSplitTunnelType(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(splitTunnelType);
                    return true;
                case 40:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    if(this.setBackupServerName(data.readString(), data.readString(), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 41:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    String backupServerName = this.getBackupServerName(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeString(backupServerName);
                    return true;
                case 42:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // Same three-step read as the PFS case: profile name, then a flag where
                    // nonzero means true, then containerId.
                    boolean dpdEnabled = false;
                    String dpdProfileName = data.readString();
                    if(data.readInt() != 0) {
                        dpdEnabled = true;
                    }

                    if(this.setDeadPeerDetection(dpdProfileName, dpdEnabled, data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 43:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    int deadPeerDetection = this.getDeadPeerDetection(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(deadPeerDetection);
                    return true;
                case 44:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // The same flag decoding again; a maintainer changing one of these boolean
                    // cases must keep the profile-flag-container order in step with the matching
                    // Proxy method.
                    boolean mobikeEnabled = false;
                    String mobikeProfileName = data.readString();
                    if(data.readInt() != 0) {
                        mobikeEnabled = true;
                    }

                    if(this.setMobike(mobikeProfileName, mobikeEnabled, data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 45:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    int mobike = this.getMobike(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(mobike);
                    return true;
                case 46:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    if(this.setSuiteBType(data.readString(), data.readInt(), data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 47:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    int suiteBType = this.getSuiteBType(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(suiteBType);
                    return true;
                case 48:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // The default-route flag is decoded like the other booleans, with any nonzero
                    // int counting as true.
                    boolean defaultRouteEnabled = false;
                    String routeProfileName = data.readString();
                    if(data.readInt() != 0) {
                        defaultRouteEnabled = true;
                    }

                    if(this.enableDefaultRoute(routeProfileName, defaultRouteEnabled, data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 49:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    int defaultRouteState = this.isDefaultRouteEnabled(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(defaultRouteState);
                    return true;
                case 50:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // The user-auth flag follows the same profile, flag, containerId order.
                    boolean userAuthEnabled = false;
                    String authProfileName = data.readString();
                    if(data.readInt() != 0) {
                        userAuthEnabled = true;
                    }

                    if(this.setUserAuth(authProfileName, userAuthEnabled, data.readInt())) {
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }

                    result = 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 51:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    int userAuthState = this.isUserAuthEnabled(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(userAuthState);
                    return true;
                case 52:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    // No arguments follow the token, so the implementation is called directly and
                    // its int is written back.
                    int switchedMode = this.switchFIPSMode();
                    reply.writeNoException();
                    reply.writeInt(switchedMode);
                    return true;
                case 53:
                    data.enforceInterface("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    int fipsMode = this.getFIPSMode();
                    reply.writeNoException();
                    reply.writeInt(fipsMode);
                    return true;
                // Handled without enforceInterface or a no-exception header, so the reply holds
                // only the descriptor string.
                case 1598968902:
                    // Interface descriptor query
                    reply.writeString("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    return true;
            }

            // Any code not matched above goes to Binder's own handling in the superclass.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side that forwards every interface call across the binder. It caches nothing, so
         * each getter costs a full round trip to the service.
         */
        private static class Proxy implements IEnterpriseMelletraVpnService
        {
            /**
             * Binder of the remote service; set once in the constructor and used for every
             * transact.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                super();
                this.mRemote = iBinder;
            }

            /**
             * Returns the remote binder rather than this object, so a Proxy written into a Parcel
             * sends the service's own binder.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Mirrors case 1: token, presence marker, connection body, name, containerId. Both
             * parcels come from the pool and are recycled in finally, even when transact or
             * readException throws.
             */
            public boolean createConnection(EnterprisePremiumVpnConnection connection, String name, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    if(connection != null) {
                        data.writeInt(1);
                        // Written only after the 1 marker, so the service side knows a body
                        // follows and hands the parcel to the CREATOR.
                        connection.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    data.writeString(name);
                    data.writeInt(containerId);
                    // Flags 0 makes the call synchronous, so this thread waits until the service's
                    // onTransact has filled the reply.
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows an exception the service side reported in the reply header; when
                    // there is none it just consumes the header so the next readInt sees the
                    // result.
                    reply.readException();
                    // Only 0 maps to false; the Stub writes 1 or 0, but any other nonzero value
                    // would also read as true.
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    // Each parcel must be recycled exactly once and not touched afterwards,
                    // because recycled parcels go back to the shared pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends enable as 1 or 0 between the profile name and containerId, matching the read
             * order in case 48.
             */
            public boolean enableDefaultRoute(String profileName, boolean enable, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(enable ? 1 : 0);
                    data.writeInt(containerId);
                    this.mRemote.transact(48, data, reply, 0);
                    reply.readException();
                    // Any nonzero int is true, the same rule as the other boolean results.
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The request carries only containerId after the token. A null typed list in the reply
             * gives null, and an empty one gives an empty list.
             */
            public List<EnterprisePremiumVpnConnection> getAllConnections(int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeInt(containerId);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    // The CREATOR is applied to each element in turn; it must read exactly what
                    // writeToParcel wrote on the service side, or the following elements are
                    // misread.
                    return reply.createTypedArrayList(EnterprisePremiumVpnConnection.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Reads one int after the exception header; the value is whatever the implementation
             * returned.
             */
            public int getAuthMethod(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(18, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * readString can return null when the service returned null.
             */
            public String getBackupServerName(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(41, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * certificate stays null unless the reply's marker is nonzero, so a missing
             * certificate yields null instead of a parse of absent data.
             */
            public CertificateInfo getCACertificate(String profileName, int containerId) throws RemoteException {
                CertificateInfo certificate = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                    // The marker is read before the body; skipping this read would hand the marker
                    // int to the CREATOR as the first field.
                    if(reply.readInt() != 0) {
                        certificate = CertificateInfo.CREATOR.createFromParcel(reply);
                    }

                    return certificate;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same marker scheme as getCACertificate, but the body is rebuilt as a connection.
             */
            public EnterprisePremiumVpnConnection getConnection(String profileName, int containerId) throws RemoteException {
                EnterprisePremiumVpnConnection connection = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() != 0) {
                        connection = EnterprisePremiumVpnConnection.CREATOR.createFromParcel(reply);
                    }

                    return connection;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * One int after the header; the Proxy adds no mapping of its own.
             */
            public int getDHGroup(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(26, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the raw int, even though the matching setter took a boolean.
             */
            public int getDeadPeerDetection(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(43, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The string can be null if the service has none to report.
             */
            public String getErrorString(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(34, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The request holds only the token, matching case 53, which reads nothing after
             * enforceInterface.
             */
            public int getFIPSMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    this.mRemote.transact(53, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * createStringArrayList reads the size written by writeStringList and then that many
             * strings; a null list comes back as null.
             */
            public List<String> getForwardRoutes(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(37, data, reply, 0);
                    reply.readException();
                    return reply.createStringArrayList();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * One int after the header, forwarded unchanged.
             */
            public int getIKEVersion(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(32, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The identifier string may be null.
             */
            public String getIPSecIdentfier(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(30, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the type int unchanged.
             */
            public int getIPsecIdentifierType(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(29, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the same literal descriptor the Stub registers and checks.
             */
            public String getInterfaceDescriptor() {
                return "com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService";
            }

            /**
             * Returns an int, while setMobike takes a boolean.
             */
            public int getMobike(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(45, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The mode int is passed back as is.
             */
            public int getP1Mode(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(22, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * An int read; setPFS writes the value as 1 or 0.
             */
            public int getPFS(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(24, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The key string is read straight from the reply.
             */
            public String getPresharedKey(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(20, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Read side of transaction 9.
             */
            public String getServerName(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(10, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the int that the service reports for the profile.
             */
            public int getSplitTunnelType(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(39, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The state arrives as a string and may be null.
             */
            public String getState(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(33, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Read side of transaction 46.
             */
            public int getSuiteBType(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(47, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same null-marker handling as getCACertificate, for the user certificate on
             * transaction 7.
             */
            public CertificateInfo getUserCertificate(String profileName, int containerId) throws RemoteException {
                CertificateInfo certificate = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                    // A zero marker leaves certificate as null; a nonzero one means a
                    // CertificateInfo body follows.
                    if(reply.readInt() != 0) {
                        certificate = CertificateInfo.CREATOR.createFromParcel(reply);
                    }

                    return certificate;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The name may be null.
             */
            public String getUserName(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(16, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The password is read straight from the reply as a string.
             */
            public String getUserPassword(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(17, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the int unchanged; callers compare it themselves.
             */
            public int isAdminProfile(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(35, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The int result is not turned into a boolean here.
             */
            public int isDefaultRouteEnabled(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(49, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the raw int from case 51.
             */
            public int isUserAuthEnabled(String profileName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(containerId);
                    this.mRemote.transact(51, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * A null callback is written as a null binder rather than skipped, so the service
             * still finds containerId in the slot it expects.
             */
            public boolean removeConnection(String profileName, IEnterpriseStatusCallback callback, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    // writeStrongBinder accepts null, and the service side then reads back a null
                    // binder for the callback.
                    IBinder binder = null;
                    if(callback != null) {
                        binder = callback.asBinder();
                    }

                    data.writeStrongBinder(binder);
                    data.writeInt(containerId);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the profile name, the method int and containerId in the order case 15 reads
             * them.
             */
            public boolean setAuthMethod(String profileName, int authMethod, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(authMethod);
                    data.writeInt(containerId);
                    this.mRemote.transact(15, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The two strings are written in the same order case 40 reads them: profile name, then
             * backup server name.
             */
            public boolean setBackupServerName(String profileName, String backupServerName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeString(backupServerName);
                    data.writeInt(containerId);
                    this.mRemote.transact(40, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the bytes before the password to match case 6. A null array is sent as null,
             * and the service side's createByteArray then yields null.
             */
            public boolean setCACertificate(String profileName, byte[] certificate, String password, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeByteArray(certificate);
                    data.writeString(password);
                    data.writeInt(containerId);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The group int goes between the profile name and containerId, as case 25 expects.
             */
            public boolean setDHGroup(String profileName, int dhGroup, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(dhGroup);
                    data.writeInt(containerId);
                    this.mRemote.transact(25, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * enable becomes 1 or 0; case 42 reads it back as true for any nonzero value.
             */
            public boolean setDeadPeerDetection(String profileName, boolean enable, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(enable ? 1 : 0);
                    data.writeInt(containerId);
                    this.mRemote.transact(42, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * writeStringList records the list size first; a null list is sent as null.
             */
            public boolean setForwardRoutes(String profileName, List<String> routes, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeStringList(routes);
                    data.writeInt(containerId);
                    this.mRemote.transact(36, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The version int is forwarded unchanged, between the profile name and containerId.
             */
            public boolean setIKEVersion(String profileName, int ikeVersion, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(ikeVersion);
                    data.writeInt(containerId);
                    this.mRemote.transact(31, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Profile name first, then the identifier, as case 28 reads them.
             */
            public boolean setIPSecIdentfier(String profileName, String identifier, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeString(identifier);
                    data.writeInt(containerId);
                    this.mRemote.transact(28, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The type int is written between the two fields case 27 reads around it.
             */
            public boolean setIPsecIdentifierType(String profileName, int identifierType, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(identifierType);
                    data.writeInt(containerId);
                    this.mRemote.transact(27, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * enable is encoded as 1 or 0 for case 44.
             */
            public boolean setMobike(String profileName, boolean enable, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(enable ? 1 : 0);
                    data.writeInt(containerId);
                    this.mRemote.transact(44, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The mode int is forwarded as given for case 21.
             */
            public boolean setP1Mode(String profileName, int p1Mode, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(p1Mode);
                    data.writeInt(containerId);
                    this.mRemote.transact(21, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The flag is encoded as 1 or 0, matching the decoding in case 23.
             */
            public boolean setPFS(String profileName, boolean enable, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(enable ? 1 : 0);
                    data.writeInt(containerId);
                    this.mRemote.transact(23, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The key goes out as an ordinary string after the profile name.
             */
            public boolean setPresharedKey(String profileName, String presharedKey, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeString(presharedKey);
                    data.writeInt(containerId);
                    this.mRemote.transact(19, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The profile name and the server name are written in that order, as case 9 reads
             * them.
             */
            public boolean setServerName(String profileName, String serverName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeString(serverName);
                    data.writeInt(containerId);
                    this.mRemote.transact(9, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The type int goes between the profile name and containerId for case 38.
             */
            public boolean setSplitTunnelType(String profileName, int splitTunnelType, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(splitTunnelType);
                    data.writeInt(containerId);
                    this.mRemote.transact(38, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The type int is forwarded as given for case 46.
             */
            public boolean setSuiteBType(String profileName, int suiteBType, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(suiteBType);
                    data.writeInt(containerId);
                    this.mRemote.transact(46, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * enable becomes 1 or 0 for case 50.
             */
            public boolean setUserAuth(String profileName, boolean enable, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeInt(enable ? 1 : 0);
                    data.writeInt(containerId);
                    this.mRemote.transact(50, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same layout as setCACertificate, on transaction 5: profile name, certificate bytes,
             * password, containerId.
             */
            public boolean setUserCertificate(String profileName, byte[] certificate, String password, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeByteArray(certificate);
                    data.writeString(password);
                    data.writeInt(containerId);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Profile name first, then the user name, matching case 13.
             */
            public boolean setUserName(String profileName, String userName, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeString(userName);
                    data.writeInt(containerId);
                    this.mRemote.transact(13, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the password as a plain string after the profile name, matching case 14.
             */
            public boolean setUserPassword(String profileName, String userPassword, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    data.writeString(userPassword);
                    data.writeInt(containerId);
                    this.mRemote.transact(14, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return false;
                    }

                    return true;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Puts the callback's binder, or null, between the profile name and containerId. The
             * boolean result is only what the service returned for this request.
             */
            public boolean startConnection(String profileName, IEnterpriseStatusCallback callback, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    IBinder binder = null;
                    if(callback != null) {
                        binder = callback.asBinder();
                    }

                    data.writeStrongBinder(binder);
                    data.writeInt(containerId);
                    this.mRemote.transact(11, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same layout as startConnection, sent as transaction 12.
             */
            public boolean stopConnection(String profileName, IEnterpriseStatusCallback callback, int containerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    data.writeString(profileName);
                    IBinder binder = null;
                    if(callback != null) {
                        binder = callback.asBinder();
                    }

                    data.writeStrongBinder(binder);
                    data.writeInt(containerId);
                    this.mRemote.transact(12, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The request holds only the token; the returned int is whatever the implementation's
             * switchFIPSMode reports.
             */
            public int switchFIPSMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melletra.vpn.android.velo.IEnterpriseMelletraVpnService");
                    this.mRemote.transact(52, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}
