/*
 * Stand-in for the OEM framework's ColorAppEnterInfo: an activity or app that came to the front, as
 * an app switch observer is told of it.
 */
package com.color.app;

import android.content.Intent;

public class ColorAppEnterInfo {
    public Intent intent;
    public String targetName;
    public int windowMode;
    public String launchedFromPackage;
    public boolean firstStart;
    public boolean multiApp;
}
