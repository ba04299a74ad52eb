/*
 * Stand-in for the OEM member INetd.runShellCommand: netd runs an iptables / ip6tables command line
 * for the system server. netd, a daemon, is not rebuilt here: the commands it is given are kept in
 * order, so that the host (or a test) can see the packet filter the policies asked for.
 */
package android.net;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public final class NetdExt {
    private static final List<String> sCommands = new ArrayList<>();

    private NetdExt() {
    }

    public static void runShellCommand(String command) throws RemoteException {
        synchronized (sCommands) {
            sCommands.add(command);
        }
    }

    /** The commands given so far, oldest first. */
    public static List<String> commands() {
        synchronized (sCommands) {
            return new ArrayList<>(sCommands);
        }
    }
}
