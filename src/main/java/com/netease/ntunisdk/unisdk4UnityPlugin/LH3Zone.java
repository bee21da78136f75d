/*
 * Holds one public compile-time boolean constant, set to true.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

public class LH3Zone {
    public static final boolean isCommon = true;
}
