/*
 * Stand-in for the OEM framework's AppControlMode: one package's value for one app-control mode.
 */
package com.ixlalor.appboot;

public class AppControlMode {
}
