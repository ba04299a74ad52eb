/*
 * Both static checks always return true, reporting a navigation bar and status bar as present.
 */
package com.android.server.policy;

public class HwPhoneWindowManager {
    protected static boolean hasNavigationBar() {
        return true;
    }

    protected static boolean enableStatusBar() {
        return true;
    }
}
