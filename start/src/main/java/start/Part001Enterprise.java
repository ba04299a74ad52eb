package start;

import android.app.SystemServiceRegistry;
import android.content.Context;
import android.content.ContextWrapper;

import com.android.server.SystemService;
import com.android.server.SystemServiceManager;
import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.SemPersonaManager;

import java.lang.reflect.Field;
import java.util.function.Function;

/** Joins part 001 (Enterprise) to the start. */
public final class Part001Enterprise implements Start.Part {
    private EnterpriseDeviceManagerService mEdms;

    @Override
    public void start(Context context, SystemServiceManager ssm) {
        addManager(context, "enterprise_policy_new", EnterpriseDeviceManager.class, EnterpriseDeviceManager::new);
        addManager(context, "persona", SemPersonaManager.class, SemPersonaManager::new);
        mEdms = new EnterpriseDeviceManagerService(context);
        Start.addService(EnterpriseDeviceManagerService.SERVICE_NAME, mEdms);
        mEdms.startPolicyServices();
    }

    @Override
    public void onBootPhase(int phase) {
        if (phase == SystemService.PHASE_ACTIVITY_MANAGER_READY) {
            mEdms.systemReady();
        }
    }

    /**
     * Registers a framework manager for Context.getSystemService(name), as the framework's
     * SystemServiceRegistry does on a device for the maker's managers.
     */
    static <T> void addManager(Context context, String name, Class<T> type, Function<Context, T> factory) {
        try {
            Field initializing = SystemServiceRegistry.class.getDeclaredField("sInitializing");
            initializing.setAccessible(true);
            initializing.setBoolean(null, true);
            try {
                SystemServiceRegistry.registerContextAwareService(name, type,
                        (SystemServiceRegistry.ContextAwareServiceProducerWithoutBinder<T>) factory::apply);
            } finally {
                initializing.setBoolean(null, false);
            }
            growServiceCache(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot register " + name, e);
        } catch (IllegalStateException alreadyThere) {
            // registered by an earlier boot in this process
        }
    }

    /** A context made before a manager was registered gets room in its manager cache for it. */
    private static void growServiceCache(Context context) throws ReflectiveOperationException {
        while (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Field cache = context.getClass().getDeclaredField("mServiceCache");
        Field state = context.getClass().getDeclaredField("mServiceInitializationStateArray");
        cache.setAccessible(true);
        state.setAccessible(true);
        Object[] oldCache = (Object[]) cache.get(context);
        int[] oldState = (int[]) state.get(context);
        Object[] newCache = SystemServiceRegistry.createServiceCache();
        int[] newState = new int[newCache.length];
        System.arraycopy(oldCache, 0, newCache, 0, oldCache.length);
        System.arraycopy(oldState, 0, newState, 0, oldState.length);
        cache.set(context, newCache);
        state.set(context, newState);
    }
}
