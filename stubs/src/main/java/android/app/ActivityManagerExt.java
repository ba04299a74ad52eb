/*
 * Stand-in for the OEM member of android.app.ActivityManager getPackageFromAppProcesses(int pid):
 * the package of the running process with that pid (its first package, else its process name),
 * or null when no running process has it.
 */
package android.app;

import java.util.List;

public final class ActivityManagerExt {
    private ActivityManagerExt() {
    }

    public static String getPackageFromAppProcesses(ActivityManager am, int pid) {
        List<ActivityManager.RunningAppProcessInfo> procs = am == null ? null : am.getRunningAppProcesses();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                if (proc.pid == pid) {
                    return proc.pkgList != null && proc.pkgList.length > 0 ? proc.pkgList[0] : proc.processName;
                }
            }
        }
        return null;
    }
}
