/*
 * Stand-in for the OEM's per-interface members of EthernetManager (isEnabled, isConnected,
 * getMacAddress) that Android 15 lacks. They answer from the kernel's /sys/class/net/<iface>
 * files (flags, carrier, address) under the root that program.root names (unset on the device).
 */
package android.net;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class OemEthernetManager {
    private static final int IFF_UP = 0x1;

    private OemEthernetManager() {
    }

    /** Whether the interface is up (administratively enabled). */
    public static boolean isEnabled(String iface) {
        String flags = read(iface, "flags");
        return flags != null && (Integer.decode(flags) & IFF_UP) != 0;
    }

    /** Whether the interface has a link (carrier). */
    public static boolean isConnected(String iface) {
        return "1".equals(read(iface, "carrier"));
    }

    /** The interface's MAC address, or null if it is unknown. */
    public static String getMacAddress(String iface) {
        return read(iface, "address");
    }

    private static String read(String iface, String attribute) {
        try {
            return new String(Files.readAllBytes(Paths.get(System.getProperty("program.root", "")
                    + "/sys/class/net/" + iface + "/" + attribute))).trim();
        } catch (IOException e) {
            return null;
        }
    }
}
