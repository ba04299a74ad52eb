/*
 * Stand-in for the OEM framework's ColorAppSwitchConfig: what an app switch observer watches (the
 * activity class names and the package names) and the fingerprint of its observer.
 */
package com.color.app;

import java.util.HashSet;

public class ColorAppSwitchConfig {
    public HashSet<String> mActivitySet = new HashSet<>();
    public HashSet<String> mPackageSet = new HashSet<>();
    public int observerFingerPrint;
}
