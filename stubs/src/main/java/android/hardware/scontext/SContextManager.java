package android.hardware.scontext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the OEM sensor hub manager (context.getSystemService("scontext"), outside the
 * project): listeners per context type, and the services the hub offers. The hub (a device) is
 * absent: readings come in through onSContextChanged, as the hub's driver would deliver them.
 */
public class SContextManager {
    private final Map<Integer, List<SContextListener>> mListeners = new ConcurrentHashMap<>();
    private final List<Integer> mAvailable;
    private final Map<Integer, SContextEnvironmentAdaptiveDisplayAttribute> mAttributes = new ConcurrentHashMap<>();

    public SContextManager(List<Integer> availableServices) {
        this.mAvailable = availableServices;
    }

    public boolean isAvailableService(int type) {
        return mAvailable.contains(type);
    }

    public boolean registerListener(SContextListener listener, int type) {
        if (!isAvailableService(type)) {
            return false;
        }
        mListeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(listener);
        return true;
    }

    /** Registers with the settings the hub is to apply to readings of that type. */
    public boolean registerListener(SContextListener listener, int type, SContextEnvironmentAdaptiveDisplayAttribute attribute) {
        mAttributes.put(type, attribute);
        return registerListener(listener, type);
    }

    public void unregisterListener(SContextListener listener, int type) {
        List<SContextListener> listeners = mListeners.get(type);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /** A reading of the hub, handed to the listeners of its type. */
    public void onSContextChanged(SContextEvent event) {
        for (SContextListener listener : mListeners.getOrDefault(event.scontext.getType(), List.of())) {
            listener.onSContextChanged(event);
        }
    }
}
