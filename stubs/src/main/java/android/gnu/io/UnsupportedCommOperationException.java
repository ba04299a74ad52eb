/* Stand-in for the serial library (android.gnu.io, RXTX-like): thrown for a setting the port cannot take. */
package android.gnu.io;

public class UnsupportedCommOperationException extends Exception {
    public UnsupportedCommOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
