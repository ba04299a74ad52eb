package com.android.server.am;

import android.os.Handler;
import android.util.ArrayMap;

import java.util.ArrayList;

/**
 * The OEM core-state store of the activity manager: volatile values of a core-state class (such as the
 * side screen's), kept per user (or for all users), and the observers of each class, which hear of each value
 * set with notify, on their handler.
 */
public class CoreStateController {
    public static final int USER_ALL = -1;

    /** Hears of changed volatile values of its core-state class. */
    public interface VolatileObserver {
        void onVolatileStateChanged(String key, Object value, int userId);

        Handler getHandler();
    }

    /** The observers of one core-state class. */
    public static final class ObserverController {
        final Class<?> mStateClass;
        final VolatileObserver mVolatileObserver;

        ObserverController(Class<?> stateClass, VolatileObserver volatileObserver) {
            mStateClass = stateClass;
            mVolatileObserver = volatileObserver;
        }
    }

    private final ArrayMap<String, Object> mVolatileStates = new ArrayMap<>();
    private final ArrayList<ObserverController> mObserverControllers = new ArrayList<>();

    public ObserverController createObserverController(Object persistentObserver, Object settingsObserver,
            VolatileObserver volatileObserver, Class<?> stateClass) {
        return new ObserverController(stateClass, volatileObserver);
    }

    public synchronized void registerObserverController(ObserverController controller, Handler handler) {
        if (!mObserverControllers.contains(controller)) {
            mObserverControllers.add(controller);
        }
    }

    /**
     * Keeps value (of type) under key for the user, or for every user when allUsers; with notify, each
     * observer of the class hears of it on its handler.
     */
    public void setVolatileState(Class<?> stateClass, String key, Class<?> type, Object value, Integer userId,
            boolean notify, boolean allUsers) {
        int user = allUsers ? USER_ALL : userId;
        ArrayList<ObserverController> observers = new ArrayList<>();
        synchronized (this) {
            mVolatileStates.put(stateKey(stateClass, key, user), value);
            if (notify) {
                for (ObserverController controller : mObserverControllers) {
                    if (controller.mStateClass == stateClass && controller.mVolatileObserver != null) {
                        observers.add(controller);
                    }
                }
            }
        }
        for (ObserverController controller : observers) {
            VolatileObserver observer = controller.mVolatileObserver;
            observer.getHandler().post(() -> observer.onVolatileStateChanged(key, value, user));
        }
    }

    /** The value for the user, else the one for all users, else null. */
    public synchronized Object getVolatileState(Class<?> stateClass, String key, int userId) {
        String userKey = stateKey(stateClass, key, userId);
        return mVolatileStates.containsKey(userKey) ? mVolatileStates.get(userKey)
                : mVolatileStates.get(stateKey(stateClass, key, USER_ALL));
    }

    private static String stateKey(Class<?> stateClass, String key, int userId) {
        return stateClass.getName() + "/" + key + "/" + userId;
    }
}
