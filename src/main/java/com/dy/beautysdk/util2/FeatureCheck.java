/*
 * A feature gate whose isEnabled check returns true unconditionally.
 */
package com.dy.beautysdk.util2;

public class FeatureCheck {

    public static boolean isEnabled() {
        return true;
    }

    public static void verifyKey(byte[] registerBytes) {

    }
}
