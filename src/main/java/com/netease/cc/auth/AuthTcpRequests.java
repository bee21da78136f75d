/*
 * Builds and sends the requests of the real-name and phone-binding flow. The callback-style
 * methods send a JsonData through TcpHelper and report back through EventBus AuthResult events,
 * while checkAuthState returns an Observable instead. Both status queries pass the response to
 * RealNameAuth.saveRealNameAuthInfo, which stores the result. Each request that carries from_app
 * takes it from getLiveAuthScheme. In the callback-style methods, exceptions while building or
 * sending are only logged.
 */
package com.netease.cc.auth;

import com.netease.cc.auth.config.AuthResult;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.rx2.RxRequests;
import com.netease.cc.common.rx2.ResponseTransforms;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public final class AuthTcpRequests {

    /**
     * 发起用户验证信息请求
     */
    public static void checkRealNameInfo() {
        JsonData jsonData = JsonData.obtain();
        try {
            jsonData.mJsonData.put("uid", com.netease.cc.common.config.UserConfig.getUserIntUID());
            jsonData.mJsonData.put("module", "live");
            jsonData.mJsonData.put("from_app", getLiveAuthScheme());
            AppContextHolder.getInstance();
            jsonData.mJsonData.put("app_version", DeviceInfo.getVersionName());
            CLog.i("TAG_REAL_NAME", "checkRealNameInfo:" + jsonData.mJsonData.toString());
            // Mirrors the request built by checkAuthState: the same ids 41220/2213 and the same
            // field names, with the uid in int form. The two boolean flags are passed to TcpHelper
            // as they are.
            TcpHelper.getInstance().send("TAG_REAL_NAME", (short) 41220, (short) 2213, jsonData, true, true, new TcpResponseHandler() {
                @Override
                public void onResponse(String tag, short sid, short cid, JsonData data) {
                    JSONObject jsonObject = data.optData();
                    if (jsonObject != null) {
                        CLog.i("TAG_REAL_NAME", "checkRealNameInfo onResponse:" + jsonObject.toString());
                    }
                    // Also called when optData is null; saveRealNameAuthInfo then resets the user
                    // to not verified and posts a RetryState, provided the stored UID is positive.
                    RealNameAuth.saveRealNameAuthInfo(jsonObject);
                    // Posted after the save, so subscribers that read RealNameConfig on this event
                    // see the new status.
                    EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_CHECK_REAL_NAME_INFO));
                }

                @Override
                public void onTimeout(String tag, short sid, short cid) {
                    // A timeout only logs; no AuthResult is posted, so subscribers waiting for the
                    // check event receive nothing.
                    CLog.w("TAG_REAL_NAME", "checkRealNameInfo onTimeout");
                }
            });
        } catch (Exception ex) {
            // Exceptions are logged and no event is posted.
            Log.e("AuthTcp", "checkRealNameInfo" + ex.getMessage(), false);
        }
    }

    /**
     * Observable form of checkRealNameInfo. It sends the same ids and fields, but with uid from
     * getUserUID rather than the int form. It unwraps the response data with
     * ResponseTransforms.extractData and saves it in doOnNext, so subscribers receive the JSON
     * after RealNameConfig has been updated.
     */
    public static Observable<JSONObject> checkAuthState() {
        AppContextHolder.getInstance();
        return RxRequests.request((short) 41220, (short) 2213, RxRequests.toParams("uid", UserConfig.getUserUID(), "module", "live", "from_app", AuthTcpRequests.getLiveAuthScheme(), "app_version", DeviceInfo.getVersionName()))
                .flatMap(ResponseTransforms.extractData())
                .doOnNext(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        // Only the logging depends on a non-null object; saveRealNameAuthInfo runs
                        // regardless.
                        if (jsonObject != null) {
                            CLog.i("TAG_REAL_NAME", "checkAuthState uid:" + com.netease.cc.common.config.UserConfig.getUserUID());
                            CLog.i("TAG_REAL_NAME", "checkAuthState from_app:" + AuthTcpRequests.getLiveAuthScheme());
                            AppContextHolder.getInstance();
                            CLog.i("TAG_REAL_NAME", "checkAuthState app_version:" + DeviceInfo.getVersionName());
                            CLog.i("TAG_REAL_NAME", "checkAuthState:" + jsonObject.toString());
                        }
                        RealNameAuth.saveRealNameAuthInfo(jsonObject);
                    }
                });
    }

    /**
     * When isFromCache is false the request adds fromcache=0; otherwise the field is left out.
     */
    public static void fetchPhoneBindInfo(boolean isFromCache) {
        try {
            JsonData jsonData = JsonData.obtain();
            if (!isFromCache) {
                jsonData.mJsonData.put("fromcache", 0);
            }
            TcpHelper.getInstance().send("TAG_REAL_NAME", (short) 3, (short) 40, jsonData, true, true, new TcpResponseHandler() {
                @Override
                public void onResponse(String tag, short sid, short cid, JsonData data) {
                    JSONObject jsonObject = data.optData();
                    if (jsonObject != null) {
                        CLog.i("TAG_REAL_NAME", "fetchPhoneBindInfo onResponse:" + jsonObject);
                        // A missing "mobile" stores an empty string, and a missing "mobile_bind"
                        // defaults to 1, so for example {"mobile":"x"} alone marks the phone as
                        // really bound.
                        UserConfig.setBindPhone(jsonObject.optString("mobile", ""));
                        UserConfig.setRealBindPhone(jsonObject.optInt("mobile_bind", 1) == 1);
                        // Posted only for a non-null data object; a null response and a timeout
                        // both post nothing.
                        EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_FETCH_BIND_INFO));
                    }
                }

                @Override
                public void onTimeout(String tag, short sid, short cid) {
                    CLog.w("TAG_REAL_NAME", "fetchPhoneBindInfo onTimeout");
                }
            });
        } catch (Exception ex) {
            Log.e("AuthTcp", "fetchPhoneBindInfo", ex, true);
        }
    }

    /** Hands the identity to the face verification (41220/2214); ZhimaCertifyHandler posts its page or the refusal. */
    public static void zhimaCertify(String realName, String idNumber) {
        try {
            JsonData jsonData = JsonData.obtain();
            jsonData.mJsonData.put("uid", UserConfig.getUserIntUID());
            jsonData.mJsonData.put("real_name", realName);
            jsonData.mJsonData.put("idcard", idNumber);
            jsonData.mJsonData.put("from_app", getLiveAuthScheme());
            TcpHelper.getInstance().send("TAG_REAL_NAME", (short) 41220, (short) 2214, jsonData, true, true, new ZhimaCertifyHandler());
        } catch (Exception ex) {
            Log.e("AuthTcp", "zhimaCertify", ex, true);
        }
    }

    /** Asks how the face verification biz_no ended (41220/2215); ZhimaCertifyResultHandler posts the result. */
    public static void zhimaCertifyResult(String bizNo) {
        try {
            JsonData jsonData = JsonData.obtain();
            jsonData.mJsonData.put("biz_no", bizNo);
            TcpHelper.getInstance().send("TAG_REAL_NAME", (short) 41220, (short) 2215, jsonData, true, true, new ZhimaCertifyResultHandler());
        } catch (Exception ex) {
            Log.e("AuthTcp", "zhimaCertifyResult", ex, true);
        }
    }

    public static String getLiveAuthScheme() {
        String schemePath = "ccrlsdk://zhimaauth/content";
        if (CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig() != null) {
            schemePath = CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().intentSchemePrefix + CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().intentSchemePostfix;
        }
        return schemePath;
    }
}
