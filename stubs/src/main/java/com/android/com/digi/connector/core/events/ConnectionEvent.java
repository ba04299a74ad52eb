/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: the connection came up (1), went down (2) or failed (3). */
package com.android.com.digi.connector.core.events;

public class ConnectionEvent {
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 2;
    public static final int CONNECTION_ERROR = 3;

    private final int type;

    public ConnectionEvent(int type) {
        this.type = type;
    }

    public int getConnectionEventType() {
        return type;
    }

    /** A failed connection and why. */
    public static class ConnectionErrorEvent extends ConnectionEvent {
        private final String log;

        public ConnectionErrorEvent(String log) {
            super(CONNECTION_ERROR);
            this.log = log;
        }

        public String getEventLogString() {
            return log;
        }
    }
}
