/*
 * Returns true only for a non-null list that holds at least one element.
 */
package com.evmeto.lib.utils;

import java.util.List;

public class DYListUtils {
    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
