/*
 * Checks the main client app and hands an auth request to it. `checkMainClient` is the gate, and
 * `launchSocialAuth` runs only after it returns true. Both read the application from the SDK
 * singleton and report failures through the optional listener. The request goes through
 * `AuthLoginRequestActivity`, so the main client's result comes back to `DYAuthAPI.handleResult`.
 */
package com.evmeto.moduleauthlogin.agent;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.moduleauthlogin.AuthLoginRequestActivity;
import com.evmeto.moduleauthlogin.auth.DYAuthConfig;
import com.evmeto.moduleauthlogin.auth.DYAuthListener;
import com.evmeto.moduleauthlogin.auth.DYAuthTool;

public class DYMainClientAgent {
    private static final String MAIN_CLIENT_PACKAGE = "air.tv.douyu.android";
    private static final String MIN_MAIN_CLIENT_VERSION_NAME = "2.4.9";
    /**
     * Only the version code is compared; the version name appears only in the messages shown to
     * the user.
     */
    private static final int MIN_MAIN_CLIENT_VERSION_CODE = 10249000;

    private static final String SOCIAL_AUTH_ACTIVITY = "tv.douyu.view.activity.SocialAuthActivity";

    private static final String SDK_NAME_KEY = "sdk_name";
    private static final String BROADCAST_SDK_NAME = "broadcast";

    /**
     * Returns true only when the application exists, the package is installed and its version code
     * is at least the minimum. A missing client triggers an error callback, the download page and
     * a toast. A low version triggers an error callback and a toast.
     */
    public static boolean checkMainClient(DYAuthListener listener) {
        Application application = DouyuLiveSDK.getInstance().getApplication();
        if (application == null) return false;

        if (!DYAuthTool.isPackageInstalled(application, MAIN_CLIENT_PACKAGE)) {
            if (listener != null) {
                listener.onError(DYAuthConfig.ERROR_CLIENT_NOT_INSTALLED, "斗鱼客户端未安装");
            }
            DYAuthTool.openDownloadPage(application);
            Toast.makeText(application, "斗鱼客户端未安装", Toast.LENGTH_LONG).show();
            return false;
        } else if (DYAuthTool.getVersionCode(application, MAIN_CLIENT_PACKAGE) < MIN_MAIN_CLIENT_VERSION_CODE) {
            if (listener != null) {
                listener.onError(DYAuthConfig.ERROR_CLIENT_VERSION_LOW, "斗鱼客户端版本低于" + "v" + MIN_MAIN_CLIENT_VERSION_NAME);
            }
            Toast.makeText(application, "斗鱼客户端版本低于" + "v" + MIN_MAIN_CLIENT_VERSION_NAME, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Builds an explicit VIEW intent aimed at the client's social auth activity. Its extras carry
     * this app's package name, the SDK version (`Android SDK V1.0`) and the SDK name.
     */
    public static void launchSocialAuth(DYAuthListener listener) {
        Application application = DouyuLiveSDK.getInstance().getApplication();
        // Without an application, the listener is not notified at all.
        if (application == null) return;

        Intent intent = new Intent("android.intent.action.VIEW");
        Bundle bundle = new Bundle();
        bundle.putString(DYAuthConfig.KEY_PACKAGE_NAME, application.getPackageName());
        bundle.putString(DYAuthConfig.KEY_SDK_VERSION, DYAuthConfig.SDK_VERSION_PREFIX + "1.0");
        bundle.putString(SDK_NAME_KEY, BROADCAST_SDK_NAME);
        intent.putExtras(bundle);

        ComponentName componentName = new ComponentName(MAIN_CLIENT_PACKAGE, SOCIAL_AUTH_ACTIVITY);
        intent.setComponent(componentName);

        AuthLoginRequestActivity.launch(intent);

        // `onLaunched` fires as soon as the start is requested, not when the client confirms it.
        if (listener != null) {
            listener.onLaunched();
        }
    }
}
