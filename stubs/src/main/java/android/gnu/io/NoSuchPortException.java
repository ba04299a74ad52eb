/* Stand-in for the serial library (android.gnu.io, RXTX-like): thrown when no port has the name. */
package android.gnu.io;

public class NoSuchPortException extends Exception {
    public NoSuchPortException(String message, Throwable cause) {
        super(message, cause);
    }
}
