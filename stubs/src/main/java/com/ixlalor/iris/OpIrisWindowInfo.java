/*
 * Stand-in for the OEM framework's OpIrisWindowInfo: what the window manager tells the iris display
 * service about the front window before a display-mode change.
 */
package com.ixlalor.iris;

public class OpIrisWindowInfo {
    public int modeId;
    public String packageName;
    public String activityName;
    public int aboveWindowCount;
    public boolean splitScreenMode;
    public boolean fullScreenContent;
    public boolean fullScreenWindow;
    public boolean matchDisplaySize;
}
