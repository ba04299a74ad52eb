/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: an event type of the listener that this connector does not raise. */
package com.android.com.digi.connector.core.events;

public class FileSystemEvent {
}
