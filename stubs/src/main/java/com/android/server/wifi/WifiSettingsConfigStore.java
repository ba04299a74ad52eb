/*
 * Stand-in for the Wi-Fi module's WifiSettingsConfigStore (in the Wi-Fi apex, not in android-all): the
 * Wi-Fi settings by key, with listeners told of each change. Kept in memory.
 */
package com.android.server.wifi;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiSettingsConfigStore {
    /** A setting and its default. */
    public static final class Key<T> {
        final String name;
        final T defaultValue;

        Key(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }
    }

    /** Told of a setting's new value, on the handler it was registered with. */
    public interface OnSettingsChangedListener<T> {
        void onSettingsChanged(Key<T> key, T newValue);
    }

    public static final Key<Boolean> WIFI_VERBOSE_LOGGING_ENABLED =
            new Key<>("wifi_verbose_logging_enabled", false);

    private final Map<String, Object> mValues = new HashMap<>();
    private final Map<String, List<Object[]>> mListeners = new HashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Key<T> key) {
        return mValues.containsKey(key.name) ? (T) mValues.get(key.name) : key.defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T> void put(Key<T> key, T value) {
        List<Object[]> listeners;
        synchronized (this) {
            mValues.put(key.name, value);
            listeners = new ArrayList<>(mListeners.getOrDefault(key.name, new ArrayList<>()));
        }
        for (Object[] l : listeners) {
            ((Handler) l[1]).post(() -> ((OnSettingsChangedListener<T>) l[0]).onSettingsChanged(key, value));
        }
    }

    public synchronized <T> void registerChangeListener(Key<T> key, OnSettingsChangedListener<T> listener,
            Handler handler) {
        mListeners.computeIfAbsent(key.name, k -> new ArrayList<>()).add(new Object[] {listener, handler});
    }
}
