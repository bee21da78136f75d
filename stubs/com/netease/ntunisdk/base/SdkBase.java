// Stand-in for the UniSDK host framework's plug-in base class (an outside host program).
// It keeps a plug-in's props and hands the plug-in's answers to the game through SdkU3d.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SdkBase {
    protected Context myCtx;
    private final Map<String, String> props = new HashMap<>();
    private OnQuerySkuDetailsListener querySkuDetailsListener;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    protected abstract String getUniSDKVersion();

    public abstract void init(OnFinishInitListener listener);

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract String getChannel();

    public abstract void login();

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    public abstract void upLoadUserInfo();

    public abstract void openManager();

    public abstract void logout();

    public String getSDKVersion() {
        return getUniSDKVersion();
    }

    public String getSDKVersion(String uin) {
        return getSDKVersion();
    }

    /** A feature flag of the plug-in, kept with the properties ("1" on, "0" off). */
    public void setFeature(String key, boolean value) {
        props.put(key, value ? "1" : "0");
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public int getPropInt(String key, int def) {
        try {
            return Integer.parseInt(props.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public String getPropStr(String key, String def) {
        String value = props.get(key);
        return value == null ? def : value;
    }

    public void setLoginStat(int stat) {
        setPropInt("LOGIN_STAT", stat);
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    public void resetCommonProp() {
        for (String key : new String[]{"UIN", "SESSION", "USR_NAME", "CHANNEL_UID", "LOGIN_STAT", "SAUTH_JSON"}) {
            props.remove(key);
        }
    }

    public void setJFSauth(String key, String value, boolean encode) {
        try {
            JSONObject sauth = new JSONObject(getPropStr("SAUTH_JSON", "{}"));
            sauth.put(key, value);
            setPropStr("SAUTH_JSON", sauth.toString());
        } catch (JSONException e) {
            UniSdkUtils.w("UniSDK base", e.getMessage());
        }
    }

    public void doConfigVal(JSONObject config, String key) {
        if (config.has(key)) {
            setPropStr(key, config.optString(key));
        }
    }

    protected void doSepcialConfigVal(JSONObject config) {
    }

    public void setDebugMode(boolean debug) {
    }

    public void loginDone(int code) {
        send("OnLoginDone", code, getLoginUid());
    }

    public void logoutDone(int code) {
        send("OnLogoutDone", code, null);
    }

    public void checkOrderDone(OrderInfo orderInfo) {
        send("OnOrderCheckDone", orderInfo.getOrderStatus(), orderInfo.toString());
    }

    public void extendFuncCall(String json) {
        send("OnExtendFuncCall", 0, json);
    }

    public void saveClientLog(OrderInfo orderInfo, String log) {
        UniSdkUtils.i("UniSDK " + getChannel(), log);
    }

    private void send(String callbackType, int code, String data) {
        try {
            JSONObject message = new JSONObject();
            message.put("callbackType", callbackType);
            message.put("channel", getChannel());
            message.put("code", code);
            if (data != null) {
                message.put("data", data);
            }
            SdkU3d.unity3dSendMessage(message.toString());
        } catch (JSONException e) {
            UniSdkUtils.w("UniSDK base", e.getMessage());
        }
    }

    public void setQuerySkuDetailsListener(OnQuerySkuDetailsListener listener, int type) {
        querySkuDetailsListener = listener;
    }

    public void querySkuDetails(String type, List<String> skuIds) {
    }

    public void extendFunc(String json) {
    }

    public void switchAccount() {
    }

    public void share(ShareInfo shareInfo) {
    }

    public boolean openExitView() {
        return false;
    }

    public void exit() {
    }

    public void sdkOnCreate(Bundle bundle) {
    }

    public void sdkOnStart() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnNewIntent(Intent intent) {
    }

    public void sdkOnSaveInstanceState(Bundle bundle) {
    }

    public void sdkOnConfigurationChanged(Configuration configuration) {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
