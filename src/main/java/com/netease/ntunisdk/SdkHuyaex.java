/*
 * Acts as a channel with no payment and no real account. init reports success at once, and login
 * stores fixed UIN and SESSION strings, sets LOGIN_STAT and reports success through loginDone.
 * getLoginUid and getLoginSession return those properties only once hasLogin is true, and "" or
 * "not_login" otherwise. Activity results reach the HuyaBerry client only while the static
 * HYLiveSDK.HYFlag is set.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;

import com.dallevex.berry.client.HuyaBerry;
import com.dallevex.hylivesdk.HYLiveSDK;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

public class SdkHuyaex extends SdkBase {

    private static final String TAG = "UniSDK huyaex_live";
    private static final String SDK_VERSION = "1.0.0";
    private OrderInfo mOrder;

    public SdkHuyaex(Context ctx) {
        super(ctx);
        this.setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        this.setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init...");
        // The listener is called without a null check, so callers must supply one.
        listener.finishInit(0);
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public String getChannel() {
        return "huyaex_live";
    }

    @Override
    public void login() {
        UniSdkUtils.d(TAG, "login...");
        setPropStr("UIN","huyaex_liveUid");
        setPropStr("SESSION","huyaex_liveSession");
        setPropInt("LOGIN_STAT", 1);
        // 0 reports a successful login to the base class.
        loginDone(0);
    }

    @Override
    public String getLoginUid() {
        if(!hasLogin()){
            return "";
        }else{
            return getPropStr("UIN");
        }
    }

    @Override
    public String getLoginSession() {
        if(hasLogin()){
            return getPropStr("SESSION");
        }else{
            return "not_login";
        }
    }

    @Override
    public String getSDKVersion(String uin) {
        return SDK_VERSION;
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (HYLiveSDK.HYFlag){
            HuyaBerry.instance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
