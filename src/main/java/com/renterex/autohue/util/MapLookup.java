/*
 * Linear search returning the first key whose value equals the given one, in map iteration order,
 * or null; value must not be null.
 */
package com.renterex.autohue.util;

import java.util.Map;

public class MapLookup {

    public static <T, E> T findKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
