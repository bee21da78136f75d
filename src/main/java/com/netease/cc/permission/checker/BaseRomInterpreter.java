/*
 * Base for per-ROM floating-window permission handlers: it checks the overlay permission with the
 * platform API and, by default, opens the system overlay settings screen for the app. Subclasses
 * override applyPermission and matchesRom. They reuse the static helpers to get an Activity from
 * an Activity or either Fragment type, to test whether an Intent resolves, and to start it with
 * request code 1 from whichever host was passed.
 */
package com.netease.cc.permission.checker;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.netease.cc.common.log.Log;
import com.netease.cc.permission.interpreter.PermissionInterpreter;

import java.util.List;

public abstract class BaseRomInterpreter implements PermissionInterpreter {
    @Override
    public void applyPermission(Object object) {
        // Below Android M the overlay settings action does not exist, so callers get an
        // IllegalStateException and nothing is launched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e("BaseRomInterpreter", "BaseRomInterpreter permissionApply false", false);
            throw new IllegalStateException("unknow rom permission apply which version under Android M");
        }

        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getActivity(object).getPackageName()));
        startIntentForResult(object, intent);

    }

    /**
     * Results come back to the host's onActivityResult with request code 1. An object that is not
     * an Activity, a support Fragment or a platform Fragment is ignored and nothing is started.
     */
    public static void startIntentForResult(Object object, Intent intent) {
        if (object instanceof Activity) {
            ((Activity) object).startActivityForResult(intent, 1);
        } else if (object instanceof Fragment) {
            ((Fragment) object).startActivityForResult(intent, 1);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).startActivityForResult(intent, 1);
        }
    }

    /**
     * Returns null for other object types, and a Fragment's getActivity can also give null when it
     * is not attached.
     */
    public static Activity getActivity(Object object) {
        Activity activity = null;
        if (object instanceof Activity) {
            activity = (Activity) object;
        } else if (object instanceof Fragment) {
            activity = ((Fragment) object).getActivity();
        } else if (object instanceof android.app.Fragment) {
            activity = ((android.app.Fragment) object).getActivity();
        }
        return activity;
    }

    public static boolean isIntentAvailable(Intent intent, Context context) {
        if (intent == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
        // startActivity needs for an implicit intent.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveInfoList.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPermission(Context context) {
        // Before M the overlay permission is granted at install time, so true is returned there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    @Override
    public boolean matchesRom() {
        return false;
    }
}
