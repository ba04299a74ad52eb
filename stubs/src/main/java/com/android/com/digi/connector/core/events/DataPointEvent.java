/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: the result of a data point upload: status 0 when the server took it, else 1 and why. */
package com.android.com.digi.connector.core.events;

public class DataPointEvent {
    private final int status;
    private final String log;

    public DataPointEvent(int status, String log) {
        this.status = status;
        this.log = log;
    }

    public int getStatus() {
        return status;
    }

    public String getEventLogString() {
        return log;
    }
}
