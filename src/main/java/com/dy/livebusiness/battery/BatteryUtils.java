package com.dy.livebusiness.battery;

import android.content.Context;

/** The battery's design capacity as text; the work is live.broadcast.BatteryUtils'. */
public class BatteryUtils {

    public static String getBatteryCapacity(Context context) {
        return live.broadcast.BatteryUtils.getBatteryCapacity(context);
    }
}
