/*
 * Stand-in for the OEM framework's ColorAppExitInfo: an activity or app that left the front and what
 * comes to the front instead, as an app switch observer is told of it.
 */
package com.color.app;

public class ColorAppExitInfo {
    public String targetName;
    public boolean hasResumingActivity;
    public String resumingActivityName;
    public String resumingPackageName;
    public int resumingWindowMode;
    public boolean isResumingFirstStart;
    public boolean isResumingMultiApp;
}
