/*
 * Grows a list with trailing nulls so that an index past its end can be set.
 */
package com.solvito.util;

import java.util.List;

public class ListUtils {

    public static Object padAndSet(List list, int location, Object object) {
        if (location >= list.size()) {
            // A list of size 2 with location 4 is padded to size 5, and then set returns null.
            padForSize(list, location + 1);
        }
        return list.set(location, object);
    }

    public static void padForSize(List list, int size) {
        int existingSize = list.size();
        for (int i = existingSize; i < size; i++) {
            list.add(null);
        }
    }
}
