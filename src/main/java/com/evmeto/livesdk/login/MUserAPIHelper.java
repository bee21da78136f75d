/*
 * Builds and sends the SDK user API requests for phone login and SMS captcha. A caller fills a
 * Params; login or sendCaptcha then turns it into a form map through buildLoginParams or
 * buildCaptchaParams. The map is posted with MUserApi under a function name and the trimmed API
 * host, and the outcome goes to params.callback. Phone number and area code are sent only in the
 * form encrypt produces. Both builders share addCommonParams. Network errors and non-zero server
 * error codes both reach the callback's onError, with the code as a string.
 */
package com.evmeto.livesdk.login;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.http.MakeUrlClient;
import com.evmeto.livesdk.base.api.SDKHostAPI;
import com.evmeto.livesdk.base.api.bean.NewSsoTokenBean;
import com.evmeto.livesdk.login.bean.LoginCaptchaBean;
import com.evmeto.livesdk.login.bean.RegTranBean;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.bean.SdkNetParameterBean;
import com.evmeto.sdk.net.callback.APISubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

import rx.Observable;

import tv.douyu.misc.helper.SpHelper;

public class MUserAPIHelper {

    /**
     * Mutable request holder. A null string field is left out of the request rather than sent
     * empty.
     */
    public static class Params {
        public boolean geetestEnabled;

        public String nickname;

        public String password;

        public String areaCode;

        public String phoneNum;

        public String phoneCaptcha;

        public String geetestChallenge;
        public String geetestValidate;
        public String geetestSeccode;

        public RegTranBean regTran;

        public String gtVersion;
        /**
         * Raw type: login delivers a NewSsoTokenBean and sendCaptcha a LoginCaptchaBean through
         * the same onSuccess. A null callback fails the instanceof checks, so its results are
         * dropped.
         */
        public BaseCallback callback;
        public String codeType;
        public String codeToken;
        public String codeData;
        public String extra;

    }

    /**
     * The methods of MUserAPIHelper call only onSuccess and onError; onStart and onFinish are
     * never invoked here.
     */
    public interface BaseCallback<T> {
        void onStart();
        void onSuccess(T returnValue);
        void onError(String error, String msg);
        void onFinish();
    }

    public static void login(final Context context, final Params params) {
        loginRequest(context, params).subscribe(new APISubscriber<String>() {
            @Override
            public void onNext(String s) {
                parseLoginResponse(s);
            }

            public void parseLoginResponse(String jsonResult) {
                NewSsoTokenBean newSsoTokenBean = null;
                // The response JSON carries an integer "error", a "data" value holding the token
                // object and an "ext" value holding a message.
                final JSONObject respJson = JSONObject.parseObject(jsonResult);
                int error = respJson.getInteger("error");
                String data = respJson.getString("data");
                String ext = respJson.getString("ext");
                Exception e = null;
                // A failure to parse data into NewSsoTokenBean is caught and kept as e. With error
                // 0, onSuccess then receives null instead of an exception.
                try {
                    newSsoTokenBean = JSONObject.parseObject(data, NewSsoTokenBean.class);
                } catch (Exception ex) {
                    e = ex;
                }

                if(params.callback instanceof BaseCallback) {
                    // 登录成功
                    if (error == 0) {
                        params.callback.onSuccess(newSsoTokenBean);
                    } else {
                        // Sent through this subscriber's own onError, so server errors also arrive
                        // as onError. The message prefers "ext" and falls back to the raw "data".
                        onError(error, ext == null ? data : ext, e);
                    }
                }

            }

            @Override
            protected void onError(int errorCode, String message, Throwable e) {

                if (params.callback instanceof BaseCallback) {
                    // The int code becomes a string because BaseCallback.onError takes strings.
                    // SSOLoginCallback in LoginProcessor parses it back with
                    // DYNumberUtils.parseInt.
                    params.callback.onError(String.valueOf(errorCode), message);
                }

            }
        });
    }



    /**
     * Adds each of the four keys only when its field is non-null. Both request builders call it
     * after adding their own fields.
     */
    private static void addCommonParams(List<SdkNetParameterBean> nvps, final Params params) {
        if (params.gtVersion != null) {
            nvps.add(new SdkNetParameterBean("gt_version", params.gtVersion));
        }
        if(params.codeType != null) {
            nvps.add(new SdkNetParameterBean("code_type", params.codeType));
        }
        if(params.codeToken != null) {
            nvps.add(new SdkNetParameterBean("code_token", params.codeToken));
        }
        if(params.codeData != null) {
            nvps.add(new SdkNetParameterBean("code_data", params.codeData));
        }
    }

    public static Object[] buildLoginParams(Context context, final Params params) {

        List<SdkNetParameterBean> nvps = new ArrayList<>();
        if (params.nickname != null) {
            nvps.add(new SdkNetParameterBean("nickname", params.nickname));
        }
        if (params.password != null) {
            nvps.add(new SdkNetParameterBean("password", params.password));
        }

        if(params.areaCode != null) {
            // Area code and phone number go out only as the strings returned by encrypt, under the
            // keys ending in Encrypt.
            nvps.add(new SdkNetParameterBean("areaCodeEncrypt", encrypt(context, params.areaCode)));
        }
        if(params.phoneNum != null) {
            nvps.add(new SdkNetParameterBean("phoneNumEncrypt", encrypt(context, params.phoneNum)));
        }
        if(params.phoneCaptcha != null) {
            nvps.add(new SdkNetParameterBean("phoneCaptcha", params.phoneCaptcha));
        }
        // biz_type is always sent as "35", whatever the params hold.
        nvps.add(new SdkNetParameterBean("biz_type", "35"));
        if (params.geetestChallenge != null) {
            nvps.add(new SdkNetParameterBean("geetest_challenge", params.geetestChallenge));
        }
        if (params.geetestValidate != null) {
            nvps.add(new SdkNetParameterBean("geetest_validate", params.geetestValidate));
        }
        if (params.geetestSeccode != null) {
            nvps.add(new SdkNetParameterBean("geetest_seccode", params.geetestSeccode));
        }

        // Each regTran value is copied under its own key only when regTran and that value are both
        // non-null.
        if (params.regTran != null) {
            if(params.regTran.getRoomId() != null) {
                nvps.add(new SdkNetParameterBean("room_id", params.regTran.getRoomId()));
            }
            if(params.regTran.getCateId() != null) {
                nvps.add(new SdkNetParameterBean("cate_id", params.regTran.getCateId()));
            }
            if(params.regTran.getTagId() != null) {
                nvps.add(new SdkNetParameterBean("tag_id", params.regTran.getTagId()));
            }
            if(params.regTran.getChildId() != null) {
                nvps.add(new SdkNetParameterBean("child_id", params.regTran.getChildId()));
            }
            if(params.regTran.getVid() != null) {
                nvps.add(new SdkNetParameterBean("vid", params.regTran.getVid()));
            }
            if(params.regTran.getLon() != null) {
                nvps.add(new SdkNetParameterBean("lon", params.regTran.getLon()));
            }
            if(params.regTran.getLat() != null) {
                nvps.add(new SdkNetParameterBean("lat", params.regTran.getLat()));
            }
            if(params.regTran.getFac() != null) {
                nvps.add(new SdkNetParameterBean("fac", params.regTran.getFac()));
            }
        }

        addCommonParams(nvps, params);


        // Outside run mode 0, the debug preference gee_switch can only turn the captcha-check
        // route off. It defaults to true and is ANDed with the caller's flag, and the result is
        // written back into params.
        if(DYHostAPI.runMode != 0) {
            SpHelper spHelper = new SpHelper("DebugSp");
            params.geetestEnabled = params.geetestEnabled && spHelper.getBoolean("gee_switch", true);
        }
        // geetestEnabled true selects loginCheck3, otherwise login; newParams leaves the flag
        // false.
        String funcUrl = params.geetestEnabled ? "loginCheck3" : "login";

        // Pairs are copied into a HashMap, so their insertion order is not kept.
        Map<String, String> paramMap = new HashMap<>();
        for(SdkNetParameterBean pair : nvps) {
            paramMap.put(pair.key, pair.value);
        }

        // Surrounding whitespace and one trailing slash are removed, so " abc/ " becomes "abc".
        String host = SDKHostAPI.apiHost.trim();

        // Layout is function name, host, an empty string and the field map. The request methods
        // here read indexes 0, 1 and 3.
        return new Object[]{funcUrl, host.endsWith("/") ? host.substring(0, host.length() - 1) : host, "", paramMap};


    }

    public static Observable<String> loginRequest(Context context, final Params params) {
        Object[] paramObjects = buildLoginParams(context, params);
        // The Object[] entries are cast back to their types; the map cast is unchecked.
        return ServiceGenerator.createService(MUserApi.class)
                .postLogin((String) paramObjects[0], (String) paramObjects[1], (Map<String, String>) paramObjects[3]);
    }


    /**
     * Sets gtVersion to "v3" and leaves every other field, including geetestEnabled and
     * phoneCaptcha, at its default.
     */
    public static Params newParams(String areaCode, String phoneNum, String geetestChallenge, String geetestValidate, String geetestSeccode,BaseCallback listener ) {
        final Params params = new Params();
        params.areaCode = areaCode;
        params.phoneNum = phoneNum;
        params.geetestChallenge = geetestChallenge;
        params.geetestValidate = geetestValidate;
        params.geetestSeccode = geetestSeccode;
        params.callback = listener;
        params.gtVersion = "v3";
        return params;
    }


    /**
     * 构造验证码请求参数
     */
    public static Object[] buildCaptchaParams(Context context, final Params params) {

        List<SdkNetParameterBean> nvps = new ArrayList<>();
        nvps.add(new SdkNetParameterBean("biz_type", "35"));
        if(params.phoneNum != null) {
            nvps.add(new SdkNetParameterBean("phoneNumEncrypt", encrypt(context, params.phoneNum)));
        }
        if(params.areaCode != null) {
            nvps.add(new SdkNetParameterBean("areaCodeEncrypt", encrypt(context, params.areaCode)));
        }
        if (params.geetestChallenge != null) {
            nvps.add(new SdkNetParameterBean("geetest_challenge", params.geetestChallenge));
        }
        if (params.geetestValidate != null) {
            nvps.add(new SdkNetParameterBean("geetest_validate", params.geetestValidate));
        }
        if (params.geetestSeccode != null) {
            nvps.add(new SdkNetParameterBean("geetest_seccode", params.geetestSeccode));
        }
        addCommonParams(nvps, params);

        Map<String, String> paramMap = new HashMap<>();
        for(SdkNetParameterBean pair : nvps) {
            // Unlike the login builder, this loop also skips any pair whose value is null.
            if(pair.value != null) {
                paramMap.put(pair.key, pair.value);
            }
        }

        String host = SDKHostAPI.apiHost.trim();
        // Always uses function loginCaptcha2, with the same host trimming as the login builder.
        return new Object[]{"loginCaptcha2", host.endsWith("/") ? host.substring(0, host.length() - 1) : host, "", paramMap};
    }

    /**
     * Typed variant: requestCaptcha maps the response to LoginCaptchaBean, while captchaRequestRaw
     * posts the same form and returns the body as a String.
     */
    public static Observable<LoginCaptchaBean> captchaRequest(Context context, final Params params) {
        Object[] objects = buildCaptchaParams(context, params);
        return ServiceGenerator.createService(MUserApi.class)
                .requestCaptcha((String) objects[0], (String) objects[1], (Map<String, String>) objects[3]);
    }

    public static Observable<String> captchaRequestRaw(Context context, final Params params) {
        Object[] paramObjects = buildCaptchaParams(context, params);
        return ServiceGenerator.createService(MUserApi.class)
                .loginCaptchaRaw((String) paramObjects[0], (String) paramObjects[1], (Map<String, String>) paramObjects[3]);
    }

    /**
     * Subscribes at once and hands the LoginCaptchaBean to onSuccess, or a stringified code to
     * onError.
     */
    public static void sendCaptcha(Context context, final Params params) {
        captchaRequest(context, params)
                .subscribe(new APISubscriber<LoginCaptchaBean>() {
                    @Override
                    public void onNext(LoginCaptchaBean loginCaptchaBean) {
                        onCaptchaResult(loginCaptchaBean);
                    }

                    public void onCaptchaResult(LoginCaptchaBean loginCaptchaBean) {

                        if(params.callback instanceof BaseCallback) {
                            params.callback.onSuccess(loginCaptchaBean);
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String message, Throwable throwable) {
                        if (params.callback instanceof BaseCallback) {
                            params.callback.onError(String.valueOf(errorCode), message);
                        }
                    }
                });
    }

    /**
     * Returns an unexecuted Retrofit Call to fetchAuth with DYHostAPI.ssoHost as host; the caller
     * must execute or enqueue it.
     */
    public static Call<ResponseBody> requestAuthUrl(String accessToken) {

        return ServiceGenerator.createService(MUserApi.class)
                .fetchAuth(DYHostAPI.ssoHost, accessToken);
    }



    /**
     * Delegates to MakeUrlClient.makeUrlForFlag with flag 0 and returns its string unchanged.
     */
    public static String encrypt(Context context, String param) {
        return MakeUrlClient.getInstance().makeUrlForFlag(context, param, 0);
    }

}
