/*
 * Stand-in for the OEM framework's enterprise audit log client (android.sec.enterprise.auditlog):
 * the knox audit log service that keeps an admin-readable record of security events is not here,
 * so the entries are kept in order in this process and written to the log.
 */
package android.sec.enterprise.auditlog;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AuditLog {
    private static final String TAG = "AuditLog";
    private static final List<String> sEntries = new ArrayList<>();

    private AuditLog() {
    }

    /** Records an event of the user: severity, group, outcome, the process and component it came from, and what happened. */
    public static void logAsUser(int severity, int group, boolean outcome, int pid, String component, String message, int userId) {
        String entry = "user " + userId + " severity " + severity + " group " + group + " outcome " + outcome
                + " pid " + pid + " [" + component + "] " + message;
        synchronized (sEntries) {
            sEntries.add(entry);
        }
        Log.i(TAG, entry);
    }

    /** The entries recorded so far, oldest first. */
    public static List<String> entries() {
        synchronized (sEntries) {
            return new ArrayList<>(sEntries);
        }
    }
}
