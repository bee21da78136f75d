/*
 * Asks for overlay permission through a dialog that leads to the system settings screen, and runs
 * a stored Runnable if the permission is present on return. start stores the Runnable as a static
 * weak reference and launches this Activity. onCreate finishes immediately when the permission
 * already exists, without running the Runnable; otherwise it shows the dialog. The settings result
 * arrives in onActivityResult, which rechecks, runs the callback or shows a toast, and finishes.
 * finish dismisses the dialog, clears the reference and suppresses the transition.
 */
package com.evmeto.livesdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.utils.ActivityUtil;
import com.evmeto.livesdk.utils.LogUtil;

import java.lang.ref.WeakReference;

public class ApplyFloatPermissionActivity extends Activity {

    private AlertDialog dialog;

    /**
     * Matched in onActivityResult; a result with any other code skips the callback but still
     * finishes the Activity.
     */
    private static final int REQUEST_CODE_OVERLAY = 4098;

    private static WeakReference<Runnable> pendingCallback;

    public static void start(Context context, Runnable runnable) {

        if (context == null) {
            return;
        }

        pendingCallback = new WeakReference<>(runnable);

        Intent intent = new Intent(context, ApplyFloatPermissionActivity.class);

        ActivityUtil.startActivity(context, intent);

    }

    public static boolean hasOverlayPermission(Context context) {
        // Below API 23 (Android 6.0) there is no runtime overlay check, so the method returns
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return  Settings.canDrawOverlays(context);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("[ApplyProjectionRequestActivity] onCreate");

        // The caller's Runnable is not run on this path, even though the permission is present.
        if (hasOverlayPermission(this)) {
            finish();
        } else {
            dialog = new AlertDialog.Builder(this, R.style.AlertDialogV7)
                    .setMessage("悬浮窗权限未开启")
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                // The package: URI opens the settings page for this app in
                                // particular; if no Activity handles the action, the catch
                                // finishes without running the callback.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, REQUEST_CODE_OVERLAY);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                finish();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).create();

            // Touching outside does not dismiss the dialog; the Cancel button finishes the
            // Activity.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_OVERLAY) {
            // resultCode is not consulted; the permission is rechecked directly, because this
            // settings screen is judged by state rather than by its result.
            if (hasOverlayPermission(this)) {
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
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Dismissed here so the dialog does not outlive the finishing Activity.
        if (dialog != null) {
            dialog.dismiss();
        }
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
