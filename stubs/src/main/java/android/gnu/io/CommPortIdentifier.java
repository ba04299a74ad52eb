/*
 * Stand-in for the serial library (android.gnu.io, RXTX-like). The serial ports are the /dev/tty*
 * files under the root that the system property program.root names (unset on the device); a port's
 * name is its device path, e.g. "/dev/ttyS0". One owner at a time may hold a port.
 */
package android.gnu.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommPortIdentifier {
    private static final Map<String, SerialPort> OWNED = new HashMap<>();

    private final String name;

    private CommPortIdentifier(String name) {
        this.name = name;
    }

    static File file(String name) {
        return new File(System.getProperty("program.root", "") + name);
    }

    public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
        List<CommPortIdentifier> ports = new ArrayList<>();
        String[] names = file("/dev").list();
        if (names != null) {
            for (String node : names) {
                if (node.startsWith("tty") && file("/dev/" + node).isFile()) {
                    ports.add(new CommPortIdentifier("/dev/" + node));
                }
            }
        }
        Collections.sort(ports, (a, b) -> a.name.compareTo(b.name));
        return Collections.enumeration(ports);
    }

    public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
        if (name == null || !file(name).isFile()) {
            throw new NoSuchPortException("No such port: " + name,
                    new FileNotFoundException(name + " (No such file or directory)"));
        }
        return new CommPortIdentifier(name);
    }

    public String getName() {
        return name;
    }

    /** Opens the port for {@code owner}, waiting up to {@code timeout} ms for another owner to close it. */
    public SerialPort open(String owner, int timeout) throws PortInUseException {
        long end = System.currentTimeMillis() + timeout;
        synchronized (OWNED) {
            while (OWNED.containsKey(name)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new PortInUseException("Port in use: " + name,
                            new IllegalStateException(name + " is owned by " + OWNED.get(name).getOwner()));
                }
                try {
                    OWNED.wait(left);
                } catch (InterruptedException e) {
                    throw new PortInUseException("Port in use: " + name, e);
                }
            }
            SerialPort port = new SerialPort(name, owner);
            OWNED.put(name, port);
            return port;
        }
    }

    static void release(String name) {
        synchronized (OWNED) {
            OWNED.remove(name);
            OWNED.notifyAll();
        }
    }
}
