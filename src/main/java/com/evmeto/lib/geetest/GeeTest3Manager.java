package com.evmeto.lib.geetest;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.geetest.bean.ConsumeVerifyInfoBean;
import com.evmeto.lib.geetest.bean.GeeTest3SecondValidateBean;
import com.evmeto.lib.geetest.bean.GeeTest3ValidateBean;
import com.evmeto.lib.geetest.bean.GeeTestInfoBean;
import com.evmeto.lib.geetest.bean.NicknameVerifyInfoBean;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.geetest.sdk.GT3GeetestUtils;
import com.orhanobut.logger.MasterLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;

/**
 * Wraps the captcha SDK dialog and reports the outcome through GeeTest3Delegate. Every start
 * method needs a non-null Context and non-empty challenge, gt and success values.
 */
public class GeeTest3Manager {

    private static final String TAG = "geetest3";

    private static final String validateURL = "";

    private static final String captchaURL = "";

    private static final int GT3_TIME_OUT = 15000;

    private Context mContext;
    private GT3GeetestUtils gt3GeetestUtils;
    private GeeTest3Delegate mDelegate;
    private Handler mHandler;
    private boolean isValidateLoading = false;
    private Subscription resultSubscription;
    private Subscription realtimeSubscription;
    private GeeTestApi geeTestApi;

    /**
     * 极验3指定场景type(对应固定的场景ID)
     */
    public static final String TYPE_GT3_OP_BOX = "21";  //开宝箱场景

    public GeeTest3Manager(Context context) {
        this.mContext = context;
        // Main-thread handler; failure callbacks from the SDK listener are posted through it to
        // the delegate.
        mHandler = new Handler(Looper.getMainLooper());
        gt3GeetestUtils = new GT3GeetestUtils(context);
        // 绑定监听
        gt3GeetestUtils.setGtListener(new GT3ListenerImpl());
        // 设置超时
        gt3GeetestUtils.settimeout(GT3_TIME_OUT);
        /**
         * 不允许点击空白区域关闭
         */
        gt3GeetestUtils.setDialogTouch(false);
        gt3GeetestUtils.getISonto();
    }

    public void setGeeTest3Delegate(GeeTest3Delegate delegate) {
        this.mDelegate = delegate;
    }

    public void destroy() {
        MasterLog.i(TAG, "");
        /**
         * sdk使用完之后最后调用这个方法，注销对应资源
         */
        if (resultSubscription != null && !resultSubscription.isUnsubscribed())
            resultSubscription.unsubscribe();
        if (realtimeSubscription != null && !realtimeSubscription.isUnsubscribed())
            realtimeSubscription.unsubscribe();
        dismiss();
    }

    public void stopGeeTest(boolean isUserStop) {
        MasterLog.e(TAG, "stopGeeTest = " + isUserStop);
        // Only a validate request still in flight is unsubscribed. startGeetest sets
        // isValidateLoading and onCompleted clears it.
        if (isValidateLoading && resultSubscription != null && !resultSubscription.isUnsubscribed())
            resultSubscription.unsubscribe();
        // A user stop reports onFail(false); otherwise the delegate is not told.
        if (isUserStop && mDelegate != null) {
            mDelegate.onFail(false);
        }
        gt3GeetestUtils.cancelAllTask();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Only landscape and portrait trigger a relayout; other orientation values are ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (gt3GeetestUtils != null) {
                gt3GeetestUtils.changeDialogLayout();
            }
        }
    }

    public void dismiss() {
        if (gt3GeetestUtils != null) {
            gt3GeetestUtils.gt3TestFinish();
        }
    }

    public class GT3ListenerImpl implements GT3GeetestUtils.GT3Listener {

        /**
         * 验证加载完成
         */
        @Override
        public void gt3DialogReady() {
            MasterLog.i(TAG, "");
        }


        /**
         * 第一个url接口返回的数据
         */
        @Override
        public void gt3FirstResult(JSONObject jsonObject) {
            MasterLog.i(TAG, "jsonObject = " + (jsonObject == null ? "" : jsonObject.toString()));
        }


        @Override
        public Map<String, String> gt3SecondResult() {
            MasterLog.i(TAG, "");
            return null;
        }

        /**
         * 使用自定义api2
         */
        @Override
        public boolean gtSetIsCustom() {
            boolean isCustom = true;
            MasterLog.i(TAG, "isCustom = " + isCustom);
            return isCustom;
        }

        @Override
        public void gt3GetDialogResult(boolean status, String result) {

            MasterLog.i(TAG, " b = " + status + ", result = " + result);
            // A false status does nothing here: no dismiss and no delegate call.
            if (status) {
                GeeTest3SecondValidateBean bean = JSON.parseObject(result, GeeTest3SecondValidateBean.class);
                // Success needs challenge, seccode and validate all non-empty. onSuccess runs on
                // the calling thread, while onFail is posted to the main thread.
                if (bean != null && !TextUtils.isEmpty(bean.getChallenge()) && !TextUtils.isEmpty(bean.getSeccode())
                        && !TextUtils.isEmpty(bean.getValidate()) && mDelegate != null) {
                    mDelegate.onSuccess(bean);
                } else if (mDelegate != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The delegate is checked again because it may be cleared before the
                            // post runs.
                            if (mDelegate != null) {
                                mDelegate.onFail(false);
                            }
                        }
                    });
                }
                // Reached on both success and failure whenever status is true.
                dismiss();
            }
        }

        @Override
        public void gt3GetDialogResult(String result) {
            MasterLog.i(TAG, " result = " + result);
        }

        @Override
        public void gt3DialogOnError(String error) {
            MasterLog.i(TAG, "result = " + error);
            // With no delegate set, the error is only logged, and the SDK is neither cancelled nor
            // dismissed.
            if (mDelegate != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Tasks are cancelled and the dialog closed before onFail(true). True is
                        // passed only on this SDK-error path; every other failure passes false.
                        gt3GeetestUtils.cancelAllTask();
                        dismiss();

                        if (mDelegate != null) {
                            mDelegate.onFail(true);
                        }
                    }
                });
            }
        }

        @Override
        public void gt3CloseDialog(int num) {
            MasterLog.i(TAG, "" + num);
            // Closing and cancelling the dialog both report onCancel.
            if (mDelegate != null)
                mDelegate.onCancel();
        }

        /**
         * 取消验证码回调事件
         */
        @Override
        public void gt3CancelDialog() {
            MasterLog.i(TAG, "");
            if (mDelegate != null)
                mDelegate.onCancel();
        }

        @Override
        public void gt3DialogSuccessResult(String result) {
            MasterLog.i(TAG, " result = " + result);
        }

        @Override
        public Map<String, String> captchaHeaders() {
            MasterLog.i(TAG, "");
            return null;
        }
    }

    private GeeTestApi getGeeTestApi() {
        // Created once, then reused by later startGeetest calls.
        if (geeTestApi == null)
            geeTestApi = ServiceGenerator.createService(GeeTestApi.class);
        return geeTestApi;
    }

    public void startGeetest(String opType, String safeDeviceId, String token) {
        // Set before subscribing so that stopGeeTest can cancel this request through
        // resultSubscription.
        isValidateLoading = true;
        resultSubscription = getGeeTestApi().requestGeeTest3Validate(DYHostAPI.mobileHost, token, safeDeviceId, opType, DYAppUtils.getVersionName())
                .subscribe(new Subscriber<GeeTest3ValidateBean>() {
                    @Override
                    public void onCompleted() {
                        isValidateLoading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mDelegate != null)
                            mDelegate.onFail(false);
                    }

                    @Override
                    public void onNext(GeeTest3ValidateBean bean) {
                        if (bean != null && bean.isSuccess()) {
                            JSONObject jsonObject = null;
                            try {
                                // Malformed validate text leaves jsonObject null, and the method
                                // falls through to onFail(false).
                                jsonObject = new JSONObject(bean.getValidateStr());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // 然后把我们获取到的json串传给gt3GeetestUtils
                            if (mContext != null && jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("challenge"))
                                    && !TextUtils.isEmpty(jsonObject.optString("gt")) && !TextUtils.isEmpty(jsonObject.optString("success"))) {
                                // optString gives "" for a missing key, so an absent field counts
                                // as empty. The return stops a started dialog from also reporting
                                // failure.
                                gt3GeetestUtils.setISonto(jsonObject);
                                gt3GeetestUtils.getGeetest(mContext, captchaURL, validateURL);
                                return;
                            }
                        } else if (bean != null && bean.isPasscodeSuccess()) {
                            // A passcode success skips the dialog. onSuccess then receives null,
                            // so delegates must accept a null bean.
                            if (mDelegate != null)
                                mDelegate.onSuccess(null);
                            return;
                        }
                        // Any other outcome, including a null bean, reports onFail(false) through
                        // onError.
                        onError(null);
                    }
                });
    }

    public void startGeetestWithData(String geetestData) {
        JSONObject jsonObject = null;
        try {
            // Unparseable data leaves jsonObject null, which reports onFail(false).
            jsonObject = new JSONObject(geetestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 然后把我们获取到的json串传给gt3GeetestUtils
        if (mContext != null && jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("challenge"))
                && !TextUtils.isEmpty(jsonObject.optString("gt")) && !TextUtils.isEmpty(jsonObject.optString("success"))) {
            gt3GeetestUtils.setISonto(jsonObject);
            gt3GeetestUtils.getGeetest(mContext, captchaURL, validateURL);
        } else if (mDelegate != null) {
            mDelegate.onFail(false);
        }
    }

    public void startGeetestWithData(NicknameVerifyInfoBean nicknameVerifyInfoBean) {
        // Same three-field check as startGeetest. The bean's values are copied into a fresh JSON
        // object for the SDK.
        if (mContext != null && nicknameVerifyInfoBean != null && !TextUtils.isEmpty(nicknameVerifyInfoBean.getChallenge())
                && !TextUtils.isEmpty(nicknameVerifyInfoBean.getGt()) && !TextUtils.isEmpty(nicknameVerifyInfoBean.getSuccess())) {
            try {
                JSONObject jsonObject = new JSONObject();
                // 然后把我们获取到的json串传给gt3GeetestUtils
                jsonObject.put("challenge", nicknameVerifyInfoBean.getChallenge());
                jsonObject.put("gt", nicknameVerifyInfoBean.getGt());
                jsonObject.put("success", nicknameVerifyInfoBean.getSuccess());

                gt3GeetestUtils.setISonto(jsonObject);
                gt3GeetestUtils.getGeetest(mContext, captchaURL, validateURL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (mDelegate != null) {
            mDelegate.onFail(false);
        }

    }

    /**
     * 用接口返回的数据bean开始极验验证
     */
    public void startGeetestWithData(ConsumeVerifyInfoBean consumeVerifyInfoBean) {
        if (mContext != null && consumeVerifyInfoBean != null && !TextUtils.isEmpty(consumeVerifyInfoBean.getChallenge())
                && !TextUtils.isEmpty(consumeVerifyInfoBean.getGt()) && !TextUtils.isEmpty(consumeVerifyInfoBean.getSuccess())) {
            try {
                JSONObject jsonObject = new JSONObject();
                // 然后把我们获取到的json串传给gt3GeetestUtils
                jsonObject.put("challenge", consumeVerifyInfoBean.getChallenge());
                jsonObject.put("gt", consumeVerifyInfoBean.getGt());
                jsonObject.put("success", consumeVerifyInfoBean.getSuccess());

                gt3GeetestUtils.setISonto(jsonObject);
                gt3GeetestUtils.getGeetest(mContext, captchaURL, validateURL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (mDelegate != null) {
            mDelegate.onFail(false);
        }
    }


    // 实时验证
    public void startRealtimeGeetest(String safeDeviceId, String opType) {
        realtimeSubscription = ServiceGenerator.createService(GeeTestApi.class)
                .getGeeTest(DYHostAPI.mobileHost, safeDeviceId, opType)
                .subscribe(new APISubscriber<GeeTestInfoBean>() {
                    @Override
                    protected void onError(int code, String msg, Throwable throwable) {
                        if (mDelegate != null)
                            mDelegate.onFail(false);
                    }

                    @Override
                    public void onNext(GeeTestInfoBean bean) {
                        // 然后把我们获取到的json串传给gt3GeetestUtils
                        if (mContext != null && bean != null && !TextUtils.isEmpty(bean.challenge)
                                && !TextUtils.isEmpty(bean.gt) && !TextUtils.isEmpty(bean.success)) {
                            // A JSONException while building the object reports onFail(false) as
                            // well as printing the trace.
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject();
                                jsonObject.put("challenge", bean.challenge);
                                jsonObject.put("gt", bean.gt);
                                jsonObject.put("success", bean.success);

                                gt3GeetestUtils.setISonto(jsonObject);
                                gt3GeetestUtils.getGeetest(mContext, captchaURL, validateURL);
                            } catch (JSONException e) {
                                if (mDelegate != null)
                                    mDelegate.onFail(false);
                                e.printStackTrace();
                            }

                        } else {
                            if (mDelegate != null)
                                mDelegate.onFail(false);
                        }
                    }
                });
    }

    /**
     * onFail's flag is true only for SDK dialog errors. onSuccess receives null after a passcode
     * success. onCancel covers both closing and cancelling the dialog.
     */
    public interface GeeTest3Delegate {
        void onSuccess(GeeTest3SecondValidateBean secondValidateBean);

        void onFail(boolean needCallback);

        void onCancel();
    }
}
