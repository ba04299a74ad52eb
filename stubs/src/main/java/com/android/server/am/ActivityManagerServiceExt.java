/*
 * Stand-in for the OEM members of ActivityManagerService that the knox VPN engine calls: whether a
 * process runs (through Android 15's running app processes), and the per-app proxy of a knox VPN
 * profile, which the OEM activity manager hands to the running processes of the targets (whole
 * users, or single uids) and is kept here, by target.
 */
package com.android.server.am;

import android.app.ActivityManager;
import android.net.ProxyInfo;
import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class ActivityManagerServiceExt {
    /** "u<user>" or "<uid>" -> the proxy the apps there use */
    private static final Map<String, ProxyInfo> sProxies = new HashMap<>();

    private ActivityManagerServiceExt() {
    }

    public static boolean checkIfProcessIsRunning(ActivityManagerService ams, String processName, int uid) {
        List<ActivityManager.RunningAppProcessInfo> processes = ams.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.uid == uid && process.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Gives the targets the proxy (an empty one, port -1, takes it back); the vendor's and exempted uids keep theirs. */
    public static void updateProxyPacConfigurationForKnoxVpn(ActivityManagerService ams, HashMap<Integer, Boolean> targets,
            int vendorUid, ProxyInfo proxy, HashSet<Integer> exempted) {
        synchronized (sProxies) {
            for (Map.Entry<Integer, Boolean> target : targets.entrySet()) {
                int id = target.getKey();
                if (!target.getValue() && (id == vendorUid || exempted.contains(id))) {
                    continue;
                }
                String key = target.getValue() ? "u" + id : Integer.toString(id);
                if (proxy == null || proxy.getPort() == -1 && Uri.EMPTY.equals(proxy.getPacFileUrl())) {
                    sProxies.remove(key);
                } else {
                    sProxies.put(key, proxy);
                }
            }
        }
    }
}
