/*
 * Runs a screen-capture permission Intent supplied by the caller from a separate Activity, and
 * reports the raw result through an OnActivityResult callback. start needs the application from
 * the SDK singleton, stores the callback weakly in a static field, and passes the capture Intent
 * as a parcelable extra. onCreate launches that Intent for a result, or finishes when it is
 * absent. onActivityResult forwards requestCode, resultCode and data unfiltered, then finishes,
 * and finish clears and nulls the callback.
 */
package com.evmeto.livesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evmeto.livesdk.utils.ActivityUtil;
import com.evmeto.livesdk.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class ApplyProjectionPermissionActivity extends Activity {

    /**
     * Key under which start stores the capture Intent and onCreate reads it back.
     */
    public static final String EXTRA_SCREEN_CAPTURE_INTENT = "key_screen_capture_intent";

    public static final int REQUEST_CODE_PROJECTION = 2371;

    private static WeakReference<OnActivityResult> pendingResult;

    public interface OnActivityResult {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    public static void start(Intent intent, OnActivityResult callback) {

        Application application = DouyuLiveSDK.getInstance().getApplication();

        // Without an application there is no context to launch from, so the callback is neither
        // stored nor called.
        if (application == null) {
            return;
        }

        pendingResult = new WeakReference<>(callback);

        Intent activityIntent = new Intent(application, ApplyProjectionPermissionActivity.class);

        // 这这个intent可以启动MediaProjection权限申请
        activityIntent.putExtra(EXTRA_SCREEN_CAPTURE_INTENT, intent);

        ActivityUtil.startActivity(application, activityIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("[ApplyProjectionRequestActivity] onCreate");

        Intent screenCaptureIntent = getIntent().getParcelableExtra(EXTRA_SCREEN_CAPTURE_INTENT);
        LogUtil.debug("[ApplyProjectionRequestActivity] screenCaptureIntent = " + screenCaptureIntent);

        if (screenCaptureIntent != null) {
            startActivityForResult(screenCaptureIntent, REQUEST_CODE_PROJECTION);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug("[ApplyProjectionRequestActivity] onActivityResult: " + Arrays.asList(requestCode, resultCode, data));

        // Every result is forwarded, including cancelled ones and any request code, so the
        // receiver has to decide from requestCode and resultCode.
        if (pendingResult != null) {
            OnActivityResult result = pendingResult.get();
            if (result != null) {
                result.onResult(requestCode, resultCode, data);
            }
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        // Clearing and nulling the field means the callback fires at most once per start, even if
        // finish runs again.
        if (pendingResult != null) {
            pendingResult.clear();
            pendingResult = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug("[ApplyProjectionRequestActivity] onDestroy");
    }

}
