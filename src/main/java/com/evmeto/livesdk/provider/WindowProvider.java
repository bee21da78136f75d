/*
 * Static hook that asks the float UI manager to release its views.
 */
package com.evmeto.livesdk.provider;

import com.evmeto.livesdk.floatUI.FloatUIManager;

public class WindowProvider {

    public static void dismissAllWindow() {
        FloatUIManager.getInstance().releaseViews();
    }

}
