/*
 * Checks Android permissions for the SDK in two ways: runtime grants through ContextCompat on
 * Android 6.0 and later, and AppOpsManager reached by reflection on older systems.
 * requestWriteSettingPermission asks a RomInterpreterManager whether the write-setting permission
 * is held. When it is not, it shows an EffectDialog whose confirm button passes the callback and
 * that same manager to PermissionActivity.startWithCallback. hasAllPermissions and
 * hasMicPermission both go through getDeniedPermissions, which falls back to checkOpPermission
 * below Android 6.0. The only shared state is lastShowTime, which throttles the dialog across
 * calls.
 */
package com.netease.cc.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.cc.common.ui.UiTools;
import com.netease.cc.permission.checker.RomInterpreterManager;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionUtil {

    /**
     * Set on every call that finds the permission missing, whether or not the dialog was shown. So
     * calls arriving 300 ms apart keep the dialog suppressed after the first one, because each gap
     * stays under 500 ms.
     */
    private static long lastShowTime = 0;

    /**
     * 检测是否有 WRITE_SETTING 权限，如果权限不足，弹窗提示用户前往开启。
     *
     * @param context
     * @param message  提示文案
     * @param cancelText  取消按钮文案
     * @param callback 检测结果回调，true 代表有权限。
     * @param task 任务。
     * @return 是否有权限
     */
    public static boolean requestWriteSettingPermission(final Context context, String message,
                                                        String cancelText, final PermissionActivity.ResultCallback callback,
                                                        final PermissionActivity.Task task) {
        try {
            // A finishing or destroyed Activity cannot host a dialog, so the task's onCancel fallback
            // runs and the call reports no permission.
            if (context instanceof Activity){
                Activity act = (Activity) context;
                if (act.isFinishing() || act.isDestroyed()){
                    task.onCancel();
                    return false;
                }
            }

            final RomInterpreterManager interpreterManager = new RomInterpreterManager();
            // The check uses the application context rather than the passed context, so only the
            // dialog and PermissionActivity depend on the caller's context.
            if (!interpreterManager.hasPermission(AppContextHolder.getApplication())) {
                Long thisShowTime = System.currentTimeMillis();
                // 500ms 内不重复弹窗
                if (thisShowTime - lastShowTime > 500) {
                    final EffectDialog dialog = new EffectDialog(context);

                    View.OnClickListener cancel = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (task != null) {
                                task.onCancel();
                            }
                            dialog.dismiss();
                        }
                    };

                    View.OnClickListener ok = new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Confirming hands off to PermissionActivity with the same interpreter
                            // manager that found the permission missing, so any later result for
                            // the callback comes from there, not from this method.
                            PermissionActivity.startWithCallback(context, null, callback, interpreterManager);
                            dialog.dismiss();
                        }
                    };

                    View view = LayoutInflater.from(context).inflate(R.layout.ccrlsdk_view_dialog_for_floatwindow, null);

                    TextView titleTextView = (TextView) view.findViewById(R.id.text_dialog_title);
                    TextView messageTextView = (TextView) view.findViewById(R.id.text_dialog_messages);

                    titleTextView.setText("提示");
                    messageTextView.setText(message);
                    messageTextView.setVisibility(View.VISIBLE);


                    UiTools.showCustomViewDialog(dialog, view, cancelText, cancel, "去开启", ok);
                }
                lastShowTime = thisShowTime;

                // Returns false whether or not the dialog appeared.
                return false;
            }
        } catch (Throwable e) {
            // Any failure while building or showing the dialog is logged and treated as no
            // permission, and neither the callback nor the task is invoked.
            Log.e("PermissionUtil", "checkWriteSettingPermission", e, false);
            return false;
        }
        // Reached only when the permission is already held, so the callback fires synchronously
        // before the method returns true.
        callback.onResult(true);
        return true;
    }

    public static boolean hasWriteSettingPermission(Context context) {
        // Unlike requestWriteSettingPermission, this checks with the given context and shows no
        // UI.
        RomInterpreterManager interpreterManager = new RomInterpreterManager();
        return interpreterManager.hasPermission(context);
    }

    /**
     * 使用AppOpsManager类来检查是否有悬浮窗权限
     *
     * @return true if we can draw outside of other app windows,
     * otherwise false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isWriteSettingAllowed(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager systemService = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int currentMode = AppOpsManager.MODE_ERRORED;
            try {
                // checkOp is invoked by reflection with the fixed op code 24 and the calling uid.
                // Any failure, including a result that cannot be cast to int, returns false
                // instead of throwing.
                Object invoke = AppOpsManager.class
                        .getDeclaredMethod("checkOp", int.class, int.class, String.class)
                        .invoke(systemService, 24, Binder.getCallingUid(), context.getPackageName());
                currentMode = (int) invoke;
            } catch (Throwable e) {
                Log.e("PermissionUtil", "反射调取AppOpsManager失败", false);
                return false;
            }

            // Only MODE_ALLOWED counts, so MODE_IGNORED, MODE_ERRORED and any other mode give
            // false.
            return currentMode == AppOpsManager.MODE_ALLOWED;
        } else {
            Log.e("PermissionUtil", "Below API 19 cannot invoke!", false);
        }
        return false;
    }


    /**
     * 反射系统函数，判断是否有权限
     * @param context
     * @param permission 权限名
     * @param ret true 时仅 MODE_ALLOWED 视为有权限，否则非 MODE_IGNORED 即视为有权限
     * @return 是否有权限
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkOpPermission(final Context context, String permission, boolean ret) {
        // Starts as granted, so an old API level, an invalid permission name, a name absent from
        // sOpPerms, or a reflection failure all report the permission as held.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && StringUtil.isValid(permission)) {

            try {
                Field field = AppOpsManager.class.getDeclaredField("sOpPerms");
                field.setAccessible(true);
                // The array index of each entry in sOpPerms is used as its op code for checkOp.
                String[] opPerms = (String[]) field.get(AppOpsManager.class);

                // op follows the loop index, so if the permission matches the fourth entry,
                // checkOp is called with op 3.
                int op = 0;
                for (String p : opPerms) {
                    if (permission.equals(p)) {

                        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                        Object invoke = AppOpsManager.class
                                .getDeclaredMethod("checkOp", int.class, int.class, String.class)
                                .invoke(appOpsManager, op, Binder.getCallingUid(), context.getPackageName());
                        if (ret) {
                            result = (int) invoke == AppOpsManager.MODE_ALLOWED;
                        } else {
                            result = AppOpsManager.MODE_IGNORED != (int) invoke;
                        }


                        // Stops at the first match, so a permission listed more than once uses its
                        // lowest index.
                        break;
                    }
                    op++;
                }
            } catch (Exception e) {
                Log.e("PermissionUtil", "反射调取AppOpsManager失败", false);
            }
        }
        return result;
    }

    public static boolean hasAllPermissions(Context context, String[] permissions, boolean ret) {
        // A null or empty array yields no denied permissions, so this returns true.
        return getDeniedPermissions(context, permissions, ret).length <= 0;
    }

    /**
     * 检查是否有录音权限
     *
     * @param context
     * @return 是否有录音权限
     */
    public static boolean hasMicPermission(Context context) {
        // ret is true, so below Android 6.0 only MODE_ALLOWED counts as granted.
        boolean ctsVerifyPass = hasAllPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO}, true);
        if (ctsVerifyPass) {
            // Even when RECORD_AUDIO is granted, the answer comes from a recording test: the mic
            // must not be held by another app.
            boolean interpret = !MicOccupancyChecker.isOccupied();

            CLog.i("checkMicPermission", "有权限，是否能录音:" + interpret);
            return interpret;
        }
        // Here ctsVerifyPass is false, so a denied RECORD_AUDIO returns false without the
        // occupancy test.
        return ctsVerifyPass;
    }


    /**
     * @param permissions 待检查的权限
     * @return 那些权限还没有获得授权。
     */
    private static String[] getDeniedPermissions(final Context context, final String[] permissions, boolean ret) {
        if (permissions == null || permissions.length == 0) {
            return new String[0];
        }

        List<String> permissionList = new ArrayList<String>();
        // Copied into an ArrayList because the list view from Arrays.asList does not support
        // remove.
        permissionList.addAll(Arrays.asList(permissions));

        boolean isMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        // Walks backwards so that removing index i never shifts an entry not yet visited. For
        // example, with [A, B] both granted, B is removed at i=1 and then A at i=0, leaving an
        // empty list.
        for (int i = permissionList.size() - 1; i >= 0; i--) {
            boolean permissionState = true;
            // [注意] Android 6.0 以下系统，尝试使用 AppOps 判断权限。

            if (isMarshmallow) {
                permissionState = (ContextCompat.checkSelfPermission(context, permissionList.get(i)) == PackageManager.PERMISSION_GRANTED);
                CLog.i("getPermissionsState", "isPermissionGranted:" + permissionState);
            } else {
                try {
                    // Any throwable here is swallowed and permissionState stays true, so the
                    // permission counts as granted.
                    permissionState = checkOpPermission(context, permissionList.get(i), ret);
                } catch (Throwable e) {
                }

            }
            if (permissionState) {
                permissionList.remove(i);
            }
        }

        // The denied permissions left in the list are copied out in their original order.
        String[] des = new String[permissionList.size()];
        for (int i = 0; i < permissionList.size(); i++) {
            des[i] = permissionList.get(i);
        }
        return des;
    }
}
