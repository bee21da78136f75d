package com.evmeto.livesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * Starts an activity from any context (the application when none is given): outside an Activity
 * the intent gets FLAG_ACTIVITY_NEW_TASK.
 */
public class ActivityUtil {
    public static void startActivity(Intent intent) {
        startActivity(DYEnvConfig.application, intent);
    }

    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
