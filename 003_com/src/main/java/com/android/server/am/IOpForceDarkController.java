package com.android.server.am;

import android.app.IApplicationThread;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.view.View;
import com.android.server.wm.ActivityTaskManagerService;

/**
 * The force-dark hooks as the activity manager and the starting window call them;
 * OpForceDarkController implements it.
 */
public interface IOpForceDarkController {
    void init(ActivityManagerService ams, ActivityTaskManagerService atms, IPackageManager pm);
    void dispatchForceDarkConfig(IApplicationThread appThread, ApplicationInfo packageInfo);
    void handleStartingWindow(View decor, String startingPkg);
    void notifyPackageChanged(String pkgName, int uid, String changedAction);
}
