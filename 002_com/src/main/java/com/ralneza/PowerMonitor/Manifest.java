/*
 * Holds the file-provider permission name as a constant that code can reference.
 */
package com.ralneza.PowerMonitor;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String permission = "com.ralneza.PowerMonitor.fileprovider.permission";
    }
}
