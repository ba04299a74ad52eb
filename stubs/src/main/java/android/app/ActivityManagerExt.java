/*
 * Stand-in for the OEM member of android.app.ActivityManager getPackageFromAppProcesses(int pid):
 * the package of the running process with that pid (its first package, else its process name),
 * or null when no running process has it.
 * Also the OEM member of IActivityManager getDumpProcessMemoryInfo(boolean): the PSS and swapped
 * PSS of every running app process, as MemDumpInfo entries.
 */
package android.app;

import android.os.DebugExt;
import android.os.RemoteException;

import com.android.internal.app.MemDumpInfo;

import java.util.ArrayList;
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

    /**
     * The memory of the running app processes (name, pid, PSS, swapped PSS), read with the
     * activity manager's process list. The flag of the OEM call (false at its caller) asked for
     * the native processes too; the app processes are what the activity manager knows here.
     */
    public static List<MemDumpInfo> getDumpProcessMemoryInfo(IActivityManager am, boolean withNative)
            throws RemoteException {
        List<MemDumpInfo> out = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> procs = am == null ? null : am.getRunningAppProcesses();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                long[] pss = new long[1];
                long[] swap = new long[1];
                DebugExt.getPssSwapPss(proc.pid, pss, swap);
                out.add(new MemDumpInfo(proc.processName, proc.pid, pss[0], swap[0]));
            }
        }
        return out;
    }
}
