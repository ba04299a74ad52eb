/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: receives the connector's events. */
package com.android.com.digi.connector.core.events;

public interface EventsListener {
    void notifyConnectionEvent(ConnectionEvent event);

    void notifyDataPushEvent(DataPushEvent event);

    void notifyDataPointEvent(DataPointEvent event);

    void notifyFileSystemEvent(FileSystemEvent event);

    void notifyRCIEvent(RCIEvent event);

    void notifyFirmwareEvent(FirmwareEvent event);
}
