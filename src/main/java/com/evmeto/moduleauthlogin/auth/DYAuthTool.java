/*
 * Provides static package and manifest helpers for the auth flow. They install checks, read the
 * client's version code and read app meta-data. `openDownloadPage` uses `getMetaData` to add the
 * app id to the download link. Each helper checks for a null context first and returns false, an
 * empty string or -1, or does nothing.
 */
package com.evmeto.moduleauthlogin.auth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.evmeto.livesdk.utils.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class DYAuthTool {
    /**
     * Lists every installed package, collects the names and checks membership. An empty or null
     * list gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) return false;

        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();

        if (packageInfos != null && packageInfos.size() > 0) {
            for (int i = 0; i < packageInfos.size(); i++) {
                packageNames.add(packageInfos.get(i).packageName);
            }
        }

        return packageNames.contains(packageName);
    }

    /**
     * Opens a browsable VIEW intent for the H5 URL with `?appid=<id>` when the meta-data has an
     * app id. Without one, the URL ends with a bare `?`.
     */
    public static void openDownloadPage(Context context) {
        if (context == null) return;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        StringBuilder params = new StringBuilder();
        params.append(DYAuthConfig.H5_AUTH_URL);
        params.append("?");
        // The meta-data is read once for the check and again for the value.
        if (!TextUtils.isEmpty(getMetaData(context, DYAuthConfig.META_APP_ID))) {
            params.append("appid");
            params.append("=");
            params.append(getMetaData(context, DYAuthConfig.META_APP_ID));
        }
        intent.setData(Uri.parse(params.toString()));

        ActivityUtil.startActivity(context, intent);
    }

    /**
     * Returns "" for a null context, a missing package manager, absent meta-data or a failed
     * lookup. If meta-data exists but lacks the key, `Bundle.getString` returns null instead.
     */
    static String getMetaData(Context context, String key) {
        if (context == null) return "";

        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(context
                        .getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null)
                    return info.metaData.getString(key);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return "";
    }

    /**
     * Returns -1 for a null context or any exception, such as a package that is not installed.
     * This value is below any positive minimum version code.
     */
    public static int getVersionCode(Context context, String packageName) {
        if (context == null) return -1;

        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
