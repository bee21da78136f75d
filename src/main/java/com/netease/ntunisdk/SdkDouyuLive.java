/*
 * Connects a live-streaming library to the engine's channel plugin. Most account and payment hooks
 * are empty or return null, and the real work arrives as JSON strings through extendFunc.
 * extendFunc drops any message whose "channel" is not douyu_live, then dispatches on "methodId" to
 * LiveUtils calls. Asynchronous results go back to the engine through extendFuncCallback: either
 * the request object itself or a copy of it, with "code" and "result" keys added. On Android 11
 * and later, initialisation first needs READ_PHONE_STATE, so the request is parked in
 * jsonObjectInput and replayed from handleOnRequestPermissionsResult once the permission is
 * granted.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.douyulivelib.LiveUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkDouyuLive extends SdkBase {
    private static final String TAG = "SdkDouyuLive";
    private final static String   CHANNEL = "douyu_live";
    private final static String   VERSION = "0.1.9.1";
    private static final String UNI_VERSION = "1.0.0";

    /**
     * Masks the hash to its low 16 bits, so the code lies in 0..65535 even when Math.abs leaves
     * Integer.MIN_VALUE negative. handleOnRequestPermissionsResult matches on this same value to
     * pick out replies to its own request.
     */
    private final int REQ_CODE = Math.abs(TAG.hashCode()) & 0xFFFF;
    /**
     * Holds the initDYLiveSDK request while the permission dialog is open. Each new request made
     * before a reply overwrites it, so only the last one is replayed.
     */
    private JSONObject jsonObjectInput;
    /**
     * Static, so it is shared by all instances, and the danmu listener reads it again on every
     * message; true makes result carry only the "txt" entry.
     */
    private static boolean justTxtFlag = false;

    public SdkDouyuLive(Context context) {
        super(context);
        // Marks this channel as one without payment and as a secondary channel, through the base
        // class feature flags.
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);

    }

    @Override
    public void init(OnFinishInitListener onFinishInitListener) {
        // Reports success (0) at once, since nothing here needs setup first; a null listener is
        // tolerated.
        if (onFinishInitListener != null) onFinishInitListener.finishInit(0);
    }

    @Override
    public void login() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    protected String getUniSDKVersion() {
        return UNI_VERSION;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void logout() {

    }

    @Override
    public void extendFunc(String json) {
        Log.i("SdkDouyuLive", "jsonContentString: " + json);
        // Any parse failure, including a malformed string, is caught below and only logged, so the
        // engine gets no callback for it.
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString gives an empty string when "channel" is absent, so such requests are
            // dropped just like those for other channels.
            if ( !   jsonObject.optString("channel").equals(CHANNEL)) {
                return;
            }
            // A missing methodId gives the empty string, which falls into default and does
            // nothing.
            switch (jsonObject.optString("methodId")){
                case "startDYLive": {
                    JSONObject jsUIConfig = jsonObject.optJSONObject("ui_config_options");
                    // myCtx must be an Activity here or the cast throws; a missing
                    // ui_config_options arrives as null and is passed on as is.
                    LiveUtils.startDYLive((Activity) myCtx, jsUIConfig);
                }
                break;
                case "initDYLiveSDK":
                    // From API 30 (Android 11) on, READ_PHONE_STATE must be granted before
                    // initialising; earlier versions initialise directly.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                        int hasReadPhoneState = myCtx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                        if (hasReadPhoneState != PackageManager.PERMISSION_GRANTED) {
                            // Saved so the permission callback can later finish this same request.
                            jsonObjectInput = jsonObject;
                            ((Activity) myCtx).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},REQ_CODE);
                        }else{
                            initDYLiveSDK(jsonObject);
                        }
                    }else {
                       initDYLiveSDK(jsonObject);
                    }

                    break;
                case "exitDYLiveSDK": {
                    LiveUtils.exitDYLiveSDK();
                }
                break;
                case "getDYLiveInfo": {
                    getDYLiveInfo(jsonObject);
                }
                break;
                case "getDYLiveList":
                    getDYLiveList(jsonObject);
                    break;
                case "registerDanmuCallback": {//注册弹幕回调
                    registerDanmuCallback(jsonObject);
                }
                break;
                case "resetDanmuJustTxt": {//重置弹幕直播是否只返回txt
                    // Changes only the flag; an already registered danmu listener uses the new
                    // value on its next message. A missing "justTxt" gives false.
                    justTxtFlag = jsonObject.optBoolean("justTxt");
                }
                break;
                case "removeAllCallback": {//移除弹幕、礼物消息回调
                    LiveUtils.removeAllCallback();
                }
                break;
                case "registerAnchorCallback": {//主播连麦和标题功能接口
                    // false selects the newer reply shape, in which the library's payload is
                    // wrapped in a copy of the request.
                    registerAnchorCallback(false, jsonObject);
                }
                break;
                case "notifyExtraDataChanged": {//上报直播业务场景
                    notifyExtraDataChanged(jsonObject);
                }
                break;
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "extendFunc JSONException: " + e.getMessage());
        }
    }
    @Override
    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class sees every result first; only replies carrying REQ_CODE are handled
        // below.
        super.handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==REQ_CODE){
            // An empty grantResults array, which Android delivers when the request is cancelled,
            // counts as a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Replays the request that extendFunc parked, so the reply carries the original
                // fields.
                initDYLiveSDK(jsonObjectInput);
            }else{
                // On denial the engine gets no callback, only a toast for the user.
                Toast.makeText(myCtx, "未获取电话权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void getDYLiveList(JSONObject json) {
        // Missing page and size become 0. The listener mutates the request itself: code 0 plus
        // result when a list arrives, code 1 when it is null. Either way the request is then sent
        // back.
        LiveUtils.getDYLiveList(json.optInt("page"),json.optInt("size"), liveList -> {
            try {
                if (liveList != null) {
                    json.put("result",liveList);
                    json.put("code",0);
                }else {
                    json.put("code",1);
                }
            } catch (Exception e) {
                // A put failure is only logged; the request is still sent back, possibly without
                // code.
                e.printStackTrace();
            }
            //返回结果
            extendFuncCallback(json.toString());
        });
    }

    private void getDYLiveInfo(JSONObject json) {
        // A missing rid becomes 0; the reply follows the same code 0 / code 1 scheme as the list
        // query.
        LiveUtils.getDYLiveInfo(json.optInt("rid"), room -> {
            try {
                if (room == null) {
                    json.put("code",1);
                } else {
                    json.put("result", room);
                    json.put("code",0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //返回结果
            extendFuncCallback(json.toString());
        });
    }

    private void notifyExtraDataChanged(JSONObject json) {
        // Forwards the scene report without any reply to the engine; missing fields become 0 or an
        // empty string.
        LiveUtils.notifyExtraDataChanged(json.optInt("bizType"),json.optInt("subType"),json.optString("jsonString"));
    }

    private void initDYLiveSDK(JSONObject json){
        // Missing appId, appKey or certifyType become empty strings or 0 and are passed to the
        // library unchanged.
        String appId    = json.optString("appId");
        String appKey   = json.optString("appKey");
        int certifyType = json.optInt("certifyType");
        //初始化SDK
        LiveUtils.initDYLiveSDK((Application)myCtx.getApplicationContext(), appId, appKey, certifyType, (obj,code) -> {
            try {
                json.put("result",obj);
                // Android's JSONObject.put drops the key when given null. So a null obj reaches
                // the engine with neither result nor code.
                if(obj!=null) {
                    json.put("code", code);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //返回结果
            extendFuncCallback(json.toString());
        });
    }

    private void registerDanmuCallback(JSONObject jsonInput) {
        // Stored in the static flag, so a later registration or resetDanmuJustTxt changes how
        // messages from this listener are shaped.
        justTxtFlag = jsonInput.optBoolean("justTxt");
        LiveUtils.registerDanmuCallback(new LiveUtils.OnDanmuCallbackListener() {
            @Override
            public void onConnectSuccess() {
                // Each event works on a fresh copy of the request, so the captured jsonInput stays
                // unchanged and replies never share keys. If copying fails, the plain request is
                // sent.
                JSONObject jsonOutput = jsonInput;
                try {
                    jsonOutput = new JSONObject(jsonInput.toString());
                    // code 0 marks a connection, 1 a failure and 2 a message, so the engine can
                    // tell apart three replies that share one methodId.
                    jsonOutput.put("code", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonOutput = jsonInput;
                }
                //返回结果
                extendFuncCallback(jsonOutput.toString());
            }

            @Override
            public void onConnectFailed(int i, String s, Throwable throwable) {
                JSONObject jsonOutput = jsonInput;
                try {
                    jsonOutput = new JSONObject(jsonInput.toString());
                    // Packs the failure arguments under their parameter names i, s and throwable.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("i", i);
                    jsonObject.put("s", s);
                    jsonObject.put("throwable", throwable);
                    jsonOutput.put("result", jsonObject);
                    jsonOutput.put("code", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonOutput = jsonInput;
                }
                //返回结果
                extendFuncCallback(jsonOutput.toString());
            }

            @Override
            public void onReceiverMsg(HashMap<String, String> map) {
                JSONObject jsonOutput = jsonInput;
                try {
                    jsonOutput = new JSONObject(jsonInput.toString());
                    // With the flag set, result is the "txt" value alone: {"txt":"hi","uid":"7"}
                    // yields result "hi". A map without txt yields null, which drops result.
                    // Otherwise every map entry is copied into a JSON object.
                    if (justTxtFlag) {
                        jsonOutput.put("result", map.get("txt"));
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        for (String key : map.keySet()) {
                            jsonObject.put(key, map.get(key));
                        }
                        jsonOutput.put("result", jsonObject);
                    }
                    jsonOutput.put("code", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonOutput = jsonInput;
                }
                //返回结果
                extendFuncCallback(jsonOutput.toString());
            }
        });
    }

    /**
     * isLegacyApi true sends the library's own JSON tagged with the channel, instead of a copy of
     * the request with result and code added.
     */
    private void registerAnchorCallback(boolean isLegacyApi, JSONObject jsonInput) {
        LiveUtils.registerAnchorCallback(isLegacyApi,(json, code) -> {
            JSONObject jsonOutput = jsonInput;
            try {
                if (isLegacyApi) {
                    jsonOutput = json;
                    jsonOutput.put("channel", CHANNEL);
                } else {
                    jsonOutput = new JSONObject(jsonInput.toString());
                    jsonOutput.put("result", json);
                    // As in initDYLiveSDK, code is added only when the payload is non-null.
                    if (json != null) {
                        jsonOutput.put("code", code);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On failure the newer path falls back to the plain request; the legacy path keeps
                // the library's object as it stood.
                if (!isLegacyApi) {
                    jsonOutput = jsonInput;
                }
            }
            //返回结果
            extendFuncCallback(jsonOutput.toString());
        });
    }

    //----------------------旧的兼容老demo----------------Start-----------------
    private void extendLegacyFunc(JSONObject jsonInput, String methodId) {
        // Maps the older method names onto library calls; unknown names do nothing.
        switch (methodId){
            case "initLive":
                initLive(jsonInput);
                break;
            case "startLive":
                LiveUtils.startLive();
                break;
            case "dismissAllWindow":
                LiveUtils.dismissAllWindow();
                break;
        }
    }
    /**
     * Registers the anchor callback in legacy mode before initialising, and passes -1 as
     * certifyType.
     */
    private void initLive(JSONObject jsonInput) {
        //注册连麦和标题回调
        registerAnchorCallback(true, jsonInput);
        String appId    = jsonInput.optString("appId");
        String appKey   = jsonInput.optString("appKey");
        //初始化SDK
        LiveUtils.initDYLiveSDK((Application)myCtx.getApplicationContext(), appId, appKey, -1, new LiveUtils.DYLiveSDKInitListener() {
            @Override
            public void onInitCallback(JSONObject json, int code) {
                // Only code 0 produces a reply; other codes send nothing.
                switch (code){
                    case 0: {
                        if(json!=null){
                            boolean b = json.optBoolean("b");
                            try {
                                // status is 0 when the library's "b" is true and 1 otherwise, and
                                // b itself goes into result. Unlike the newer path, this mutates
                                // jsonInput.
                                jsonInput.put("status",b?0:1);
                                jsonInput.putOpt("result", b);//result:true初始化成功 false初始化失败
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        //返回结果
                        extendFuncCallback(jsonInput.toString());
                    }
                    break;
                }
            }
        });
    }

    //----------------------旧的兼容老demo----------------End-----------------


    //可返送通知消息给引擎
    public void extendFuncCallback(String result) {
        Log.i(TAG, "back content " + result);
        // Passes the string on through the inherited extendFuncCall.
        extendFuncCall(result);
    }

    @Override
    public void exit() {
        // Shuts the live library down before the base class exit logic runs.
        LiveUtils.exitDYLiveSDK();
        super.exit();
    }
}
