package start;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.android.server.LocalServices;
import com.android.server.ServiceThread;
import com.android.server.am.ActivityManagerService;
import com.android.server.appop.AppOpsCheckingServiceImpl;
import com.android.server.appop.AppOpsCheckingServiceInterface;
import com.android.server.appop.AppOpsService;
import com.android.server.wm.ActivityTaskManagerService;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * The host's own services (Android 15's real classes) that the parts hand their objects to, made on
 * first use for a context and shared by every part started with it.
 */
public final class HostServices {
    private static Context sContext;
    private static ActivityManagerService sAms;
    private static Context sAtmContext;
    private static ActivityTaskManagerService sAtm;

    private HostServices() {
    }

    /**
     * The host's ActivityManagerService, made with its injector constructor: its app ops service is
     * made for real over files of the context; its UI thread is the main looper.
     */
    public static synchronized ActivityManagerService ams(Context context) {
        if (sAms != null && sContext == context) {
            return sAms;
        }
        try {
            ServiceThread thread = new ServiceThread("ActivityManager", 0, false);
            thread.start();
            Constructor<ActivityManagerService> c = ActivityManagerService.class.getDeclaredConstructor(
                    ActivityManagerService.Injector.class, ServiceThread.class);
            c.setAccessible(true);
            sAms = c.newInstance(new ActivityManagerService.Injector(context) {
                @Override
                public AppOpsService getAppOpsService(File recentAccessesFile, File storageFile, Handler handler) {
                    File accesses = new File(context.getFilesDir(), "appops_accesses.xml");
                    File storage = new File(context.getFilesDir(), "appops.xml");
                    try {
                        Constructor<AppOpsCheckingServiceImpl> impl = AppOpsCheckingServiceImpl.class.getDeclaredConstructor(
                                File.class, Object.class, Handler.class, Context.class, SparseArray.class);
                        impl.setAccessible(true);
                        LocalServices.removeServiceForTest(AppOpsCheckingServiceInterface.class);
                        LocalServices.addService(AppOpsCheckingServiceInterface.class,
                                impl.newInstance(storage, new Object(), handler, context, new SparseArray<int[]>()));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    return new AppOpsService(accesses, storage, handler, context);
                }

                @Override
                public Handler getUiHandler(ActivityManagerService service) {
                    return new Handler(Looper.getMainLooper());
                }
            }, thread);
            sContext = context;
            return sAms;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host's ActivityTaskManagerService, started (its ActivityTaskManagerInternal in LocalServices). */
    public static synchronized ActivityTaskManagerService atm(Context context) {
        if (sAtm != null && sAtmContext == context) {
            return sAtm;
        }
        try {
            sAtm = new ActivityTaskManagerService(context);
            Method start = ActivityTaskManagerService.class.getDeclaredMethod("start");
            start.setAccessible(true);
            start.invoke(sAtm);
            sAtmContext = context;
            return sAtm;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
