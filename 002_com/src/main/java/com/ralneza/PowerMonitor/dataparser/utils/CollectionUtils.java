/*
 * List queries that count a null collection as size 0 through the shared size check. filter
 * collects matches with ArrayUtils.add, which creates the result list only on the first match.
 * find scans for the first match and also backs any.
 */
package com.ralneza.PowerMonitor.dataparser.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public class CollectionUtils {
    public static <T> boolean any(@Nullable List<T> items, Predicate<T> predicate) {
        return find(items, predicate) != null;
    }

    @NonNull
    public static <T> List<T> emptyIfNull(@Nullable List<T> items) {
        return items == null ? Collections.emptyList() : items;
    }

    /**
     * Returns the shared immutable empty list when items is null or nothing matches, so adding to
     * that result throws; otherwise returns a new ArrayList of the matches in order.
     */
    @NonNull
    public static <T> List<T> filter(@Nullable List<T> items, Predicate<? super T> predicate) {
        ArrayList<T> result = null;
        for (int i = 0; i < size(items); i++) {
            T item = items.get(i);
            if (predicate.test(item)) {
                result = ArrayUtils.add(result, item);
            }
        }

        return emptyIfNull(result);
    }

    /**
     * Returns the first match, or null when none matches; a matching null element is also returned
     * as null, so any reports false for it.
     */
    @Nullable
    public static <T> T find(@Nullable List<T> items, Predicate<T> predicate) {
        if (isEmpty(items)) {
            return null;
        }

        for (int i = 0; i < items.size(); i++) {
            T value = items.get(i);
            if (predicate.test(value)) {
                return value;
            }
        }
        return null;
    }

    public static boolean isEmpty(@Nullable Collection<?> items) {
        return size(items) == 0;
    }

    public static int size(@Nullable Collection<?> items) {
        return items != null ? items.size() : 0;
    }
}
