/*
 * Holds the shared preference key name for the library load result.
 */
package com.evmeto.lib.huskar.base;

public class Constants {
    public static final String soLoadResultKey = "so_load_result";
}
