package com.android.server.pm;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.readDevice;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.android.server.LocalManagerRegistry;
import com.android.server.art.ArtManagerLocal;
import com.android.server.pm.pkg.AndroidPackage;
import com.android.server.pm.pkg.PackageState;
import com.android.server.wm.OpUtilInjector;
import com.ixlalor.android.server.Hosts003Rest;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Set;

import sun.misc.Unsafe;

/** Job 93: an app that leaves the front a second time is compiled once in the background; the done list persists. */
@RunWith(RobolectricTestRunner.class)
public class OnePlusDexOptManagerTest {
    private static final Set<String> INSTALLED = Set.of("com.dexopt.app", "com.dexopt.other");
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        new File(freshRoot(), "data/system").mkdirs();
        // a fresh program: its front monitor and the dex compile manager that listens to it
        set(com.android.server.OnePlusUtil.OnePlusFrontMonitor.class, "sInstance", null);
        set(OnePlusDexOptManager.class, "mInstance", null);
    }

    /** An interface whose calls answer from the handler, null giving the return type's zero. */
    @SuppressWarnings("unchecked")
    private static <T> T host(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            Object r = answer.apply(m.getName(), a);
            return r != null || !m.getReturnType().isPrimitive() ? r : m.getReturnType() == boolean.class ? false : 0;
        });
    }

    /**
     * The host package manager's part: its snapshots know the installed apps (with their code), its dexopt
     * helper is Android 15's, and the ART service is registered.
     */
    private PackageManagerService packageManager() throws Exception {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Computer computer = host(Computer.class, (m, a) -> null);
        PackageManagerService pms = (PackageManagerService) ((Unsafe) f.get(null)).allocateInstance(HostPms.class);
        set(pms, "mDexOptHelper", new DexOptHelper(pms));
        HostPms.sComputer = computer;
        AndroidPackage code = host(AndroidPackage.class, (m, a) -> null);
        PackageManagerLocal.FilteredSnapshot snapshot = host(PackageManagerLocal.FilteredSnapshot.class,
                (m, a) -> m.equals("getPackageState") && INSTALLED.contains(a[0])
                        ? host(PackageState.class, (m2, a2) -> m2.equals("getAndroidPackage") ? code : null) : null);
        Map<Class<?>, Object> managers = (Map<Class<?>, Object>) Hosts003Rest.get(LocalManagerRegistry.class, "sManagers");
        managers.put(PackageManagerLocal.class, host(PackageManagerLocal.class, (m, a) -> snapshot));
        managers.put(ArtManagerLocal.class, new ArtManagerLocal(mContext));
        return pms;
    }

    /** Android 15's package manager made without its constructor, with the snapshot the test gives it. */
    static class HostPms extends PackageManagerService {
        static Computer sComputer;

        HostPms() {
            super(null, (PackageManagerServiceTestParams) null);
        }

        @Override
        public Computer snapshotComputer() {
            return sComputer;
        }
    }

    @Test
    public void secondLeaveCompilesOnce() throws Exception {
        start.Start.boot(new android.content.res.OemFrameworkResources.Device(mContext), new start.Part003Rest(), new start.Part003Amwm()); // the am part notes front apps too
        OnePlusDexOptManager dexopt = (OnePlusDexOptManager) OneplusContextStub.queryInterface(EStubType.oneplus_dexoptmanager);
        dexopt.initInstance(packageManager());
        String[] fronts = {"com.dexopt.app", "com.dexopt.other", "com.dexopt.app", "com.dexopt.other", "com.dexopt.app"};
        for (String pkg : fronts) {
            OpUtilInjector.setFront(pkg + ".Main", pkg, 10100, 100);
            shadowOf(dexopt.mHandler.getLooper()).idle();
        }
        dexopt.shutdown();
        assertEquals("com.dexopt.app#com.dexopt.other#", readDevice("/data/system/opdom"));
    }
}
