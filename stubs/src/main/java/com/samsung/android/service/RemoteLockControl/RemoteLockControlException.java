package com.samsung.android.service.RemoteLockControl;

/** Stand-in for the OEM remote lock control framework's failure (outside the project). */
public class RemoteLockControlException extends Exception {
    public RemoteLockControlException(String message) {
        super(message);
    }
}
