/*
 * Helpers for growing and shrinking lists and arrays in which null stands for an empty collection.
 * The add and append helpers create storage when given null. The remove helpers hand back null
 * once the last item is gone, so callers keep storing the returned reference and passing it back
 * in. The lookup and emptiness checks treat null as empty.
 */
package com.ralneza.PowerMonitor.dataparser.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public class ArrayUtils {

    @NonNull
    public static <T> ArrayList<T> add(@Nullable ArrayList<T> list, T item) {
        if(list == null) {
            list = new ArrayList<>();
        }
        list.add(item);
        return list;
    }
    @NonNull
    public static <T> T[] appendElement(Class<T> kind, @Nullable T[] array, T element) {
        return appendElement(kind, array, element, false);
    }
    /**
     * Returns a new array one element longer, with the element at the end. When duplicates are not
     * allowed, an array that already holds an equal element is returned unchanged.
     */
    @NonNull
    public static <T> T[] appendElement(Class<T> kind, @Nullable T[] array, T element,
                                        boolean allowDuplicates) {
        final T[] result;
        final int end;
        if (array != null) {
            if (!allowDuplicates && contains(array, element)) {
                return array;
            }
            end = array.length;
            // Array.newInstance with the given class is needed because a generic T[] cannot be
            // created directly; e.g. appending "c" to {"a","b"} copies both into a length-3 array
            // and sets index 2.
            result = (T[])Array.newInstance(kind, end + 1);
            System.arraycopy(array, 0, result, 0, end);
        } else {
            end = 0;
            result = (T[])Array.newInstance(kind, 1);
        }
        result[end] = element;
        return result;
    }
    public static <T> boolean contains(@Nullable T[] array, T value) {
        return indexOf(array, value) != -1;
    }
    /**
     * Compares with Objects.equals, so a null value matches the first null slot; gives -1 for a
     * null array or when nothing matches.
     */
    public static <T> int indexOf(@Nullable T[] array, T value) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (Objects.equals(array[i], value)) {
                return i;
            }
        }
        return -1;
    }
    public static boolean isEmpty(@Nullable Collection<?> array) {
        return array == null || array.isEmpty();
    }

    public static boolean isEmpty(@Nullable byte[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(@Nullable int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(@Nullable long[] array) {
        return array == null || array.length == 0;
    }

    public static <T> boolean isEmpty(@Nullable T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(@Nullable boolean[] array) {
        return array == null || array.length == 0;
    }
    /**
     * Removes the first equal item in place and returns null when the list ends up empty,
     * mirroring add, which recreates the list from null.
     */
    @Nullable
    public static <T> ArrayList<T> remove(@Nullable ArrayList<T> list, T item) {
        if(list == null) {
            return null;
        }
        list.remove(item);

        if(list.isEmpty()) {
            return null;
        }
        return list;
    }
    @Nullable
    public static <T> T[] removeElement(Class<T> kind, @Nullable T[] array, T element) {
        if (array != null) {
            if (!contains(array, element)) {
                return array;
            }
            // Only the first equal element is removed, so later duplicates stay.
            final int length = array.length;
            for (int i = 0; i < length; i++) {
                if (Objects.equals(array[i], element)) {
                    // Removing the only element yields null rather than an empty array.
                    if (length == 1) {
                        return null;
                    }
                    final T[] result = (T[])Array.newInstance(kind, length - 1);
                    // Copies the parts before and after index i; e.g. removing "b" at i=1 from
                    // {"a","b","c"} copies "a", then the single element "c", into a length-2
                    // array.
                    System.arraycopy(array, 0, result, 0, i);
                    System.arraycopy(array, i + 1, result, i, length - i - 1);
                    return result;
                }
            }
        }
        return array;
    }
    public static int size(@Nullable Object[] array) {
        return (array == null) ? 0 : array.length;
    }
}
