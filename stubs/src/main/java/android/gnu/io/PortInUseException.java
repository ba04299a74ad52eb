/* Stand-in for the serial library (android.gnu.io, RXTX-like): thrown when another owner holds the port. */
package android.gnu.io;

public class PortInUseException extends Exception {
    public PortInUseException(String message, Throwable cause) {
        super(message, cause);
    }
}
