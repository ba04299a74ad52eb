package com.android.server.pm;

/** A TIMA keystore status that no user can recover from (the device's integrity is broken). */
public class TimaException extends Exception {
    public TimaException() {
        super("TIMA keystore unavailable");
    }
}
