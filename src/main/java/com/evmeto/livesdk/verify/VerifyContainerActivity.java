/*
 * Host activity for the identity verification flow. launch starts it from the SDK's application
 * context, onCreate opens VerifyContainerFragment as a dialog, and finish closes it without a
 * transition animation.
 */
package com.evmeto.livesdk.verify;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.utils.ActivityUtil;

public class VerifyContainerActivity extends Activity {

    public static void launch() {
        Application context = DouyuLiveSDK.getInstance().getApplication();
        // Nothing is launched while the SDK has no application set.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VerifyContainerActivity.class);
        ActivityUtil.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new VerifyContainerFragment().show(getFragmentManager(), "");
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations right after finish suppresses the exit transition.
        overridePendingTransition(0, 0);
    }
}
