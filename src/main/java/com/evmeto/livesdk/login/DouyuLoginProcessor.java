/*
 * Drives the phone or account login and the SMS captcha flow. login() checks a bundle and sends it
 * through MUserAPIHelper, and the overridden LoginProcessor callbacks receive the outcome. Errors
 * are sorted by their code_type into one of four handlers: a sign-verification dialog, a GeeTest
 * v3 challenge, offside-login parsing, or a plain error passed to the progress listener. A GeeTest
 * success either retries login with the stored loginBundle or, when the challenge came from the
 * captcha path, asks CaptchaMaker for a new captcha. CaptchaMaker runs a countdown that blocks
 * resends, and pendingBundle carries the code type and token from a captcha error to the next
 * captcha request.
 */
package com.evmeto.livesdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.geetest.GeeTest3Manager;
import com.evmeto.lib.geetest.bean.GeeTest3SecondValidateBean;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.livesdk.base.api.bean.NewSsoTokenBean;
import com.evmeto.livesdk.base.api.bean.UserBean;
import com.evmeto.livesdk.login.bean.LoginCaptchaBean;
import com.evmeto.livesdk.login.bean.OffsideLoginBean;
import com.evmeto.livesdk.login.bean.RegTranBean;
import com.evmeto.livesdk.login.bean.SignCallBackEx;
import com.evmeto.livesdk.login.bean.VerifyCheckBean;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

import rx.Observable;

public class DouyuLoginProcessor extends LoginProcessor {

    /**
     * Error code that makes parseOffsideLogin attempt a parse; with any other code it returns
     * false at once.
     */
    public static final int OFFSIDE_LOGIN_CODE = 130014;
    /**
     * Only this code lets startGeeTestValidation open a challenge; the SSO and captcha error paths
     * also use it to decide whether to read code_type and code_token from the response body.
     */
    public static final int GEETEST_CODE = 81;

    /**登录传递的内容*/
    public static class DouyuLoginBundle {
        boolean isPhoneLogin;
        boolean isValid;
        String account;
        String password;
        String areaCode;
        String phoneNumber;
        String verifyCode;
        /**
         * Set by the GeeTest success callback before login is retried; while it is null the three
         * getters below return empty strings, so params never carry null challenge values.
         */
        GeeTest3SecondValidateBean geeTestResult;
        public RegTranBean regTran;
        /**
         * codeType and codeToken are written by onSsoError and copied into the request by
         * buildParams, so they persist into any later retry built from the same bundle.
         */
        public String codeType;
        public String codeToken;

        private DouyuLoginBundle(){}

        /**
         * Builds a phone-login bundle: account and password are blank rather than null, and no
         * GeeTest result is attached, so the first request has empty challenge fields.
         */
        public static DouyuLoginBundle create(String areaCode, String phoneNumber, String verifyCode) {
            DouyuLoginBundle bundle = new DouyuLoginBundle();
            bundle.isPhoneLogin = true;
            bundle.isValid = true;
            bundle.account = "";
            bundle.password = "";
            bundle.areaCode = areaCode;
            bundle.phoneNumber = phoneNumber;
            bundle.verifyCode = verifyCode;
            bundle.geeTestResult = null;

            return bundle;
        }

        public String getChallenge() {
            return geeTestResult == null ? "" : geeTestResult.getChallenge();
        }

        public String getValidate() {
            return geeTestResult == null ? "" : geeTestResult.getValidate();
        }

        public String getSeccode() {
            return geeTestResult == null ? "" : geeTestResult.getSeccode();
        }
    }

    public interface DouyuLoginProgress extends IBaseLoginProgress {
        void onGeeTestFailed(boolean isSignVerification);
        void onCancelled(boolean isSignVerification);
        void onGeeTestSuccess(boolean isSignVerification);
        void onShowLoading();
        void onShowCaptchaPanel();
        void onCountdownTick(long leftMilliSeconds);
        void onCountdownFinished();
        void onReset();
        void onPrepare();
        void onCaptchaSent();
        void onCodeRequired(String code, String jsonString);
        void onCaptchaTip(String tip);
    }

    /**
     * May be null; every call into the listener is guarded.
     */
    private DouyuLoginProgress progress;

    /**
     * Created by the first GeeTest challenge and reused afterwards; its delegate is replaced on
     * each start.
     */
    private GeeTest3Manager geeTestManager;
    /**
     * The bundle last accepted by login; a GeeTest success reuses it for the retry, and onSsoError
     * changes it and assumes login has already set it.
     */
    private DouyuLoginBundle loginBundle;

    /**发送验证码需要二次验证时，为下一步逻辑缓存的值*/
    private DouyuLoginBundle pendingBundle;

    /**发送验证码*/
    private CaptchaMaker captchaMaker;

    public DouyuLoginProcessor(Activity activity, Bundle bundle, DouyuLoginProgress progress) {
        super(activity, bundle);
        this.progress = progress;
    }

    /**
     * 登录
     */
    public void login(DouyuLoginBundle bundle) {
        // Invalid input returns silently, with no progress callback. Phone login needs an area
        // code and a number (the verify code is not checked here); account login needs an account
        // and a password.
        if (bundle == null) {
            return;
        }
        if (bundle.isPhoneLogin) {
            // 手机登录
            if (TextUtils.isEmpty(bundle.areaCode)
                    || TextUtils.isEmpty(bundle.phoneNumber)) {
                return;
            }

        } else {
            if (TextUtils.isEmpty(bundle.account)
                    || TextUtils.isEmpty(bundle.password)) {
                return;
            }
        }

        if (progress != null) {
            progress.onLoginStart();
        }
        // Stored before the request so the error and GeeTest paths can rebuild params from it.
        loginBundle = bundle;
        MUserAPIHelper.login(activity, buildParams(bundle));
    }

    /**
     * Copies every bundle field into the params whatever the login type, so a phone-login request
     * carries a blank account and password. Each call creates a new SSOLoginCallback, which the
     * sign-dialog path in onSsoError later casts back.
     */
    MUserAPIHelper.Params buildParams(DouyuLoginBundle bundle) {
        MUserAPIHelper.Params params = new MUserAPIHelper.Params();
        params.geetestEnabled = true;
        params.nickname = bundle.account;
        params.password = bundle.password;
        params.areaCode = bundle.areaCode;
        params.phoneNum = bundle.phoneNumber;
        params.phoneCaptcha = bundle.verifyCode;
        params.geetestChallenge = bundle.getChallenge();
        params.geetestValidate = bundle.getValidate();
        params.geetestSeccode = bundle.getSeccode();
        params.regTran = bundle.regTran;
        params.callback = new SSOLoginCallback();
        params.gtVersion = "v3";

        params.codeType = bundle.codeType;
        params.codeToken = bundle.codeToken;

        return params;
    }

    /**
     * 尝试拉起验证
     * @return true 拉起成功
     */
    private boolean tryGeeTest(int code, String jsonData) {
        // Login-path entry: a GeeTest success here puts the result into loginBundle and calls
        // login again, instead of requesting a captcha.
        return startGeeTestValidation(code, jsonData, false);
    }

    /**
     * 拉起验证
     * @param isSignVerification 是否为发送验证码时拉起的验证
     * @return true 拉起成功
     */
    private boolean startGeeTestValidation(int code, final String jsonData, final boolean isSignVerification) {
        // Any other code returns false, so callers fall through to offside parsing or a plain
        // error.
        if (code != GEETEST_CODE) {
            return false;
        }
        if (geeTestManager == null) {
            geeTestManager = new GeeTest3Manager(activity);
        }
        // The delegate captures isSignVerification, so the most recent start decides whether a
        // success resends a captcha or retries login.
        geeTestManager.setGeeTest3Delegate(new GeeTest3Manager.GeeTest3Delegate() {

            @Override
            public void onCancel() {
                // Dropping the cached codes means the next captcha request goes out without them.
                pendingBundle = null;

                if (progress != null) {
                    progress.onCancelled(isSignVerification);
                }
            }

            @Override
            public void onFail(boolean b) {
                // A failure clears the cached codes and closes the GeeTest view before the
                // listener is told.
                pendingBundle = null;

                geeTestManager.dismiss();
                if (progress != null) {
                    progress.onGeeTestFailed(isSignVerification);
                }
            }

            @Override
            public void onSuccess(GeeTest3SecondValidateBean bean) {
                geeTestManager.dismiss();
                if (progress != null) {
                    progress.onGeeTestSuccess(isSignVerification);
                }

                // Captcha path: the three GeeTest values go straight into a new captcha request,
                // which also applies any cached pendingBundle codes.
                if (isSignVerification) { // 发送验证码时拉起的
                    if (captchaMaker != null) {
                        captchaMaker.requestCaptcha(bean.getChallenge(), bean.getValidate(), bean.getSeccode());
                    }

                } else if(loginBundle != null) {
                    loginBundle.geeTestResult = bean;
                    login(loginBundle);
                }
            }
        });
        geeTestManager.startGeetestWithData(jsonData);

        // Loading is reported after the challenge starts; returning true tells callers the error
        // has been handled.
        if (progress != null) {
            progress.onShowLoading();
        }

        return true;
    }

    /**
     * 解析异地登录数据
     * @return true 解析成功
     */
    private boolean parseOffsideLogin(int code, String jsonData) {
        if (code != OFFSIDE_LOGIN_CODE) {
            return false;
        }
        OffsideLoginBean offside = null;
        try {
            // securityQuiz may arrive as a plain value rather than an object. It is nulled first
            // so the typed parse does not fail on it, and afterwards its text is wrapped in a new
            // Quiz as securityMsg. For example, a string value "x" ends up as
            // securityQuiz.securityMsg = "x".
            JSONObject jsonObject = JSONObject.parseObject(jsonData);
            Object securityQuiz = jsonObject.get("securityQuiz");
            if (!(securityQuiz instanceof JSONObject)) {
                jsonObject.put("securityQuiz", null);
            }
            offside = JSON.parseObject(jsonObject.toJSONString(), OffsideLoginBean.class);
            if (!(securityQuiz instanceof JSONObject)) {
                if (securityQuiz != null) {
                    offside.securityQuiz = new OffsideLoginBean.Quiz();
                    offside.securityQuiz.securityMsg = securityQuiz.toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reports only whether a bean was produced; a JSONException leaves offside null and yields
        // false.
        return offside != null;
    }

    /**
     * Needs activity to be a FragmentActivity, or the cast below throws. The sign callback from
     * params is handed to the dialog with the device UUID under KEYMD5 and CANCEL_OUTSIDE set to
     * false.
     */
    void showSignVerification(HashMap<String, Object> params) {
        String codeType = (String) params.get("code_type");
        String codeToken = (String) params.get("code_token");
        SignCallBack signCallBack = (SignCallBack) params.get("signCallBack");
        HashMap<String, Object> dialogParams = new HashMap();
        dialogParams.put("KEYMD5", DYUUIDUtils.getOrCreateDeviceUuid());
        dialogParams.put("SIGNCALLBACK", signCallBack);
        dialogParams.put("CANCEL_OUTSIDE", false);
        SignVerificationFragment fragment = new SignVerificationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("initParams", dialogParams);
        fragment.setArguments(bundle);
        fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "SignVerificationFragment");
    }

    @Override
    protected void onSsoError(int code, String jsonData) {
        // A body that fails to parse is ignored and leaves checkBean null, which forces code type
        // "1".
        VerifyCheckBean checkBean = null;
        try {
            checkBean = JSON.parseObject(jsonData, VerifyCheckBean.class);

        } catch (Exception e) { }

        String codeType = null;
        String codeToken = null;
        // code_type and code_token are read only for GeeTest code responses; any other code, or a
        // body that did not parse, falls back to type "1" with no token, and an empty code_type
        // also becomes "1".
        if (checkBean != null && GEETEST_CODE == code) {
            codeType = !TextUtils.isEmpty(checkBean.code_type) ? checkBean.code_type : "1";
            codeToken = checkBean.code_token;

        } else {
            codeType = "1";
        }

        // Writes into loginBundle, so login must have run before this callback.
        loginBundle.codeType = codeType;
        loginBundle.codeToken = codeToken;
        final MUserAPIHelper.Params loginParams = buildParams(loginBundle);
        int codeTypeValue = -1;
        // Maps "3" to the sign dialog (0), "2" to no action (1) and "1" to the GeeTest, offside
        // and error chain (2); any other string stays -1 and nothing happens, not even an error
        // callback. Example: code 500 with a body that does not parse gives type "1" and value 2;
        // neither GeeTest nor offside parsing matches, so handleLoginError(500, body) is called.
        switch (codeType) {
            case "3":
               codeTypeValue = 0;
               break;
            case "2":
                codeTypeValue = 1;
                break;
            case "1":
                codeTypeValue = 2;
                break;
        }

        switch (codeTypeValue) {
            default:
            case -1:
                // nothing
                break;
            case 0: // 展示验证码二次验证
                // Copied into finals so the anonymous callback below can use them.
                final String capturedType = codeType;
                final String capturedToken = codeToken;
                HashMap<String, Object> params = new HashMap<>();
                params.put("code_type", codeType);
                params.put("code_token", codeType);
                // The dialog drives this callback. onSign resends the login with the dialog's
                // ORDERKEY as codeData, signDone passes the returned token to the login callback,
                // and cancel reports a cancel outside the captcha path.
                SignCallBackEx callBack = new SignCallBackEx<NewSsoTokenBean>(){

                    @Override
                    public Observable<String> onSign(HashMap<String, Object> params) {
                        loginParams.codeType = capturedType;
                        loginParams.codeToken = capturedToken;
                        loginParams.codeData = (String) params.get("ORDERKEY");
                        return MUserAPIHelper.loginRequest(activity, loginParams);
                    }

                    @Override
                    public void signDone(NewSsoTokenBean bean) {
                        if (progress != null) {
                            try {
                                // loginParams comes from buildParams, so its callback is an
                                // SSOLoginCallback; any exception here, including one thrown from
                                // onSuccess, is reported as error -1.
                                SSOLoginCallback realCallback = (SSOLoginCallback) loginParams.callback;
                                realCallback.onSuccess(bean);
                            } catch (Exception ex) { // 处理无异常情况下的异常数据解析
                                if (progress != null) {
                                    progress.handleLoginError(-1, "登录数据返回错误");
                                }
                            }
                        }
                    }

                    @Override
                    public boolean signFailed(String code, String jsonData) {
                        int c = DYNumberUtils.parseInt(code);
                        // An offside response counts as handled. Otherwise the listener decides,
                        // and false is returned when there is no listener.
                        if (parseOffsideLogin(c, jsonData)) {
                            return true;
                        }
                        if (progress != null) {
                            return progress.handleLoginError(c, jsonData);
                        }
                        return false;
                    }

                    @Override
                    public Call<ResponseBody> getSignOperationBuilder() {
                        // The auth URL request uses the captured token.
                        return MUserAPIHelper.requestAuthUrl(capturedToken);
                    }

                    @Override
                    public void signDone() {
                    }

                    @Override
                    public void cancel() {
                        if (progress != null) {
                            progress.onCancelled(false);
                        }
                    }
                };
                params.put("signCallBack", callBack);
                showSignVerification(params);
                break;
            case 1:
                break;
            case 2: {
                // A non-empty code_data replaces the raw body as the GeeTest start data.
                if (checkBean != null && !TextUtils.isEmpty(checkBean.code_data)) {
                    jsonData = checkBean.code_data;
                }
                // GeeTest is tried first, then offside parsing, and the error is forwarded only
                // when both return false.
                if (!tryGeeTest(code, jsonData)
                        &&!parseOffsideLogin(code, jsonData)){
                    if (progress != null) {
                        progress.handleLoginError(code, jsonData);
                    }
                }
                break;
            }
        }
    }
    @Override
    protected void onSsoSuccess() {
        if (progress != null) {
            progress.onLoginFinish();
        }
    }

    @Override
    protected void onUserInfoError(int code, String jsonData) {
        // A GeeTest code opens the challenge, whose success retries login; any other code goes to
        // the listener.
        if(!tryGeeTest(code, jsonData)) {
            if (progress != null) {
                progress.onUserInfoError(code, jsonData);
            }
        }
    }

    @Override
    protected void onUserInfoLoaded(UserBean userBean) {
        if (progress != null) {
            progress.onLoginSuccess(userBean);
        }
    }

    public void startCaptcha(String areaCode, String phoneNum) {
        // One CaptchaMaker is kept and its phone details updated, so a new call does not reset a
        // running countdown.
        if (captchaMaker == null) {
            captchaMaker = new CaptchaMaker(areaCode, phoneNum);
        } else {
            captchaMaker.updateCredentials(areaCode, phoneNum);
        }
        if (progress != null) {
            progress.onPrepare();
        }
        // send does nothing while the countdown is running.
        captchaMaker.send();
    }
    public boolean isCaptchaCounting() {
        // False until a captcha has been requested.
        return captchaMaker != null && captchaMaker.counting;
    }

    public void stopCaptchaTimer() {
        if (captchaMaker != null) {
            captchaMaker.cancelTimer();
        }
    }
    /**
     * Sends SMS captcha requests for one phone number and runs the resend countdown; GeeTest and
     * sign-verification retries come back in through requestCaptcha or the dialog's onSign.
     */
    private class CaptchaMaker {
        String areaCode;
        String phoneNum;
        private CountDownTimer timer;
        private boolean counting = false;
        /**
         * Params of the latest request; the sign dialog's onSign reuses its callback.
         */
        MUserAPIHelper.Params lastParams;

        public CaptchaMaker(String areaCode, String phoneNum) {
            lastParams = new MUserAPIHelper.Params();
            this.areaCode = areaCode;
            this.phoneNum = phoneNum;
        }

        public void updateCredentials(String areaCode, String phoneNum) {
            this.areaCode = areaCode;
            this.phoneNum = phoneNum;
        }

        /**
         * All three GeeTest values are null on a plain send and filled in after a GeeTest success.
         */
        public void requestCaptcha(String gtChallenge, String gtValidate, String gtSeccode) {
            MUserAPIHelper.Params params = MUserAPIHelper.newParams(areaCode,
                    phoneNum,
                    gtChallenge,
                    gtValidate,
                    gtSeccode,
                    new MUserAPIHelper.BaseCallback<LoginCaptchaBean>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(LoginCaptchaBean captchaBean) {
                            // The countdown starts before the listener hears the result, so the
                            // tip or sent notice always arrives with an active timer.
                            startTimer();
                            if (captchaBean != null && !TextUtils.isEmpty(captchaBean.tips)){
                                if (progress != null) {
                                    progress.onCaptchaTip(captchaBean.tips);
                                }
                            } else {
                                if (progress != null) {
                                    progress.onCaptchaSent();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onError(String code, String jsonString) {
                            // Same code_type sorting as onSsoError, but the codes are cached in
                            // pendingBundle for the following requestCaptcha instead of being
                            // written to a login bundle.
                            VerifyCheckBean checkBean = null;
                            try {
                                checkBean = JSON.parseObject(jsonString, VerifyCheckBean.class);

                            } catch (Exception e) { }

                            String codeType = null;
                            String codeToken = null;

                            int codeVal = DYNumberUtils.parseInt(code);
                            if (null != checkBean && GEETEST_CODE == codeVal) {
                                codeType = !TextUtils.isEmpty(checkBean.code_type) ? checkBean.code_type : "1";
                                codeToken = checkBean.code_token;

                            } else {
                                codeType = "1";
                            }

                            // Replaces any codes cached earlier.
                            pendingBundle = new DouyuLoginBundle();
                            pendingBundle.codeType = codeType;
                            pendingBundle.codeToken = codeToken;
                            int codeTypeValue = -1;
                            switch (codeType) {
                                case "3":
                                    codeTypeValue = 0;
                                    break;
                                case "2":
                                    codeTypeValue = 1;
                                    break;
                                case "1":
                                    codeTypeValue = 2;
                                    break;
                            }
                            switch (codeTypeValue) { // 处理错误码信息
                                default:
                                case -1:
                                    // nothing
                                    break;
                                case 0: // 展示验证码二次验证
                                    final String capturedType = codeType;
                                    final String capturedToken = codeToken;
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("code_type", codeType);
                                    params.put("code_token", codeType);

                                    SignCallBackEx callBack = new SignCallBackEx<LoginCaptchaBean>() {

                                        @Override
                                        public Observable<String> onSign(HashMap<String, Object> params) {
                                            // Rebuilt from this maker's current phone details and
                                            // the GeeTest values of the failed request, plus the
                                            // dialog's ORDERKEY as codeData.
                                            MUserAPIHelper.Params signParams = MUserAPIHelper.newParams(areaCode,
                                                    phoneNum,
                                                    gtChallenge,
                                                    gtValidate,
                                                    gtSeccode,
                                                    lastParams.callback);
                                            signParams.codeType = capturedType;
                                            signParams.codeToken = capturedToken;
                                            signParams.codeData = (String) params.get("ORDERKEY");
                                            return MUserAPIHelper.captchaRequestRaw(activity, signParams);
                                        }

                                        @Override
                                        public void signDone(LoginCaptchaBean bean) {
                                            if (progress != null) {
                                                try {
                                                    if (bean != null && !TextUtils.isEmpty(bean.tips)) {
                                                        if (progress != null) {
                                                            progress.onCaptchaTip(bean.tips);
                                                        }
                                                    } else {
                                                        if (progress != null) {
                                                            progress.onCaptchaSent();
                                                        }
                                                    }
                                                } catch (Exception ex) { // 处理无异常情况下的异常数据解析
                                                    if (progress != null) {
                                                        progress.handleLoginError(-1, "数据返回错误");
                                                    }
                                                }
                                            }
                                            // Here the timer starts after the listener is told,
                                            // unlike the first success path.
                                            startTimer();
                                        }

                                        @Override
                                        public boolean signFailed(String code, String jsonData) {
                                            if (progress != null) {
                                                progress.onCodeRequired(code, jsonData);
                                            }
                                            // Calling onFinish directly clears counting and tells
                                            // the listener the countdown ended before the timer
                                            // stops, so a new send is allowed again.
                                            if (null != timer) {
                                                timer.onFinish();
                                                timer.cancel();
                                            }
                                            return false;
                                        }

                                        @Override
                                        public Call<ResponseBody> getSignOperationBuilder() {
                                            return MUserAPIHelper.requestAuthUrl(capturedToken);
                                        }

                                        @Override
                                        public void signDone() {
                                        }

                                        @Override
                                        public void cancel() {
                                            if (progress != null) {
                                                progress.onCancelled(true);
                                            }
                                        }
                                    };

                                    params.put("signCallBack", callBack);

                                    // The countdown is ended before the dialog opens, so the user
                                    // can resend.
                                    if (null != timer) {
                                        timer.onFinish();
                                        timer.cancel();
                                    }

                                    showSignVerification(params);
                                    break;
                                case 1:
                                    break;
                                case 2: // 展示极安
                                    // Opens GeeTest in captcha mode, using code_data when it is
                                    // present; if the code is not the GeeTest code, the listener
                                    // gets onCodeRequired and the countdown is ended.
                                    if(!startGeeTestValidation(codeVal, checkBean != null && !TextUtils.isEmpty(checkBean.code_data) ? checkBean.code_data : jsonString, true)) {
                                        if (progress != null) {
                                            progress.onCodeRequired(code, jsonString);
                                        }
                                        if (null != timer) {
                                            timer.onFinish();
                                            timer.cancel();
                                        }
                                    }
                                    break;
                            }
                            // Reached after every branch, including after a dialog or GeeTest view
                            // has been opened.
                            if (progress != null) {
                                progress.onCaptchaSent();
                            }
                        }
                    });
            // Stored before sending so a later sign retry can reuse this request's callback.
            lastParams = params;
            // Cached codes are applied only when the new params carry code data or a GeeTest
            // challenge; a request with neither just discards them.
            if (null != pendingBundle && (!TextUtils.isEmpty(params.codeData) || !TextUtils.isEmpty(params.geetestChallenge))) {
                params.codeToken = pendingBundle.codeToken;
                params.codeType = pendingBundle.codeType;
            }
            pendingBundle = null;
            MUserAPIHelper.sendCaptcha(activity, params);
        }


        public void send() {
            // A resend during the countdown is dropped without telling the listener.
            if (counting) {
                return;
            }

            if (progress != null) {
                // The listener hears onCaptchaSent before the request is made, and again when it
                // succeeds without tips.
                progress.onCaptchaSent();
            }

            requestCaptcha(null, null, null);
        }

        public void cancelTimer() {
            if (timer != null) {
                timer.cancel();
            }
            // counting is cleared even when no timer exists, which allows the next send.
            counting = false;
        }

        private void startTimer() {
            counting = true;
            // Runs for 60400 ms with a tick every 1000 ms; each tick passes the remaining
            // milliseconds to the listener.
            timer = new CountDownTimer(60400, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (progress != null) {
                        progress.onCountdownTick(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    counting = false;
                    if (progress != null) {
                        progress.onCountdownFinished();
                    }
                }
            };
            timer.start();
            if (progress != null) {
                // The captcha panel is requested after the timer starts.
                progress.onShowCaptchaPanel();
            }
        }
    }
}
