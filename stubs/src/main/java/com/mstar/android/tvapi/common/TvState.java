/*
 * Part of the stand-in for the TV-chip vendor's TV API (the chip is not rebuilt): what the services
 * set on the chip, kept by property name. A setter's leading arguments are keys and its last argument
 * the value; a getter's arguments are the keys. What was never set reads as the getter's default.
 */
package com.mstar.android.tvapi.common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TvState {
    private final Map<List<Object>, Object> mValues = new HashMap<>();

    public synchronized void set(String property, Object... keysThenValue) {
        List<Object> key = new java.util.ArrayList<>(Arrays.asList(keysThenValue));
        Object value = key.isEmpty() ? Boolean.TRUE : key.remove(key.size() - 1);
        key.add(0, property);
        mValues.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String property, T defaultValue, Object... keys) {
        List<Object> key = new java.util.ArrayList<>(Arrays.asList(keys));
        key.add(0, property);
        Object value = mValues.get(key);
        return value != null ? (T) value : defaultValue;
    }

    public synchronized void clear() {
        mValues.clear();
    }
}
