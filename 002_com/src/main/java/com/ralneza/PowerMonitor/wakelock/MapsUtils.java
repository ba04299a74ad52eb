/*
 * Generic map helpers whose results are LinkedHashMaps, so iteration order is kept. Calling sort
 * and then TopValue yields the leading entries under a comparator.
 */
package com.ralneza.PowerMonitor.wakelock;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MapsUtils {

    private MapsUtils() {}

    /*
     * Get top value by size
     */
    public static <K, V> Map<K, V> TopValue(Map<K, V> map, int size) {
        // Copies entries in the map's own iteration order and stops once size entries have been
        // taken, so a smaller map is copied whole.
        int count = 0;
        Map<K, V> topMap = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            topMap.put(entry.getKey(), entry.getValue());
            count++;
            if (count >= size) {
                break;
            }
        }
        return topMap;
    }

    /**
     * reverse by map
     */
    public static <K, V> Map<V, K> reverse(Map<K, V> map) {
        // When two keys share a value, the later key overwrites the earlier one but keeps the
        // first position, so {a=1, b=1} becomes {1=b}.
        Map<V, K> rev = new LinkedHashMap<V, K>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            rev.put(entry.getValue(), entry.getKey());
        }
        return rev;
    }

    /**
     * sort by map
     */
    public static <K, V> Map<K, V> sort(Map<K, V> map, Comparator c) {
        // Entries are copied into a list and sorted stably when c is given, or left in their
        // original order when c is null. They are then reinserted into a LinkedHashMap so the
        // result keeps that order.
        List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
        if (c != null)
            Collections.sort(list, c);
        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Iterator<Map.Entry<K, V>> it = list.iterator(); it.hasNext();) {
            Map.Entry<K, V> entry = it.next();
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
