/*
 * Runs one of two permission flows, chosen by the "permission_type" extra. Type 0 handles the
 * floating-window permission through a static PermissionInterpreter and reports to a static
 * ResultCallback; if request codes are given, it shows the open-permission dialog for the first
 * code instead. Type 1 requests runtime permissions through PermissionRequestBuilder and routes
 * the system result back through PermissionRequestRegistry to the handlers. That flow then posts a
 * PermissionEvent on EventBus tagged with the caller's hash code and saves per-permission results
 * in AppConfig. Delayed checks on settingsDialog decide whether a denial finishes the activity at
 * once or leaves the choice to that dialog.
 */
package com.netease.cc.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.event.PermissionEvent;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.common.ui.UiTools;
import com.netease.cc.permission.request.PermissionRequestBuilder;
import com.netease.cc.permission.request.core.PermissionCallback;
import com.netease.cc.permission.request.core.PermissionRequest;
import com.netease.cc.permission.request.core.PermissionRequestRegistry;
import com.netease.cc.permission.dispatch.PermissionHandler;
import com.netease.cc.permission.dispatch.PermissionResultHandler;
import com.netease.cc.permission.request.setting.SettingsPage;
import com.netease.cc.permission.interpreter.PermissionInterpreter;
import com.netease.cc.utils.PermissionErrorReporter;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;

import org.greenrobot.eventbus.EventBus;

public final class PermissionActivity extends FragmentActivity {

    /**
     * Stays -1 until handleIntent reads the extra. onActivityResult, onRequestPermissionsResult
     * and the settings dialog all branch on it.
     */
    private int                          permissionType = -1;
    /**
     * Copied into every PermissionEvent so listeners can match the result to their request. When
     * the intent has no hash, handleIntent finishes at once with a failed result.
     */
    private long                         reqHashCode    = -1;
    EffectDialog                         mainDialog;
    EffectDialog                         secondaryDialog;
    EffectDialog                         settingsDialog;
    String[]                             requestPermissions = null;
    int[]                                requestCodes       = null;
    /**
     * Static because an Intent cannot carry these objects: startWithCallback stores them before
     * starting the activity, and the new instance reads them. finishFloatWindowRequest clears
     * resultCallback after delivering.
     */
    private static PermissionInterpreter floatCallback;
    private static ResultCallback        resultCallback;
    /**
     * Set in onDenied of the multi-permission flow; the delayed custom-rationale task reads it to
     * finish instead of asking again.
     */
    private        boolean               denied;
    private        Handler               handler = new Handler();
    /**
     * Assigned in handleIntent and used as the context for hasPermission, the toast and error
     * reporting.
     */
    public         Context               activity;

    public interface Task {
        void onCancel();
    }

    public interface ResultCallback {
        void onResult(Boolean result);
    }

    /**
     * 检查全局权限
     *
     * @param requestCodes 需要请求的权限code
     * @param job          结果回调
     */
    public static void startWithCallback(Context context, int[] requestCodes, ResultCallback job, PermissionInterpreter callback) {
        // The request codes travel in the intent, while both callbacks are stored in static fields
        // before startActivity. Starting an activity from a non-Activity context requires
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("permission_type", 0);
        intent.putExtra("request_code", requestCodes);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        resultCallback = job;
        floatCallback = callback;
        context.startActivity(intent);
    }

    public static void startForPermissions(Context context, long hashCode, String[] permissions, int[] requestCodes) {
        // Below API 23 nothing starts and no PermissionEvent is posted, so callers get no event on
        // those versions. "permission_is_appstart" is false here, which sends handleIntent on to
        // the request dispatch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("req_hash_code", hashCode);
        intent.putExtra("permission_type", 1);
        intent.putExtra("permission_is_appstart", false);
        intent.putExtra("request_permissions", permissions);
        intent.putExtra("request_code", requestCodes);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 equals MATCH_PARENT, so the window fills the screen in both dimensions.
        getWindow().setLayout(-1, -1);
        handleIntent();
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so handleIntent reads the new extras rather than those that
        // first created the activity.
        setIntent(intent);
        handleIntent();
    }

    /**
     * In type 0, empty codes start the float-window request; otherwise the dialog for the first
     * code opens with no page intent. In type 1, a missing hash, empty or null arrays, or arrays
     * of different lengths finish with permitted false. Any other type finishes without an event.
     */
    private void handleIntent() {
        activity = this;
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        permissionType = intent.getIntExtra("permission_type", -1);
        switch (permissionType) {
            case 0:
                requestCodes = intent.getIntArrayExtra("request_code");
                if (requestCodes == null || requestCodes.length <= 0) {
                    requestFloatWindowPermission();
                } else {
                    showOpenPermissionDialog(requestCodes[0], null);
                }
                break;
            case 1:
                boolean isAppStart = intent.getBooleanExtra("permission_is_appstart", false);
                requestPermissions = intent.getStringArrayExtra("request_permissions");
                requestCodes = intent.getIntArrayExtra("request_code");
                reqHashCode = intent.getLongExtra("req_hash_code", -1);
                // With isAppStart true, handleRequestResult only dismisses dialogs and the
                // activity stays open; startForPermissions always sends false.
                if (reqHashCode == -1) {
                    finishWithResult(isAppStart);
                } else if (requestPermissions == null
                        || requestPermissions.length <= 0
                        || requestCodes == null
                        || requestCodes.length <= 0
                        || requestPermissions.length != requestCodes.length) {
                    finishWithResult(isAppStart);
                } else {
                    handleRequestResult(isAppStart, requestPermissions, requestCodes);
                }
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        dismissDialogs();
        // Calls clear on the shared registry, so a result arriving after destruction finds no
        // request in onRequestPermissionsResult.
        PermissionRequestRegistry.getInstance().clear();
    }

    private void dismissDialogs() {
        if (mainDialog != null) {
            mainDialog.dismiss();
            mainDialog = null;
        }
        if (secondaryDialog != null) {
            secondaryDialog.dismiss();
            secondaryDialog = null;
        }
        if (settingsDialog != null) {
            settingsDialog.dismiss();
            settingsDialog = null;
        }
    }

    private void handleRequestResult(boolean isAppStart, String[] permissions, int[] requestCodes) {
        // Closes dialogs left from an earlier intent before a new request starts.
        dismissDialogs();
        if (!isAppStart) {
            dispatchRequest(permissions, requestCodes);
        }
    }

    private void dispatchRequest(String[] permissions, int[] requestCodes) {
        // handleIntent has already checked that both arrays are non-empty and of equal length, so
        // index 0 exists here.
        if (permissions.length > 1) { // 多个权限
            requestMultiplePermissions(permissions, requestCodes);
        } else { // 单个权限
            requestSinglePermission(permissions[0], requestCodes[0]);
        }
    }

    //单个权限请求
    private void requestSinglePermission(@NonNull final String permission, final int requestCode) {

        PermissionRequestBuilder.with(this).permissions(new String[] {permission}).requestCodes(new int[] {requestCode}).callback(new PermissionCallback.ResultListener() {
            @Override
            public void onGranted(int requestCode) {//已允许手机权限
                // On grant, posts permitted true, marks every request code as a success, and
                // finishes.
                postPermissionEvent(false, true);
                saveApplyResults(true);
                finish();
                Log.d("PermissionActivity", "单个权限允许 code:" + requestCode, true);
            }

            @Override
            public void onRationale(int requestCode) {//拒绝手机权限
                Log.d("PermissionActivity", "单个权限Rationale code:" + requestCode, true);
            }

            @Override
            public void onDenied(int requestCode) {//不再提示手机权限
                // The check runs 200 ms later. If onPageIntent has created settingsDialog by then,
                // that dialog's buttons decide how the activity ends; otherwise it finishes with
                // permitted false.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (settingsDialog == null) {
                            finishWithResult(false);
                        }
                    }
                }, 200);

                Log.d("PermissionActivity", "单个权限禁止 code:" + requestCode, true);
            }
        }).enableSettingPage().pageIntentListener(new PermissionCallback.PageIntentListener() {
            @Override
            public void onPageIntent(int requestCode, Intent pageIntent) {
                showOpenPermissionDialog(requestCode, pageIntent);
                Log.d("PermissionActivity", "单个权限 pageIntent code:" + requestCode, false);
            }
        }).request();
    }

    private void requestMultiplePermissions(final String[] permissions, int[] requestCodes) {
        PermissionRequestBuilder.with(this).permissions(permissions).useCustomRationale().requestCodes(requestCodes).callback(new PermissionCallback.ResultListener() {
            @Override
            public void onGranted(int requestCode) {//已允许手机权限
                // Granted fires per request code, but the activity only finishes once every
                // permission in the array is granted, so a partial grant keeps it open.
                if (PermissionUtil.hasAllPermissions(PermissionActivity.this, permissions, false)) {
                    postPermissionEvent(false, true);
                    saveApplyResults(true);
                    finish();
                }
                Log.d("PermissionActivity", "多个权限允许 code:" + requestCode, true);
            }

            @Override
            public void onRationale(int requestCode) {//拒绝手机权限
                Log.d("PermissionActivity", "多个权限 rationale code:" + requestCode, true);
            }

            @Override
            public void onDenied(int requestCode) {//不再提示手机权限
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (settingsDialog == null) {
                            finishWithResult(false);
                        }
                    }
                }, 200);

                // Lets a pending custom-rationale task, once its 200 ms delay ends, finish the
                // activity rather than asking again.
                denied = true;
                Log.d("PermissionActivity", "多个权限禁止 code:" + requestCode, true);
            }
        }).rationaleCallback(new PermissionCallback.RationaleCallback() {

            @Override
            public void onCustomRationale(int requestCode) {
                // Maps codes 0 to 6 to permission names, in the same order as the AppConfig
                // branches in saveApplyResults. An unknown code leaves an empty string, and the
                // delayed task then requests nothing.
                String permission = "";
                switch (requestCode) {
                    case 0:
                        permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                        break;
                    case 1:
                        permission = "android.permission.ACCESS_FINE_LOCATION";
                        break;
                    case 2:
                        permission = "android.permission.READ_PHONE_STATE";
                        break;
                    case 3:
                        permission = "android.permission.CAMERA";
                        break;
                    case 4:
                        permission = "android.permission.RECORD_AUDIO";
                        break;
                    case 5:
                        permission = "android.permission.WRITE_CALENDAR";
                        break;
                    case 6:
                        permission = "android.permission.READ_CALENDAR";
                        break;
                    default:
                        break;
                }
                final String finalPermission = permission;
                // After 200 ms, with no settings dialog and no denial, requests this permission
                // again under the same request code. The result comes back through
                // onRequestPermissionsResult and is matched by that code.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (settingsDialog == null) {
                            if (denied) {
                                finishWithResult(false);
                            } else {
                                if (StringUtil.isValid(finalPermission)) {
                                    PermissionRequestBuilder.with(PermissionActivity.this).requestDirectly().permissions(new String[] {finalPermission}).requestCodes(new int[] {requestCode}).request();
                                }
                            }
                        }
                    }
                }, 200);

                Log.d("PermissionActivity", "多个权限 customRationale code:" + requestCode, false);
            }
        }).enableSettingPage().pageIntentListener(new PermissionCallback.PageIntentListener() {
            @Override
            public void onPageIntent(int requestCode, Intent pageIntent) {
                showOpenPermissionDialog(requestCode, pageIntent);
                Log.d("PermissionActivity", "多个权限 pageIntent code:" + requestCode, false);
            }
        }).request();
    }

    private void finishWithResult(boolean isAppStart) {
        // Posts permitted false, records failure for each request code, and finishes.
        postPermissionEvent(isAppStart, false);
        saveApplyResults(false);
        finish();
    }

    /**
     * Calendar write (code 5) and read (code 6) are tracked separately, and the calendar result is
     * saved only once both have been seen. Example: for codes [5, 6], code 5 sets the write flag
     * but read is false, so nothing is saved; code 6 sets the read flag, both are true, and the
     * result is saved.
     */
    boolean calendarWriteReady = false;
    boolean calendarReadReady  = false;

    private void saveApplyResults(boolean result) {
        // Returns without saving when the arrays are null or of different lengths; a type 0 intent
        // never fills requestPermissions.
        if (requestPermissions == null
                || requestCodes == null
                || requestPermissions.length != requestCodes.length
                ) {
            return;
        }

        for (int requestCode : requestCodes) {
            switch (requestCode) {
                case 0:
                    AppConfig.setStoragePermissionsApplySuccess(result);
                    break;
                case 1:
                    AppConfig.setLocationPermissionsApplySuccess(result);
                    break;
                case 2:
                    AppConfig.setPhoneStatePermissionsApplySuccess(result);
                    break;
                case 3:
                    AppConfig.setCameraPermissionsApplySuccess(result);
                    break;
                case 4:
                    AppConfig.setMicPermissionsApplySuccess(result);
                    break;
                case 5:
                    calendarWriteReady = true;
                    if (calendarWriteReady && calendarReadReady) {
                        AppConfig.setCalendarPermissionsApplySuccess(result);
                    }
                    break;
                case 6:
                    calendarReadReady = true;
                    if (calendarWriteReady && calendarReadReady) {
                        AppConfig.setCalendarPermissionsApplySuccess(result);
                    }
                    break;
            }
        }
    }

    /**
     * Creating settingsDialog here is what the delayed denial checks look for. The label comes
     * from R.array.array_permission at index requestCode, so request codes act as positions in
     * that array.
     */
    private void showOpenPermissionDialog(final int requestCode, final Intent pageIntent) {
        if (settingsDialog == null) {
            settingsDialog = new EffectDialog(this);
        }
        String permissions[] = AppResHelper.getStringArray(R.array.array_permission);
        String permission = "";
        if (permissions != null) {
            permission = permissions[requestCode];
        }
        UiTools.showNiftyDialog(settingsDialog, AppResHelper.getString(R.string.ccrlsdk_text_open_permission),
                AppResHelper.getString(
                        R.string.ccrlsdk_tips_6_0_not_requisite_permission_no_rationale,
                        permission),
                AppResHelper.getString(R.string.ccrlsdk_btn_permission_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(false);
                    }
                }, AppResHelper.getString(R.string.ccrlsdk_btn_to_open_permission),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a page intent, it opens that page; without one, it opens
                        // SettingsPage only in type 0. Either way the activity finishes without
                        // posting an event or saving results.
                        if (pageIntent != null) {
                            startActivity(pageIntent);
                        } else {
                            if (permissionType == 0) {
                                Intent intent = SettingsPage.createIntent(PermissionActivity.this);
                                startActivity(intent);
                            }
                        }
                        finish();
                    }
                });
        // Back presses and outside touches cannot close the dialog, so one of the two buttons must
        // end the flow.
        settingsDialog.setCancelable(false);
        settingsDialog.setCanceledOnTouchOutside(false);
    }

    private void postPermissionEvent(boolean isAppStart, boolean isPermited) {
        PermissionEvent event = new PermissionEvent();
        // reqHashCode stays -1 in the type 0 flow unless a type 1 intent set it on this instance.
        event.reqHashCode = reqHashCode;
        event.appStart = isAppStart;
        event.permitted = isPermited;
        EventBus.getDefault().post(event);
    }

    /**
     * 开始请求悬浮窗权限
     */
    private void requestFloatWindowPermission() {

        // The outcome arrives later through onActivityResult or onRequestPermissionsResult, and
        // both call finishFloatWindowRequest while permissionType is 0. Cause codes: 1 means no
        // activity found, 2 an illegal state, 3 any other exception, and 4 no interpreter. The
        // general Exception is caught after the specific ones.
        if (floatCallback != null) {
            try {
                floatCallback.applyPermission((Object) this);
            } catch (ActivityNotFoundException e) {
                reportFloatWindowError(e, 1);
            } catch (IllegalStateException e) {
                reportFloatWindowError(e, 2);
            } catch (Exception e) {
                reportFloatWindowError(e, 3);
            }
        } else {
            reportFloatWindowError(null, 4);
        }
    }

    /**
     * Asks the interpreter for the current permission state instead of trusting a result code,
     * then drops the callback so it is not called again. It also records in AppConfig that the
     * check was done.
     */
    private void finishFloatWindowRequest() {
        if (resultCallback != null && floatCallback != null) {
            resultCallback.onResult(floatCallback.hasPermission(activity));
        }
        resultCallback = null;
        AppConfig.setHasCheckFloatWindowPermission(true);
        finish();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are ignored, so any activity result during type 0 ends the
        // float-window flow.
        if (permissionType == 0) {
            finishFloatWindowRequest();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (permissionType) {
            case 0:
                finishFloatWindowRequest();
                break;
            case 1:
                // Looks up the request by a key built from this activity and requestCode; when
                // none is found, the result is ignored. Only grantResults[0] decides the outcome.
                // Multiple-permission grants go through PermissionResultHandler and single ones
                // through PermissionHandler, and requests with a custom rationale use the custom
                // variants.
                PermissionRequest request = (PermissionRequest) PermissionRequestRegistry.getInstance()
                        .get(PermissionRequestRegistry.RequestKeyFactory.createKey(this, requestCode));
                if (request != null) {
                    if (request.getCustomRationale() != null) {
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (request.isMultiple()) {
                                PermissionResultHandler.dispatchCustomGranted(request);
                            } else {
                                PermissionHandler.onCustomGranted(request);
                            }
                        } else {
                            PermissionHandler.onCustomDenied(request);
                        }
                    } else {
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (request.isMultiple()) {
                                PermissionResultHandler.dispatchGranted(request);
                            } else {
                                PermissionHandler.onGranted(request);
                            }
                        } else {
                            PermissionHandler.onDenied(request);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 上报错误
     */
    private void reportFloatWindowError(Exception e, int cause) {

        // With a null exception, meaning no interpreter, this default detail is reported.
        // Otherwise the exception message replaces it.
        String detailMsg = "PermissionActivity:PermissionRomInterpreterImpl is null";

        if (e != null) {
            CLog.e("PermissionActivity", e.toString());
            Log.e("PermissionUtil", "deviceName=" + DeviceInfo.getManufacturerAndModel() + "deviceVersion=" + DeviceInfo
                    .getSdkInt() + "\nexceptionMessage=" + e.getMessage(), true);

            detailMsg = e.getMessage();
        }
        ToastUtil.showToast(activity, "请去系统设置中打开悬浮窗权限以获得良好的用户体验", Toast.LENGTH_LONG);
        PermissionErrorReporter.report(activity, cause, detailMsg, DeviceInfo.getManufacturerAndModel(), DeviceInfo.getSdkInt());
        // Even after an error, the callback receives the interpreter's current permission state,
        // and the check is marked done before finishing.
        if (resultCallback != null && floatCallback != null) {
            resultCallback.onResult(floatCallback.hasPermission(activity));
        }
        AppConfig.setHasCheckFloatWindowPermission(true);
        finish();
    }

}
