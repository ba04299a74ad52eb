/*
 * Stand-in for the OEM framework's HighPowerApp: an app that the high-power detector reports.
 */
package com.ixlalor.highpower;

public class HighPowerApp {
}
