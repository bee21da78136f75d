/*
 * Hosts the login dialog so it can be opened from anywhere with the SDK's application context; it
 * shows LoginContainerFragment once and turns off the closing animation.
 */
package com.evmeto.livesdk.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.utils.ActivityUtil;

public class LoginContainerActivity extends Activity {

    public static void start() {
        Application context = DouyuLiveSDK.getInstance().getApplication();
        // Without an application nothing starts and no error is raised.
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, LoginContainerActivity.class);
        ActivityUtil.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the restored fragment manager already holds the dialog, so it is shown
        // only on first creation.
        if (savedInstanceState == null) {
            new LoginContainerFragment().show(getFragmentManager(), "");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so closing plays no transition.
        overridePendingTransition(0, 0);
    }
}
