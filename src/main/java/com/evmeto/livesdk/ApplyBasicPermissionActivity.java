/*
 * Requests the runtime permissions in PERMISSIONS from a separate Activity and runs a stored
 * Runnable only if all of them end up granted. start stores the Runnable as a static weak
 * reference and launches the Activity. onCreate asks for the permissions, or finishes at once
 * without running the Runnable when none is missing. onRequestPermissionsResult rechecks every
 * permission, then runs the callback or shows a toast before finishing. finish clears the
 * reference and turns off the transition animation.
 */
package com.evmeto.livesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evmeto.livesdk.utils.ActivityUtil;
import com.evmeto.livesdk.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplyBasicPermissionActivity extends Activity {

    public static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS};

    public static final int REQUEST_CODE = 1000;

    /**
     * Static and weak: only one callback is pending at a time, a later start replaces it, and a
     * Runnable the caller holds no strong reference to may be collected and never run.
     */
    private static WeakReference<Runnable> pendingCallback;

    public static void start(Context context, Runnable runnable) {

        if (context == null) {
            return;
        }

        pendingCallback = new WeakReference<>(runnable);

        Intent intent = new Intent(context, ApplyBasicPermissionActivity.class);

        ActivityUtil.startActivity(context, intent);

    }

    // 存在未授予的权限时返回true
    public static boolean hasMissingPermission(Context context) {
        // Stops at the first permission not granted; for example, with audio granted but storage
        // denied it returns true on the second entry.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("[ApplyProjectionRequestActivity] onCreate");

        List<String> permissionList = new ArrayList<>();
        for (String permission: PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        LogUtil.debug("[ApplyProjectionRequestActivity] permissionList = " + permissionList);

        // permissionList only decides whether to ask; the request passes the whole PERMISSIONS
        // array, and the outcome is judged afterwards by hasMissingPermission.
        if (!permissionList.isEmpty()) {
            // 获取权限
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.debug("[ApplyProjectionRequestActivity] onRequestPermissionsResult " + Arrays.asList(requestCode, permissions, grantResults));

        if (requestCode == REQUEST_CODE) {
            // Rechecks through ContextCompat instead of reading grantResults, so the callback runs
            // only when every listed permission is granted.
            if (!hasMissingPermission(this)) {
                // 权限开启
                if (pendingCallback != null) {
                    Runnable runnable = pendingCallback.get();
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "请在设置页中开启相关权限", Toast.LENGTH_LONG).show();
            }
        }
        // Finishes for any request code, not only REQUEST_CODE.
        finish();
    }

    /**
     * Clearing the reference here means a stored callback can run at most once per start;
     * overridePendingTransition(0, 0) removes the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        if (pendingCallback != null) {
            pendingCallback.clear();
        }
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug("[ApplyProjectionRequestActivity] onDestroy");
    }
}
