/*
 * Stand-in for the OEM framework's AppControlMode: one package's value for one app-control mode.
 */
package com.ixlalor.appboot;

public class AppControlMode {
    public final String packageName;
    public final int mode;
    public final int value;

    public AppControlMode(String packageName, int mode, int value) {
        this.packageName = packageName;
        this.mode = mode;
        this.value = value;
    }
}
