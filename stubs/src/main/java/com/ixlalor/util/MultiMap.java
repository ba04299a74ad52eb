/*
 * Stand-in for the OEM framework's MultiMap: each key holds a list of values.
 */
package com.ixlalor.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiMap<K, V> {
    private final Map<K, List<V>> mMap = new LinkedHashMap<>();

    public synchronized void put(K key, V value) {
        mMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public synchronized boolean containsKey(K key) {
        return mMap.containsKey(key);
    }

    public synchronized boolean containsValue(V value) {
        return getKeyFromValue(value) != null;
    }

    /** The first key that holds value, or null. */
    public synchronized K getKeyFromValue(V value) {
        for (Map.Entry<K, List<V>> e : mMap.entrySet()) {
            if (e.getValue().contains(value)) {
                return e.getKey();
            }
        }
        return null;
    }

    @Override
    public synchronized String toString() {
        return mMap.toString();
    }
}
