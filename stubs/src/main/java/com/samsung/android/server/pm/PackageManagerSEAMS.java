/*
 * Stand-in for the OEM package manager's SEAMS part (PackageManagerService.getPackageManagerSEAMS()):
 * the registry of SEAMS containers (which agent, by package and certificate, created which id),
 * kept in /data/security/seams_containers below the program root, and the reload of the SEAMS
 * mac_permissions policy (SELinuxMMAC) into the packages' app info. MyContainer ids are 201..300,
 * the DDC container is 1023; -7 means no id is left.
 */
package com.samsung.android.server.pm;

import android.content.pm.SemApplicationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public final class PackageManagerSEAMS {
    public static final int MYCONTAINER_FIRST = 201;
    public static final int MYCONTAINER_LAST = 300;
    public static final int DDC_CONTAINER = 1023;
    public static final int ERROR_NO_ID = -7;
    private static final PackageManagerSEAMS sInstance = new PackageManagerSEAMS();
    private final Map<String, String> mDataLabels = new HashMap<>();

    private PackageManagerSEAMS() {
    }

    public static PackageManagerSEAMS getInstance() {
        return sInstance;
    }

    private static File registryFile() {
        return new File(System.getProperty("program.root", "") + "/data/security/seams_containers");
    }

    /** id -> "package|cert" */
    private static synchronized Properties registry() {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(registryFile())) {
            p.load(in);
        } catch (Exception e) {
            // no containers yet
        }
        return p;
    }

    private static synchronized boolean save(Properties p) {
        registryFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(registryFile())) {
            p.store(out, "SEAMS containers: id=package|certificate");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String owner(String packageName, String certs) {
        return packageName + "|" + certs;
    }

    boolean isOwner(String packageName, String certs, int id) {
        return owner(packageName, certs).equals(registry().getProperty(String.valueOf(id)));
    }

    public synchronized int createContainer(String packageName, String certs) {
        Properties p = registry();
        for (int id = MYCONTAINER_FIRST; id <= MYCONTAINER_LAST; id++) {
            if (!p.containsKey(String.valueOf(id))) {
                p.setProperty(String.valueOf(id), owner(packageName, certs));
                return save(p) ? id : -1;
            }
        }
        return ERROR_NO_ID;
    }

    /** The DDC container (1023) for the agent; -7 when another agent holds it. */
    public synchronized int createDDCContainerID(String packageName, String certs) {
        Properties p = registry();
        String current = p.getProperty(String.valueOf(DDC_CONTAINER));
        if (current != null && !current.equals(owner(packageName, certs))) {
            return ERROR_NO_ID;
        }
        p.setProperty(String.valueOf(DDC_CONTAINER), owner(packageName, certs));
        return save(p) ? DDC_CONTAINER : -1;
    }

    public synchronized int removeContainerID(String packageName, String certs, int id) {
        Properties p = registry();
        if (!owner(packageName, certs).equals(p.getProperty(String.valueOf(id)))) {
            return -1;
        }
        p.remove(String.valueOf(id));
        return save(p) ? 0 : -1;
    }

    public HashSet<Integer> getMyContainerIDs(String packageName, String certs) {
        HashSet<Integer> ids = new HashSet<>();
        for (Map.Entry<Object, Object> e : registry().entrySet()) {
            if (e.getValue().equals(owner(packageName, certs))) {
                ids.add(Integer.parseInt((String) e.getKey()));
            }
        }
        return ids;
    }

    public List<Integer> getSEContainerIDsForSystem() {
        TreeSet<Integer> ids = new TreeSet<>();
        for (Object id : registry().keySet()) {
            ids.add(Integer.parseInt((String) id));
        }
        return new ArrayList<>(ids);
    }

    public boolean checkIfSingleContainerOwnerIsBeingAdded(String packageName, String certs) {
        return getMyContainerIDs(packageName, certs).size() == 1;
    }

    /** The container (space) of the package's container entry when the agent owns it, else -1. */
    public int getSEContainerIDFromPackageName(String agentPackage, String agentCerts, String packageName, int family, int type) {
        for (SELinuxMMAC.Entry e : SELinuxMMAC.entriesOrEmpty()) {
            if (!e.whitelist && !e.agent() && e.attr("name").equals(packageName)) {
                try {
                    int space = Integer.parseInt(e.attr("space"));
                    if (space != DDC_CONTAINER && isOwner(agentPackage, agentCerts, space)) {
                        return space;
                    }
                } catch (NumberFormatException ignored) {
                    // not a container entry
                }
            }
        }
        return -1;
    }

    /** The agent's containers that the package's trusted entry may join (its containerAllowSpace). */
    public int[] getSEContainerIDsFromContainerAllowPackage(String agentPackage, String agentCerts, String packageName,
            int family, int type) {
        TreeSet<Integer> ids = new TreeSet<>();
        for (SELinuxMMAC.Entry e : SELinuxMMAC.entriesOrEmpty()) {
            if (!e.whitelist && !e.agent() && e.attr("name").equals(packageName) && e.service.hasAttribute("containerAllowSpace")) {
                for (String s : e.attr("containerAllowSpace").split(",")) {
                    if (isOwner(agentPackage, agentCerts, Integer.parseInt(s))) {
                        ids.add(Integer.parseInt(s));
                    }
                }
            }
        }
        return ids.stream().mapToInt(Integer::intValue).toArray();
    }

    /** The apps (not the agent) in the container. */
    public String[] getPackageNamesFromSEContainerID(int containerID, int family, int type) {
        TreeSet<String> names = new TreeSet<>();
        for (SELinuxMMAC.Entry e : SELinuxMMAC.entriesOrEmpty()) {
            if (!e.whitelist && !e.agent() && e.attr("space").equals(String.valueOf(containerID))) {
                names.add(e.attr("name"));
            }
        }
        return names.toArray(new String[0]);
    }

    /** The trusted apps that may join the container. */
    public String[] getContainerAllowPackageNamesFromSEContainer(int containerID, int family, int type) {
        TreeSet<String> names = new TreeSet<>();
        for (SELinuxMMAC.Entry e : SELinuxMMAC.entriesOrEmpty()) {
            if (!e.whitelist && SELinuxMMAC.lists(e.attr("containerAllowSpace"), containerID)) {
                names.add(e.attr("name"));
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Reloads the policy for the package and hands its apmWL to the package's app info; false when
     * a policy file cannot be parsed, so the caller rolls its edit back.
     */
    public boolean updateAppInfoForPackage(String packageName, String signature, boolean notInstalled) {
        try {
            SELinuxMMAC.entries();
        } catch (Exception e) {
            return false;
        }
        SemApplicationInfo.setApmWL(packageName, SELinuxMMAC.getApplicationInfo(packageName, new String[] {signature}).apmWL);
        return true;
    }

    /** Relabels the package's data with its seinfo; the label is kept per package. */
    public synchronized boolean relabelAppData(String packageName, int userId, String seinfo) {
        if (packageName == null || seinfo == null) {
            return false;
        }
        mDataLabels.put(packageName, seinfo);
        return true;
    }

    /** Relabels every package's data with the seinfo the policy gives it now. */
    public synchronized boolean relabelData() {
        for (Map.Entry<String, String> e : mDataLabels.entrySet()) {
            String seinfo = SELinuxMMAC.getSeinfo(e.getKey());
            e.setValue(seinfo == null ? "default" : seinfo);
        }
        return true;
    }

    /** The label the package's data was last given, or null. */
    public synchronized String getDataLabel(String packageName) {
        return mDataLabels.get(packageName);
    }
}
