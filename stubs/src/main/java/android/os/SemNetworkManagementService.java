/*
 * Stand-in for the OEM members of android.os.INetworkManagementService that steer URSP traffic in
 * netd (setMdoNetId, setMdoUid, setFocNetId, setFocBlockList, setFocUidList, clearFocUidList,
 * flushFocTables, doDestroySockets). netd, a daemon, is not rebuilt here: this holds the routing
 * state those calls give it, for the host's network stack to read.
 */
package android.os;

import java.util.Set;
import java.util.TreeSet;

public final class SemNetworkManagementService {
    private static int sMdoNetId;
    private static final Set<Integer> sMdoUids = new TreeSet<>();
    private static int sFocNetId;
    private static final Set<Integer> sFocBlockList = new TreeSet<>();
    private static final Set<Integer> sFocUids = new TreeSet<>();

    private SemNetworkManagementService() {
    }

    /** The network that mobile-data-only uids are routed to, 0 for none. */
    public static synchronized void setMdoNetId(int netId) throws RemoteException {
        sMdoNetId = netId;
    }

    public static synchronized int getMdoNetId() {
        return sMdoNetId;
    }

    public static synchronized void setMdoUid(boolean apply, int uid) throws RemoteException {
        if (apply) {
            sMdoUids.add(uid);
        } else {
            sMdoUids.remove(uid);
        }
    }

    public static synchronized boolean isMdoUid(int uid) {
        return sMdoUids.contains(uid);
    }

    public static synchronized void setFocNetId(int netId) throws RemoteException {
        sFocNetId = netId;
    }

    public static synchronized int getFocNetId() {
        return sFocNetId;
    }

    public static synchronized void setFocBlockList(boolean apply, int[] uids) throws RemoteException {
        for (int uid : uids) {
            if (apply) {
                sFocBlockList.add(uid);
            } else {
                sFocBlockList.remove(uid);
            }
        }
    }

    public static synchronized boolean isFocBlocked(int uid) {
        return sFocBlockList.contains(uid);
    }

    public static synchronized void setFocUidList(int[] uids) throws RemoteException {
        for (int uid : uids) {
            sFocUids.add(uid);
        }
    }

    public static synchronized void clearFocUidList() throws RemoteException {
        sFocUids.clear();
    }

    public static synchronized boolean isFocUid(int uid) {
        return sFocUids.contains(uid);
    }

    /** Drops the FOC block list. */
    public static synchronized void flushFocTables() throws RemoteException {
        sFocBlockList.clear();
    }

    /** Closes the sockets of the given uids; no socket is held outside netd here. */
    public static void doDestroySockets(int family, int[] uids) throws RemoteException {
    }
}
