package com.android.server;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;
import android.os.UserHandle;
import android.util.Log;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Service Keeper: the table that says who may call which method of the services that ask it
 * (TimaService, DLPManagerService, SdpLogService, the TIMA keystore policy, and the modules that
 * SEAMService.isAuthorized is asked about). authorizeLoadProcedure() loads it from
 * service_keeper.xml, shipped beside this class:
 * {@code <service name="M"> (<package name= signature=/> | <seinfo value=/> | <agent type=/>)*
 * <method name="api"> the same </method>* </service>}.
 * A caller matches an entry by its package (and signing certificate when the entry names one), by
 * the seinfo of its package, or by an agent type, a permission that it holds. Service-wide entries
 * grant every method, method entries one method. Calls from the system server's own process always
 * pass, and a module that the table does not name is not restricted.
 */
public final class ServiceKeeper {
    private static final String TAG = "ServiceKeeper";
    private static final String POLICY_FILE = "service_keeper.xml";
    public static final int AUTHORIZED = 0;
    public static final int NOT_AUTHORIZED = -1;
    public static final int TABLE_NOT_ACTIVE = -2;

    private static ServiceKeeper sServiceKeeper;
    private static final Hashtable<String, ServiceObject> sServiceTable = new Hashtable<>();
    private static boolean sTableActive = false;

    private ServiceKeeper() {
    }

    public static synchronized ServiceKeeper getServiceKeeper() {
        if (sServiceKeeper == null) {
            sServiceKeeper = new ServiceKeeper();
        }
        return sServiceKeeper;
    }

    public static synchronized boolean isTableActive() {
        return sTableActive;
    }

    /** Loads the table; true when it is active afterwards. */
    public static synchronized boolean authorizeLoadProcedure() {
        if (sTableActive) {
            return true;
        }
        try (InputStream in = ServiceKeeper.class.getResourceAsStream(POLICY_FILE)) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && ((Element) n).getTagName().equals("service")) {
                    Element service = (Element) n;
                    ServiceObject so = new ServiceObject();
                    readGrants(service, so.servicePermissions);
                    so.isSterileService = so.servicePermissions.packages.isEmpty()
                            && so.servicePermissions.seinfos.isEmpty() && so.servicePermissions.agentTypes.isEmpty();
                    for (Node m = service.getFirstChild(); m != null; m = m.getNextSibling()) {
                        if (m instanceof Element && ((Element) m).getTagName().equals("method")) {
                            MethodPermissionPackage mp = new MethodPermissionPackage(((Element) m).getAttribute("name"));
                            readGrants((Element) m, mp);
                            so.serviceMethods.put(mp.methodName, mp);
                        }
                    }
                    sServiceTable.put(service.getAttribute("name"), so);
                }
            }
            sTableActive = true;
        } catch (Exception e) {
            Log.e(TAG, "Service Keeper table not loaded", e);
            sServiceTable.clear();
        }
        return sTableActive;
    }

    private static void readGrants(Element parent, PermissionPackage grants) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            switch (e.getTagName()) {
                case "package":
                    String sig = e.getAttribute("signature");
                    grants.packages.add(new PackageObject(e.getAttribute("name"), sig.isEmpty() ? null : sig));
                    break;
                case "seinfo":
                    grants.seinfos.add(e.getAttribute("value"));
                    break;
                case "agent":
                    grants.agentTypes.add(e.getAttribute("type"));
                    break;
                default:
                    break;
            }
        }
    }

    /** 0 when the caller may call api of module; else NOT_AUTHORIZED, or TABLE_NOT_ACTIVE before the table is loaded. */
    public static int isAuthorized(Context context, int pid, int uid, String module, String api) {
        if (pid == Process.myPid()) {
            return AUTHORIZED;
        }
        ServiceObject so;
        synchronized (ServiceKeeper.class) {
            if (!sTableActive) {
                Log.e(TAG, "isAuthorized(" + module + ", " + api + "): table not active");
                return TABLE_NOT_ACTIVE;
            }
            so = sServiceTable.get(module);
        }
        if (so == null) {
            return AUTHORIZED;
        }
        if ((!so.isSterileService && matches(context, pid, uid, so.servicePermissions))
                || (so.serviceMethods.get(api) != null && matches(context, pid, uid, so.serviceMethods.get(api)))) {
            return AUTHORIZED;
        }
        Log.e(TAG, "pid " + pid + " uid " + uid + " may not call " + module + "." + api);
        return NOT_AUTHORIZED;
    }

    private static boolean matches(Context context, int pid, int uid, PermissionPackage grants) {
        for (String agentType : grants.agentTypes) {
            if (context.checkPermission(agentType, pid, uid) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        String packageName = getPackageName(context, pid, uid);
        if (packageName == null) {
            return false;
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfoAsUser(packageName,
                    PackageManager.GET_SIGNATURES, UserHandle.getUserId(uid));
            ApplicationInfo ai = pi.applicationInfo;
            if (ai != null && ai.seInfo != null && grants.seinfos.contains(ai.seInfo.split(":")[0])) {
                return true;
            }
            for (PackageObject po : grants.packages) {
                if (!po.packageName.equals(packageName)) {
                    continue;
                }
                if (po.signature == null) {
                    return true;
                }
                for (Signature s : pi.signatures == null ? new Signature[0] : pi.signatures) {
                    if (po.signature.equalsIgnoreCase(s.toCharsString())) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package " + packageName);
        }
        return false;
    }

    /** The package of the calling process: the process's first package, else the uid's first package. */
    public static String getPackageName(Context context, int pid, int uid) {
        ActivityManager am = context.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningAppProcessInfo> procs = am == null ? null : am.getRunningAppProcesses();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                if (proc.pid == pid && proc.uid == uid) {
                    return proc.pkgList != null && proc.pkgList.length > 0 ? proc.pkgList[0] : proc.processName;
                }
            }
        }
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        return packages != null && packages.length > 0 ? packages[0] : null;
    }
}
