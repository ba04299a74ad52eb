package start;

import android.app.ActivityManagerInternal;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManagerInternal;

import com.android.internal.app.ProcessMap;
import com.android.server.LocalServices;
import com.android.server.PackageWatchdog;
import com.android.server.am.ActivityManagerService;
import com.android.server.uri.UriGrantsManagerInternal;
import com.android.server.wm.ActivityTaskManagerInternal;
import com.android.server.wm.ActivityTaskManagerService;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.robolectric.RuntimeEnvironment;

/** The host's activity manager (HostServices.ams) as far as it stops a package and kills its processes. */
public final class HostStops {
    private static Class<?> sMade;

    private HostStops() {
    }

    /**
     * The package manager's local side as the tests play it: what the activity manager asks when it records a
     * process and stops a package. Of Android 15's ~150 abstract members only these are given; the JVM does not
     * need the rest, so the concrete class is made at run time with just a constructor.
     */
    public abstract static class PackageManagerLocal extends PackageManagerInternal {
        @Override
        public int getPackageUid(String packageName, long flags, int userId) {
            try {
                return RuntimeEnvironment.getApplication().getPackageManager().getPackageUidAsUser(packageName, 0, userId);
            } catch (PackageManager.NameNotFoundException e) {
                return -1;
            }
        }

        @Override
        public ComponentName getSystemUiServiceComponent() {
            return new ComponentName("com.android.systemui", "com.android.systemui.SystemUIService");
        }
    }

    /**
     * Puts the activity manager's and package manager's local sides in LocalServices, and gives the activity
     * manager what its own constructor makes and the injector's does not (app errors, provider map, task manager
     * with its per-package configurations, URI grants).
     */
    public static void stopsPackages(Context context) throws Exception {
        if (sMade == null) {
            String base = Type.getInternalName(PackageManagerLocal.class);
            ClassWriter cw = new ClassWriter(0);
            cw.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL, base + "Made", null, base, null);
            MethodVisitor init = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
            init.visitCode();
            init.visitVarInsn(Opcodes.ALOAD, 0);
            init.visitMethodInsn(Opcodes.INVOKESPECIAL, base, "<init>", "()V", false);
            init.visitInsn(Opcodes.RETURN);
            init.visitMaxs(1, 1);
            init.visitEnd();
            cw.visitEnd();
            sMade = MethodHandles.lookup().defineClass(cw.toByteArray());
        }
        Start.addLocal(PackageManagerInternal.class, (PackageManagerInternal) sMade.getDeclaredConstructor().newInstance());
        ActivityManagerService ams = HostServices.ams(context);
        Start.addLocal(ActivityManagerInternal.class, ams.mInternal);
        ams.mActivityTaskManager = HostServices.atm(context);
        set(ams.mActivityTaskManager, "mPackageConfigPersister", make("wm.PackageConfigPersister", new Class<?>[] {
                Class.forName("com.android.server.wm.PersisterQueue"), ActivityTaskManagerService.class},
                make("wm.PersisterQueue", new Class<?>[0]), ams.mActivityTaskManager));
        ams.mAtmInternal = LocalServices.getService(ActivityTaskManagerInternal.class);
        set(ams, "mAppErrors", make("am.AppErrors", new Class<?>[] {Context.class, ActivityManagerService.class,
                PackageWatchdog.class}, context, ams, null));
        set(ams, "mCpHelper", make("am.ContentProviderHelper", new Class<?>[] {ActivityManagerService.class, boolean.class},
                ams, true));
        set(ams, "mUgmInternal", Proxy.newProxyInstance(UriGrantsManagerInternal.class.getClassLoader(),
                new Class<?>[] {UriGrantsManagerInternal.class}, (proxy, method, args) -> null));
    }

    /** A process record of an app in the activity manager's process list (no pid: this host forks none). */
    public static void process(String packageName, int uid) throws Exception {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.processName = packageName;
        info.uid = uid;
        processes().put(packageName, uid, make("am.ProcessRecord", new Class<?>[] {ActivityManagerService.class,
                ApplicationInfo.class, String.class, int.class}, HostServices.madeAms(), info, packageName, uid));
    }

    /** Whether the activity manager still lists the app's process (a killed or stopped one it drops). */
    public static boolean listed(String packageName, int uid) throws Exception {
        return processes().get(packageName, uid) != null;
    }

    @SuppressWarnings("unchecked")
    private static ProcessMap<Object> processes() throws Exception {
        Field list = ActivityManagerService.class.getDeclaredField("mProcessList");
        list.setAccessible(true);
        Method names = list.getType().getDeclaredMethod("getProcessNamesLOSP");
        names.setAccessible(true);
        return (ProcessMap<Object>) names.invoke(list.get(HostServices.madeAms()));
    }

    private static Object make(String serverClass, Class<?>[] types, Object... args) throws Exception {
        Constructor<?> c = Class.forName("com.android.server." + serverClass).getDeclaredConstructor(types);
        c.setAccessible(true);
        return c.newInstance(args);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
