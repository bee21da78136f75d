/*
 * Acts as a relay screen that owns one auth request. `launch` wraps a target intent as an extra
 * and starts this activity from the application context. `onCreate` unwraps that intent and starts
 * it for a result. `onActivityResult` forwards a result with the matching request code to the
 * `DYAuthAPI` singleton and then closes the screen.
 */
package com.evmeto.moduleauthlogin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.utils.ActivityUtil;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.moduleauthlogin.auth.DYAuthAPI;

import java.util.Arrays;

public class AuthLoginRequestActivity extends Activity {
    public static final String EXTRA_AUTH_LOGIN_INTENT = "key_auth_login_intent";

    /**
     * Does nothing when the SDK has no application, so no request is started and no callback
     * follows.
     */
    public static void launch(Intent intent) {
        Application application = DouyuLiveSDK.getInstance().getApplication();
        if (application == null) return;

        final Intent mainClientIntent = new Intent(application, AuthLoginRequestActivity.class);
        // The target intent travels as a Parcelable extra and is read back under the same key in
        // `onCreate`.
        mainClientIntent.putExtra(EXTRA_AUTH_LOGIN_INTENT, intent);
        ActivityUtil.startActivity(application, mainClientIntent);
    }

    public static final int REQUEST_CODE = 257;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.error("[AuthLoginRequestActivity] onCreate");

        Intent intent = getIntent().getParcelableExtra(EXTRA_AUTH_LOGIN_INTENT);
        LogUtil.error("[AuthLoginRequestActivity] authLoginIntent = " + intent);
        // The request is started only on first creation, so a recreated activity does not send a
        // second request.
        if (savedInstanceState == null) {
            this.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.error("[AuthLoginRequestActivity] onActivityResult: " + Arrays.asList(requestCode, resultCode, data));
        // Results with any other request code are ignored, but the activity still finishes.
        if (requestCode == REQUEST_CODE) {
            DYAuthAPI.getInstance().handleResult(requestCode, resultCode, data);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations closes the screen without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.error("[AuthLoginRequestActivity] onDestroy");
    }
}
