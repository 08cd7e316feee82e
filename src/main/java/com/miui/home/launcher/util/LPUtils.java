/*
 * Null-tolerant emptiness checks, list difference and SparseArray key extraction.
 */
package com.miui.home.launcher.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LPUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * The elements of a not in b, in a's order.
     */
    public static <T> List<T> subtract(Collection<T> a, Collection<T> b) {
        List<T> result = new ArrayList<>(a);
        // removeAll drops every occurrence of any value in b: a = [1, 2, 2, 3], b = [2] gives [1,
        // 3]; a null a or b throws.
        result.removeAll(b);
        return result;
    }

    public static List<Integer> toKeyList(SparseArray<?> array) {
        List<Integer> keys = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++) {
            // SparseArray keeps its keys ascending, so the list comes out sorted.
            keys.add(array.keyAt(i));
        }
        return keys;
    }
}
