/* Stand-in for the serial library (android.gnu.io, RXTX-like): receives a port's events. */
package android.gnu.io;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {
    void serialEvent(SerialPortEvent event);
}
