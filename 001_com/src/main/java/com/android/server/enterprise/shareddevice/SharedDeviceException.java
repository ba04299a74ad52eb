package com.android.server.enterprise.shareddevice;

/** A call to the shared-device agent app could not be made (not bound, no connection, or the call failed). */
public class SharedDeviceException extends Exception {
    public SharedDeviceException(String message) {
        super(message);
    }
}
