/*
 * Coordinates one login at a time through a lazily created singleton that holds the current
 * listener. `login` stores the listener and starts the in-SDK login screen. `startAuth` with the
 * main client route checks the client and then launches social auth. `handleResult` receives the
 * relayed activity result and turns it into a success, error or cancel callback. It clears the
 * listener after each callback it delivers.
 */
package com.evmeto.moduleauthlogin.auth;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evmeto.livesdk.dot.OneKeyDotUtils;
import com.evmeto.livesdk.login.LoginContainerActivity;
import com.evmeto.moduleauthlogin.agent.DYAuthAgent;
import com.evmeto.moduleauthlogin.agent.DYMainClientAgent;

import java.util.HashMap;
import java.util.Map;

public class DYAuthAPI {
    private static final String TAG = DYAuthAPI.class.getSimpleName();
    private static DYAuthAPI api = null;
    private DYAuthListener listener;

    private DYAuthAPI() {
    }

    public static DYAuthAPI getInstance() {
        if (api == null) {
            api = new DYAuthAPI();
        }
        return api;
    }

    /**
     * The net effect is that the stored listener becomes the argument, so passing null leaves
     * none.
     */
    public void login(DYAuthListener listener) {
        if (this.listener != null) {
            this.listener = null;
        }
        if (listener != null) {
            this.listener = listener;
        }
        // `login` always takes the live SDK route, so it never reaches the main client from here.
        startAuth(DYAuthAgent.DY_LIVE_SDK);
    }

    public void startAuth(DYAuthAgent authMethod) {
        boolean flag = true;
        switch (authMethod) {
            // Any unlisted agent falls through to the main client check.
            default:
            case DY_MAIN_CLIENT:
                flag = DYMainClientAgent.checkMainClient(listener);
                break;
            case DY_LIVE_SDK:
                LoginContainerActivity.start();
                OneKeyDotUtils.reportEvent("150J003.3.1");
                // Clearing the flag skips `launchSocialAuth`, because this route finishes inside
                // the SDK's own login screen.
                flag = false;
                break;
        }
        if (flag) {
            DYMainClientAgent.launchSocialAuth(listener);
        }
    }

    /**
     * 供 Activity 的 onActivityResult 调用
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        Log.e("OKG:","api当中的同名方法onActivityResult。resultCode="+resultCode);
        // `onReturned` fires for every result code, before the outcome callback.
        if (null != listener) {
            Log.e("OKG:","获取 DYAuthListener");
            this.listener.onReturned();
        }
        // For example, 0x1000 reaches `onSuccess` and 0x1002 reaches `handleError`. Any other
        // code, including `RESULT_UNKNOWN` (0x1001) and the platform's cancel code 0, reaches
        // `onCancel`.
        switch (resultCode) {
            case DYAuthConfig.RESULT_SUCCESS:
                if (null != listener) {
                    Log.e("OKG:","获取 DYAuthListener");
                    listener.onSuccess(parseResult(data));
                    listener = null;
                }
                break;
            case DYAuthConfig.RESULT_ERROR:
                Log.e("OKG:","调用了handleError");
                handleError(data);
                break;
            default:
                if (listener != null) {
                    Log.e("OKG:","listener不为null，调用onCancel");
                    listener.onCancel();
                    listener = null;
                }
                break;
        }
    }

    /**
     * Returns an empty map when the intent or its social bundle is missing. Otherwise it holds one
     * `code` entry, whose value may be null.
     */
    private Map<String, String> parseResult(Intent data) {
        Bundle bundle;
        Map<String, String> map = new HashMap<>();
        if (null == data)
            return map;
        else if (null == (bundle = data.getBundleExtra(DYAuthConfig.BUNDLE_KEY_SOCIAL)))
            return map;

        map.put(DYAuthConfig.KEY_CODE, bundle.getString(DYAuthConfig.KEY_CODE));
        return map;
    }

    /**
     * If the intent, the bundle or the listener is missing, it logs and returns. In that case no
     * error callback is made and the listener stays set.
     */
    private void handleError(Intent data) {
        Bundle bundle;
        if (null == data) {
            Log.e(TAG, "intent is null in handleError");
            return;
        } else if (null == (bundle = data.getBundleExtra(DYAuthConfig.BUNDLE_KEY_SOCIAL))) {
            Log.e(TAG, "bundle is null in handleError");
            return;
        } else if (null == listener) {
            Log.e(TAG, "listenerRef is null in handleError");
            return;
        }

        // Missing keys fall back to the unknown-error code and a generic failure message.
        String code = bundle.getString(DYAuthConfig.BUNDLE_KEY_ERROR_CODE, DYAuthConfig.ERROR_UNKNOWN_CODE);
        String msg = bundle.getString(DYAuthConfig.BUNDLE_KEY_ERROR_MSG, "授权失败");

        // A recognised code replaces the bundle's message with a fixed one; for example, `-12349`
        // gives the network message. An unrecognised code keeps the bundle's message.
        if (code != null) {
            switch (code) {
                case DYAuthConfig.ERROR_NETWORK:
                case DYAuthConfig.ERROR_NETWORK_ALT:
                    msg = "网络异常 稍后请重新尝试";
                    break;
                case DYAuthConfig.ERROR_REQUEST_CANCELLED:
                    msg = "授权请求取消";
                    break;
                case DYAuthConfig.ERROR_APP_ID_EMPTY:
                    msg = "appid不能为空";
                    break;
                case DYAuthConfig.ERROR_SCOPE_FORMAT:
                    msg = "scope格式错误";
                    break;
                case DYAuthConfig.ERROR_SERVER:
                    msg = "后台服务异常";
                    break;
                case DYAuthConfig.ERROR_USER_INVALID:
                case DYAuthConfig.ERROR_USER_INVALID_ALT:
                    msg = "斗鱼用户信息已失效，请重新登陆斗鱼";
                    break;
            }
        }

        listener.onError(code, msg);
        listener = null;
    }
}
